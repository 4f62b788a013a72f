/*
 * Stand-in for the Play billing client (the served releases lack this API). It reaches no store:
 * offers come from stubs/resources/billing/catalogue.tsv, nothing is ever owned and a billing flow
 * ends unpaid. Only a test may call completePurchaseForTest to make a purchase owned.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private List<String> skusList;

    public List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        /**
         * The type is ignored here, unlike the billing library, which keeps it for getSkuType.
         */
        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
