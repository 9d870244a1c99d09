/*
 * Hosts the Cocos2d-x game view and connects it to ads, Play Games leaderboards and achievements,
 * in-app purchase, Facebook and Firebase logging. onCreate builds the banner and interstitial,
 * creates the service objects and stores the activity in a static field that the static methods
 * read, so those methods must not run before onCreate. The static methods move view work onto the
 * UI thread with runOnUiThread, and native methods report back to the game, for example when an
 * interstitial closes or is skipped. Lifecycle and activity-result events are forwarded to the
 * service objects.
 */
package dalsanex.me.maze;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import dalsanex.me.maze.Facebook.Facebook;
import dalsanex.me.maze.Firebase.LogFirebase;
import dalsanex.me.maze.InAppPurchase.InAppPurchase;

public class AppActivity extends Cocos2dxActivity implements GameHelper.GameHelperListener{
	
	/**
	 * Set in onCreate and read by most of the static methods below.
	 */
	private static AppActivity mInstance;
	public static GameService mGameService = null;
	public static InAppPurchase mInAppPurchase = null;
	public static LogFirebase mFirebase = null;
	
	private AdView mAdView;
	private InterstitialAd mInterstitial;
	
	/**
	 * Limit on automatic interstitial reloads after failed loads; see onAdFailedToLoad.
	 */
	static final int NUMBER_LOAD_INTERSITITAL_FAILED = 2;
	/**
	 * Counts failed interstitial loads over the activity's life; nothing in this class resets it.
	 */
	int _numberInterstitialAdLoadFailed;
	
