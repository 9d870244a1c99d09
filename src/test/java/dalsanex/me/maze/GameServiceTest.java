/*
 * Robolectric tests of the Play Games path through AppActivity and GameHelper. The shadowed
 * connectivity is switched off in some of them to force failures. They check four things:
 * submitted scores and achievements reach the Games log only while the device is online and signed
 * in; leaderboard and achievement screens open with request code 5001 or fall back to
 * not-available dialogs; a resolvable connection failure runs its resolution and reconnects; and
 * each achievement level starts at its score threshold.
 */
package dalsanex.me.maze;

import static dalsanex.me.maze.NativeShadows.log;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void submitScoreUnlocksEarnedAchievementsAndScoreOnlyOnlineAndSignedIn() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(AppActivity.mGameService.isSignedIn());
        // Of three submissions of 45, only this first one, online and signed in, may log. The
        // second runs with no network and the third after pause and stop. Score 45 unlocks four
        // achievements up to profressional and then submits to the leaderboard.
        AppActivity.submitScore(45);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppActivity.submitScore(45);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        controller.pause().stop();
        AppActivity.submitScore(45);
        assertEquals(asList("Games: unlock achievement_beginer", "Games: unlock achievement_newbie",
                "Games: unlock achievement_amateur", "Games: unlock achievement_profressional",
                "Games: submitScore leaderboard_high_score 45"), log("Games"));
    }

    @Test
    public void screensOpenWhenSignedInElseNotAvailableDialog() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.showLeaderBoard();
        ShadowActivity.IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("leaderboard_high_score", leaderboard.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        // Both screens open with request code 5001, not GameHelper.RC_RESOLVE.
        assertEquals(5001, leaderboard.requestCode);
        AppActivity.showAchievement();
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
        assertEquals(5001, achievements.requestCode);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // With no network at creation, sign-in fails without a resolution, and GameHelper logs the
        // failure exactly once.
        assertEquals(asList("GameHelper: sign-in failed: ConnectionResult{statusCode=7}"), log("GameHelper"));
        AppActivity.showLeaderBoard();
        assertEquals(activity.getString(R.string.gamehelper_leaderboard_not_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        AppActivity.showAchievement();
        assertEquals(activity.getString(R.string.gamehelper_achievement_not_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void resolvableSignInFailureStartsResolutionAndSignsInOnOk() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        GameHelper helper = AppActivity.mGameService.getGameHelper();
        // The helper is disconnected first, so it can be signed in again only by the connect that
        // the resolution path makes.
        helper.onStop();
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);
        // A result that carries a PendingIntent has a resolution, so onConnectionFailed starts it
        // with RC_RESOLVE instead of reporting failure.
        helper.onConnectionFailed(new ConnectionResult(4, resolution));
        assertEquals(GameHelper.RC_RESOLVE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // RESULT_OK for RC_RESOLVE makes GameHelper.onActivityResult connect again, which signs
        // the helper in.
        shadowOf(activity).callOnActivityResult(GameHelper.RC_RESOLVE, Activity.RESULT_OK, null);
        assertTrue(helper.isSignedIn());
    }

    @Test
    public void achievementsEarnedAtEachThresholdEdge() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Scores come in pairs, one just below each threshold and one at it, so index i has earned
        // (i + 1) / 2 levels. For example 4 earns none, 5 and 9 earn one, and 120 earns all six.
        int[] scores = {4, 5, 9, 10, 19, 20, 39, 40, 79, 80, 119, 120};
        for (int i = 0; i < scores.length; i++) {
            GameService.AccomplishmentsAchievement a = activity.checkForAchievement(scores[i]);
            boolean[] earned = {a.mBeginner, a.mNewbie, a.mAmature, a.mProfesstional, a.mExpert, a.mMaster};
            for (int level = 0; level < earned.length; level++) {
                assertEquals("score " + scores[i] + " level " + level, level < (i + 1) / 2, earned[level]);
            }
        }
    }
}
