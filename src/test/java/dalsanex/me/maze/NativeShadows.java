package dalsanex.me.maze;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dalsanex.me.maze.InAppPurchase.InAppPurchase;

/**
 * The game's native part is absent: these shadows (named in robolectric.properties) log what it
 * would receive under the tag "native", and the helpers read the log.
 */
public class NativeShadows {

    @Implements(AppActivity.class)
    public static class App extends ShadowActivity {
        @Implementation
        protected static void closeAdsInterstitial() {
            Log.i("native", "closeAdsInterstitial");
        }

        @Implementation
        protected static void showRateGameOk() {
            Log.i("native", "showRateGameOk");
        }
    }

    @Implements(InAppPurchase.class)
    public static class Billing {
        @Implementation
        protected static void callback(String method, Object[] args) {
            Log.i("native", method + " " + Arrays.toString(args));
        }
    }

    /** The messages logged so far under these tags, in order, each as "tag: message". */
    public static List<String> log(String... tags) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (Arrays.asList(tags).contains(item.tag)) {
                messages.add(item.tag + ": " + item.msg);
            }
        }
        return messages;
    }

    /** Runs the UI thread until the message has been logged that many times, for up to 5 seconds. */
    public static void awaitLog(String tag, String message, int times) throws InterruptedException {
        String expected = tag + ": " + message;
        for (int i = 0; i < 500 && Collections.frequency(log(tag), expected) < times; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(log(tag).toString(), times, Collections.frequency(log(tag), expected));
    }
}
