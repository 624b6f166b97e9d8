package com.renvevan.uiapp.utils.billing.restapi

/**
 * Subset of a subscription purchase returned by the Android Publisher API. Each field holds its
 * default below unless the response contained it.
 */
class PurchaseRespone {
    /**when autoRenewing is true = Indicates whether the subscription will automatically be renewed when it reaches its current expiry time.*/
    var autoRenewing : Boolean = false
    /**cancelReason
     * 0	User canceled the subscription
     * 1	Subscription was canceled by the system, for example because of a billing problem
     * 2	Subscription was replaced with a new subscription
     * 3	Subscription was canceled by the developer*/
    var cancelReason : String =""
    /**expiryTimeMillis
     * Time at which the subscription will expire, in milliseconds since the Epoch.*/
    var expiryTimeMillis : Long = 0
    /**paymentState
     * 0	Payment pending
     * 1	Payment received
     * 2	Free trial*/
    var paymentState : Int= 0
}
