/*
 * Shows a user's profile: a name, a round photo loaded from a URL, and a one-page tab pager
 * holding a ProfileAboutView that receives the profile text and counts. The host activity must
 * implement ProfilePreviewListener, and the Handler is passed only through newInstance.
 * onActivityCreated looks up the views in the activity and builds the tabs, so the setters work
 * only after it has run. Until the tabs exist, the count setters do nothing. On each resume the
 * back and edit buttons are wired to send messages to the handler, and the listener is sent a
 * navigation URI.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.viewpager.widget.ViewPager;

import com.velranor.velranor.R;
import com.velranor.velranor.view.ProfileAboutView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.adapter.ViewPagerAdapter;
import app.charging.model.UserProfile;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfilePreviewFragment extends Fragment {
    /**
     * Set in onAttach from the hosting context and cleared in onDetach, so onResume checks it for
     * null.
     */
    private ProfilePreviewListener listener;
    private Context context;
    /**
     * Set only through newInstance; a fragment built with the public constructor has a null
     * handler, and its button clicks then do nothing.
     */
    private Handler handler;
    /**
     * Created in setupTabs; while it is null, the profile text and count setters are skipped
     * without error.
     */
    private ProfileAboutView profileView;

    private TextView backButton;
    private TextView nameText;
    private TextView editButton;
    private ImageView userPhoto;
    private ProgressBar progressBar;
    private View progressBackground;

    public ProfilePreviewFragment() {
    }

    @SuppressLint("ValidFragment")
    private ProfilePreviewFragment(Handler handler) {
        this.handler = handler;
    }
    public static ProfilePreviewFragment newInstance(Handler handler) {
        return new ProfilePreviewFragment(handler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds the tab bar and pager in the activity's layout, not the fragment's own view, and uses
     * the context stored in onAttach, so it runs from onActivityCreated. The pager holds one page,
     * the ProfileAboutView, titled from the string array.
     */
    private void setupTabs() {
        TabLayout tabLayout = getActivity().findViewById(R.id.profile_preview_tabs);
        String[] titles = context.getResources().getStringArray(R.array.profile_preview_tab_item);

        ArrayList<View> tabViews = new ArrayList<>();
        this.profileView = new ProfileAboutView(context);
        tabViews.add(this.profileView);

        ViewPager viewPager = getActivity().findViewById(R.id.profile_preview_tabs_viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(tabViews, titles));
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Needs nameText, so it must be called after onActivityCreated. An empty photo URL keeps
     * whatever image is already shown, and the about text updates only once the tabs exist.
     */
    public void setUserInfo(UserProfile userInfo) {
        if (userInfo == null) {
            Logger.verbose("FragmentSmithProfilePreview", "[setUserInfo] userInfo is null");
            return;
        }
        Logger.verbose("FragmentSmithProfilePreview", "[setUserInfo] success ======");
        String photoUrl = userInfo.getProfileImageUrl();
        if (!TextUtils.isEmpty(photoUrl)) {
            setUserPhoto(photoUrl);
        }
        nameText.setText(userInfo.getName());
        if (this.profileView != null) {
            profileView.setUserInfoText(userInfo);
        }
    }

    /**
     * The count string is passed through unchanged, and it is dropped if called before setupTabs.
     */
    public void setJourneyRecordAmount(String communityMessageCount) {
        if (this.profileView != null) {
            profileView.setUserJourneyRecordAmount(communityMessageCount);
        }
    }

    /**
     * Loads the URL through Picasso into a Target that crops the bitmap to a circle. On failure it
     * shows a round placeholder drawable instead. onPrepareLoad leaves the current image in place.
     */
    public void setUserPhoto(String photoUrl) {
        Logger.verbose("FragmentSmithProfilePreview", "[setUserPhoto] url:"+photoUrl);
        if (!TextUtils.isEmpty(photoUrl)) {
            Target view_target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    RoundedBitmapDrawable drawable = WidgetUtils.toCircularDrawable(context, bitmap);
                    userPhoto.setImageDrawable(drawable);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    RoundedBitmapDrawable placeholderDrawable = WidgetUtils.circularBitmapFromResource(context, R.drawable.obj_photo_logo_bg);
                    userPhoto.setImageDrawable(placeholderDrawable);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {}
            };
            Picasso.get()
                    .load(photoUrl)
                    .into(view_target);
            // Holds a strong reference so the target is not collected before loading ends
            userPhoto.setTag(view_target);
        }
    }

    /**
     * Forwards the payload string to the about view; it is ignored before the tabs are built.
     */
    public void setReportCount(String payload) {
        if (this.profileView != null) {
            profileView.setUserReportCount(payload);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smith_profile_preview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These lookups search the whole activity, so the IDs must resolve within the activity's
        // current layout.
        this.backButton = this.getActivity().findViewById(R.id.profile_preview_back);
        this.nameText = this.getActivity().findViewById(R.id.profile_preview_name);
        this.editButton = this.getActivity().findViewById(R.id.profile_preview_edit);
        this.userPhoto = this.getActivity().findViewById(R.id.profile_preview_user_photo);
        this.progressBar = this.getActivity().findViewById(R.id.profile_preview_progressbar);
        this.progressBackground = this.getActivity().findViewById(R.id.profile_preview_progressbar_bg);
        setupTabs();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ProfilePreviewListener, or attaching throws. The context used
        // for resources and the photo drawables is stored only on this path.
        if (context instanceof ProfilePreviewListener) {
            listener = (ProfilePreviewListener) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set on every resume, replacing the previous ones. The back and edit clicks
        // send different message codes to the handler.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.obtainMessage(108).sendToTarget();
                }
            }
        });
        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.obtainMessage(111).sendToTarget();
                }
            }
        });

        // Sent on every resume, so the host hears this URI each time the fragment returns to the
        // foreground.
        if (listener != null) {
            listener.onNavigate(Uri.parse("fragment_profile_index"));
        }
    }

    public interface ProfilePreviewListener {
        void onNavigate(Uri uri);
    }
}
