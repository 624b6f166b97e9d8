/*
 * Manages the app's AdMob ads: interstitials, native ads, a pool of banners and rewarded ads, all
 * held on one process-wide AdManager. Screens reach it through the companion's getInstance, start
 * loads with the create methods and later collect the results through getAd, the callback
 * interfaces or the banner pool. Interstitial pacing rests on shared counters: adIsLoaded refuses
 * a loaded ad until enough checks or enough time have passed, and getAd resets those counters and
 * attaches the show listener. Purchase state, ad unit ids and analytics come from BaseActivity,
 * KeyApp and AnalyticsUtils. Most methods cast the given Context to BaseActivity or Activity, so
 * callers must pass an activity of that kind.
 */
package com.renvevan.uiapp.utils.admod

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.renvevan.nsfeedback.data.rest.exception.FeedbackNetworkUtil
import com.renvevan.uiapp.R
import com.renvevan.uiapp.custom.Mylog
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.ui.base.ICallBackDismissDialog
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager
import java.util.Calendar

/**
 * One instance is shared through the companion, so every field below is shared by all screens that
 * use it. The constructor starts MobileAds initialization with the context it is given.
 */
class AdManager(context: Context) {
    /**
     * Holds the current interstitial. createInterstitialAd replaces it, getAd attaches the show
     * listener to it, and showInterstitial shows it.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Counts closed interstitials. onAdClosed in getAd resets it to 0 once it reaches 5.
     */
    var countShow: Int = 0
    var rewardedAd: RewardedAd? = null
    /**
     * Counts adIsLoaded calls since the last getAd. getAd sets it to 0, while the start value of 1
     * lets the second check after launch already report the ad.
     */
    var countLoad: Int = 1
    var checkShow = false
    var adNativeView: UnifiedNativeAdView? = null
    /**
     * Time in epoch milliseconds of the last adIsLoaded check. The large start value exceeds any
     * current clock reading, so the first check cannot set timeLoad.
     */
    var timeCurrent: Long = 999999999999999999L
    /**
     * Set by startTime when more than 600000 ms separate two adIsLoaded checks. It lets adIsLoaded
     * report a loaded ad before the third check, and getAd clears it.
     */
    var timeLoad = false
    /**
     * Set true when createInterstitialAd starts or keeps a load. The failure listener clears it,
     * and getAd then calls onClose at once.
     */
    var isLoadInterstitialAd = false
    /**
     * Once true it stays true: getAd copies it from SharePreferencesManager only while it is
     * false, and dismissing the banner dialog sets it.
     */
    var isShowAttendance: Boolean = false

    /**
     * Runs on each construction. The companion builds at most one instance unless singleton is
     * cleared elsewhere.
     */
    init {
        MobileAds.initialize(context)
    }

    companion object {

        /**
         * Last context passed to initialize. getInstance needs it to be non-null when no instance
         * exists yet.
         */
        var context: Context? = null
        private var singleton: AdManager? = null
        /**
         * Each call replaces the stored context, but the instance is created only on the first
         * call, so it keeps the context it was built with.
         */
        fun initialize(context: Context) {
            AdManager.context = context
            if (singleton == null) {
                singleton = AdManager(context)
            }
        }

        /**
         * Creates the instance on first use from the stored context. Without a prior initialize
         * call, context!! throws a NullPointerException.
         */
        fun getInstance(): AdManager {
            if (singleton == null) {
                singleton = AdManager(context!!)
            }
            return singleton!!
        }

        /** Delay before the quiz preloads an interstitial (3 minutes). */
        val timeShowAdsInterstitial: Long = 180000
    }

    /**
     * onOpen fires 3 seconds after getAd. onClose fires when no load is pending, when getAd
     * throws, or when the dialog shown after a close is dismissed.
     */
    interface ICallBackInterstitialAd {
        fun onOpen()
        fun onClose()
    }

