/*
 * Static helpers with no state of their own: network checks, Firebase user data, status-bar and
 * window styling, dp conversion, view teardown, date formatting, and mapping charger plug codes to
 * names and enum values. Several boolean checks read flags from AppPreferences. Their keys come
 * from appendUserId, which appends the current Firebase email, so the same call can give different
 * results depending on who is signed in. The success-rate helpers share the 41 and 76 thresholds.
 * The plug-type switches share one numbering, with J1772 as the fallback.
 */
package app.parking.json;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.view.BottomToastDialog;
import com.velranor.velranor.view.InfoDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.charging.model.BillInfo;
import app.charging.model.ChargerGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WidgetUtils {

    /**
     * Base keys for AppPreferences entries. All but the car-state key get the signed-in email
     * appended by appendUserId; the car-state key is combined with a car id through joinWithHash.
     */
    private static final String KEY_PREFS_CAR_STATE      = "key_prefs_car_state";
    private static final String KEY_PREFS_BILL_STATE     = "key_prefs_bill_state";
    private static final String KEY_PREFS_PAY_TYPE       = "key_prefs_pay_type";
    private static final String KEY_PREFS_PLUS_AUTO_REC  = "key_prefs_plus_auto_record";
    private static final String KEY_PREFS_R_CDATA        = "key_prefs_r_cdata";
    private static final String KEY_PREFS_MAP_POWER_RNG  = "key_prefs_map_power_range";
    private static final String KEY_PREFS_MAP_PRED_BAT   = "key_prefs_map_predict_battery";
    private static final String KEY_PREFS_PLUS_UPT       = "key_prefs_plus_using_time";

    /* ── 距離與座標 ─────────────────────────────────────────── */

    public static boolean isBeyondRange(String poc, LatLng center, LatLng target) {
        // 代碼 "1194" 一律不判定為超出範圍
        if ("1194".equals(poc)) return false;
        // With either point missing there is nothing to measure, so the target counts as in range.
        if (center == null || target == null) return false;
        double distance = GeoUtils.distance(target, center);
        // The comparison is strict: a distance of exactly 5000, in whatever units
        // GeoUtils.distance returns, is still in range.
        return distance > 5_000.0;
    }

    public static boolean isFeatureOff(Context context) {
        return false;
    }

    /* ── 安全與環境 ─────────────────────────────────────────── */

    public static boolean ensureNetwork(Context context) {
        // Shows the no-internet notice itself, so a caller can guard an action with a single if
        // and needs no message of its own.
        if (!isNetworkAvailable(context)) {
            showNoticeDialog(context, context.getString(R.string.msg_alert_no_internet));
            return false;
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network. A link that is still
        // connecting already counts as available.
        return activeInfo != null && activeInfo.isConnectedOrConnecting();
    }

    public static void showNoticeDialog(Context context, String message) {
        BottomToastDialog notice = new BottomToastDialog(context, message);
        notice.show();
    }

    public static boolean isSignedIn() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null;
    }

    public static boolean isCarOnline(Context context, String carId) {
        // The base key is a non-empty constant, so joinWithHash always takes its first branch and
        // the key becomes carId#key_prefs_car_state. Only the exact value online counts; a missing
        // value or any other state reads as offline.
        String carState = AppPreferences.getString(context,
                joinWithHash(KEY_PREFS_CAR_STATE, carId));
        return "online".equals(carState);
    }

    public static boolean hasUnpaidBill(Context context) {
        BillInfo bill = AppPreferences.getBillInfo(context,
                appendUserId(KEY_PREFS_BILL_STATE));
        // Unpaid means a bill record exists and has a non-empty non-pay bill id. No record, or an
        // empty id, reads as nothing owed.
        return bill != null && !TextUtils.isEmpty(bill.getNonPayBillID());
    }

    public static boolean isAutoRecordEnabled(Context context) {
        // A per-user flag: while signed in the key gains #email, so the same flag read before and
        // after sign-in comes from two different entries.
        return AppPreferences.getBoolean(context, appendUserId(KEY_PREFS_PLUS_AUTO_REC));
    }

    public static boolean isCdataEnabled(Context context) {
        return AppPreferences.getBoolean(context, appendUserId(KEY_PREFS_R_CDATA));
    }

    public static boolean isPowerRangeEnabled(Context context) {
        return AppPreferences.getBoolean(context, appendUserId(KEY_PREFS_MAP_POWER_RNG));
    }

    public static boolean isPredictBatteryEnabled(Context context) {
        return AppPreferences.getBoolean(context, appendUserId(KEY_PREFS_MAP_PRED_BAT));
    }

    /**
     * 沒儲存付費方式
     */
    public static boolean hasNoPayType(Context context) {
        // Only exactly -1 means no pay type is stored. Whether an absent key reads as -1 depends
        // on the default that AppPreferences.getInt uses.
        return AppPreferences.getInt(context, appendUserId(KEY_PREFS_PAY_TYPE)) == -1;
    }

    public static boolean hasPlusUsingTime(Context context) {
        String plusUsingTime = AppPreferences.getString(context,
                appendUserId(KEY_PREFS_PLUS_UPT));
        // Only presence matters: any non-empty stored string counts, whatever its content.
        return !TextUtils.isEmpty(plusUsingTime);
    }

    /* ── 使用者資訊 ─────────────────────────────────────────── */

    @Nullable
    public static String currentUserUid() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Null when signed out, unlike currentUserEmail, which returns an empty string.
        return user != null ? user.getUid() : null;
    }

    public static String currentUserEmail() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Returns the empty string when signed out, and appendUserId relies on that to fall back
        // to the bare key. getEmail can also be null for a signed-in user, and TextUtils.isEmpty
        // treats that the same way.
        return user != null ? user.getEmail() : "";
    }

    public static String emailUsername(String email) {
        if (TextUtils.isEmpty(email)) return "";
        // Keeps the text before the first @. name@host gives name, a string without @ comes back
        // whole, and a leading @ gives an empty string because split keeps the leading empty
        // piece.
        return email.split("@")[0];
    }

    /**
     * 使用者加入的時間
     */
    @Nullable
    public static String currentUserJoinDate() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null && user.getMetadata() != null) {
            // The creation time is in epoch milliseconds. It is shown in the device's default zone
            // and locale through formatTimestamp.
            return formatTimestamp(user.getMetadata().getCreationTimestamp());
        }
        return null;
    }

    // 檢查信箱格式
    public static boolean isValidEmail(CharSequence email) {
        // matches() requires the whole sequence to fit the address pattern, not just part of it.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // 密碼長度，介於 6 ~ 14 位字元
    public static boolean hasValidPasswordLength(final String password) {
        // Both bounds are inclusive: 6 and 14 characters pass, 5 and 15 fail. Null or empty fails
        // before the length is read.
        return !TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 14;
    }

    // 密碼長度，至少 6 字元
    public static boolean hasMinPasswordLength(final String password) {
        return !TextUtils.isEmpty(password) && password.length() >= 6;
    }

    public static String currentUserPhotoUrl() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no photo, getPhotoUrl gives null and String.valueOf turns it into the text null. A
        // real null comes back only when signed out.
        return user != null ? String.valueOf(user.getPhotoUrl()) : null;
    }

    /* ── UI 訊息 ────────────────────────────────────────────── */

    public static void showDataUpdateError(Context context) {
        showNoticeDialog(context, context.getString(R.string.data_update_error));
    }

    public static void showInfoDialog(Context context, String message) {
        InfoDialog notice = new InfoDialog(context, message);
        notice.show();
    }

    public static void showSnackbarAction(Activity activity, String text, String actionStr,
                                          View.OnClickListener listener) {
        // Anchored to the activity's content root. LENGTH_INDEFINITE keeps it on screen until the
        // action is tapped or it is dismissed.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                text, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(activity.getColor(R.color.charge_smith_bg_normal));
        snackbar.setTextColor(activity.getColor(R.color.white));
        snackbar.setActionTextColor(activity.getColor(R.color.smith_highlight_text));
        snackbar.setAction(actionStr, listener).show();
    }

    /* ── 裝置資訊 ───────────────────────────────────────────── */

    public static String androidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * 裝置製造商與型號
     */
    public static String deviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /* ── 時間與格式化 ───────────────────────────────────────── */

    public static String currentHour() {
        // HH gives the hour of day, 00 to 23, as two digits in the device's default time zone.
        return new SimpleDateFormat("HH", Locale.getDefault()).format(new Date());
    }

    public static String currentDateTime() {
        Date now = new Date();
        // Uses local time in the default zone. parseGmtTimestamp uses the same pattern but reads
        // it as GMT, so feeding this output back into it shifts the time by the zone offset.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formatter.format(now);
    }

    @Nullable
    public static String formatTimestamp(long timestamp) {
        String dateStr = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // DateFormat.format(Object) takes the boxed long as milliseconds since the epoch. Null
            // is returned only if formatting throws.
            dateStr = formatter.format(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * 將 GMT 時間字串轉為時間戳記 (毫秒)，失敗時傳回目前時間。
     */
    public static long parseGmtTimestamp(String gmtDate) {
        long timestamp = System.currentTimeMillis();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The pattern carries no zone, so setting GMT makes the parsed wall-clock time count
            // as GMT.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = formatter.parse(gmtDate);
            if (date != null) {
                timestamp = date.getTime();
            }
        } catch (Exception e) {
            // Any failure, including a null or malformed string, leaves the current time in place.
            // A caller therefore cannot tell a parse failure from the present moment.
            e.printStackTrace();
        }
        return timestamp;
    }

    // 目前是星期幾，1~7
    public static int dayOfWeek() {
        // Calendar numbers Sunday as 1 through Saturday as 7, in the default zone.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /* ── 版本 ───────────────────────────────────────────────── */

    // App 的版本名稱
    public static String appVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields an empty string instead of an exception.
            e.printStackTrace();
        }
        return "";
    }

    /* ── 尺寸與解析度 ───────────────────────────────────────── */

    /**
     * 螢幕實體寬度
     */
    public static int screenWidthPixels(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // If the window service is missing, the metrics keep the values of a freshly
            // constructed DisplayMetrics.
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.widthPixels;
    }

    /**
     * 螢幕像素高度(pixel)
     */
    public static int screenHeightPixels(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }

    /**
     * 螢幕 DP 高度
     */
    public static int screenHeightDp(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        // Pixels are divided by density and rounded. For example, 2340 px at density 2.625 is
        // 891.43, so the result is 891.
        return Math.round(displayMetrics.heightPixels / displayMetrics.density);
    }

    /**
     * 狀態列高度減去 24dp；取不到高度時傳回原值
     */
    public static int statusBarHeight(Activity activity) {
        // Looks up the platform's own dimen named status_bar_height. A missing resource gives id
        // 0, and the method then returns 0.
        int resultId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int height = 0;
        if (resultId > 0) {
            height = activity.getResources().getDimensionPixelSize(resultId);
            if (height > 0) {
                // Subtracts 24 dp in pixels, truncated by the cast. At density 2.625 a 63 px bar
                // gives 63 - 63 = 0, and an 84 px bar gives 21.
                return height - (int) convertDpToPixel(24f, activity);
            }
        }
        // Reached with 0 when the resource is missing, or with the unchanged value when it is not
        // positive.
        return height;
    }

    /* ── 字型與縮放 ─────────────────────────────────────────── */

    public static void resetFontScale(Activity activity) {
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        config.fontScale = 1.0f;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = activity.getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        // With fontScale forced to 1, scaledDensity equals density (for example 2.625 and 2.625),
        // so 14 sp and 14 dp render at the same size whatever the user's text-size setting.
        metrics.scaledDensity = config.fontScale * metrics.density;
        config.densityDpi = (int) activity.getResources().getDisplayMetrics().xdpi;
        activity.getBaseContext().getResources().updateConfiguration(config, metrics);
    }

    /* ── 狀態列 ─────────────────────────────────────────────── */

    /**
     * 設定狀態列顏色
     */
    public static void setStatusBarColorRes(Activity activity, int colorRes) {
        // Takes a color resource id, not a color value; ContextCompat resolves it for the
        // activity.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static void setFullScreenLayout(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            // Lets content draw behind the status bar while keeping the layout stable as bars show
            // or hide. This replaces any visibility flags set earlier on the decor view rather
            // than adding to them.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }
    }

    /**
     * 透明狀態列
     */
    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            int flagStatusBar = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // Translucent status is cleared first, because setStatusBarColor below has no visible
            // effect while that flag is set.
            window.clearFlags(flagStatusBar);
            int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            // LIGHT_STATUS_BAR asks for dark status-bar icons. Like setFullScreenLayout, this
            // overwrites any earlier visibility flags.
            window.getDecorView().setSystemUiVisibility(uiVisibility);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 開啟淺色狀態列
     */
    public static void enableLightStatusBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int systemUIVisibility = decorView.getSystemUiVisibility();
        // The OR sets the light bit and keeps the other visibility flags. Calling it twice leaves
        // the bit on.
        systemUIVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        activity.getWindow().getDecorView().setSystemUiVisibility(systemUIVisibility);
    }

    /**
     * 切換淺色狀態列
     */
    public static void toggleLightStatusBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int systemUIVisibility = decorView.getSystemUiVisibility();
        // The XOR flips only the light bit, so each call undoes the previous one. A caller that
        // needs a known end state must track it.
        systemUIVisibility ^= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        activity.getWindow().getDecorView().setSystemUiVisibility(systemUIVisibility);
    }

    /* ── 圖片與繪圖 ─────────────────────────────────────────── */

    public static Bitmap cropToSquare(Bitmap src) {
        {
            // Crops a centred square whose side is the shorter edge. A 400x300 bitmap starts at x
            // = 200 - 150 = 50 and yields 300x300; a 300x400 one starts at y = 50. A square input
            // takes the first branch with offset 0.
            return src.getWidth() >= src.getHeight()
                    ? Bitmap.createBitmap(src, src.getWidth()/2 - src.getHeight()/2,
                    0, src.getHeight(), src.getHeight()
            )
                    : Bitmap.createBitmap(src,0, src.getHeight()/2 - src.getWidth()/2,
                    src.getWidth(), src.getWidth()
            );
        }
    }

    public static RoundedBitmapDrawable circularBitmapFromResource(Context context,
                                                                   @DrawableRes int res) {
        // decodeResource gives null when the resource cannot be decoded, and that null is passed
        // straight to the factory.
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), res);
        return toCircularDrawable(context, src);
    }

    public static RoundedBitmapDrawable toCircularDrawable(Context context, Bitmap src) {
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(context.getResources(), src);
        // setCircular overrides any corner radius and draws the bitmap clipped to a circle.
        dr.setCircular(true);
        return dr;
    }

    /**
     * 為 Drawable 套上顏色濾鏡
     */
    public static Drawable tintDrawable(Drawable drawable, int tintColor) {
        if (drawable == null) return null;
        // SRC_ATOP keeps the drawable's own alpha and paints tintColor over its visible pixels.
        // The filter is set on the given instance, which is returned so calls can be chained.
        drawable.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }

    /**
     * Called from recycleViewTree. Does nothing for a null view or a view with no drawable.
     */
    private static void releaseImage(ImageView v) {
        if (v != null && v.getDrawable() != null) {
            v.getDrawable().setCallback(null);
            v.setImageDrawable(null);
        }
    }

    /* ── View 工具 ──────────────────────────────────────────── */

    public static void recycleViewTree(View v) {
        if (v == null) return;
        // Both type checks run on the same view: an ImageView is released first, then the
        // ViewGroup check is applied.
        if (v instanceof ImageView) {
            releaseImage((ImageView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                // Depth-first: each child's subtree is released before its parent is emptied.
                recycleViewTree(vg.getChildAt(i));
            }
            // Children are removed only after the loop, because removing them inside it would
            // shift the indices and skip views.
            vg.removeAllViews();
        }
    }

    public static void removeFragment(FragmentManager fragmentManager, String fragmentTag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // When no fragment has the tag, the transaction stays empty but is still committed.
        Fragment chargeBannerFragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (chargeBannerFragment != null) {
            transaction.remove(chargeBannerFragment);
        }
        // commitAllowingStateLoss lets this run after the activity has saved its state. The
        // removal may then be lost if that saved state is restored later.
        transaction.commitAllowingStateLoss();
    }

    /* ── 充電樁類型與電源插座 ───────────────────────────────── */

    public static String plugTypeName(int type) {
        // Unknown codes, including 0 and anything above 18, fall back to J1772, the same name that
        // code 2 gives. Codes 4 and 6 both map to Tesla TPC.
        String name = "J1772";
        switch (type) {
            case 1:
                name = "US Wall Outlet";
                break;
            case 2:
                name = "J1772";
                break;
            case 3:
                name = "CHAdeMO";
                break;
            case 4:
            case 6:
                name = "Tesla TPC";
                break;
            case 5:
                name = "NEMA 14-50";
                break;
            case 7:
                name = "Type2";
                break;
            case 8:
                name = "Type3";
                break;
            case 9:
                name = "BS1363";
                break;
            case 10:
                name = "Europlug";
                break;
            case 11:
                name = "UK Commando";
                break;
            case 12:
                name = "AS3112";
                break;
            case 13:
                name = "CCS1";
                break;
            case 14:
                name = "Three Phase";
                break;
            case 15:
                name = "Caravan Mains Socket";
                break;
            case 16:
                name = "China BG/T";
                break;
            case 17:
                name = "China BG/T 2";
                break;
            case 18:
                name = "CCS2";
                break;
        }
        return name;
    }

    public static ChargerGroup.ChargerType plugTypeFromCode(int type) {
        // Follows plugTypeName code for code, with J1772 as the fallback and 4 and 6 both giving
        // TESLA. Both switches must change together to stay aligned.
        ChargerGroup.ChargerType result = ChargerGroup.ChargerType.J1772;
        switch (type) {
            case 1:
                result = ChargerGroup.ChargerType.US_WALL_OUTLET;
                break;
            case 2:
                result = ChargerGroup.ChargerType.J1772;
                break;
            case 3:
                result = ChargerGroup.ChargerType.CHAdeMO;
                break;
            case 4:
            case 6:
                result = ChargerGroup.ChargerType.TESLA;
                break;
            case 5:
                result = ChargerGroup.ChargerType.NEMA;
                break;
            case 7:
                result = ChargerGroup.ChargerType.Type2;
                break;
            case 8:
                result = ChargerGroup.ChargerType.Type3;
                break;
            case 9:
                result = ChargerGroup.ChargerType.BS1363;
                break;
            case 10:
                result = ChargerGroup.ChargerType.Europlug;
                break;
            case 11:
                result = ChargerGroup.ChargerType.UK_Commando;
                break;
            case 12:
                result = ChargerGroup.ChargerType.AS3112;
                break;
            case 13:
                result = ChargerGroup.ChargerType.CCS;
                break;
            case 14:
                result = ChargerGroup.ChargerType.Three_Phase;
                break;
            case 15:
                result = ChargerGroup.ChargerType.Caravan_Mains_Socket;
                break;
            case 16:
                result = ChargerGroup.ChargerType.China_BG_T;
                break;
            case 17:
                result = ChargerGroup.ChargerType.China_BG_T2;
                break;
            case 18:
                result = ChargerGroup.ChargerType.CCS2;
                break;
        }
        return result;
    }

    public static String plugTypeCode(String name) {
        // The reverse mapping covers only six names, matched case-sensitively; any other name
        // falls back to 2. Tesla TPC maps to 6, so a round trip that starts at code 4 ends at 6. A
        // null name throws NullPointerException at the String switch.
        String code = "2";
        switch (name) {
            case "CHAdeMO":
                code = "3";
                break;
            case "Tesla TPC":
                code = "6";
                break;
            case "Type2":
                code = "7";
                break;
            case "CCS1":
                code = "13";
                break;
            case "CCS2":
                code = "18";
                break;
            case "J1772":
                code = "2";
                break;
        }
        return code;
    }

    /* ── 充電樁成功率 ───────────────────────────────────────── */

    public static String successRateLabel(Context context, int percentage) {
        int textResId;
        // The bands are 76 and up, 41 to 75, 0 to 40, and below 0 for unknown. So 80 reads
        // frequently successful, 50 occasionally, 10 easy to fail, and -1 unknown.
        if (percentage >= 76) {
            textResId = R.string.main_loc_detail_poc_success_rate_frequently_successful;
        } else if (percentage >= 41) {
            textResId = R.string.main_loc_detail_poc_success_rate_occasionally_successful;
        } else if (percentage >= 0) {
            textResId = R.string.main_loc_detail_poc_success_rate_easy_to_fail;
        } else {
            textResId = R.string.card_charger_unknown;
        }
        return context.getString(textResId);
    }

    public static String successRateText(Context context, int percentage) {
        int textResId;
        // Uses the same bands as successRateLabel but has no unknown case: anything below 41,
        // negatives included, reads easy to fail.
        if (percentage >= 76) {
            textResId = R.string.main_loc_detail_poc_success_rate_frequently_successful;
        } else if (percentage >= 41) {
            textResId = R.string.main_loc_detail_poc_success_rate_occasionally_successful;
        } else {
            textResId = R.string.main_loc_detail_poc_success_rate_easy_to_fail;
        }
        return context.getString(textResId);
    }

    public static int successRateInfoColor(Context context, int percentage) {
        int colorResId;
        // 41 and up is success, 0 to 40 is fail, and negatives are grey. The 76 band has no color
        // of its own.
        if (percentage >= 41) {
            colorResId = R.color.card_charger_info_success;
        } else if (percentage >= 0) {
            colorResId = R.color.card_charger_info_fail;
        } else {
            colorResId = R.color.smith_grey;
        }
        return context.getColor(colorResId);
    }

    public static int successRateColor(Context context, int percentage) {
        int rateColorResId;
        // A two-way split only, so negatives get the easy-to-fail color here.
        if (percentage >= 41) {
            rateColorResId = R.color.success_rate_successful;
        } else {
            rateColorResId = R.color.success_rate_easy_to_fail;
        }
        return context.getColor(rateColorResId);
    }

    /* ── 單位轉換 ───────────────────────────────────────────── */

    /**
     * 將 dp 值轉換為像素值
     */
    public static int dpToPixelsInt(Context context, int dpValue) {
        // applyDimension multiplies by density and the cast truncates: 10 dp at density 2.625 is
        // 26.25, so 26.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()
        );
    }

    public static int dpToPixelSize(Context context, float dp) {
        // Same conversion for a float dp. The cast truncates rather than rounds, so 0.3 dp at
        // density 2 gives 0.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()
        );
    }

    /**
     * 將 dp 值轉換為像素值
     *
     * @param dp dp
     * @param  context
     * @return px
     */
    public static float convertDpToPixel(float dp, Context context) {
        float displayDensity = displayDensity(context);
        // Returns the untruncated product: 24 dp at density 2.625 is 63.0. statusBarHeight casts
        // this result to int.
        float pixel = dp * displayDensity;
        Logger.verbose("WidgetUtils", "convertDpToPixel:" + pixel);
        return pixel;
    }

    /**
     * 取得螢幕像素的密度
     */
    private static float displayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 取得 SharedPreferences 的 key，已登入時附加 "#" 與使用者資訊
     */
    public static String appendUserId(String oldKey) {
        // The email serves as the user marker, not the uid, so a signed-in key looks like
        // key_prefs_pay_type#<email>. When signed out the email is empty and the bare key is used,
        // so per-user values move to a different entry whenever sign-in state changes.
        String userId = currentUserEmail();
        return !TextUtils.isEmpty(userId) ? oldKey + "#" + userId : oldKey;
    }

    /**
     * 取得 SharedPreferences 的 key：oldKey 不為空時傳回 param + "#" + oldKey，否則傳回 param
     */
    public static String joinWithHash(String oldKey, String param) {
        // TextUtils.isEmpty treats null like empty, so a null first argument also returns the
        // second unchanged. A null second argument with a non-empty first one concatenates to the
        // text null followed by # and the key.
        return !TextUtils.isEmpty(oldKey) ? param + "#" + oldKey : param;
    }
}
