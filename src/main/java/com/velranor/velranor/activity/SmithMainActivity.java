package com.velranor.velranor.activity;
// TEMPORARY placeholder to compile the card; replaced by the real main screen (issue 10).
public class SmithMainActivity extends androidx.appcompat.app.AppCompatActivity {
    public void openPocDetail(app.charging.model.ChargerGroup g) {}
    public void showDetailOverlay(app.charging.model.CommentItem i) {}
    public void showCommentDialog(int p, String id, String c) {}
    public void setMapSnapshot(android.graphics.Bitmap b) {}
    public void refreshStateIfNeeded() {}
    public void reportJourneyClosed() {}
    public void applyCachedUserInfo(app.charging.model.CommentItem i) {}
    public void openPlusActivity(String pocId) {}
}
