/*
 * Stand-in for the Play billing client (the served releases lack this API). It reaches no store:
 * offers come from stubs/resources/billing/catalogue.tsv, nothing is ever owned and a billing flow
 * ends unpaid. Only a test may call completePurchaseForTest to make a purchase owned.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetails {
    private final String title;
    private final String description;
    private final String price;

    /**
     * Takes the fields directly, unlike the library's SkuDetails, which parses a JSON string from
     * Play.
     */
    SkuDetails(String title, String description, String price) {
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public static class SkuDetailsResult {
        private final List<SkuDetails> skuDetailsList;

        SkuDetailsResult(List<SkuDetails> skuDetailsList) {
            this.skuDetailsList = skuDetailsList;
        }

        public List<SkuDetails> getSkuDetailsList() {
            return skuDetailsList;
        }
    }
}
