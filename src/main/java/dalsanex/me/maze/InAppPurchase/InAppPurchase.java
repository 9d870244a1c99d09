/*
 * Connects Google Play in-app billing, run through IabHelper, to native game code, reporting each
 * outcome through the native callback(method, args) on the UI thread. The expected order is
 * onCreate to store the Activity, then initialize to create the helper and start its asynchronous
 * setup, which on success marks billing supported and registers a receiver for purchase-update
 * broadcasts. After that, purchaseItem, queryInventory and consumeItem drive the helper, and three
 * static listeners turn its results into "success", "fail" or "failPayload" callbacks. All state
 * is static and shared: the Activity, the helper, the pending developer payload and the inventory
 * string awaiting delivery. onActivityResult must be forwarded from the Activity so the helper can
 * complete a purchase flow.
 */
package dalsanex.me.maze.InAppPurchase;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import org.json.JSONException;

import dalsanex.me.maze.AppActivity;
import dalsanex.me.maze.InAppPurchase.util.IabBroadcastReceiver;
import dalsanex.me.maze.InAppPurchase.util.IabHelper;
import dalsanex.me.maze.InAppPurchase.util.IabResult;
import dalsanex.me.maze.InAppPurchase.util.Inventory;
import dalsanex.me.maze.InAppPurchase.util.Purchase;

/**
 * Implements the broadcast listener so an instance can be handed to IabBroadcastReceiver; setup
 * registers AppActivity.mInAppPurchase, so that object receives the broadcasts.
 */
public class InAppPurchase implements IabBroadcastReceiver.IabBroadcastListener {
    // Base64-encoded public key used to verify purchase signatures
    public static final String API_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // Request code for the purchase flow
    public static final int RC_REQUEST = 10001;

    public static final String SKU_PACK_BUYNOADS = "dalsanex.me.maze.buynoads";
    /**
     * Set by the setup listener; purchaseItem refuses to start a flow while it is false, which
     * includes the time before setup finishes.
     */
    private static boolean mIsSupportedIab = false;

    // Purchase is supported or not
    public static final String PURCHASE_NOT_SUPPORT = "Purchase was not supported";

    // Purchase was successful
    public static final String PURCHASE_SUCCESSFUL = "Purchase was successful";

    // Purchase was failt
    public static final String PURCHASE_FAIL = "Purchase was failt";

    // Purchase was break
    public static final String PURCHASE_BREAK = "Purchase was break";

    // Purchase for debug IAP
    public static final boolean ENABLE_DEBUG_PURCHASE = false;

    // Consumption was successful
    public static final String CONSUME_SUCCESSFUL = "Consume was successful";
    // Consumption was failt
    public static final String CONSUME_FAIL = "Consume was failt";

    // Debug tag, for logging
    public static final String TAG_NAME_PURCHASE = "DalsaNex IAP";

    /**
     * Set by onCreate and read by initialize, purchaseItem, queryInventory and consumeItem, so
     * onCreate must run before any of them.
     */
    public static Activity mActivity;

    // The helper object
    public static IabHelper mHelper = null;

    // Inventory JSON waiting to be delivered to the native callback
    static String mCurrentInventory = "";

    // Developer payload sent with the purchase flow in progress
    private static String mPendingPayload = null;

    public void onCreate(Activity act) {
        mActivity = act;
    }

    public void onDestroy() {
    }

