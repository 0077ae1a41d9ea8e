/*
 * Shows location comments. Each row has the author's photo and name, an AC or DC plus badge, a
 * success or failure issue line chosen by comment type, the date and text, up to three photos, and
 * an edit button that appears only on the signed-in user's own comments. Images load through
 * Picasso into targets stored in each view's tag, and each bind cancels the targets left by the
 * previous bind of that holder. Clicking a loaded photo goes through the photo callbacks back to
 * setCommentImage, which hands the item to whichever host activity is the context. setComments,
 * clearAndRefresh and removeComment change the list and notify RecyclerView.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import app.charging.model.CommentItem;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import com.velranor.velranor.R;
import com.velranor.velranor.activity.SearchChargeInfoFullCardActivity;
import com.velranor.velranor.activity.SmithMainActivity;
import com.velranor.velranor.view.CustomImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class LocCommentAdapter extends RecyclerView.Adapter<LocCommentAdapter.CommentViewHolder> {

    private Context context;
    /**
     * Held by reference: clearComments empties the caller's list, and setComments swaps in a new
     * one.
     */
    private List<CommentItem> comments;

    public LocCommentAdapter(Context context, List<CommentItem> comments) {
        this.context = context;
        this.comments = comments;
    }

    /**
     * Maps a numeric comment-type string to its label by using it as an index into the
     * loc_comment_type string array. For example, type "2" gives the array's third entry.
     */
    private String commentTypeName(String commentType) {
        String[] nameArray = context.getResources().getStringArray(R.array.loc_comment_type);
        int index = Integer.valueOf(commentType);
        return nameArray[index];
    }

    /**
     * Called from the photo click listeners. It stores the clicked photo's ID and bitmap on the
     * item, then asks the host activity to show it: the main activity opens its detail overlay,
     * and the full-card search activity opens its comment photo view. With any other context, only
     * the item is updated.
     */
    final void setCommentImage(String commentPictureId, Bitmap bitmap, CommentItem item) {

        item.setImageID(commentPictureId);
        item.setImageBitmap(bitmap);

        if(context instanceof SmithMainActivity) {
            ((SmithMainActivity)context).showDetailOverlay(item);
        } else if (context instanceof SearchChargeInfoFullCardActivity) {
            ((SearchChargeInfoFullCardActivity) context).showCommentPhoto(item);
        }
    }

    /**
     * Empties the list in place without notifying RecyclerView; clearAndRefresh adds the notify.
     */
    public void clearComments() {
        if(comments != null && comments.size() > 0) {
            comments.clear();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {

        CommentItem item = comments.get(position);

        String userPicture = item.getUserPicture();
        // The placeholder is a circular bitmap, so a missing or loading photo matches the round
        // avatar shape.
        final Drawable placeholder = WidgetUtils.circularBitmapFromResource(context, R.drawable.obj_photo_logo_bg);
        // An earlier bind of this recycled holder may have stored an avatar target in the tag.
        // Cancelling it stops that bitmap from landing on this comment.
        Object oldTarget = holder.userPhoto.getTag();
        if(oldTarget instanceof Target) {
            Picasso.get().cancelRequest((Target) oldTarget);
        }
        if(!TextUtils.isEmpty(userPicture)) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A loaded avatar is made circular and is also cached on the item.
                    RoundedBitmapDrawable d = WidgetUtils.toCircularDrawable(context, bitmap);
                    holder.userPhoto.setImageDrawable(d);
                    item.setUserPhoto(d);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // A failed load falls back to the same circular placeholder.
                    holder.userPhoto.setImageDrawable(placeholder);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    holder.userPhoto.setImageDrawable(placeholder);
                }
            };
            Picasso.get().load(userPicture).into(target);
            // Picasso only holds targets weakly, so the view keeps a reference
            holder.userPhoto.setTag(target);

        } else {
            // Without a URL, no request runs and the placeholder shows at once.
            holder.userPhoto.setImageDrawable(placeholder);
        }

        String name = item.getUserName();
        // An empty name is replaced by the unknown-name label. The label is also written back to
        // the item, so later readers of the item see it too.
        if(TextUtils.isEmpty(name)) {
            name = context.getString(R.string.comment_info_name_unknown);
        }
        holder.userNameView.setText(name);
        item.setUserName(name);

        // Plus comments show the DC or AC mark as the badge image; otherwise the badge is hidden.
        if(item.isPlus()) {
            holder.plusTagIcon.setVisibility(View.VISIBLE);
            if(item.isDC()) {
                holder.plusTagIcon.setImageResource(R.drawable.obj_dc_plus_mark);
            } else{
                holder.plusTagIcon.setImageResource(R.drawable.obj_ac_plus_mark);
            }
        } else {
            holder.plusTagIcon.setBackgroundResource(0);
            holder.plusTagIcon.setVisibility(View.GONE);
        }

        // Type "0" gets the success colour and icon; every other type gets the failure colour and
        // icon.
        if(!item.getCommentType().equals("0")) {
            holder.parkingIssueText.setTextColor(ContextCompat.getColor(context, R.color.card_charger_info_fail));
            holder.parkingIssueIcon.setBackgroundResource(R.drawable.obj_card_fail);
        } else {
            holder.parkingIssueText.setTextColor(ContextCompat.getColor(context, R.color.card_charger_info_success));
            holder.parkingIssueIcon.setBackgroundResource(R.drawable.obj_card_success);
        }

        // The label comes from the same type string, looked up through commentTypeName.
        holder.parkingIssueText.setText(commentTypeName(item.getCommentType()));

        String date = item.getCommentDate();
        holder.dateText.setText(date);

        String comment = item.getComment();

        // Empty comment text hides the text view, so no blank line is left.
        if(!TextUtils.isEmpty(comment)) {
            holder.commentText.setVisibility(View.VISIBLE);
            holder.commentText.setText(comment);
        } else {
            holder.commentText.setVisibility(View.GONE);
        }

        String userId = item.getUID();
        // The edit button shows only when the comment's user ID is non-empty and equals the
        // current user's UID; otherwise it is hidden.
        if(TextUtils.isEmpty(userId) || !userId.equals(WidgetUtils.currentUserUid())) {
            holder.editButton.setVisibility(View.GONE);

        } else {
            holder.editButton.setVisibility(View.VISIBLE);
            // The click passes the bound position, the comment ID and the comment text to the host
            // activity. The main activity opens a comment dialog, and the full-card search
            // activity opens a comment menu.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof SmithMainActivity) {
                        ((SmithMainActivity)context).showCommentDialog(position, item.getCommentID(), item.getComment());
                    } else if (context instanceof SearchChargeInfoFullCardActivity) {
                        ((SearchChargeInfoFullCardActivity) context).showCommentMenu(position, item.getCommentID(), item.getComment());
                    }
                }
            });
        }

        // All three photo slots cancel any target stored by an earlier bind before new loads
        // start, so a late photo from the previous comment cannot appear here.
        for(ImageView picture : new ImageView[] {holder.picture1, holder.picture2, holder.picture3}) {
            if(picture.getTag() instanceof Target) {
                Picasso.get().cancelRequest((Target) picture.getTag());
            }
        }
        // With no images, the whole picture container is hidden and the slots are not touched.
        if(item.getImageCount() > 0) {
            holder.picContainer.setVisibility(View.VISIBLE);

            String url1 = item.getImageUrl1();
            String cachedBitmapID = item.getImageID1();
            // A slot is hidden when its cached image ID is "-1" or its URL is empty. For example,
            // if only url1 and url3 are set, slot 2 is hidden and slots 1 and 3 load.
            if("-1".equals(cachedBitmapID) || TextUtils.isEmpty(url1) ) {
                holder.picture1.setImageResource(0);
                holder.picture1.setVisibility(View.GONE);
            } else {
                FirstPhotoCallback target1 = new FirstPhotoCallback(this, holder, cachedBitmapID, item);
                Picasso.get().load(url1).into(target1);
                // As with the avatar, the tag keeps the target reachable and lets the next bind
                // cancel it.
                holder.picture1.setTag(target1);
            }

            String url2 = item.getImageUrl2();
            String cachedBitmapID2 = item.getImageID2();
            if("-1".equals(cachedBitmapID2) || TextUtils.isEmpty(url2)) {
                holder.picture2.setImageResource(0);
                holder.picture2.setVisibility(View.GONE);
            } else {
                SecondPhotoCallback target = new SecondPhotoCallback(this, holder, cachedBitmapID2, item);
                Picasso.get().load(url2).into(target);
                holder.picture2.setTag(target);
            }

            String url3 = item.getImageUrl3();
            String cachedBitmapID3 = item.getImageID3();
            if("-1".equals(cachedBitmapID3) || TextUtils.isEmpty(url3)) {
                holder.picture3.setImageResource(0);
                holder.picture3.setVisibility(View.GONE);
            } else {
                ThirdPhotoCallback target = new ThirdPhotoCallback(this, holder, cachedBitmapID3, item);
                Picasso.get().load(url3).into(target);
                holder.picture3.setTag(target);
            }

        } else {
            holder.picContainer.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the adapter was built without one. Later binds
        // and the resource lookups use it.
        if(context == null) {
            context = parent.getContext();
        }
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_loc_comment_record_layout, parent, false));
    }

    /**
     * clearComments alone leaves RecyclerView unaware of the change; this call adds a full
     * refresh.
     */
    public void clearAndRefresh() {
        clearComments();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Removes the comment at position and rebinds the rows after it, so their edit buttons carry
     * updated positions. Example: with 4 comments, removing position 1 leaves 3, and 3 − 1 = 2
     * rows (positions 1 and 2) are refreshed. A null or empty list does nothing, and an
     * out-of-range position is logged instead of thrown.
     */
    public void removeComment(int position){
        if(comments == null || comments.isEmpty()){
            return;
        }

        try {
            comments.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, comments.size() - position);
        }catch(IndexOutOfBoundsException e){
            Logger.error("CommentInfoAdapter", "[removeData] IndexOutOfBoundsException: " + e.toString());
        }
    }

    /**
     * A null list keeps the current one, but the view is still refreshed. A non-null list is held
     * by reference.
     */
    public void setComments(List<CommentItem> list) {
        if(list != null) {
            this.comments = list;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds every view of a comment row. picture1 to picture3 are written both by onBindViewHolder
     * and by the photo callbacks.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {

        ImageView userPhoto;
        TextView userNameView;
        TextView parkingIssueText;
        TextView dateText;
        TextView commentText;
        ImageView parkingIssueIcon;
        ImageView editButton;
        ImageView plusTagIcon;

        View picContainer;
        CustomImageView picture1;
        CustomImageView picture2;
        CustomImageView picture3;

        private CommentViewHolder(@NonNull View itemView) {
            super(itemView);

            userPhoto = itemView.findViewById(R.id.comment_info_user_photo);
            userNameView = itemView.findViewById(R.id.comment_info_user_name);
            parkingIssueText = itemView.findViewById(R.id.comment_info_user_parking_issue);
            dateText = itemView.findViewById(R.id.comment_info_date);
            commentText =itemView.findViewById(R.id.comment_info_comment);
            parkingIssueIcon = itemView.findViewById(R.id.comment_info_user_parking_issue_icon);
            editButton = itemView.findViewById(R.id.btn_edit_more);
            plusTagIcon = itemView.findViewById(R.id.plus_type_tag);
            picContainer = itemView.findViewById(R.id.loc_comment_pic);
            picture1 = itemView.findViewById(R.id.loc_comment_pic_1);
            picture2 = itemView.findViewById(R.id.loc_comment_pic_2);
            picture3 = itemView.findViewById(R.id.loc_comment_pic_3);
        }

    }

}
