/*
 * Wraps a GameHelper to give the activity sign-in aware access to Play Games leaderboards and
 * achievements. The constructor creates the helper and registers the listener, and the activity
 * then forwards onStart, onStop and activity results. Calls check for a null helper, so a failed
 * setup turns them into no-ops. Score and achievement calls are skipped when signed out, while the
 * leaderboard and achievement screens show an alert dialog instead.
 */
package dalsanex.me.maze;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.Games;

public class GameService {
	
	final public int RC_RESOLVE = 5000;
	/**
	 * Request code used when opening the leaderboard and achievement screens.
	 */
	final public int RC_UNUSED = 5001;
	private Activity mActivity = null;
	protected GameHelper mHelper = null;
	
    /** Requested clients. By default, that's just the games client. */
    protected int mRequestedClients = CLIENT_GAMES;
    
    private static final String TAG = "GameService";
    protected boolean mDebugLog = false;
    
    public final static int CLIENT_GAMES = 1;
    public final static int CLIENT_APPSTATE = 4;
    public final static int CLIENT_PLUS = 2;
    public final static int CLIENT_ALL = 15;
    
    public GameService(Activity activity, GameHelper.GameHelperListener listener){
    	mActivity = activity;
    	// A failure here is logged and swallowed, so the object may hold a helper that was never
    	// set up or no helper at all.
    	try {
    		getGameHelper();
    		mHelper.setup(listener);
    	} catch (Exception e) {
    		Log.i(TAG, "Can't init GameService");
    	}
    	
    }
    
    /**
     * Creates the helper on the first call only, reading mRequestedClients and mDebugLog at that
     * moment, so later changes to either do not reach an existing helper.
     */
    public GameHelper getGameHelper() {
        if (mHelper == null) {
            mHelper = new GameHelper(mActivity, mRequestedClients);
            mHelper.enableDebugLog(mDebugLog);
        }
        return mHelper;
    }
    
    public void onStart() {
    	if (mHelper != null)
    		mHelper.onStart(mActivity);
    }
    
    public void onStop() {
    	if (mHelper != null)
    		mHelper.onStop();
    }
    
    public void onActivityResult(int request, int response, Intent data) {
    	if (mHelper != null)
    		mHelper.onActivityResult(request, response, data);
    }
    
    /**
     * Called when we fail to connect to the Play Games Services.
     * By default, this method does nothing. Clients may override it if they wish.
     */
    public void onSignInFailed() {
    }

    /**
     * Called when we are connected to the Play Games Services.
     * By default, this method does nothing. Clients may override it if they wish.
     */
    public void onSignInSucceeded() {

    }
    
    protected void showAlert(String message) {
        if (mHelper != null) {
            mHelper.makeSimpleDialog(message).show();
        }
    }
    
    public boolean isSignedIn() {
        // Without a helper this reports signed out, which makes the score and achievement methods
        // do nothing and the screen methods show alerts.
        return mHelper == null ? false : mHelper.isSignedIn();
    }
    
    /**
     * Does nothing when signed out; the score is not kept for later.
     */
    public void submitScore(final long score) {
        if (isSignedIn()) {
            Games.Leaderboards.submitScore(mHelper.getApiClient(),
			            mActivity.getString(R.string.leaderboard_high_score), score);
        }
    }
    
    public void unlockAchievement(int id) {
        if (isSignedIn()) {
            Games.Achievements.unlock(mHelper.getApiClient(),
            		mActivity.getString(id));
               
        }
    }
    
    public void showLeaderBoard() {
    	if (isSignedIn()) {
    		mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), mActivity.getString(R.string.leaderboard_high_score)),
    				RC_UNUSED);
    	} else {
    		showAlert(mActivity.getString(R.string.gamehelper_leaderboard_not_available));
    	}
    }
    
    public void showAchievement() {
    	if (isSignedIn()) {
    		mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()),
    				RC_UNUSED);
    	} else {
    		showAlert(mActivity.getString(R.string.gamehelper_achievement_not_available));
    	}
    }
    
    /**
     * Flags start false and are set by the activity's threshold check, one flag per threshold,
     * with thresholds rising 5, 10, 20, 40, 80 and 120. Being a non-static inner class, each
     * instance needs an enclosing GameService.
     */
    public class AccomplishmentsAchievement {
        public boolean mBeginner = false;
        public boolean mNewbie = false;
        public boolean mAmature = false;
        public boolean mProfesstional = false;
        public boolean mExpert = false;
        public boolean mMaster = false;
        
        // Achievements
        public static final int ThresholdBeginnerScore = 5;
        public static final int ThresholdNewbieScore = 10;
        public static final int ThresholdAmatureScore= 20;
        public static final int ThresholdProfessionalScore = 40;
        public static final int ThresholdExpertScore = 80;
        public static final int ThresholdMasterScore = 120;
        
        public AccomplishmentsAchievement() {
          mBeginner = false;
          mNewbie = false;
          mAmature = false;
          mProfesstional = false;
          mExpert = false;
          mMaster = false;
        }
    }

}
