/*
 * A single-method callback that delivers an order ID string.
 */
package com.renvevan.uiapp.utils.billing.listener

interface OnPaymentListener {
    fun onResponse(orderId: String)
}
