/*
 * Robolectric tests that launch the game's launcher activity and call its static entry points.
 * They check the view tree, toasts, dialogs and started intents, and the ordered messages that
 * NativeShadows.log records for the tags asked for. Each test starts from a fresh activity built
 * by launch. Several tests go offline partway through, so that later calls see
 * Connectivity.isConnected return false.
 */
package dalsanex.me.maze;

import static dalsanex.me.maze.NativeShadows.log;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import dalsanex.me.maze.Firebase.LogFirebase;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private AppActivity activity;

    /** Launches the activity that the manifest's launcher intent names: create, start, resume. */
    @Before
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is resolved from the manifest instead of being named here. The cast
        // on the next line therefore fails unless AppActivity is the launcher.
        Class<? extends Activity> launched = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        activity = (AppActivity) Robolectric.buildActivity(launched, launcher).setup().get();
    }

    private View banner() {
        // The banner is the second child of the content frame; the first child holds the game
        // surface, as startsWithGameViewAndHiddenBanner checks.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
    }

    private void goOffline() {
        // Clearing the shadow's active network makes getActiveNetworkInfo return null, so
        // Connectivity.isConnected is false for the rest of the test.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void startsWithGameViewAndHiddenBanner() {
        assertTrue(activity.isResumed());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(banner() instanceof AdView);
        assertEquals(View.INVISIBLE, banner().getVisibility());
    }

    @Test
    public void showAlertShowsToast() {
        AppActivity.showAlert("Well done");
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogShowsOnlineAndItsRateAnswerReachesNative() {
        AppActivity.showRateGame();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the native log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("native: showRateGameOk"), log("native"));
        goOffline();
        AppActivity.showRateGame();
        // Offline, the second showRateGame opens no new dialog, so the count stays at the one
        // dialog shown online.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bannerShowsLoadedOnlineAndHides() {
        AppActivity.showBanner();
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertTrue(banner().isEnabled());
        // The banner must load exactly once, for the ad unit named here.
        assertEquals(asList("Ads: banner loaded for ca-app-pub-3940256099942544/6300978111"), log("Ads"));
        AppActivity.hideBanner();
        assertEquals(View.INVISIBLE, banner().getVisibility());
        assertFalse(banner().isEnabled());
        goOffline();
        // Offline, showBanner leaves the hidden banner hidden.
        AppActivity.showBanner();
        assertEquals(View.INVISIBLE, banner().getVisibility());
    }

    @Test
    public void interstitialShowsWhenLoadedAndIsRequestedAgainBeforeItsCloseIsReported() {
        // The first display comes before any load and is expected to report closeAdsInterstitial
        // to native at once.
        AppActivity.displayInterstitial();
        AppActivity.loadInterstitial();
        AppActivity.displayInterstitial();
        // Dismissing the shown ad must report the close; the expected order shows that a second
        // load is logged before that close.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        String loaded = "Ads: interstitial loaded for ca-app-pub-3940256099942544/1033173712";
        assertEquals(asList("native: closeAdsInterstitial", loaded, loaded, "native: closeAdsInterstitial"),
                log("native", "Ads"));
    }

    @Test
    public void failedInterstitialLoadIsRetriedTwiceInAll() {
        // The interstitial's listener is reached by reflection so that load failures can be
        // simulated directly.
        AdListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mInterstitial"), "mAdListener");
        for (int i = 0; i < 3; i++) {
            listener.onAdFailedToLoad(3);
        }
        // Three failures must leave exactly two Ads log entries, so the retries stop after the
        // second.
        assertEquals(2, log("Ads").size());
    }

    @Test
    public void openURLStartsViewIntentAndLogsRateApp() {
        AppActivity.openURL("https://example.com/maze");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/maze"), view.getData());
        // The view intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(log("FirebaseAnalytics").get(0).contains("event RateApp"));
    }

    @Test
    public void analyticsReceivesPropertiesAndEvents() {
        LogFirebase.logUserPropertiesBestScore(85);
        LogFirebase.logEventPlayMode("practice");
        LogFirebase.logEventFinishGame("professional", 12);
        List<String> sent = log("FirebaseAnalytics");
        assertEquals("FirebaseAnalytics: user property BestScore=85", sent.get(0));
        // A best score of 85 also sets the Achivement property, here to expert.
        assertEquals("FirebaseAnalytics: user property Achivement=expert", sent.get(1));
        for (String value : asList("select_content", "item_id=practice", "item_name=practice", "content_type=mode")) {
            assertTrue(sent.get(2).contains(value));
        }
        for (String value : asList("FinishGame", "mode=professional", "score=12")) {
            assertTrue(sent.get(3).contains(value));
        }
    }

    @Test
    public void achievementTierIsTheHighestReached() {
        // 4 and 5 sit on either side of the first tier edge, and 119 and 120 on either side of the
        // last. The expected values show that 5 reaches beginer, 119 is still expert and 120 is
        // master.
        for (int score : new int[] {4, 5, 119, 120}) {
            LogFirebase.logUserPropertiesAchivement(score);
        }
        assertEquals(asList("none", "beginer", "expert", "master"),
                log("FirebaseAnalytics").stream().map(m -> m.substring(m.indexOf('=') + 1)).collect(Collectors.toList()));
    }
}
