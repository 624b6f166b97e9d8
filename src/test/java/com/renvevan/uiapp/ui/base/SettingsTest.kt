/*
 * Every test starts fresh, launches home and opens the settings dialog through onSetting. Choosing
 * About us is shown to close that dialog, so tests reopen it before each further tap. click taps a
 * view in the dialog and idles the main looper so any posted work finishes. Purchases are faked
 * through BillingClient.setPurchasesForTest and cleared after each test.
 */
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
import com.renvevan.uiapp.ui.expuser.ProfileActivity
import com.renvevan.uiapp.ui.main.MainActivity
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.willy.ratingbar.ScaleRatingBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
        AppStart.freshApp()
        main = AppStart.launchHome()
        main.onSetting(View(main))
    }

    /**
     * Clears the faked purchase list so it cannot reach a later test in the same JVM.
     */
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
        // With no stored value, the sound starts on.
        assertEquals("Sound ON", sound.text.toString())
        click(R.id.btnSound)
        assertEquals("Sound OFF", sound.text.toString())
        // The value is read with default true, so false can only come from the stored toggle.
        assertFalse(SharePreferencesManager.getInstance().getBoolean("sound", true))
    }

    @Test
    fun aboutUsMoreAppsAndProfile() {
        click(R.id.btnMoreApps)
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // More apps opens the Play developer page with a plain VIEW intent.
        assertTrue(store.dataString!!.startsWith("https://play.google.com/store/apps/dev"))

        main.onSetting(View(main))
        click(R.id.btnAboutUs)
        assertTrue(main.dialogAboutUs!!.isShowing)
        // Opening About us replaces the settings dialog rather than stacking on top of it.
        assertFalse(main.dialogSetting!!.isShowing)

        main.onSetting(View(main))
        click(R.id.btnProfile)
        assertEquals(ProfileActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Opens Rate us from the settings, taps the given star (bar 500 px wide, 100 px a star) and submits. */
    private fun rate(stars: Int) {
        main.onSetting(View(main))
        click(R.id.btnRateUs)
        val bar = main.dialogRating!!.findViewById<ScaleRatingBar>(R.id.simpleRatingBar)
        // Lays the bar out at 500x100 px so touch x positions map to stars.
        bar.layout(0, 0, 500, 100)
        val now = SystemClock.uptimeMillis()
        // This is the centre of the chosen star: for 3 stars, x = 3*100 - 50 = 250.
        val x = stars * 100f - 50f
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50f, 0))
        // Confirms the tap selected exactly that many stars before submitting.
        assertEquals(stars.toFloat(), bar.rating)
        main.dialogRating!!.findViewById<View>(R.id.btnSubmit).performClick()
    }

    @Test
    fun rateUnderFourOpensTheReviewScreenAndFourStoresOne() {
        rate(3)
        assertEquals(ReviewRateusActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Under four stars, the review screen opens and show_rating_app becomes 2.
        assertEquals(2, SharePreferencesManager.getInstance().getValue("show_rating_app", 0))

        rate(4)
        // The review intent was already taken off the queue, so null means four stars started
        // nothing.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(1, SharePreferencesManager.getInstance().getValue("show_rating_app", 0))
    }

    @Test
    fun storeListsThreePlansAndAPurchaseAttemptEndsUnpaid() {
        click(R.id.btnRemoveAds)
        val store = ShadowDialog.getLatestDialog()
        // The expected price is 0.99 in the default locale's currency format, the same for all
        // three plans.
        val price = NumberFormat.getCurrencyInstance().format(0.99)
        assertEquals("$price/1 Month", store.findViewById<TextView>(R.id.tvPrice1).text.toString())
        assertEquals("$price/3 Month", store.findViewById<TextView>(R.id.tvPrice3).text.toString())
        assertEquals("$price/6 Month", store.findViewById<TextView>(R.id.tvPrice6).text.toString())
        // The one-day plan's button is hidden.
        assertEquals(View.GONE, store.findViewById<View>(R.id.btn1Day).visibility)

        store.findViewById<View>(R.id.btnPackage1).performClick()
        idle()
        // Choosing a plan closes the store dialog. With no verified purchase, nothing is activated
        // and no expiry time is stored.
        assertFalse(store.isShowing)
        assertFalse(main.isActivatePurchase())
        assertEquals(0L, SharePreferencesManager.getInstance().getLong("expiryTimeMillis", 0L))
    }

    @Test
    fun aPurchaseWhoseSignatureDoesNotVerifyGrantsNothing() {
        // A three-month subscription in purchase state 1, not yet acknowledged, for this app's
        // package.
        val json = "{\"productId\":\"008_sub_03months\",\"purchaseToken\":\"t1\",\"packageName\":\"" +
                main.packageName + "\",\"purchaseState\":1,\"acknowledged\":false}"
        // The signature does not verify for this data under the app's key, so the purchase must be
        // rejected.
        BillingClient.setPurchasesForTest(listOf(Purchase(json, "Zm9yZ2Vk")))
        click(R.id.btnRemoveAds)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPackage2).performClick()
        idle()

        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(main.isActivatePurchase())
        // A missing token reads as null, which is taken as empty here.
        assertEquals("", SharePreferencesManager.getInstance().getValue("purchaseToken") ?: "")
    }
}
