/*
 * Wraps a Play Billing client in a lifecycle observer that connects on create, loads SKU details
 * and existing purchases once setup succeeds, and reports every outcome to an attached listener.
 * Purchases from queries, from the purchase flow and from already-owned responses all go through
 * handlePurchases. It checks signatures and acknowledges purchases where needed, then hands them
 * to infoPurchase, which stores the token and product id in shared preferences and builds a
 * BilingApi request. The response to that request either triggers another acknowledgement or
 * reports completion and runs the account-hold check. The SKU map, productId and the two boolean
 * flags are shared between these callbacks, and the listener must be set before create runs
 * because every callback dereferences it with !!.
 */
package com.renvevan.uiapp.utils.billing

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.billing.listener.BillingClientListener
import com.renvevan.uiapp.utils.billing.restapi.BilingApi
import com.renvevan.uiapp.utils.billing.restapi.PurchaseRespone

import java.io.IOException
import java.util.Calendar

/**
 * Acts as its own purchases, connection-state and SKU-details listener, so every asynchronous
 * billing result comes back into methods of this class.
 */
class BillingClientLifecycle
constructor(context: Context, skuList: List<String>, skuType: String) : LifecycleObserver,
    PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {
    // Assigned only in create(), so calling destroy, launchBillingFlow or any query before
    // ON_CREATE throws UninitializedPropertyAccessException.
    private lateinit var billingClient: BillingClient
    // Filled by onSkuDetailsResponse and keyed by SKU id; a repeated SKU replaces the earlier
    // entry, and entries are never removed.
    var skuDetailsHashMap = HashMap<String, SkuDetails>()
    // Set to true only by updateIsAccHold; nothing in this class resets it.
    var isAccHold = false
    // Guards infoPurchase so that its response triggers at most one extra acknowledgement per
    // instance; once true, every later response goes to the completion branch.
    var isConfirmPurchase = false
    companion object {
        private const val TAG = "BillingLifecycle"

        /**
         * Volatile together with the synchronized re-check gives double-checked locking, so
         * concurrent first calls create only one instance.
         */
        @Volatile
        private var INSTANCE: BillingClientLifecycle? = null
        /**
         * Only the first call's arguments are used; later calls return the existing instance even
         * if they pass a different context, SKU list or type.
         */
        fun getInstance(context: Context, skuList: List<String>, skuType: String): BillingClientLifecycle {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingClientLifecycle(context, skuList, skuType).also { INSTANCE = it }
            }
        }
    }

    // Every use below dereferences this with !!, so any callback that arrives while it is null
    // throws NullPointerException.
    var listener: BillingClientListener? = null
    fun setBillingClientListener(listener: BillingClientListener) {
        this.listener = listener
    }

    val purchases = MutableLiveData<List<Purchase>>()
    val skusWithSkuDetails = MutableLiveData<Map<String, SkuDetails>>()
    // Set by launchBillingFlow and infoPurchase; while it is empty, handlePurchases skips the
    // state and signature checks.
    var productId = ""
    // Passed unchanged to Security().verifyPurchase for every signature check.
    var keyBillingBase64 = ""

    // Initializers and init blocks run in declaration order, so these defaults run first and are
    // then overwritten by init below; if init were moved above these lines, they would reset the
    // constructor values.
    var skuType = ""
    var context: Context? = null
    var skuList: List<String>? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        Log.d(TAG, "ON_CREATE")
        // enablePendingPurchases lets the client deliver PENDING purchases, which handlePurchases
        // logs without granting anything.
        billingClient = BillingClient.newBuilder(context!!).setListener(this).enablePendingPurchases().build()
        // A newly built client is not yet ready, so the normal path starts the connection, and the
        // result arrives in onBillingSetupFinished.
        if (!billingClient.isReady) {
            Log.d(TAG, "BillingClient: Start connection...")
            billingClient.startConnection(this)
        } else {
            listener!!.onPurchaseError(
                BillingClient.BillingResponseCode.ERROR,
                "create",
                "BillingClient connection error"
            )
        }
    }

    // Copies the constructor arguments into the mutable properties declared above and reads the
    // billing key once.
    init {
        this.context = context
        this.skuList = skuList
        this.skuType = skuType
        keyBillingBase64 = KeyApp.getInstance().KEY_BILLING_BASE64
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        Log.d(TAG, "ON_DESTROY")
        // Failures in resetting the app flags or cancelling notifications are caught here, so the
        // billing connection below is still closed.
        try {
            KeyApp.getInstance().IS_OPEN_APP = false
            KeyApp.getInstance().notifi = false
            KeyApp.getInstance().id_feedback = ""
            val manager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancelAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The connection is closed only while it is ready; a client that already disconnected is
        // left alone.
        if (billingClient.isReady) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection")
            billingClient.endConnection()
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(TAG, "onBillingSetupFinished: $responseCode $debugMessage")
        // Both queries are asynchronous or may fail independently, so the listener's setup
        // callback can run before any SKU details have arrived.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            querySkuDetails()
            queryPurchases()
            listener!!.onPurchaseSetupFinished(responseCode, debugMessage)
        } else {
            listener!!.onPurchaseError(responseCode, "onBillingSetupFinished", debugMessage)
        }
    }

    // Only logged; nothing reconnects, so later calls see isReady false and report errors through
    // the listener.
    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected")
    }

    private fun querySkuDetails() {
        Log.d(TAG, "querySkuDetails")
        // The list and type come from the constructor, so the query covers exactly the SKUs the
        // instance was created with.
        val params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skuList!!).build()
        Log.d(TAG, "querySkuDetailsAsync " + params.skusList)
        billingClient.querySkuDetailsAsync(params, this)
    }

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.e(TAG, "onSkuDetailsResponse " + responseCode)
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (skuDetailsList == null) {
                    listener!!.onPurchaseError(
                        responseCode,
                        "onSkuDetailsResponse: null SkuDetails list",
                        debugMessage
                    )
                } else {
                    Log.d(TAG, "onSkuDetailsResponse: SkuDetails list $skuDetailsList")
                    // The listener is told about the list before the map is filled, so lookups in
                    // skuDetailsHashMap made inside onSkuDetailsList do not yet see this response.
                    listener!!.onSkuDetailsList(skuDetailsList)
                    for (details in skuDetailsList) {
                        skuDetailsHashMap[details.sku] = details
                    }
                }
            }
            else -> {
                listener!!.onPurchaseError(responseCode, "onSkuDetailsResponse", debugMessage)
            }
        }
    }

    private fun queryPurchases() {
        try {
            Log.d(TAG, "queryPurchases: isReady " + billingClient.isReady)
            if (!billingClient.isReady) {
                listener!!.onPurchaseError(
                    BillingClient.BillingResponseCode.ERROR,
                    "queryPurchases",
                    "BillingClient is not ready"
                )
                return
            }
            // Synchronous cached query for the constructor's skuType; a non-empty result goes
            // straight to handlePurchases.
            val result = billingClient.queryPurchases(skuType)
            Log.d(
                TAG,
                "queryPurchases: " + result.purchasesList + " " + result.responseCode + " " + skuType
            )
            if (result.purchasesList != null && result.purchasesList!!.size != 0) {
                Log.d(TAG, "queryPurchases: " + result.purchasesList)
                handlePurchases(result.purchasesList!!)
            } else {
                // With no current purchases, falls back to the token and product id that
                // infoPurchase stored in preferences.
                var tokenSub = SharePreferencesManager.getInstance().getValue("purchaseToken")
                var id = SharePreferencesManager.getInstance().getValue("productId")
                Log.d(TAG, "queryPurchases null $id $tokenSub")
                billingClient.queryPurchaseHistoryAsync(skuType
                ) { billingResult, list ->
                    Log.d(TAG, "queryPurchaseHistoryAsync $list")
                    if (list != null) {
                        for (purchase in list) {
                            // Fills only values that are still empty, so the first history record
                            // supplies each one, and stored values are never overridden.
                            if (TextUtils.isEmpty(tokenSub)) tokenSub = purchase.purchaseToken
                            if (TextUtils.isEmpty(id)) id = purchase.sku
                        }
                    }
                }
                // A request is built only when both the token and the id are non-empty, and its
                // response feeds only the account-hold check.
                if (!TextUtils.isEmpty(tokenSub) && !TextUtils.isEmpty(id)) {
                    Log.d(TAG, "start call api Billing")
                    BilingApi(id!!, context!!.packageName, tokenSub!!
                    ) { purchaseRespone -> updateIsAccHold(purchaseRespone) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        try {
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            Log.d(TAG, "onPurchasesUpdated: $responseCode $debugMessage ")
            // The listener sees every update, including cancels and errors, before this class
            // handles it.
            listener!!.onPurchasesUpdated(billingResult, purchases)
            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // For OK the list is expected to be non-null; a null list throws, which the
                    // surrounding catch swallows.
                    handlePurchases(purchases!!)
                }
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    Log.i(TAG, "onPurchasesUpdated: User canceled the purchase")
                    AnalyticsUtils.initAnalyticsEventNoParam(
                        context!!,
                        "popup_Promotion_Dismiss"
                    )
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    // Re-reads the cached purchases so that an item the user already owns still
                    // flows through handlePurchases and infoPurchase.
                    val result = billingClient.queryPurchases(skuType)
                    result.purchasesList?.let { handlePurchases(it) }
                    Log.i(TAG, "onPurchasesUpdated: The user already owns this item")
                }
                BillingClient.BillingResponseCode.DEVELOPER_ERROR -> Log.e(
                    TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The SKU product ID must match and the APK you " +
                            "are using must be signed with release keys."
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // An IOException becomes a listener error and a false result; other exceptions propagate to
    // the caller.
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            Security().verifyPurchase(keyBillingBase64, signedData, signature)
        } catch (e: IOException) {
            listener!!.onPurchaseError(
                BillingClient.BillingResponseCode.ERROR, "verifyValidSignature: error ",
                "Verify that the purchase failed"
            )
            false
        }
    }

    // Non-OK acknowledgement results are dropped without notice; on OK the purchase goes to
    // infoPurchase, which may call back here once more, as guarded by isConfirmPurchase.
    internal fun confrimPurchase(purchase: Purchase) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken).build()
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams
        ) { billingResult: BillingResult ->
            if (billingResult.responseCode ==
                BillingClient.BillingResponseCode.OK
            ) {
                Log.d(TAG, " handlePurchases new item $purchase")
                infoPurchase(purchase)
            }
        }
    }

    private fun handlePurchases(purchases: List<Purchase>) {
        Log.d(TAG, "handlePurchases: $purchases")
        for (purchase in purchases) {
            // An empty productId sends each purchase straight to infoPurchase with no state or
            // signature check.
            if (TextUtils.isEmpty(productId)) {
                Log.d(TAG, "productId null")
                infoPurchase(purchase)
                continue
            }
            Log.d(
                TAG, "handlePurchases: purchaseState ${purchase.purchaseState}"
            )
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) { // Grant entitlement to the user.
                val originalJson = purchase.originalJson
                val signature = purchase.signature
                if (!verifyValidSignature(originalJson, signature)) { // Invalid purchase
                    // show error to user
                    listener!!.onPurchaseError(
                        BillingClient.BillingResponseCode.ERROR,
                        "handlePurchases: verifyValidSignature",
                        "Error Invalid Purchase"
                    )
                    // Returns rather than continues, so one invalid signature stops processing of
                    // every remaining purchase in the list.
                    return
                }
                if (!purchase.isAcknowledged) { // Acknowledge purchase
                    // infoPurchase is reached for this purchase only after the acknowledgement
                    // succeeds, through confrimPurchase's callback.
                    confrimPurchase(purchase)
                    continue  // skip to next item
                }
                Log.d(TAG, " handlePurchases $purchase")
                infoPurchase(purchase)
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                Log.e(TAG, "Purchase is Pending. Please complete Transaction")
            } else if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Log.e(TAG, "Purchase Status Unknown")
            }
        }
    }

    fun launchBillingFlow(activity: Activity, id: String) {
        // Stored before the lookup, so productId changes even when the SKU is unknown and the flow
        // is refused.
        productId = id
        // The map is filled only by onSkuDetailsResponse, so this fails until SKU details have
        // loaded.
        if (skuDetailsHashMap[id] == null) {
            listener!!.onPurchaseError(
                BillingClient.BillingResponseCode.ERROR, "launchBillingFlow", "Item does not exist"
            )
            return
        }
        if (billingClient.isReady) {
            val params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsHashMap[id]!!)
                .build()
            Log.i(TAG, "launchBillingFlow: sku: " + params.sku + ", oldSku: " + params.oldSku)
            // The immediate result is only logged; the purchase outcome arrives later in
            // onPurchasesUpdated.
            val billingResult = billingClient.launchBillingFlow(activity, params)
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            Log.d(TAG, "launchBillingFlow: BillingResponse $responseCode $debugMessage")
        } else {
            listener!!.onPurchaseError(
                -1,
                "launchBillingFlow",
                "billing service was disconnectd, please try again"
            )
        }
    }

    fun gotoManageSubscription() {
        // The context is cast to Activity, so an instance built with a non-Activity context throws
        // ClassCastException here.
        val packageName = (context as Activity).packageName
        val productId = SharePreferencesManager.getInstance().getValue("productId")
        Log.d(TAG, "gotoManageSubscription: $packageName")
        val intent = Intent(
            Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/account/subscriptions?sku="
                        + productId + "&package=" + packageName
            )
        )
        (context as Activity).startActivity(intent)
    }

    fun showAllSub() {
        // Opens the general subscriptions page without a SKU or package filter.
        val packageName = (context as Activity).getPackageName()
        Log.d(TAG, "gotoManageSubscription: $packageName")
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/account/subscriptions")
        )
        (context as Activity).startActivity(intent)
    }

    private fun infoPurchase(purchase: Purchase) {
        try {
            // Stored so that queryPurchases can use them when no current purchase is returned.
            SharePreferencesManager.getInstance().setValue("purchaseToken", purchase.purchaseToken)
            SharePreferencesManager.getInstance().setValue("productId",purchase.sku)
            (context as Activity?)!!.runOnUiThread {
                BilingApi(
                    purchase.sku, purchase.packageName,
                    purchase.purchaseToken
                ) { purchaseRespone ->
                    if (isConfirmPurchase(purchaseRespone) && !isConfirmPurchase){
                        isConfirmPurchase = true
                        Log.d(TAG, "confirmPurchase: false")
                        productId = purchase.sku
                        confrimPurchase(purchase)
                    }else{
                        listener!!.onPurchaseCompleted(purchaseRespone, purchase)
                        updateIsAccHold(purchaseRespone)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateIsAccHold(purchaseRespone: PurchaseRespone) {
        // Uses the device clock in milliseconds, which expiryTimeMillis is compared against
        // directly.
        val timeStart = Calendar.getInstance()
        val timeNow = timeStart.timeInMillis
        Log.d(
            TAG, "updateIsAccHold " + purchaseRespone.paymentState + " "
                    + purchaseRespone.autoRenewing
        )
        // Example: expiry one second before now, paymentState 0 and autoRenewing true marks the
        // account on hold and notifies the listener; any other combination leaves the flag as it
        // was.
        if (purchaseRespone.expiryTimeMillis < timeNow && purchaseRespone.paymentState == 0 && purchaseRespone.autoRenewing
        ) {
            isAccHold = true
            listener!!.onPurchaseAccHold()
        }
        Log.d(TAG, "updateIsAccHold $isAccHold")
    }
    fun isConfirmPurchase(purchaseRespone: PurchaseRespone): Boolean {
        val timeStart = Calendar.getInstance()
        val timeNow = timeStart.timeInMillis
        // Mirrors the hold check with the time reversed; an expiry exactly equal to now makes both
        // this check and the hold check false.
        return purchaseRespone.expiryTimeMillis > timeNow && purchaseRespone.paymentState == 0 && purchaseRespone.autoRenewing
    }
}
