package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store app's billing service. The host fills its catalogue, as a store
 * listing would. It owns nothing until a purchase is paid, and its purchase screen answers unpaid
 * (the user cancelled) unless a test calls payNextPurchase(). It signs with a key of its own, so its
 * purchases never verify against the app's key.
 */
public class BillingStore extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> signatures = new LinkedHashMap<String, String>();
    private boolean payNext;

    public BillingStore(Context context) {
        this.context = context;
    }

    public void list(String sku, String title, String description, String price) {
        try {
            catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                    .put("description", description).put("price", price));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Only a test calls this: the next purchase screen answers paid.
     */
    public void payNextPurchase() {
        payNext = true;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only the inapp type is reported as supported in this stub, while the Play Store's
        // version 3 service also answers OK for subs.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku).toString());
            }
        }
        Bundle response = response(OK);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!catalogue.containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return response(ITEM_ALREADY_OWNED);
        }
        Bundle store = new Bundle();
        store.putBinder("store", this);
        Intent screen = new Intent(context, PurchaseScreen.class).putExtra("sku", sku).putExtras(store);
        Bundle response = response(OK);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
        return response;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        for (JSONObject purchase : owned.values()) {
            data.add(purchase.toString());
        }
        Bundle response = response(OK);
        response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures.values()));
        return response;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
            if (purchase.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                signatures.remove(purchase.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private Intent answer(String sku) throws Exception {
        if (!payNext) {
            return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
        }
        payNext = false;
        // The developer payload given to getBuyIntent never reaches this purchase data, unlike the
        // Play Store, which returns it in a developerPayload field.
        JSONObject purchase = new JSONObject().put("orderId", "order." + (owned.size() + 1))
                .put("packageName", context.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token." + sku + "." + System.nanoTime());
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        signer.update(purchase.toString().getBytes("UTF-8"));
        owned.put(sku, purchase);
        signatures.put(sku, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", signatures.get(sku));
    }

    /**
     * The store's purchase screen: it answers at once and closes.
     */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            BillingStore store = (BillingStore) getIntent().getExtras().getBinder("store");
            try {
                Intent answer = store.answer(getIntent().getStringExtra("sku"));
                setResult(answer.getIntExtra("RESPONSE_CODE", -1) == OK ? RESULT_OK : RESULT_CANCELED, answer);
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
