/*
 * Runs the app's subscription purchases. A single shared instance wraps a BillingClientLifecycle,
 * shows the store, loading, account-hold and success dialogs, and reacts to billing callbacks.
 * Screens call getInstance, then setContextBingling to supply the dialog context, the main-screen
 * flag and a payment listener, and then onBillingManager or onViewPurchase. A package button leads
 * to inAppBilling, which marks the purchase as user-started and launches the billing flow. The
 * listener registered in init then shows a loading dialog on an OK update and, on a completed
 * purchase, stores the expiry, notifies the payment listener and reports the days unlocked.
 */
package com.renvevan.uiapp.utils.billing

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson
import com.renvevan.nsfeedback.data.rest.exception.FeedbackNetworkUtil
import com.renvevan.uiapp.R
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.ui.base.ICallBackDismissDialog
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.billing.listener.BillingClientListener
import com.renvevan.uiapp.utils.billing.listener.OnPaymentListener
import com.renvevan.uiapp.utils.billing.restapi.PurchaseRespone
import android.util.Log
import kotlin.math.roundToInt

class BillingManager(context: Context) {
    /**
     * Set only by inAppBilling, and notiPurchaseError reads it, so that dialog needs a purchase to
     * have been launched first or the lateinit access throws.
     */
    lateinit var activity: Activity
    private var billingClientLifecycle: BillingClientLifecycle? = null
    /**
     * Context for dialogs raised from billing callbacks. The callbacks cast it to Activity and use
     * it with !!, so setContextBingling must have stored an Activity before they fire.
     */
    var contextDialog: Context? = null
    var readyToPurchase = false
    /**
     * Maps each SKU id to the formatted price the billing library reports. It stays empty until
     * onSkuDetailsList has run.
     */
    val hashPrice = HashMap<String, String>()
    /**
     * The store buttons pick products by index (1, 3 and 4), so reordering this list changes what
     * each button buys.
     */
    private val skuList = listOf<String>("android.test.purchased","008_sub_01month","008_sub_01month_discount","008_sub_03months","008_sub_06months")
    private var onPaymentListener: OnPaymentListener? = null
    internal var dialogLoading: Dialog? = null
    /**
     * Day counts for the success notice, keyed by SKU, filled in init for the three subscription
     * products the store buttons offer.
     */
    private val days = HashMap<String, String>()
    /**
     * True from inAppBilling until a purchase completes, so that only purchases started from the
     * store show the loading and day-count dialogs.
     */
    private var isClickPurchase: Boolean = false
    private var isMainActivity: Boolean = false

    interface ICallBackDialogStore {
        fun onDismiss()
    }

