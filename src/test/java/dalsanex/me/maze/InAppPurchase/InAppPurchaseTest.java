package dalsanex.me.maze.InAppPurchase;

import static dalsanex.me.maze.NativeShadows.awaitLog;
import static dalsanex.me.maze.NativeShadows.log;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dalsanex.me.maze.AppActivity;
import dalsanex.me.maze.InAppPurchase.util.Purchase;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    private static final String BUY_NO_ADS = InAppPurchase.SKU_PACK_BUYNOADS;
    private AppActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so every test begins with a
        // shown activity and no state from an earlier test's activity.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Installs the billing stand-in as Google Play's service, then sets billing up. */
    private void initializeWithPlayBilling() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = "com.android.vending";
        resolveInfo.serviceInfo.name = "PlayBillingService";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, resolveInfo);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "PlayBillingService"), new PlayBillingService(activity));
        // Binding is delivered through the main looper, so idling it lets the service connection
        // and billing set-up finish before the test goes on.
        InAppPurchase.initialize();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void canceledPurchaseFailsAndTheResultReachesEveryHandler() {
        initializeWithPlayBilling();
        InAppPurchase.purchaseItem(BUY_NO_ADS, "payload");
        // The buy intent is started with startIntentSenderForResult, and its request code must be
        // RC_REQUEST for the result below to be routed back to billing.
        assertEquals(InAppPurchase.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(InAppPurchase.RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(asList("native: onIabPurchaseFinished [fail]"), log("native"));
        // The asserted 10001 is RC_REQUEST and 0 is RESULT_CANCELED, so the same result is also
        // handed to the Facebook callback manager.
        assertEquals(asList("CallbackManager: onActivityResult 10001 0"), log("CallbackManager"));
    }

    @Test
    public void purchaseWithoutBillingFailsAtOnce() {
        // No billing service is registered here, so set-up fails, and purchaseItem reports failure
        // at once without any looper idling.
        InAppPurchase.initialize();
        shadowOf(Looper.getMainLooper()).idle();
        InAppPurchase.purchaseItem(BUY_NO_ADS, "payload");
        assertEquals(asList("native: onIabPurchaseFinished [fail]"), log("native"));
    }

    @Test
    public void inventoryQueryAndUpdateBroadcastReportWhatIsOwned() throws Exception {
        initializeWithPlayBilling();
        InAppPurchase.queryInventory();
        awaitLog("native", "onQueryInventoryFinished [success, []]", 1);
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        // The PURCHASES_UPDATED broadcast triggers a second query, so the same line must now
        // appear twice in total.
        awaitLog("native", "onQueryInventoryFinished [success, []]", 2);
    }

    @Test
    public void consumingAnItemNotOwnedIsOnlyLogged() throws Exception {
        initializeWithPlayBilling();
        InAppPurchase.consumeItem("{\"productId\":\"" + BUY_NO_ADS + "\",\"purchaseToken\":\"token-1\"}", "inapp", "c2ln");
        awaitLog(InAppPurchase.TAG_NAME_PURCHASE, "Error while consuming: IabResult: Consume of token-1 (response: 8)", 1);
        // A failed consume sends nothing to the native side.
        assertEquals(asList(), log("native"));
    }

    @Test
    public void paidPurchaseWhoseSignatureDoesNotVerifyFails() {
        initializeWithPlayBilling();
        InAppPurchase.purchaseItem(BUY_NO_ADS, "payload");
        // Response code 0 marks a successful payment, so the failure below comes from the
        // signature check, not from the payload, which matches.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2ln")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + BUY_NO_ADS + "\",\"developerPayload\":\"payload\"}");
        shadowOf(activity).callOnActivityResult(InAppPurchase.RC_REQUEST, Activity.RESULT_OK, paid);
        assertEquals(asList("native: onIabPurchaseFinished [fail]"), log("native"));
    }

    @Test
    public void developerPayloadMustMatchTheOneOfThePurchaseInProgress() throws Exception {
        initializeWithPlayBilling();
        InAppPurchase.purchaseItem(BUY_NO_ADS, null);
        // This second call is refused because a purchase is in progress, so the payload in effect
        // stays the null one from the first call.
        InAppPurchase.purchaseItem(BUY_NO_ADS, "refused while the first is in progress");
        // Against the null payload, a purchase JSON with no developerPayload field passes, while
        // "other" and a null purchase both fail.
        assertTrue(InAppPurchase.verifyDeveloperPayload(new Purchase("inapp", "{}", "")));
        assertFalse(InAppPurchase.verifyDeveloperPayload(new Purchase("inapp", "{\"developerPayload\":\"other\"}", "")));
        assertFalse(InAppPurchase.verifyDeveloperPayload(null));
    }
}
