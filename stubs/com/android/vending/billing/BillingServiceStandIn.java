// Stand-in for Google Play's billing service: it takes no payment, and nothing is owned until a
// test's own call to markOwned.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> products = new HashMap<>();
    private final Map<String, JSONObject> owned = new HashMap<>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    public void addProduct(String id, String title, String description, String currency, long priceMicros,
                           String priceText) throws JSONException {
        products.put(id, new JSONObject().put("productId", id).put("title", title).put("description", description)
                .put("price_currency_code", currency).put("price_amount_micros", priceMicros).put("price", priceText));
    }

    public void markOwned(String id) throws JSONException {
        owned.put(id, new JSONObject().put("productId", id).put("purchaseState", 0).put("purchaseToken", "token." + id));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Unlike Play's billing service, which can report billing as unavailable, this stub always
        // answers OK.
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(id)) {
                details.add(products.get(id).toString());
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        if (!products.containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return response(ITEM_ALREADY_OWNED);
        }
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                new Intent(context, PurchaseScreen.class), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        if (type.equals("subs")) {
            return response(OK); // no subscriptions
        }
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            data.add(purchase.toString());
            // Play returns a signature of each purchase's data; this stub returns the text
            // unsigned instead.
            signatures.add("unsigned");
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (JSONObject purchase : owned.values()) {
            if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(purchase.optString("productId"));
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    // Not offered:
    @Override public int stub(int apiVersion, String packageName, String type) { return BILLING_UNAVAILABLE; }
    @Override public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type,
            Bundle extraParams) { return BILLING_UNAVAILABLE; }
    @Override public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
            String sku, String type, String payload) { return null; }
    @Override public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String payload, Bundle extraParams) { return null; }
    @Override public Bundle getPurchaseHistory(int apiVersion, String packageName, String type,
            String continuationToken, Bundle extraParams) { return null; }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Unlike Play's purchase screen, where the user can pay, this one closes at once as
            // canceled, so no purchase ever succeeds here.
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
            finish();
        }
    }
}
