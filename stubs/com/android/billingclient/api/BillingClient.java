// Stand-in for Play Billing (not served here): a store that connects, describes the products it
// is asked about, and sells nothing. Every purchase flow ends with USER_CANCELED and no purchase,
// and no purchase is owned, unless a test calls setPurchasesForTest (nothing in the app does).
// Answers are posted to the main thread, as the real client's are.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** The price every product is described with: the stand-in has no price list. */
    private static final double STAND_IN_PRICE = 0.99;

    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    /**
     * For tests only: the purchases the store holds from now on. queryPurchases reports them, and
     * a purchase flow for one of their products ends with them instead of USER_CANCELED.
     * One list serves every product type. An empty list (or null) returns the store to unpaid.
     */
    public static void setPurchasesForTest(List<Purchase> purchases) {
        synchronized (ownedPurchases) {
            ownedPurchases.clear();
            if (purchases != null) {
                ownedPurchases.addAll(purchases);
            }
        }
    }

    private static List<Purchase> ownedPurchases(String sku) {
        List<Purchase> list = new ArrayList<>();
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (sku == null || sku.equals(purchase.getSku())) {
                    list.add(purchase);
                }
            }
        }
        return list;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds at once and never calls onBillingServiceDisconnected, unlike Play Billing,
     * whose connection to the Play Store can fail or drop.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Describes every requested id with the same fixed price in the default locale's currency,
     * whereas Play Billing answers only for products set up for the app, each with its own price.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            post(listener, disconnected(), null);
            return;
        }
        String price = NumberFormat.getCurrencyInstance().format(STAND_IN_PRICE);
        List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                json.put("price", price);
                list.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(listener, new BillingResult(BillingResponseCode.OK, ""), list);
    }

    private void post(final SkuDetailsResponseListener listener, final BillingResult result,
                      final List<SkuDetails> list) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, list);
            }
        });
    }

    /**
     * skuType is ignored and every held purchase is returned, whereas Play Billing returns only
     * purchases of the asked type. queryPurchaseHistoryAsync below does the same.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), ownedPurchases(null));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        try {
            for (Purchase purchase : ownedPurchases(null)) {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final boolean connected = ready;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records);
                } else {
                    listener.onPurchaseHistoryResponse(disconnected(), null);
                }
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        BillingResult result = disconnected();
        if (ready) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
            for (Purchase purchase : ownedPurchases(null)) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    result = new BillingResult(BillingResponseCode.OK, "");
                }
            }
        }
        final BillingResult answer = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(answer);
            }
        });
    }

    /**
     * No purchase screen is shown. The flow ends at once with USER_CANCELED unless a test set a
     * purchase for this product, whereas Play Billing lets the user buy.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        final List<Purchase> bought = ownedPurchases(params.getSku());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bought.isEmpty()) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "Nothing is sold here"), null);
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener or enablePendingPurchases(), both of which Play Billing's
         * builder requires, throwing otherwise.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
