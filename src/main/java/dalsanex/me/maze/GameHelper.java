/*
 * Wraps a GoogleApiClient for Play Games sign-in. setup stores the listener and builds the client,
 * adding the Games API only when the clients bitmask has GameService.CLIENT_GAMES set. onStart
 * connects and onStop disconnects. A connection that succeeds reaches the listener through
 * onConnected. A failed one either launches its resolution with RC_RESOLVE or reports failure. The
 * activity's onActivityResult must be forwarded here so that a resolution answered with RESULT_OK
 * connects again. setup must run before onStart, onStop or any forwarded result, because those use
 * the client and listener it sets.
 */
package dalsanex.me.maze;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Play Games: connects at onStart, disconnects at onStop, and starts the
 * resolution of a failed connection when it has one.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Each connect or resolution attempt ends in one of these two callbacks.
     */
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    // Request code of the sign-in resolution; GameService and InAppPurchase use 5001 and 10001.
    static final int RC_RESOLVE = 5000;
    private static final String TAG = "GameHelper";

    private Activity mActivity;
    /**
     * A bitmask of requested clients, tested bit by bit in setup.
     */
    private final int mRequestedClients;
    private boolean mDebugLog = false;
    private GameHelperListener mListener = null;
    private GoogleApiClient mGoogleApiClient = null;

    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        mRequestedClients = clientsToUse;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
        if ((mRequestedClients & GameService.CLIENT_GAMES) != 0) {
            builder.addApi(Games.API);
        }
        mGoogleApiClient = builder.build();
    }

    public void onStart(Activity activity) {
        // Replaces the stored activity, so a later resolution starts from the activity now in
        // front rather than the one given to the constructor.
        mActivity = activity;
        debugLog("onStart: connecting");
        mGoogleApiClient.connect();
    }

    public void onStop() {
        debugLog("onStop: disconnecting");
        mGoogleApiClient.disconnect();
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Results of other request codes, such as 5001 and 10001, are left to their own handlers.
        if (requestCode != RC_RESOLVE) {
            return;
        }
        debugLog("resolution result: " + responseCode);
        if (responseCode == Activity.RESULT_OK) {
            mGoogleApiClient.connect();
        } else {
            // Any answer other than RESULT_OK, including a cancel, ends the attempt as a sign-in
            // failure.
            mListener.onSignInFailed();
        }
    }

    public Dialog makeSimpleDialog(String text) {
        return new AlertDialog.Builder(mActivity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("signed in");
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            debugLog("starting resolution of " + result);
            try {
                // Returns without notifying the listener; the outcome arrives later through
                // onActivityResult.
                result.startResolutionForResult(mActivity, RC_RESOLVE);
                return;
            } catch (IntentSender.SendIntentException e) {
                Log.w(TAG, "resolution could not start", e);
            }
        }
        // Reached both when there is no resolution and when starting the resolution threw.
        Log.w(TAG, "sign-in failed: " + result);
        mListener.onSignInFailed();
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
