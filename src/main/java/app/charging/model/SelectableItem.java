package app.charging.model;

import android.graphics.Bitmap;

/**
 * One entry of a pick list: its text, id and selection state, plus a picked picture where the list
 * shows photos.
 */
public class SelectableItem {

    private String id;
    private String text;
    private String title;
    private boolean selected;
    private Bitmap bitmap;

    public SelectableItem() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
