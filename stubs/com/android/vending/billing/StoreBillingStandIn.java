/**
 * Stand-in for the Play Store's billing service, which the host binds: answers sku details from
 * the given prices and hands out a buy intent. It never delivers a purchase by itself: the
 * purchase screen is the store's and is not part of the stand-in, so everything stays unpaid
 * unless a test delivers a purchase result itself.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreBillingStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, String> pricesBySku;

    public StoreBillingStandIn(Context context, Map<String, String> pricesBySku) {
        this.context = context;
        this.pricesBySku = pricesBySku;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String price = pricesBySku.get(sku);
            if (price != null) {
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", price).put("title", sku).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Intent intent = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle result = new Bundle();
        // Always 0; the Play Store can answer other codes, such as 7 for an item already owned.
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
