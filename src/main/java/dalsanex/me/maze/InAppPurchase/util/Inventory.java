package dalsanex.me.maze.InAppPurchase.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the player owns, as IabHelper found and verified them.
 */
public class Inventory {
    private final List<Purchase> mPurchases = new ArrayList<Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }

    /**
     * A JSON array with one object a purchase, holding the three values consumeItem takes back.
     */
    public String toJsonString() {
        JSONArray purchases = new JSONArray();
        for (Purchase purchase : mPurchases) {
            Map<String, String> values = new HashMap<String, String>();
            values.put("originalJson", purchase.getOriginalJson());
            values.put("itemType", purchase.getItemType());
            values.put("signature", purchase.getSignature());
            purchases.put(new JSONObject(values));
        }
        return purchases.toString();
    }
}
