// Stand-in for what Jetifier does in an Android build: uCrop 2.2.0 (served) was built against the pre-AndroidX
// support library, and its UCropActivity extends this class; here it is AndroidX's AppCompatActivity, so the class
// loads and UCrop's builder can name it in the crop intent.
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
