/*
 * Wraps the Play in-app billing service (API version 3) for items of type inapp. startSetup binds
 * the service and checks billing support, and only a successful check sets mSetupDone, which
 * flagStartAsync requires. Purchase, inventory query and consume share one busy slot,
 * mAsyncOperation, so starting a second operation throws IabAsyncInProgressException until the
 * first frees it. Query and consume run on new threads and post their listeners to the main
 * looper. A purchase ends only when the caller forwards the activity result to
 * handleActivityResult, and its purchase is accepted only if verifyPurchase checks its signature.
 */
package dalsanex.me.maze.InAppPurchase.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service, version 3. One asynchronous operation runs at a
 * time; query and consume run off the UI thread and call their listeners on it. A purchase counts
 * only when its signature verifies with the public key given here.
 */
public class IabHelper {
    /**
     * The non-negative codes are compared with what the service returns. The negative IABHELPER
     * codes are set by this helper for local failures such as exceptions, cancels and bad data.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown by flagStartAsync while another operation still holds the busy slot.
     */
    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Listener calls are posted here so that they run on the main thread, whichever thread
     * finished the work.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private IInAppBillingService mService;
    /**
     * The name of the running operation, or null when none runs. It is read and written only
     * inside the synchronized flagStartAsync and flagEndAsync.
     */
    private String mAsyncOperation = null;
    /**
     * The request code and listener of the pending purchase. handleActivityResult matches results
     * against them and clears the listener, so each result is taken once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so the service binding is made on it rather than on
        // whatever context the caller passed.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // With no matching service on the device, setup fails with BILLING_UNAVAILABLE. The
        // listener is posted rather than called directly, so it never runs inside startSetup.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            mUiHandler.post(new Runnable() {
                public void run() {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            });
            return;
        }
        // Binding is asynchronous. The listener runs later from onServiceConnected, which Android
        // delivers on the main thread.
        mContext.bindService(serviceIntent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Asks whether API version 3 supports inapp items for this package. A
                    // RemoteException becomes IABHELPER_REMOTE_EXCEPTION, which leaves mSetupDone
                    // false.
                    response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }

            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped; mSetupDone keeps its value.
                mService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starts Google Play's purchase screen; its result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // Claims the busy slot first. Before setup this throws IllegalStateException, and while
        // another operation runs it throws IabAsyncInProgressException; in both cases nothing else
        // happens.
        flagStartAsync("launchPurchaseFlow");
        logDebug("Constructing buy intent for " + sku);
        try {
            // The returned bundle's RESPONSE_CODE tells whether a buy intent was made. extraData
            // is sent as the developer payload, which Purchase later reads back from the purchase
            // JSON.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Every early exit frees the busy slot before calling the listener, so the
                // listener may start another operation at once.
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // These are stored just before the intent starts, so handleActivityResult recognizes
            // only this request. The busy slot stays held until that result arrives.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to start the purchase flow: " + e), null);
        }
    }

    /**
     * Ends the purchase flow whose request code this is; returns false for any other result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no pending purchase, leaves the slot untouched and lets the
        // caller try its other handlers.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called, so a repeated result with the same request
        // code returns false.
        mPurchaseListener = null;
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        // RESULT_CANCELED becomes IABHELPER_USER_CANCELLED. Any other non-OK code, or RESULT_OK
        // without data, becomes IABHELPER_BAD_RESPONSE.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Unexpected purchase result: " + resultCode);
        } else {
            // A missing RESPONSE_CODE extra counts as success, so the outcome then rests on the
            // signature check.
            int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (!verifyPurchase(purchaseData, dataSignature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    // The JSON is parsed only after the signature holds. A parse error yields
                    // IABHELPER_BAD_RESPONSE with a null purchase.
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase result: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The slot is claimed on the caller's thread, so a concurrent second call fails at once
        // instead of on the worker.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // The paged service calls run on this worker thread. If a later page fails,
                    // the inventory keeps the purchases from the pages read before it, and the
                    // listener receives them with the failing code.
                    int response = queryPurchases(inventory);
                    result = new IabResult(response, "Inventory refresh");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                // The slot is freed on the worker before the listener is posted, so the listener
                // can start the next operation.
                finishAsync(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                // A null purchase or an empty token skips the service call and reports
                // IABHELPER_MISSING_TOKEN.
                String token = purchase == null ? null : purchase.getToken();
                if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token.");
                } else {
                    try {
                        // The service's code becomes the result unchanged, so isSuccess is true
                        // only when it is 0.
                        int response = mService.consumePurchase(3, mContext.getPackageName(), token);
                        result = new IabResult(response, "Consume of " + token);
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult finalResult = result;
                finishAsync(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Adds the owned in-app items whose signatures verify, page by page; returns the response code.
     */
    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            // Each call returns one page. A null token asks for the first page, and the previous
            // page's continuation token asks for the next.
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A non-OK page stops the loop and returns its code. Purchases already added stay
                // in the inventory.
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are parallel: entry i of the data list is signed by entry i of the
            // signature list.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                // Entries that fail verification are logged and left out. A verified entry whose
                // JSON will not parse throws JSONException, which ends the whole query.
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED: " + purchaseDataList.get(i));
                }
            }
            // An absent or empty continuation token ends the loop.
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Checks the SHA1withRSA signature of the purchase JSON with the Base64 X.509 public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is rebuilt from the Base64 X.509 bytes on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The JSON string is turned into bytes with the platform's default charset before it
            // is checked.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * Setup is checked before the busy slot, so before setup the caller gets IllegalStateException
     * even when no other operation runs.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }

    /**
     * The order matters: the slot is freed before the delivery is posted, so a new operation can
     * start by the time the listener runs.
     */
    private void finishAsync(Runnable deliver) {
        flagEndAsync();
        mUiHandler.post(deliver);
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
