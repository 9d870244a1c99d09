/*
 * Reports game analytics to Firebase: the first construction, usually through getInstance, stores
 * the Activity and fetches the FirebaseAnalytics handle into static fields, and static methods
 * then use that handle to set user properties (ads purchase flag, play-mode numbers, best score,
 * achievement tier) and to log events (rating the app, choosing a play mode, finishing a game).
 * Each static method checks the handle for null, so calls made before any construction are dropped
 * without error. The user-property setters swallow exceptions, while the event loggers do not
 * catch them. Setting the best score also derives and sets the achievement tier from the same
 * score.
 */
package dalsanex.me.maze.Firebase;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import dalsanex.me.maze.GameService;

public class LogFirebase {
    /**
     * Holds the instance made by getInstance; the constructor is public, so building an object
     * directly still replaces mActivity and the analytics handle without touching this field.
     */
    public static LogFirebase mInstance = null;
    public static Activity mActivity = null;

    public static final String TAG = "DalsaNex Firebase";
    private static FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * Creates the singleton lazily; once it exists, later calls ignore their activity argument and
     * return the first instance.
     */
    public static LogFirebase getInstance(Activity activity) {
        if (mInstance == null)
            mInstance = new LogFirebase(activity);
        return mInstance;
    }

    /**
     * Writes static fields, so every static logging method uses the handle from the most recent
     * construction.
     */
    public LogFirebase(Activity activity) {
        mActivity = activity;
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
    }

    /**
     * User properties take string values, so the flag is sent as "true" or "false".
     */
    public static void logUserPropertiesPurchasedAds(boolean ads) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.setUserProperty("PurchasedAds", Boolean.toString(ads));
                Log.i(TAG, "logUserPropertiesPurchasedAds Success");
            }
        } catch (Exception ex) {

        }
    }

    public static void logUserPropertiesPlaymodeProfessional(int number) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.setUserProperty("PlayModeProfessional", String.valueOf(number));
                Log.i(TAG, "logUserPropertiesPlaymodeProfessional Success");
            }
        } catch (Exception ex) {

        }
    }

    public static void logUserPropertiesPlaymodePractice(int number) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.setUserProperty("PlayModePractice", String.valueOf(number));
                Log.i(TAG, "logUserPropertiesPlaymodePractice Success");
            }
        } catch (Exception ex) {

        }
    }

    public static void logUserPropertiesBestScore(int score) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.setUserProperty("BestScore", String.valueOf(score));
                Log.i(TAG, "logUserPropertiesBestScore Success");
            }
        } catch (Exception ex) {

        }
        // Sits outside the try block, so the tier is updated even if setting BestScore threw; it
        // repeats its own null check.
        logUserPropertiesAchivement(score);
    }

    public static void logUserPropertiesAchivement(int score) {
        try {
            if (mFirebaseAnalytics != null) {
                // Thresholds are tested from highest to lowest and the first one the score reaches
                // wins, so a score that meets the expert threshold but not the master one gives
                // "expert"; scores below the beginner threshold keep "none".
                String Achivement = "none";
                if (score >= GameService.AccomplishmentsAchievement.ThresholdMasterScore)
                    Achivement = "master";
                else if (score >= GameService.AccomplishmentsAchievement.ThresholdExpertScore)
                    Achivement = "expert";
                else if (score >= GameService.AccomplishmentsAchievement.ThresholdProfessionalScore)
                    Achivement = "professional";
                else if (score >= GameService.AccomplishmentsAchievement.ThresholdAmatureScore)
                    Achivement = "amature";
                else if (score >= GameService.AccomplishmentsAchievement.ThresholdNewbieScore)
                    Achivement = "newbie";
                else if (score >= GameService.AccomplishmentsAchievement.ThresholdBeginnerScore)
                    Achivement = "beginer";
                mFirebaseAnalytics.setUserProperty("Achivement", Achivement);
                Log.i(TAG, "logUserPropertiesAchivement Success");
            }
        } catch (Exception ex) {

        }
    }

    public static void logEventRateApp(String source) {
        // The bundle is filled before the null check, so the event is built even when it cannot be
        // sent; "value" is always 1.
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        bundle.putInt("value", 1);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("RateApp", bundle);
            Log.i(TAG, "logEventRateApp Success");
        }
    }

    public static void logEventPlayMode(String playmode) {
        Bundle bundle = new Bundle();
        // Uses the predefined SELECT_CONTENT event, with the play mode as both item id and item
        // name and the content type fixed to "mode".
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, playmode);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, playmode);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "mode");
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            Log.i(TAG, "logEventPlayMode Success");
        }
    }

    public static void logEventFinishGame(String mode, int score) {
        // Custom "FinishGame" event carrying the mode string and the final score.
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putInt("score", score);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("FinishGame", bundle);
            Log.i(TAG, "logEventFinishGame Success");
        }
    }
}
