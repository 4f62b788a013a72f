/*
 * Stand-in for the Play billing client (the served releases lack this API). It reaches no store:
 * offers come from stubs/resources/billing/catalogue.tsv, nothing is ever owned and a billing flow
 * ends unpaid. Only a test may call completePurchaseForTest to make a purchase owned.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Unlike the library's PurchasesResult, this one carries no response code.
     */
    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
