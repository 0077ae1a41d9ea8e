/*
 * Obtains the FirebaseAnalytics instance for the given context during construction, through init,
 * and keeps it alongside that context.
 */
package app.parking.json;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {

    private Context context;
    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseTracker(Context context){
        this.context = context;
        this.init();
    }

    private void init(){
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

}
