/*
 * Declares the callbacks through which billing code reports setup results, errors tagged with a
 * step, SKU lists, purchase updates, onPurchaseAccHold and a completed purchase paired with its
 * PurchaseRespone.
 */
package com.renvevan.uiapp.utils.billing.listener

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.renvevan.uiapp.utils.billing.restapi.PurchaseRespone

interface BillingClientListener {
    fun onPurchaseSetupFinished(code: Int, msg: String)
    fun onPurchaseError(code: Int, step: String, msg : String)
    fun onSkuDetailsList(skuDetailsList: List<SkuDetails>)
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
    fun onPurchaseAccHold()
    fun onPurchaseCompleted(purchaseRespone: PurchaseRespone, purchase: Purchase)
}
