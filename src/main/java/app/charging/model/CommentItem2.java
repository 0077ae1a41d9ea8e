/*
 * Holds one user comment together with its image and author, built either from an image URL alone
 * or from the full set of image ID, bitmap, author photo, name, date and text.
 */
package app.charging.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommentItem2 implements Serializable {

    private int imageCount = 0;
    private Bitmap imageBitmap;
    private Drawable userPhoto;
    private String imageID;
    private String imageUrl;
    private String commentDate;
    private String userName;
    private String comment;

    public CommentItem2() {
    }

    public CommentItem2(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public CommentItem2(String imageID, Bitmap imageBitmap, Drawable userPhoto, String userName, String commentDate, String comment) {
        this.imageID = imageID;
        this.imageBitmap = imageBitmap;
        this.userPhoto = userPhoto;
        this.commentDate = commentDate;
        this.userName = userName;
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Parses commentDate as yyyy-MM-dd HH:mm:ss in GMT and returns only the day as yyyy/MM/dd.
     * Because dayDateFormat has no zone set, the day is taken in the device's default zone, so a
     * late-evening GMT time can show as the next day east of GMT.
     */
    public String getCommentDate() {
        if(TextUtils.isEmpty(commentDate)) {
            return "";
        }

        try{
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = formatter.parse(commentDate);
            SimpleDateFormat dayDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            SimpleDateFormat tzFormat = new SimpleDateFormat("z", Locale.getDefault());
            final String dateString = dayDateFormat.format(date);
            String tzString = tzFormat.format(date);
            return dateString;

        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public String getImageID() {
        return imageID;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public Drawable getUserPhoto() {
        return userPhoto;
    }
}
