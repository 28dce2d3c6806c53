// Stand-in for a Play Billing 1.x purchase; subscriptions renew, in-app items don't.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku, type, purchaseToken;

    Purchase(String sku, String type, String purchaseToken) {
        this.sku = sku;
        this.type = type;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    String getType() {
        return type;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Any subscription counts as renewing here; Play Billing reads the flag from the purchase
     * data, so a cancelled one gives false.
     */
    public boolean isAutoRenewing() {
        return BillingClient.SkuType.SUBS.equals(type);
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
