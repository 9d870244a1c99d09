// Stand-in for the Facebook SDK's app-event logger: it logs the app whose events it starts logging.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public final class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activated for " + application.getPackageName());
    }
}