    init {
        this.isMainActivity = isMainActivity
        // The lifecycle is set up for subscription SKUs and observes the activity's lifecycle. The
        // cast needs the first caller's context to be a FragmentActivity.
        billingClientLifecycle = BillingClientLifecycle.getInstance(context, skuList, BillingClient.SkuType.SUBS)
        (context as FragmentActivity).lifecycle.addObserver(billingClientLifecycle!!)
        days["008_sub_01month"] = "30"
        days["008_sub_03months"] = "90"
        days["008_sub_06months"] = "180"
        billingClientLifecycle!!.setBillingClientListener(object :
            BillingClientListener {
            // Failed purchases are only logged, and the loading dialog is closed so the screen is
            // not left blocked.
            override fun onPurchaseError(codePurchase: Int, message_code: String, message: String) {
                Log.e("onPurchaseError", message_code+": "+message)
                dialogLoading?.dismiss()
            }

            override fun onPurchaseSetupFinished(codePurchase: Int, message: String) {
                Log.e("onPurchaseSetupFinished", message)
            }

            override fun onPurchasesUpdated(
                billingResult: BillingResult,
                purchases: List<Purchase>?
            ) {
                Log.e("BillingManager", Gson().toJson(billingResult))
                // The non-cancelable loading dialog opened here stays up until onPurchaseCompleted
                // or onPurchaseError dismisses it.
                if (isClickPurchase){
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        (contextDialog as Activity).runOnUiThread {
                            dialogLoading(contextDialog!!)
                        }
                    }
                }
            }

            override fun onSkuDetailsList(skuDetailsList: List<SkuDetails>) {
                // A SKU reported twice keeps the last price seen.
                for (skuDetails in skuDetailsList){
                    hashPrice[skuDetails.sku] = skuDetails.price
                }
            }

            override fun onPurchaseAccHold() {
                Log.e("BillingManager", "onPurchaseAccHold")
                try {
                    (context as Activity).runOnUiThread{
                        // The account-hold notice is shown only once, and only on the main screen
                        val noticeAccHold = SharePreferencesManager.getInstance().getBoolean("acc_hold", false)
                        // The account-hold flag is reset in onPurchaseCompleted, so the notice can
                        // appear again after a later hold.
                        if (isMainActivity) {
                            if (!noticeAccHold!!) {
                                SharePreferencesManager.getInstance().setValue("acc_hold", true)
                                showNoiceAccHold(contextDialog!!)
                            }
                        }
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }

            }

            override fun onPurchaseCompleted(
                purchaseRespone: PurchaseRespone,
                purchase: Purchase
            ) {
                try {
                    var sku: String = ""
                    // Only paymentState 1 records the expiry and notifies the listener. For any
                    // other state the method just closes the loading dialog below.
                    if (purchaseRespone!!.paymentState == 1) {
                        SharePreferencesManager.getInstance().setValue("expiryTimeMillis", purchaseRespone.expiryTimeMillis)
                        sku = purchase.sku
                        (contextDialog as Activity).runOnUiThread {
                            onPaymentListener!!.onResponse(sku)
                        }
                        SharePreferencesManager.getInstance().setValue("acc_hold", false)
                        // Example: tapping the 3-month button buys "008_sub_03months", days gives
                        // "90", and the notice reads "…for 90 days". The flag is cleared first so
                        // a later update does not repeat the notice.
                        if (isClickPurchase){
                            isClickPurchase = false
                            (contextDialog as Activity).runOnUiThread {
                                noticeDayPremium(contextDialog!!, days[sku]!!)
                            }
                        }
                        AnalyticsUtils.initAnalyticsEventNoParam(contextDialog!!, "log_PurchaseSuccess")
                    }
                    if (dialogLoading != null) {
                        dialogLoading?.dismiss()
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * Logs the promotion event, marks the purchase as user-started for the callbacks in init, and
     * keeps the activity for notiPurchaseError before opening the billing flow for the given SKU.
     */
    private fun inAppBilling(id: String, activity: Activity) {
        AnalyticsUtils.initAnalyticsEventNoParam(activity, "popup_Promotion_Show")
        isClickPurchase = true
        this.activity = activity
        billingClientLifecycle!!.launchBillingFlow(activity, id)
    }

    /**
     * Must run before any purchase callback, since those use contextDialog and onPaymentListener
     * with !!. The flag also decides whether the account-hold notice may show.
     */
    fun setContextBingling(context: Context, isMainActivity: Boolean, onPaymentListener: OnPaymentListener) {
        this.contextDialog = context
        this.isMainActivity = isMainActivity
        this.onPaymentListener = onPaymentListener
    }

    /**
     * Chooses the screen to show. An account hold comes first, then users BaseActivity reports as
     * already purchased are sent to showAllSub, and everyone else gets the store dialog. Any
     * exception, including a failed cast, is printed and nothing is shown.
     */
    fun onBillingManager(activity: Activity, size_device: Double) {
        try {
            if (billingClientLifecycle!!.isAccHold) {
                showNoiceAccHold(contextDialog!!)
            } else if ((activity as BaseActivity).isActivatePurchase()) {
                billingClientLifecycle!!.showAllSub()
            } else {
                onViewPurchase(activity, size_device, object : ICallBackDismissDialog {
                    override fun onDismiss() {

                    }
                })
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Builds the store dialog. Each package button checks connectivity, closes the dialog and
     * starts inAppBilling with its SKU. iCallBack runs whenever the dialog is dismissed.
     */
    fun onViewPurchase(
        activity: Activity,
        size_device: Double,
        iCallBack: ICallBackDismissDialog
    ) {
        try {
            val basActivity = activity as BaseActivity
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            AnalyticsUtils.initAnalyticsOpenPopupIAP(activity)
            dialog.setContentView(R.layout.view_purchase)
            AnalyticsUtils.initAnalyticsEventNoParam(activity, "popup_Store_Show")
            val btnPackage1 = dialog.findViewById<ConstraintLayout>(R.id.btnPackage1)
            val btnPackage2 = dialog.findViewById<ConstraintLayout>(R.id.btnPackage2)
            val btnPackage3 = dialog.findViewById<ConstraintLayout>(R.id.btnPackage3)
            val btn1Day = dialog.findViewById<ConstraintLayout>(R.id.btn1Day)
            val btnLaster = dialog.findViewById<TextView>(R.id.btnLaster)
            val prosgressBar = dialog.findViewById<ProgressBar>(R.id.prosgressBar)

            // Prices replace the layout's text only once at least one SKU price has arrived.
            if (hashPrice.size > 0) {
                val tvPrice1 = dialog.findViewById<TextView>(R.id.tvPrice1)
                val tvPrice3 = dialog.findViewById<TextView>(R.id.tvPrice3)
                val tvPrice6 = dialog.findViewById<TextView>(R.id.tvPrice6)
                tvPrice1.text = hashPrice["008_sub_01month"] + "/1 Month"
                tvPrice3.text = hashPrice["008_sub_03months"] + "/3 Month"
                tvPrice6.text = hashPrice["008_sub_06months"] + "/6 Month"
            }
            btnLaster.setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(activity, "popup_Store_Dismiss")
                dialog.dismiss()
            }
            btnPackage1.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("package", "1_month")
                AnalyticsUtils.initAnalyticsEvent(activity, "btn_PurchasePackage", bundle)
                // When offline, the dialog stays open and the activity handles the network prompt,
                // so no purchase starts.
                if (!FeedbackNetworkUtil.isOnline()) {
                    basActivity.onCheckNetwork(1)
                    return@setOnClickListener
                }
                dialog.dismiss()
                AnalyticsUtils.initAnalyticsEventNoParam(activity, "popup_Store_Dismiss")
                // Index 1 is "008_sub_01month". Index 0 and the discount SKU are not offered by
                // this dialog.
                inAppBilling(skuList[1], activity)
            }
            btnPackage2.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("package", "3_month")
                AnalyticsUtils.initAnalyticsEvent(activity, "btn_PurchasePackage", bundle)
                if (!FeedbackNetworkUtil.isOnline()) {
                    basActivity.onCheckNetwork(1)
                    return@setOnClickListener
                }
                dialog.dismiss()
                AnalyticsUtils.initAnalyticsEventNoParam(activity, "popup_Store_Dismiss")
                inAppBilling(skuList[3], activity)
            }
            btnPackage3.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("package", "6_month")
                AnalyticsUtils.initAnalyticsEvent(activity, "btn_PurchasePackage", bundle)
                if (!FeedbackNetworkUtil.isOnline()) {
                    basActivity.onCheckNetwork(1)
                    return@setOnClickListener
                }
                dialog.dismiss()
                AnalyticsUtils.initAnalyticsEventNoParam(activity, "popup_Store_Dismiss")
                inAppBilling(skuList[4], activity)
            }
            // The one-day option is always hidden here.
            btn1Day.setVisibility(View.GONE)

            // Example: with a 1080-pixel-wide display, a size_device of 8 gives 648 pixels and a
            // size_device of 6 gives 864.
            val with = (if (size_device > 7) 0.6 * activity.resources.displayMetrics.widthPixels else 0.8 * activity.resources.displayMetrics.widthPixels).roundToInt()
            dialog.setOnDismissListener(object: DialogInterface.OnDismissListener {
                override fun onDismiss(dialogInterface: DialogInterface?) {
                    iCallBack.onDismiss()
                }

            })
            dialog.window!!.setLayout(
                with,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            dialog.show()
        }catch (e: Exception){
            // When building the dialog fails, the callback still runs so the caller is not left
            // waiting for a dismissal.
            iCallBack.onDismiss()
            e.printStackTrace()
        }
    }

    /**
     * Reuses the view_confirm_start_quiz layout, hiding its note view and showing only the
     * progress bar. The dialog cannot be cancelled by the user. Each call replaces the
     * dialogLoading reference, which the billing callbacks dismiss.
     */
    fun dialogLoading(context: Context) {
        try {
            dialogLoading = Dialog(context)
            dialogLoading?.setCancelable(false)
            dialogLoading?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogLoading?.setContentView(R.layout.view_confirm_start_quiz)
            val viewLoading = dialogLoading!!.findViewById<ConstraintLayout>(R.id.viewNote)
            val progressBar = dialogLoading!!.findViewById<LinearLayout>(R.id.progressBar)
            progressBar.visibility = View.VISIBLE
            viewLoading.visibility = View.GONE
            val with = (0.8 * context.resources.displayMetrics.widthPixels).roundToInt()
            dialogLoading?.window!!.setLayout(
                with,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialogLoading?.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            dialogLoading?.show()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun notiPurchaseError(context: Context){
        // The dialog is built on the stored activity, while the settings button starts the system
        // Settings screen from the passed context.
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.view_purchase_error)
        val btnNo = dialog.findViewById<TextView>(R.id.btnNo)
        val btnGo = dialog.findViewById<TextView>(R.id.btnGoSetting)
        btnGo.setOnClickListener {
            context.startActivity(Intent(Settings.ACTION_SETTINGS))
            dialog.dismiss()
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
        }
        val with = (0.8 * activity.resources.displayMetrics.widthPixels).roundToInt()
        dialog.window!!.setLayout(
            with,
            android.view.WindowManager.LayoutParams.WRAP_CONTENT
        )

        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Blocking notice for an account hold. The positive button hands off to BillingClientLifecycle
     * to open subscription management.
     */
    fun showNoiceAccHold(context: Context) {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("Notification")
            .setMessage("There is a problem with your subscription. Click here to go to the Google Play subscription settings to fix your payment method.")
            .setCancelable(false)
            .setPositiveButton("Go to Play Store", DialogInterface.OnClickListener { di, i ->
                billingClientLifecycle!!.gotoManageSubscription()
                di.dismiss()
            })
            .setNegativeButton("Close", DialogInterface.OnClickListener { dialog, i ->
                dialog.dismiss()
            })
            .create().show()
    }

    /**
     * days is the string looked up in the days map, for example "30" for the one-month SKU.
     */
    fun noticeDayPremium(context: Context, days: String) {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("Notification")
            .setMessage("You have activated the premium feature for " + days + " days")
            .setNegativeButton("Close", DialogInterface.OnClickListener { dialog, i ->
                dialog.dismiss()
            })
            .create().show()
    }

    companion object {

        /**
         * One shared instance for the whole process, bound to the lifecycle of the context it was
         * first created with.
         */
        private var sInstance: BillingManager? = null

        @Synchronized
        fun getInstance(context: Context): BillingManager {
            // Only the first call's context is used. Later calls return the existing instance and
            // ignore their argument.
            if (sInstance == null) {
                sInstance = BillingManager(context)
            }
            return sInstance as BillingManager
        }
    }
}
