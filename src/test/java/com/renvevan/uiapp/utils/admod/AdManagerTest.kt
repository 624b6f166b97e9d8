package com.renvevan.uiapp.utils.admod

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.renvevan.uiapp.AppStart
import com.renvevan.uiapp.R
import com.renvevan.uiapp.ui.expuser.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    @Test
    fun screensCarryOnWithoutAnAd() {
        AppStart.freshApp()
        val main = AppStart.launchHome()

        // No interstitial came: the caller is told it is closed and goes on.
        var closed = false
        AdManager.getInstance().showInterstitial(main, object : AdManager.ICallBackInterstitialAd {
            override fun onOpen() {}
            override fun onClose() { closed = true }
        })
        assertTrue(closed)
        var nativeAds = 0
        AdManager.getInstance().createNativeAd3(main) { nativeAds++ }

        main.onProfile(View(main))
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, nativeAds)
        assertEquals(0, profile.findViewById<FrameLayout>(R.id.bannerProfile).childCount)
        assertFalse(profile.isFinishing)
        assertFalse(main.isFinishing)
    }
}
