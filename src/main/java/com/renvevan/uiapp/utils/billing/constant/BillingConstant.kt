/*
 * Holds Play billing string constants: a test SKU, subscription product IDs, day counts and JSON
 * key names for purchase data.
 */
package com.renvevan.uiapp.utils.billing.constant

class BillingConstant {
    companion object {
        /*PRODUC_ID*/
        //  Loai hang test : android.test.purchased
        const val TEST = "android.test.purchased"

        /*ID của mua hàng*/
        const val PRODUCT_ID_1MONTH = "008_sub_01month"

        /*Giảm giá*/
        const val PRODUCT_ID_1MONTH_SALE = "008_sub_01month_discount"
        const val PRODUCT_ID_3MONTH = "008_sub_03months"
        const val PRODUCT_ID_6MONTH = "008_sub_06months"
        /**
         * Day counts are strings, so callers must parse them before doing any date arithmetic.
         */
        const val DAY_1MONTH = "30"
        const val DAY_3MONTH = "90"
        const val DAY_6MONTH = "180"

        /*DATA KEY*/
        const val PRODUC_ID = "productId"
        const val PURCHASE_TOKEN = "purchaseToken"
    }
}