    /**
     * Prepares the current interstitial for a show and returns it, and showInterstitial calls
     * show() on the result. It resets the pacing counters, attaches the show listener, and
     * schedules onOpen. If mInterstitialAd is null, the !! inside the try throws and the catch
     * reports onClose.
     */
    fun getAd(
        context: Context,
        callBackInterstitialAd: ICallBackInterstitialAd?
    ): InterstitialAd {
        try {
            // Resetting the counters makes adIsLoaded refuse the next ad until three more checks
            // or a ten-minute gap.
            countLoad = 0
            timeLoad = false
            checkShow = true
            // When the last load failed or none was started, the caller is told at once that no ad
            // will close, so its flow can go on.
            if (!isLoadInterstitialAd&&callBackInterstitialAd!=null) {
                callBackInterstitialAd.onClose()
            }
            if (!isShowAttendance)
               isShowAttendance = SharePreferencesManager.getInstance().isShowAttendance

            // This listener replaces the one createInterstitialAd set, so after this point the
            // failure handler that clears isLoadInterstitialAd no longer applies to this ad.
            mInterstitialAd!!.let {

                it.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        Log.e("onAdClosed", " " + countShow + " " + isShowAttendance)
                        // Example: with isShowAttendance true, closes one to four only bump
                        // countShow, and the fifth resets it to 0 and opens the banner dialog.
                        // While isShowAttendance is false, every close opens the dialog.
                        countShow += 1
                        // When this branch is skipped, onClose is not called from this listener.
                        // Only a dismissal of the dialog reports the close.
                        if (countShow >= 5 || !isShowAttendance) {
                            countShow = 0
                            (context as BaseActivity).onViewBanner(object : ICallBackDismissDialog {
                                override fun onDismiss() {
                                    isShowAttendance = true
                                    callBackInterstitialAd?.onClose()
                                }
                            })
                        }
                        // Starts loading the next interstitial right after a close, so one is
                        // ready for the next show.
                        createInterstitialAd(context)
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                        AnalyticsUtils.initAnalyticsEventNoParam(
                            context = context,
                            eventName = "display_InterstitialAds_Show"
                        )
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        AnalyticsUtils.initAnalyticsEventNoParam(
                            context = context,
                            eventName = "click_InterstitialAds"
                        )
                    }
                }


                // Runs on the main looper 3000 ms after getAd, whether or not the ad was shown or
                // has closed by then.
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable{
                    override fun run() {
                        callBackInterstitialAd?.onOpen()
                    }
                },3000)
            }


        } catch (e: Exception) {
            // Any exception in the setup counts as a close, so the caller does not wait for an ad.
            callBackInterstitialAd?.onClose()
            e.printStackTrace()
        }
        return mInterstitialAd!!
    }

    /**
     * Gate for showing an interstitial. Each call bumps countLoad and runs startTime, and a loaded
     * ad is reported only from the third call after getAd, or earlier when the previous check lies
     * more than ten minutes back.
     */
    fun adIsLoaded(): Boolean {
        if (mInterstitialAd != null) {

            // Example: after getAd sets countLoad to 0, calls one and two return false, and call
            // three returns the ad's isLoaded value.
            countLoad++
            startTime()
            Mylog.log("LoadAds", "countLoad: $countLoad / ${mInterstitialAd!!.isLoaded}")
            // The counter check happens after startTime, so a long gap since the previous call
            // counts for this very call.
            return if (countLoad >= 3 || timeLoad)
                mInterstitialAd!!.isLoaded
            else false
        } else return false
    }

    /**
     * Starts loading an interstitial unless the user has purchased. An ad that is already loaded
     * is kept and no new request is made.
     */
    fun createInterstitialAd(context: Context) {
        // The purchase check needs the context to be a BaseActivity. Any other context throws
        // ClassCastException here.
        if ((context as BaseActivity).isActivatePurchase()) {
            return
        }
        // An empty unit id makes KeyApp reload its app data before the id is read below.
        if (TextUtils.isEmpty(KeyApp.getInstance().ID_ADMOD_Interstitial)) {
            KeyApp.getInstance().checkDataApp(context)
        }
        // The flag is set before the isLoaded check, so it also becomes true when an existing
        // loaded ad is kept.
        isLoadInterstitialAd = true
        if (mInterstitialAd != null) {
            if (mInterstitialAd!!.isLoaded) {
                return
            }
        }

        // A fresh InterstitialAd replaces one that is still loading or has already been shown,
        // because only a loaded ad returns early above.
        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd?.let {
            it.adUnitId = KeyApp.getInstance().ID_ADMOD_Interstitial
            it.loadAd(AdRequest.Builder().build())

            // This listener stays in place until getAd replaces it with the show listener.
            it.adListener = object : AdListener() {

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Mylog.log("LoadAds", "succes")
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    AnalyticsUtils.initAnalyticsEventNoParam(
                        context = context,
                        eventName = "click_InterstitialAds"
                    )
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    if (FeedbackNetworkUtil.isOnline()) {
                        AnalyticsUtils.initAnalyticsEventNoParam(
                            context = context,
                            eventName = "display_InterstitialAds_Error"
                        )
                    }
                    // Clearing the flag makes the next getAd call onClose at once instead of
                    // waiting for a show.
                    isLoadInterstitialAd = false

                }
            }
        }
    }

    /**
     * Variant with a caller-supplied listener. It skips the purchase check and the unit-id
     * refresh, and does not touch isLoadInterstitialAd.
     */
    fun createInterstitialAd(context: Context, adListener: AdListener) {
        if (mInterstitialAd != null) {
            if (mInterstitialAd!!.isLoaded) {
                return
            }
        }
        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd?.let {
            it.adUnitId = KeyApp.getInstance().ID_ADMOD_Interstitial
            it.loadAd(AdRequest.Builder().build())
            it.adListener = adListener

        }
    }

    /**
     * Records the time of this check in timeCurrent and sets timeLoad when more than 600000 ms
     * (ten minutes) have passed since the last one.
     */
    fun startTime() {
        val calendar = Calendar.getInstance()
        val currentTime = calendar.time.time
        // Example: checks at t and t + 700000 ms set timeLoad, while checks at t and t + 500000 ms
        // leave it unchanged.
        if (currentTime > timeCurrent + 600000)
            timeLoad = true
        timeCurrent = currentTime
    }


    /**
     * Loads one native ad unless the user has purchased. On success it inflates a new
     * view_ad_native layout, fills it, stores it in adNativeView and hands it to callBack. On
     * failure the callback gets nothing and only analytics records it.
     */
    fun creatNativeAd(
        context: Context,
        callBack: ICallBackNativeAd
    ) {
        if ((context as BaseActivity).isActivatePurchase()) {
            return
        }
        if (TextUtils.isEmpty(KeyApp.getInstance().ID_ADMOD_Native)) {
            KeyApp.getInstance().checkDataApp(context)
        }
        // The unit id is read after the refresh above, so a refreshed id is used for this request.
        val adLoader: AdLoader = AdLoader.Builder(context, KeyApp.getInstance().ID_ADMOD_Native)
            .forUnifiedNativeAd { unifiedNativeAd ->
                adNativeView =
                    LayoutInflater.from(context).inflate(R.layout.view_ad_native, null) as UnifiedNativeAdView
                // The view is filled before callBack sees it, so receivers get a complete ad view.
                populateUnifiedNativeAdView(unifiedNativeAd, adNativeView!!)
                callBack.onSuccess(adNativeView!!)
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.e(
                        "load NativeAd ",
                        " failed code: " + errorCode + " " + KeyApp.getInstance().ID_ADMOD_Native
                    )
                    if (FeedbackNetworkUtil.isOnline()) {
                        AnalyticsUtils.initAnalyticsEventNoParam(
                            context,
                            "display_ExerciseNativeAds_Error"
                        )
                    }
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    AnalyticsUtils.initAnalyticsEventNoParam(
                        context,
                        "display_ExerciseNativeAds_Show"
                    )
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    if (!TextUtils.isEmpty(KeyApp.getInstance().eventClickNativeAds))
                        AnalyticsUtils.initAnalyticsEventNoParam(
                            context,
                            KeyApp.getInstance().eventClickNativeAds
                        )
                }
            })
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Binds each asset view from the layout, fills it from the ad, and hides any view whose asset
     * is null. Headline and media are set without a null check.
     */
    private fun populateUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView
    ) {
        // Set the media view.
        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        (adView.headlineView as TextView).setText(nativeAd.headline)
        // Media content is assigned before setNativeAd below, which registers the filled view with
        // the SDK.
        adView.mediaView.mediaContent = nativeAd.mediaContent
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        // Check other assets for null before showing them.
        if (nativeAd.body == null) {
            // INVISIBLE keeps the view's space in the layout, so the card keeps its shape when the
            // body is missing.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).setText(nativeAd.body)
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).setText(nativeAd.callToAction)
        }
        if (nativeAd.icon == null) {
            // The icon alone uses GONE, so a missing icon frees its space instead of leaving a
            // gap.
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }
        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).setText(nativeAd.price)
        }
        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).setText(nativeAd.store)
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).setText(nativeAd.advertiser)
            adView.advertiserView.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)
    }

    /**
     * onSuccess receives the filled view that creatNativeAd also stored in adNativeView.
     */
    interface ICallBackNativeAd {
        fun onSuccess(adView: UnifiedNativeAdView)
    }

    /** Second native ad, shown inside the explanation. */
    var adNativeView2: UnifiedNativeAdView? = null

    /** Preloads into adNativeView without a callback. */
    fun createNativeAd(context: Context) = creatNativeAd(context, object : ICallBackNativeAd {
        override fun onSuccess(adView: UnifiedNativeAdView) {}
    })

    /** Loads into adNativeView2, leaving adNativeView as it was. */
    fun createNativeAd2(context: Context, n: Int) {
        // Keeps the view held before the load, because creatNativeAd overwrites adNativeView
        // before the callback runs.
        val first = adNativeView
        creatNativeAd(context, object : ICallBackNativeAd {
            override fun onSuccess(adView: UnifiedNativeAdView) {
                adNativeView2 = adView
                // Restores the earlier value, so any load that finished between this call and its
                // callback is also replaced by it.
                adNativeView = first
            }
        })
    }

    /** Loads a native ad and hands it on inside a nativead.NativeAdView, the list adapters' type. */
    fun createNativeAd3(context: Context, n: Int = 8, callBack: (NativeAdView) -> Unit) =
        creatNativeAd(context, object : ICallBackNativeAd {
            // The filled view becomes a child of a new NativeAdView, so the caller must not add it
            // to another parent.
            override fun onSuccess(adView: UnifiedNativeAdView) = callBack(NativeAdView(context).apply { addView(adView) })
        })

    /** Shows the shared interstitial with this show's callbacks (see getAd). */
    fun showInterstitial(activity: Activity, callBack: ICallBackInterstitialAd?) = getAd(activity, callBack).show()
    ////////////////////////// Banner Ad//////////////////////////////

    var listBannerAd = ArrayList<AdView>()
    /**
     * Index of the next unused banner in listBannerAd. getBannerView advances it, and
     * removerBanner resets it to 0.
     */
    var posBanner = 0
    val TAG_Banner = "Banner_ADS"
    /**
     * Context of the last creatBannerAd call. removerBanner reuses it to preload after emptying
     * the pool.
     */
    var contextBn: Context? = null
    /**
     * Preloads one banner into the pool. The view is added to listBannerAd only after it loads, so
     * a failed load leaves the pool unchanged.
     */
    fun creatBannerAd(context: Context) {
        // Stored before the purchase check, so purchased users still set contextBn.
        contextBn = context
        try {
            if ((context as BaseActivity).isActivatePurchase()) {
                return
            }
            var adView = AdView(context)
            adView.adUnitId = KeyApp.getInstance().ID_ADMOD_BANNER
            val adRequest = AdRequest.Builder().build()
            adView.adSize = getAdSize(context as Activity)
            adView.loadAd(adRequest)
            // The listener is set after loadAd. getBannerView later replaces it on banners taken
            // from the pool.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // Banners enter the pool in load order, which need not match request order.
                    listBannerAd.add(adView)
                    Log.e(TAG_Banner, "Load onSuccess size: " + listBannerAd.size)
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Delivers a banner to callBack. A pooled banner that is already loaded is handed over at
     * once, otherwise a new banner is loaded and handed over when it finishes. Each call also
     * queues one more preload for the pool.
     */
    fun getBannerView(context: Context, callBack: ICallBackBannerAd) {
        try {

            // Offline and purchased users get onFailed right away, and no preload is started for
            // them.
            if (!FeedbackNetworkUtil.isOnline()) {
                callBack.onFailed()
                return
            }

            if ((context as BaseActivity).isActivatePurchase()) {
                callBack.onFailed()
                return
            }

            if (TextUtils.isEmpty(KeyApp.getInstance().ID_ADMOD_BANNER)) {
                KeyApp.getInstance().checkDataApp(context)
            }

            // Initialization is requested again on every call, with a listener that does nothing.
            MobileAds.initialize(context, object : OnInitializationCompleteListener {
                override fun onInitializationComplete(initializationStatus: InitializationStatus) {}
            })
            KeyApp.getInstance().screenAction = "ads_banner"
            Log.e(TAG_Banner, (context as Activity).localClassName + " " + posBanner)
            // The preload lands in the pool only after it loads, so the checks below still see the
            // pool's current size.
            creatBannerAd(context = context)

            // Example: with three pooled banners and posBanner 1, banner 1 is delivered and
            // posBanner becomes 2. With posBanner 3, every banner has been used and a fresh one is
            // loaded.
            if (listBannerAd.size != 0) {
                // Equal values mean every pooled banner has been handed out.
                if (posBanner != listBannerAd.size) {

                    var view = listBannerAd.get(posBanner)
                    callBack.onSuccess(view)
                    // Replacing the listener after onSuccess is fine here because the pooled
                    // banner has already loaded, so only open events remain to be counted.
                    view.adListener = object : AdListener() {
                        override fun onAdOpened() {
                            super.onAdOpened()
                            Log.e(TAG_Banner, "onAdOpened")
                            AnalyticsUtils.initAnalyticsEventNoParam(
                                context = context,
                                eventName = "click_BannerAds"
                            )

                        }
                    }
                    // Pooled banners are handed out once each in order, and a banner is not reused
                    // until removerBanner resets the index.
                    posBanner += 1
                } else {
                    // This banner is not added to the pool. It reaches the caller only through
                    // onSuccess, or onFailed if the load fails.
                    val adView = AdView(context)
                    adView.adUnitId = KeyApp.getInstance().ID_ADMOD_BANNER
                    val adRequest = AdRequest.Builder().build()
                    adView.adSize = getAdSize(context as Activity)
                    adView.loadAd(adRequest)
                    adView.adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            Log.e(TAG_Banner, "Load onSuccess")
                            AnalyticsUtils.initAnalyticsEventNoParam(
                                context,
                                "display_BannerAds_Show"
                            )
                            callBack.onSuccess(adView)

                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                            Log.e(TAG_Banner, "onAdOpened")
                        }

                        override fun onAdFailedToLoad(errorCode: Int) {
                            super.onAdFailedToLoad(errorCode)
                            Log.e("Banner", "onAdFailedToLoad " + KeyApp.getInstance().ID_ADMOD_BANNER)
                            if (FeedbackNetworkUtil.isOnline()) {

                                AnalyticsUtils.initAnalyticsEventNoParam(
                                    context,
                                    "display_BannerAds_Error"
                                )
                            }
                            callBack.onFailed()
                        }
                    }
                }
            } else {

                // Same fallback as above, used before any pooled banner has loaded.
                val adView = AdView(context)
                adView.adUnitId = KeyApp.getInstance().ID_ADMOD_BANNER
                val adRequest = AdRequest.Builder().build()
                adView.adSize = getAdSize(context as Activity)
                adView.loadAd(adRequest)
                adView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        Log.e(TAG_Banner, "Load onSuccess")
                        AnalyticsUtils.initAnalyticsEventNoParam(
                            context,
                            "display_BannerAds_Show"
                        )
                        callBack.onSuccess(adView)
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                        Log.e(TAG_Banner, "onAdOpened")

                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        super.onAdFailedToLoad(errorCode)
                        Log.e("Banner", "onAdFailedToLoad " + KeyApp.getInstance().ID_ADMOD_BANNER)
                        if (FeedbackNetworkUtil.isOnline()) {

                            AnalyticsUtils.initAnalyticsEventNoParam(
                                context,
                                "display_BannerAds_Error"
                            )
                        }
                        callBack.onFailed()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * onSuccess receives a banner that has loaded. onFailed ends the request with no banner.
     */
    interface ICallBackBannerAd {
        fun onSuccess(adView: AdView)
        fun onFailed()
    }

    /**
     * Once more than 20 banners have piled up, the pool's banners are destroyed, except those still
     * shown on an open screen, and the pool is emptied and refilled with a single preload.
     * contextBn must have been set by a previous creatBannerAd call.
     */
    fun removerBanner() {
        try {

            // Example: the pool grows by one banner per successful preload, so the 21st loaded
            // banner triggers the trim on the next call.
            if (listBannerAd.size > 20) {
                posBanner = 0
                listBannerAd.forEach { ad ->
                    val host = (ad.parent as? View)?.context
                    // A banner with no parent view gets a null host and is destroyed. So is one
                    // whose activity is finishing or destroyed.
                    if (host !is Activity || host.isFinishing || host.isDestroyed) ad.destroy()
                }
                // Banners still shown on a live screen are only dropped from the list, not
                // destroyed, so those screens keep working.
                listBannerAd.clear()
                listBannerAd.removeAll(listBannerAd)
                // A null contextBn throws here, and the catch below absorbs it, leaving the pool
                // empty and posBanner at 0.
                creatBannerAd(contextBn!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    ///////////////////////Ads Rewarded//////////////////////////////
    var contextRw: Context? = null
    /**
     * Reward from the ad currently shown. onUserEarnedReward sets it, and onRewardedAdClosed reads
     * it to tell a finished view from an early close.
     */
    var rewardItem: RewardItem? = null
    /**
     * Filled by the load callback of createRewardedAd(context). posRewardedAd is not read by the
     * rewarded methods shown here.
     */
    val listRewardedAd = ArrayList<RewardedAd>()
    var posRewardedAd = 0

    /**
     * Replaces rewardedAd with a new ad and reports the load outcome to the caller. Unlike the
     * one-argument form, it neither sets contextRw nor adds the ad to listRewardedAd.
     */
    fun createRewardedAd(context: Context, adLoadCallback: RewardedAdLoadCallback) {
        rewardedAd = RewardedAd(context, KeyApp.getInstance().ID_ADMOD_Rewarded)
        rewardedAd!!.loadAd(AdRequest.Builder().build(), adLoadCallback)
    }

    /**
     * Background preload: stores contextRw, replaces rewardedAd and loads it. Success is logged to
     * analytics and the ad is appended to listRewardedAd.
     */
    fun createRewardedAd(context: Context) {
        contextRw = context
        rewardedAd = RewardedAd(context, KeyApp.getInstance().ID_ADMOD_Rewarded)
        rewardedAd!!.loadAd(AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onRewardedAdFailedToLoad(errorCode: Int) {
                    Log.e("onRewardedAdFailedLoad", errorCode.toString() + " " + KeyApp.getInstance().ID_ADMOD_Rewarded)
                    if (FeedbackNetworkUtil.isOnline()) {
                        AnalyticsUtils.initAnalyticsEventNoParam(
                            context,
                            "display_RewardedAds_Error"
                        )
                    }
                }

                override fun onRewardedAdLoaded() {

                    Log.e("onRewardedAdLoaded", " ")
                    AnalyticsUtils.initAnalyticsEventNoParam(
                                context,
                                "display_RewardedAds_Show"
                            )
                    // Appends whatever rewardedAd holds when the load finishes, which is a later
                    // ad if rewardedAd was replaced meanwhile.
                    listRewardedAd.add(rewardedAd!!)

                }
            })
    }


    /**
     * onSuccess means the user earned the reward and closed the ad. onReloadRewarded reports
     * whether the replacement ad loaded, and false also covers a failed show.
     */
    interface ICallBackRewardedAd {
        fun onSuccess()
        fun onReloadRewarded(isLoad: Boolean)
    }

    /**
     * Starts a fresh background load on contextRw before showing, so contextRw must have been set
     * by an earlier createRewardedAd(context). The show itself uses the ad rewardedAd held before
     * that call.
     */
    fun showRewardedAd2(
        context: Context,
        iCallBackRewardedAd: ICallBackRewardedAd
    ) {
        // Captured first because the call on the next line replaces rewardedAd with an ad that is
        // still loading.
        val loadedAd = rewardedAd
        createRewardedAd(contextRw!!)
        KeyApp.getInstance().screenAction = "ads_rewarded"
        val adCallback: RewardedAdCallback = object : RewardedAdCallback() {

            override fun onRewardedAdOpened() {
                // Ad opened.
                AnalyticsUtils.initAnalyticsEventNoParam(
                            context,
                            "click_RewardedAds"
                        )
            }

            override fun onRewardedAdClosed() {

                // Ad closed.
                if (rewardItem == null) {
                    // The user closed the ad before earning the reward, so a new ad is loaded and
                    // its outcome is passed to the caller, which can offer another try.
                    createRewardedAd(context, object : RewardedAdLoadCallback() {
                        override fun onRewardedAdFailedToLoad(errorCode: Int) {
                            iCallBackRewardedAd.onReloadRewarded(false)
                        }

                        override fun onRewardedAdLoaded() {
                            iCallBackRewardedAd.onReloadRewarded(true)
                        }
                    })
                } else {
                    iCallBackRewardedAd.onSuccess()
                    // The reward is used up with this ad, so a later ad closed early earns nothing.
                    rewardItem = null
                    rewardedAd = null
                    createRewardedAd(context, object : RewardedAdLoadCallback() {
                        override fun onRewardedAdFailedToLoad(errorCode: Int) {

                        }

                        override fun onRewardedAdLoaded() {
                        }
                    })
                }
            }

            override fun onUserEarnedReward(reward: RewardItem) {
                // User earned reward.
                rewardItem = reward
                // The shown ad has been used, and rewardedAd (the load started before the show) is
                // cleared right away. A show attempt before the reload in onRewardedAdClosed does
                // nothing.
                rewardedAd = null
            }

            override fun onRewardedAdFailedToShow(errorCode: Int) {
                Log.e("onRewardedAdFailedShow", errorCode.toString())
                iCallBackRewardedAd.onReloadRewarded(false)
                // Ad failed to display.
            }
        }

        // When no ad was held, only a log line is written and the caller gets no callback, though
        // the background load above still runs.
        if (loadedAd != null) {
            loadedAd.show(context as Activity, adCallback)
            Log.e("rewardedAd", "not null")
        } else {
            Log.e("rewardedAd", "null")
        }
    }

    /**
     * Shows rewardedAd if one is held, with the same close handling as showRewardedAd2 but without
     * a background load before the show. A new ad is requested only in onRewardedAdClosed.
     */
    fun showRewardedAd(
        context: Context,
        iCallBackRewardedAd: ICallBackRewardedAd
    ) {
        KeyApp.getInstance().screenAction = "ads_rewarded"
        // Each show builds its own callback, while rewardItem and rewardedAd are shared by all of
        // them.
        val adCallback: RewardedAdCallback = object : RewardedAdCallback() {

            override fun onRewardedAdOpened() {
                // Ad opened.
                AnalyticsUtils.initAnalyticsEventNoParam(
                            context,
                            "click_RewardedAds"
                        )
            }

            override fun onRewardedAdClosed() {

                // Ad closed.
                if (rewardItem == null) {
                    // Closed without a reward: a new ad is loaded and the caller is told whether
                    // it loaded, through onReloadRewarded.
                    createRewardedAd(context, object : RewardedAdLoadCallback() {
                        override fun onRewardedAdFailedToLoad(errorCode: Int) {
                            iCallBackRewardedAd.onReloadRewarded(false)
                        }

                        override fun onRewardedAdLoaded() {
                            iCallBackRewardedAd.onReloadRewarded(true)
                        }
                    })
                } else {
                    // Reward earned: the caller is told, the reward is cleared so a later show
                    // starts clean, and a new ad is loaded with no feedback.
                    iCallBackRewardedAd.onSuccess()
                    rewardItem = null
                    rewardedAd = null
                    createRewardedAd(context, object : RewardedAdLoadCallback() {
                        override fun onRewardedAdFailedToLoad(errorCode: Int) {

                        }

                        override fun onRewardedAdLoaded() {
                        }
                    })
                }
            }

            // Runs before onRewardedAdClosed, so the close handler sees the reward in rewardItem.
            override fun onUserEarnedReward(reward: RewardItem) {
                // User earned reward.
                rewardItem = reward
                // The shown ad is dropped at once, so a show attempt before the reload on close
                // logs null and does nothing.
                rewardedAd = null
            }

            override fun onRewardedAdFailedToShow(errorCode: Int) {
                Log.e("onRewardedAdFailedShow", errorCode.toString())
                iCallBackRewardedAd.onReloadRewarded(false)
                // Ad failed to display.
            }
        }

        // With rewardedAd null, only a log line is written and no callback reaches the caller.
        if (rewardedAd != null) {
            rewardedAd!!.show(context as Activity, adCallback)
            Log.e("rewardedAd", "not null")
        } else {
            Log.e("rewardedAd", "null")
        }
    }

    /**
     * Chooses the banner size. A device flagged as tablet by the isTablet string resource gets
     * SMART_BANNER, and any other device gets the landscape anchored adaptive size for its screen
     * width in dp.
     */
    private fun getAdSize(context: Activity): AdSize {
        val isTablet: String = context.resources.getString(R.string.isTablet)
        Log.e("isTablet", isTablet)
        // The resource is compared as text, so only the exact value "true" selects the tablet
        // size.
        if (isTablet == "true") {
            return AdSize.SMART_BANNER
        }
        // Determine the screen width (less decorations) to use for the ad width.
        val display = context.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = 0f

        adWidthPixels = outMetrics.widthPixels.toFloat()

        // Pixels divided by density give dp, truncated. Example: 1080 px at density 2.75 gives
        // 392.7, so the adaptive size is requested for 392 dp.
        val adWidth = (adWidthPixels / density).toInt()

        // Get the landscape anchored adaptive size for this width.
        return AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(context, adWidth)
    }
}
