package com.renvevan.uiapp.ui.base

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.renvevan.nsfeedback.ui.ReviewRateusActivity
import com.renvevan.uiapp.AppStart
import com.renvevan.uiapp.R
import com.renvevan.uiapp.ui.main.MainActivity
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.billing.BillingClientLifecycle
import com.renvevan.uiapp.utils.billing.Security
import com.willy.ratingbar.ScaleRatingBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.NumberFormat

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // The billing session is process-wide; each test starts it on its own home screen.
        BillingClientLifecycle::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        AppStart.freshApp()
        main = AppStart.launchHome()
        main.onSetting(View(main))
    }

    @After
    fun tearDown() = BillingClient.setPurchasesForTest(null)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(id: Int) {
        main.dialogSetting!!.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun soundTogglesAndIsStored() {
        val sound = main.dialogSetting!!.findViewById<TextView>(R.id.btnSound)
        assertEquals("Sound ON", sound.text.toString())
        click(R.id.btnSound)
        assertEquals("Sound OFF", sound.text.toString())
        assertFalse(SharePreferencesManager.getInstance().getBoolean("sound", true))
    }

    @Test
    fun aboutUsAndMoreApps() {
        click(R.id.btnMoreApps)
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.startsWith("https://play.google.com/store/apps/dev"))

        main.onSetting(View(main))
        click(R.id.btnAboutUs)
        assertTrue(main.dialogAboutUs!!.isShowing)
        assertFalse(main.dialogSetting!!.isShowing)
    }

    @Test
    fun rateUnderFourOpensTheReviewScreenAndStoresTwo() {
        click(R.id.btnRateUs)
        val rating = main.dialogRating!!
        val bar = rating.findViewById<ScaleRatingBar>(R.id.simpleRatingBar)
        bar.layout(0, 0, 500, 100)
        val now = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250f, 50f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 250f, 50f, 0))
        assertEquals(3f, bar.rating)

        rating.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(ReviewRateusActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(2, SharePreferencesManager.getInstance().getValue("show_rating_app", 0))
    }

    @Test
    fun storeListsThreePlansAndAPurchaseAttemptEndsUnpaid() {
        click(R.id.btnRemoveAds)
        val store = ShadowDialog.getLatestDialog()
        val price = NumberFormat.getCurrencyInstance().format(0.99)
        assertEquals("$price/1 Month", store.findViewById<TextView>(R.id.tvPrice1).text.toString())
        assertEquals("$price/3 Month", store.findViewById<TextView>(R.id.tvPrice3).text.toString())
        assertEquals("$price/6 Month", store.findViewById<TextView>(R.id.tvPrice6).text.toString())
        assertEquals(View.GONE, store.findViewById<View>(R.id.btn1Day).visibility)

        store.findViewById<View>(R.id.btnPackage1).performClick()
        idle()
        assertFalse(store.isShowing)
        assertFalse(main.isActivatePurchase())
        assertEquals(0L, SharePreferencesManager.getInstance().getLong("expiryTimeMillis", 0L))
    }

    @Test
    fun aPurchaseWhoseSignatureDoesNotVerifyGrantsNothing() {
        val json = "{\"productId\":\"008_sub_03months\",\"purchaseToken\":\"t1\",\"packageName\":\"" +
                main.packageName + "\",\"purchaseState\":1,\"acknowledged\":false}"
        BillingClient.setPurchasesForTest(listOf(Purchase(json, "Zm9yZ2Vk")))
        click(R.id.btnRemoveAds)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPackage2).performClick()
        idle()

        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(main.isActivatePurchase())
        assertEquals("", SharePreferencesManager.getInstance().getValue("purchaseToken") ?: "")
        assertFalse(Security().verifyPurchase("", json, "Zm9yZ2Vk"))
    }
}
