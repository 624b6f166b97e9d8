// Stand-in for Play Billing (not served here): what a purchase flow is for (one product's details).
package com.android.billingclient.api;

public class BillingFlowParams {

    private SkuDetails skuDetails;

    public String getSku() {
        return skuDetails == null ? null : skuDetails.getSku();
    }

    /** The product being replaced; this app never replaces one, so it is always null. */
    public String getOldSku() {
        return null;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetails = skuDetails;
            return params;
        }
    }
}
