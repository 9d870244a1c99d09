package dalsanex.me.maze.Facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * Sets up the Facebook SDK with its app-event logging, and hands it the activity results.
 */
public class Facebook {
    private static CallbackManager mCallbackManager = null;

    public static void onCreate(Activity activity) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        AppEventsLogger.activateApp(activity.getApplication());
        mCallbackManager = CallbackManager.Factory.create();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
