/*
 * Robolectric tests of how AdManager behaves when the ad SDK classes deliver no ad. Each test
 * resets the app with AppStart.freshApp(), opens the home screen with AppStart.launchHome(), then
 * calls the AdManager singleton directly. SDK answers are posted to the main looper, so the tests
 * idle that looper before checking results. The rewarded test swaps its own RewardedAd into the
 * manager and fires the captured callback by hand. The banner test fills listBannerAd with AdViews
 * that count their destroy() calls.
 */
package com.renvevan.uiapp.utils.admod

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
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
        // showInterstitial must call onClose before it returns when no interstitial is loaded,
        // because this check runs right after the call and before the looper is idled.
        assertTrue(closed)
        var nativeAds = 0
        AdManager.getInstance().createNativeAd3(main) { nativeAds++ }

        main.onProfile(View(main))
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Runs the no-fill failures that the stub ads post to the main thread, so the checks below
        // see both screens after every ad load has ended.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, nativeAds)
        assertEquals(0, profile.findViewById<FrameLayout>(R.id.bannerProfile).childCount)
        assertFalse(profile.isFinishing)
        assertFalse(main.isFinishing)
    }

    /** A rewarded ad that has loaded: its show hands over the app's callback, as the SDK would. */
    private class LoadedAd(activity: Activity) : RewardedAd(activity, "") {
        var callback: RewardedAdCallback? = null
        override fun show(activity: Activity, callback: RewardedAdCallback) { this.callback = callback }
    }

    @Test
    fun rewardedAdRewardsOnlyTheAdWatchedToItsEnd() {
        AppStart.freshApp()
        val main = AppStart.launchHome()
        val ads = AdManager.getInstance()
        ads.createRewardedAd(main)
        for (show in listOf(ads::showRewardedAd2, ads::showRewardedAd)) {
            var rewards = 0
            var reloads = 0
            val callBack = object : AdManager.ICallBackRewardedAd {
                override fun onSuccess() { rewards++ }
                override fun onReloadRewarded(isLoad: Boolean) { reloads++ }
            }
            val watched = LoadedAd(main)
            // Replaces the manager's current ad, so the next show call hands its callback to this
            // instance.
            ads.rewardedAd = watched
            show(main, callBack)
            watched.callback!!.onUserEarnedReward(object : RewardItem {})
            watched.callback!!.onRewardedAdClosed()

            val closedEarly = LoadedAd(main)
            ads.rewardedAd = closedEarly
            show(main, callBack)
            closedEarly.callback!!.onRewardedAdClosed()
            shadowOf(Looper.getMainLooper()).idle()

            // The counters are fresh for each show method. Of the two shows, only the one that
            // received onUserEarnedReward may reward, and exactly one reload callback is expected
            // across both.
            assertEquals(1, rewards)
            assertEquals(1, reloads)
        }
    }

    @Test
    fun aFullBannerPoolIsDestroyedWhenClearedButForBannersOnOpenScreens() {
        AppStart.freshApp()
        val main = AppStart.launchHome()
        var destroyed = 0
        val ads = AdManager.getInstance()
        repeat(21) { ads.listBannerAd.add(object : AdView(main) { override fun destroy() { destroyed++ } }) }
        // the last one is still shown on the open home screen
        FrameLayout(main).addView(ads.listBannerAd[20])
        ads.removerBanner()

        // Of the 21 banners, the 20 without a parent are destroyed and the attached one is not,
        // yet the list is emptied either way.
        assertEquals(20, destroyed)
        assertEquals(0, ads.listBannerAd.size)
    }
}