	public AppActivity(){
		_numberInterstitialAdLoadFailed = 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		// The banner sits over the GL view at the top centre and starts invisible; showBanner and
		// hideBanner toggle it.
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(getString(R.string.admob_banner_unit_id));
		mAdView.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
		          FrameLayout.LayoutParams.WRAP_CONTENT,
		          FrameLayout.LayoutParams.WRAP_CONTENT,
		          Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		getWindow().addContentView(mAdView, adParams);
		
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Preloads the next interstitial before telling the game the ad closed, so a later
				// displayInterstitial can show it at once.
				mInstance.requestNewInterstitial();
				closeAdsInterstitial();
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// The first and second failures (count 1 and 2) each trigger a new request, while
				// the third (count 3) does not. Because the count is never reset, later failures
				// never retry on their own, though loadInterstitial can still request an ad.
				_numberInterstitialAdLoadFailed += 1;
				if (_numberInterstitialAdLoadFailed <= NUMBER_LOAD_INTERSITITAL_FAILED) {
					mInstance.requestNewInterstitial();
				}
			}
			
		});
		
		// The activity is passed both as host and as sign-in listener, so sign-in results return
		// through onSignInFailed and onSignInSucceeded below.
		mGameService = new GameService(this, this);
		
		mInAppPurchase = new InAppPurchase();
		mInAppPurchase.onCreate(this);
		
		Facebook.onCreate(this);
		
		mFirebase = LogFirebase.getInstance(this);
	}
	
	public Cocos2dxGLSurfaceView onCreateView() {
	      Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	      // Request an 8-bit stencil buffer
	      glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	      return glSurfaceView;
	}
	
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		// Every result reaches all three handlers in this order, whatever its request code.
		mGameService.onActivityResult(request, response, data);
		mInAppPurchase.onActivityResult(request, response, data);
		Facebook.onActivityResult(request, response, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mGameService.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mGameService.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void showAlertMessage(final String message) {
		 runOnUiThread(new Runnable() {
			 public void run() {
				 Toast.makeText(AppActivity.this, message, Toast.LENGTH_SHORT).show();
			 }
		 });
	}
	
	public void requestNewInterstitial() {
        // With no connection no request is made, so unless an earlier ad is still loaded,
        // displayInterstitial will fall back to closeAdsInterstitial.
        if (checkInternet()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitial.loadAd(adRequest);
        }
	}
	
	public static boolean checkInternet() {	
		return Connectivity.isConnected(mInstance); 
	}
	
	// Native functions
	public static native void closeAdsInterstitial();
	public static native void showRateGameOk();
	
	// Handle Request from Cocos2D
	public static void showAlert(String message) {
		mInstance.showAlertMessage(message);
	}
	
	public static void showRateGame() {
		Log.i("DalsaNex", "Show Rate Game");
		if (checkInternet()) {
			mInstance.runOnUiThread(new Runnable() {
				public void run() {
					RateThisApp.showRateDialog(mInstance);
				}
			});
		}
	}
	
	public static void showBanner() {
		Log.i("DalsaNex", "Show Banner");
		// Each call builds a new request and reloads the banner before enabling and showing it;
		// with no connection nothing changes, so a hidden banner stays hidden.
		if (checkInternet()) {
			mInstance.runOnUiThread(new Runnable() {
				public void run() {
					AdRequest request = new AdRequest.Builder().build();
					mInstance.mAdView.loadAd(request);
					if (!mInstance.mAdView.isEnabled()) {
						mInstance.mAdView.setEnabled(true);
					}
					if (mInstance.mAdView.getVisibility() == View.INVISIBLE) {
						mInstance.mAdView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	public static void hideBanner() {
		Log.i("DalsaNex", "Hide Banner");
		// Runs regardless of connectivity and only toggles enabled state and visibility, keeping
		// the view for the next showBanner.
		mInstance.runOnUiThread(new Runnable() {
			public void run() {
				if (mInstance.mAdView.isEnabled()) {
					mInstance.mAdView.setEnabled(false);
				}
				if (mInstance.mAdView.getVisibility() != View.INVISIBLE) {
					mInstance.mAdView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	public static void loadInterstitial() {
		mInstance.runOnUiThread(new Runnable() {
			public void run() {
				if (!mInstance.mInterstitial.isLoaded()) {
					mInstance.requestNewInterstitial();
				}
			}
		});
	}
	
	/**
	 * When no ad is ready the game is told at once that the ad closed, so it is not left waiting
	 * for one that never appears.
	 */
	public static void displayInterstitial() {
		mInstance.runOnUiThread(new Runnable() {
			public void run() {
				if (mInstance.mInterstitial.isLoaded()) {
					mInstance.mInterstitial.show();
				} else {
					closeAdsInterstitial();
				}
			}
		});
	}
	
	public static void openURL(String url) {
		// The rate event is logged only when Firebase logging was set up in onCreate.
		if (mFirebase != null) {
			LogFirebase.logEventRateApp("ButtonRate");
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse(url));
		getContext().startActivity(i);
	}
	
	public static void submitScore(final int score) {
		Log.i("DalsaNex", "Subbmit Score");
	
		// Work happens only when connected; otherwise the score and achievements are dropped, not
		// queued. Achievements earned by the score are unlocked before the score is submitted.
		mInstance.runOnUiThread(new Runnable() {
			public void run() {
				if (checkInternet()) {
					GameService.AccomplishmentsAchievement achievement = mInstance.checkForAchievement(score);
					if (achievement.mBeginner){
						mGameService.unlockAchievement(R.string.achievement_beginer);
					}
					if (achievement.mNewbie){
						mGameService.unlockAchievement(R.string.achievement_newbie);
					}
					if (achievement.mAmature){
						mGameService.unlockAchievement(R.string.achievement_amateur);
					}
					if (achievement.mProfesstional){
						mGameService.unlockAchievement(R.string.achievement_profressional);
					}
					if (achievement.mExpert){
						mGameService.unlockAchievement(R.string.achievement_expert);
					}
					if (achievement.mMaster){
						mGameService.unlockAchievement(R.string.achievement_master);
					}
					mGameService.submitScore(score);
				}
			}
		});
	}
	
	public static void showAchievement() {
		mInstance.runOnUiThread(new Runnable() {
			public void run() {
				mGameService.showAchievement();
			}
		});
	}
	
	public static void showLeaderBoard() {
		mInstance.runOnUiThread(new Runnable() {
			public void run() {
				mGameService.showLeaderBoard();
			}
		});
	}
	
	/**
	 * Tiers are cumulative: a score sets its own tier flag and every lower one. For example 45 is
	 * at least 40 but below 80, so mBeginner, mNewbie, mAmature and mProfesstional are true and
	 * mExpert and mMaster stay false; a score below 5 leaves all six false. The mGameService.new
	 * form is needed because the result type is an inner class of GameService.
	 */
	public GameService.AccomplishmentsAchievement checkForAchievement (int mylastestScore) {
		GameService.AccomplishmentsAchievement achievements = mGameService.new AccomplishmentsAchievement();
		if (mylastestScore >= GameService.AccomplishmentsAchievement.ThresholdMasterScore) {
			achievements.mBeginner = true;
			achievements.mNewbie = true;
			achievements.mAmature = true;
			achievements.mProfesstional = true;
			achievements.mExpert = true;
			achievements.mMaster = true;
		} else if (mylastestScore >= GameService.AccomplishmentsAchievement.ThresholdExpertScore) {
			achievements.mBeginner = true;
			achievements.mNewbie = true;
			achievements.mAmature = true;
			achievements.mProfesstional = true;
			achievements.mExpert = true;
		} else if (mylastestScore >= GameService.AccomplishmentsAchievement.ThresholdProfessionalScore) {
			achievements.mBeginner = true;
			achievements.mNewbie = true;
			achievements.mAmature = true;
			achievements.mProfesstional = true;
		} else if (mylastestScore >= GameService.AccomplishmentsAchievement.ThresholdAmatureScore) {
			achievements.mBeginner = true;
			achievements.mNewbie = true;
			achievements.mAmature = true;
		} else if (mylastestScore >= GameService.AccomplishmentsAchievement.ThresholdNewbieScore) {
			achievements.mBeginner = true;
			achievements.mNewbie = true;
		} else if (mylastestScore >= GameService.AccomplishmentsAchievement.ThresholdBeginnerScore) {
			achievements.mBeginner = true;
		}
		return achievements;
	}

	@Override
	public void onSignInFailed() {
		// The check covers callbacks that arrive while mGameService is still unset, such as during
		// the GameService constructor before onCreate stores it.
		if (mGameService != null) {
			mGameService.onSignInFailed();
		}
	}
	@Override
	public void onSignInSucceeded() {
		if (mGameService != null) {
			mGameService.onSignInSucceeded();
		}
	}
}