    /**
     * Hands the result to the helper so it can finish a purchase started with RC_REQUEST; before
     * initialize has created the helper, the result is only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG_NAME_PURCHASE, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper != null)
            mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG_NAME_PURCHASE, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG_NAME_PURCHASE, "Failed to query inventory: " + result);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback("onQueryInventoryFinished", new Object[]{"fail"});
                    }
                });
                return;
            }

            // Skip if an inventory result is still waiting to be delivered
            if (mCurrentInventory.isEmpty()) {

                // Stored in the static field so the posted runnable can read it; the runnable
                // clears it after delivery, which lets the next query through.
                mCurrentInventory = inventory.toJsonString();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG_NAME_PURCHASE, "InAppPurchase.call onQueryInventoryComplete:\n" + mCurrentInventory);
                        callback("onQueryInventoryFinished", new Object[]{"success", mCurrentInventory});
                        mCurrentInventory = "";
                    }
                });
                Log.d(TAG_NAME_PURCHASE, "Query inventory was successful.");
            }
        }
    };

    // Callback for when a purchase is finished
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Reports one of three outcomes: "fail" for a billing error, "failPayload" when the
        // payload check rejects the purchase, or "success" with the purchase JSON, item type and
        // signature.
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            Log.d(TAG_NAME_PURCHASE, "Purchase finished: " + result + ", purchase: " + purchase);

            if (mHelper == null) return;

            if (result.isFailure()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback("onIabPurchaseFinished", new Object[]{"fail"});
                    }
                });
                return;
            }

            // Compares the purchase's payload with the one recorded by purchaseItem before
            // accepting it.
            if (!verifyDeveloperPayload(purchase)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback("onIabPurchaseFinished", new Object[]{"failPayload"});
                    }
                });
                return;
            }
            Log.d(TAG_NAME_PURCHASE, "Purchase successful.");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // These three values are in the same order as consumeItem's parameters, so
                    // native code can pass them straight back to consume the item.
                    callback("onIabPurchaseFinished", new Object[]{"success", purchase.getOriginalJson(), purchase.getItemType(), purchase.getSignature()});
                }
            });
        }
    };
    // Called when consumption is complete
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Sends nothing to native code; the consumption result is only written to the log.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG_NAME_PURCHASE, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG_NAME_PURCHASE, "Consumption successful. Provisioning.");

            } else {
                Log.d(TAG_NAME_PURCHASE, "Error while consuming: " + result);
            }
            Log.d(TAG_NAME_PURCHASE, "End consumption flow.");
        }
    };

    /**
     * Re-queries the inventory when the purchase-update broadcast arrives; if the helper is busy
     * with another asynchronous call, the query is skipped and only logged.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG_NAME_PURCHASE, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(TAG_NAME_PURCHASE, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    static boolean verifyDeveloperPayload(Purchase p) {
        // Null and empty payloads count as equal: with no pending payload and a purchase payload
        // of "", both sides become "" and the check passes, while a pending "a" against a purchase
        // with "b" fails.
        if (p == null) return false;
        String expected = mPendingPayload == null ? "" : mPendingPayload;
        String actual = p.getDeveloperPayload() == null ? "" : p.getDeveloperPayload();

        return expected.equals(actual);
    }

    /**
     * Created and registered with mActivity when setup succeeds.
     */
    static IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Needs mActivity set by onCreate. Any exception while creating the helper or starting setup
     * is caught and logged, and mIsSupportedIab is then not set to true by this call.
     */
    public static void initialize() {
        final String base64EncodedPublicKey = API_PUBLIC_KEY;

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG_NAME_PURCHASE, "Creating IAB helper.");
        try {
            mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

            mHelper.enableDebugLogging(ENABLE_DEBUG_PURCHASE);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Log.d(TAG_NAME_PURCHASE, "Starting setup.");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG_NAME_PURCHASE, "Setup finished.");

                    if (!result.isSuccess()) {
                        mIsSupportedIab = false;
                        Log.d(TAG_NAME_PURCHASE, "Problem setting up in-app billing: " + result);
                    } else {
                        // isSuccess() is true in this branch, so this marks billing as supported.
                        mIsSupportedIab = result.isSuccess();

                        // Dynamically register for broadcast messages about updated purchases.
                        mBroadcastReceiver = new IabBroadcastReceiver(AppActivity.mInAppPurchase);
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        mActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);
                        Log.d(TAG_NAME_PURCHASE, "Setup finished GOOD.");
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(TAG_NAME_PURCHASE, "Set up IabHelper was failt");
        }
    }

    /**
     * Records the payload before launching so the finished listener can check it. If the helper
     * reports another asynchronous call in progress, the earlier payload is restored: with "a"
     * pending, a busy call with "b" leaves "a".
     */
    public static void purchaseItem(String sku, String devPayload) {
        if (mIsSupportedIab && mHelper != null) {
            String previousPayload = mPendingPayload;
            try {
                mPendingPayload = devPayload;
                // Last parameter is the developer payload
                mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST, mPurchaseFinishedListener, devPayload);

            } catch (IabHelper.IabAsyncInProgressException ex) {
                mPendingPayload = previousPayload;
                Log.e(TAG_NAME_PURCHASE, "purchaseItem" + ex.getMessage().toString());
            }
        } else {
            // When billing is unsupported or the helper is missing, native code gets an immediate
            // "fail" on the UI thread instead of a purchase flow.
            Log.e(TAG_NAME_PURCHASE, PURCHASE_NOT_SUPPORT);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback("onIabPurchaseFinished", new Object[]{"fail"});
                }
            });
        }
    }

    public static void queryInventory() {
        try {
            Log.i(TAG_NAME_PURCHASE, "queryInventory");
            // The query is started on the UI thread; an error thrown inside the runnable, for
            // example before initialize has created the helper, is caught there and logged under
            // the "queryInventory" tag.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (Exception ex) {
                        Log.d("queryInventory", "error : " + ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            Log.i(TAG_NAME_PURCHASE, "failed when init IAP service,WTF may TRUNG QUOC!!");
        }
    }

    /**
     * Rebuilds a Purchase from the JSON, item type and signature delivered by the success
     * callback, then consumes it on the UI thread; the outcome goes to mConsumeFinishedListener.
     */
    public static void consumeItem(final String purchaseJson, final String itemType, final String signature) {
        Log.i("IAP purchase", "consumeItem " + purchaseJson);
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Purchase purchase = null;
                    try {
                        purchase = new Purchase(itemType, purchaseJson, signature);
                    } catch (JSONException e) {
                    }
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.e(TAG_NAME_PURCHASE, e.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            Log.i("IAP purchase", "consume error");
        }
    }

    /**
     * Implemented in native code through JNI; the method name selects the native handler and the
     * first argument is a status string such as "success" or "fail".
     */
    native private static void callback(String method, Object[] args);
}
