// Stand-in for the Play Billing library's BillingFlowParams (1.x API): which product to buy.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        /** Only in-app products exist here, so the type changes nothing. */
        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
