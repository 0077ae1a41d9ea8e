/*
 * Holds a user comment or a shared photo, and each constructor fills a different subset of fields.
 * The first builds a full comment with up to three image IDs and URLs. Others build a local entry
 * with an in-memory Bitmap and Drawable, a single-image entry, or a counts-only entry with view
 * and like state. Getters return raw fields, except the date, type, view count, image count and
 * flag methods, which turn strings into display values or booleans. Setters let the name, photo,
 * picture, ID and bitmap be filled in after construction.
 */
package app.charging.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommentItem {
    private String commentID;
    private String userEmail;
    private String uid;
    private String userName;
    private String userPicture;
    private String comment;
    private String commentDate;
    private String commentType;
    private String imageID;
    private String imageUrl;
    private String imageID1;
    private String imageID2;
    private String imageID3;
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;
    private Bitmap imageBitmap;
    private Drawable userPhoto;
    private String isDC;
    private String isPlus;
    private String isUserLike;

    private String parkingIssue;
    private String questionId;
    private String viewCount;
    private String likeCount;
    /**
     * Holds the last result of getImageCount, and is overwritten on every call.
     */
    private int imageCount = 0;

    public CommentItem() {

    }

    public CommentItem(String commentID, String userEmail, String uid, String comment, String commentDate, String commentType, String imageID1, String imageID2, String imageID3, String imageUrl1, String imageUrl2, String imageUrl3, String isDC, String isPlus) {
        this.commentID = commentID;
        this.userEmail = userEmail;
        this.uid = uid;
        this.comment = comment;
        this.commentDate = commentDate;
        this.commentType = commentType;
        this.imageID1 = imageID1;
        this.imageID2 = imageID2;
        this.imageID3 = imageID3;
        this.imageUrl1 = imageUrl1;
        this.imageUrl2 = imageUrl2;
        this.imageUrl3 = imageUrl3;
        this.isDC = isDC;
        this.isPlus = isPlus;
    }

    /**
     * Keeps the given Bitmap and Drawable references. No image URL is set, so getImageUrl returns
     * null for items built here.
     */
    public CommentItem(String imageID, Bitmap file, Drawable userPhoto, String userEmail, String commentDate, String commentText) {
        this.imageID = imageID;
        this.imageBitmap = file;
        this.userPhoto = userPhoto;
        this.commentDate = commentDate;
        this.userName = userEmail;
        this.comment = commentText;
    }

    public CommentItem(String imageID, String imageUrl, String uid, String comment, String commentDate) {
        this.imageID = imageID;
        this.imageUrl = imageUrl;
        this.uid = uid;
        this.comment = comment;
        this.commentDate = commentDate;
    }

    /**
     * Counts-only form; the comment text, date and image slots all stay null.
     */
    public CommentItem(String imageID, String viewCount, String likeCount, String isUserLike) {
        this.imageID = imageID;
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        this.isUserLike = isUserLike;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Returns "" for a missing date. It also returns "" when parsing fails, because the exception
     * is caught and timestampDate keeps its initial empty value.
     */
    public String getCommentDate() {
        String timestampDate = "", timestampTimeZone = "";
        if (TextUtils.isEmpty(commentDate)) {
            return "";
        } else {

            try {
                // The stored date is in GMT; it is shown as a date in the local time zone
                SimpleDateFormat sdfOfYear = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
                sdfOfYear.setTimeZone(TimeZone.getTimeZone("GMT"));

                // DateFormat.parse(String) reads from the start of the text and ignores any
                // trailing characters after the pattern. It throws only when the start does not
                // match.
                Date d = sdfOfYear.parse(commentDate);
                // The output formatter uses the device's default zone, so a stored time near
                // midnight GMT can land on the previous or next local day. Only the date is shown,
                // with "/" separators.
                timestampDate = new SimpleDateFormat("yyyy/MM/dd",Locale.getDefault()).format(d);
                timestampTimeZone = new SimpleDateFormat("z",Locale.getDefault()).format(d);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return timestampDate;
    }

    public String getCommentID() {
        return commentID;
    }

    public String getCommentType() {
        // A null or empty value, or the literal string "null", becomes "0". Any other value passes
        // through unchanged, even non-numeric text.
        return (TextUtils.isEmpty(commentType)||"null".equals(commentType))?"0":commentType;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }


    /**
     * Counts image slots whose ID is not "-1". For example, IDs "12", "-1" and null give 2,
     * because null does not equal "-1" and is counted. Items from constructors that leave all
     * three IDs null therefore report 3.
     */
    public int getImageCount() {
        imageCount = 0;
        if(!"-1".equals(imageID1))
            imageCount++;
        if(!"-1".equals(imageID2))
            imageCount++;
        if(!"-1".equals(imageID3))
            imageCount++;
        return imageCount;
    }

    public String getImageID() {
        return imageID;
    }

    public String getImageID1() {
        return imageID1;
    }

    public String getImageID2() {
        return imageID2;
    }

    public String getImageID3() {
        return imageID3;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public String getImageUrl3() {
        return imageUrl3;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getUID() {
        return uid;
    }

    public String getUserEmail() {
        return userEmail;
    }


    public String getUserName() {
        return userName;
    }

    public Drawable getUserPhoto() {
        return userPhoto;
    }

    public String getUserPicture() {
        return userPicture;
    }

    public String getViewCount() {
        // Uses the same fallback as getCommentType, so a missing value or "null" shows as "0".
        return (TextUtils.isEmpty(viewCount)||"null".equals(viewCount))?"0":viewCount;
    }

    public boolean isDC() {
        return "0".equals(isDC);
    }

    public boolean isPlus() {
        return "0".equals(isPlus);
    }

    /**
     * As with isDC and isPlus, only the exact string "0" gives true.
     */
    public boolean isUserLike() {
        return "0".equals(isUserLike);
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(Drawable userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture;
    }


}
