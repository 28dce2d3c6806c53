// Stand-in for Play Billing 1.x: no payment service here, so it answers UNPAID: a purchase flow ends with
// ITEM_UNAVAILABLE and nothing is bought. Only test code may set testPaid; then flows buy (OK, a Purchase with the
// sku and a generated token), owned items are listed by queryPurchases and consumeAsync consumes them.
// Answers come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    /** Only test code sets this. */
    public static boolean testPaid;
    /**
     * owned is static, so every client in the process shares one purchase list that lasts until
     * consumed; Play Billing keeps ownership on the Play Store side.
     */
    private static final List<Purchase> owned = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * build accepts a null listener here, while Play Billing's build throws
         * IllegalArgumentException without one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup always reports OK here and onBillingServiceDisconnected is never called, since no
     * billing service is bound.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /**
     * endConnection does nothing here; Play Billing unbinds from its billing service.
     */
    public void endConnection() {
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getType().equals(skuType)) list.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(list);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = BillingResponse.ITEM_UNAVAILABLE;
        List<Purchase> bought = null;
        if (testPaid) {
            synchronized (owned) {
                code = BillingResponse.OK;
                for (Purchase purchase : owned) {
                    if (purchase.getSku().equals(params.getSku())) code = BillingResponse.ITEM_ALREADY_OWNED;
                }
                if (code == BillingResponse.OK) {
                    bought = Collections.singletonList(new Purchase(params.getSku(), params.getSkuType(), UUID.randomUUID().toString()));
                    owned.add(bought.get(0));
                }
            }
        }
        final int responseCode = code;
        final List<Purchase> purchases = bought;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(responseCode, purchases);
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        boolean consumed = false;
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) consumed = owned.remove(purchase);
                if (consumed) break;
            }
        }
        final int code = consumed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(code, purchaseToken);
            }
        });
    }
}
