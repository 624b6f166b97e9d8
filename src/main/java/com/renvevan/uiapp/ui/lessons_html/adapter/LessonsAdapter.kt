/*
 * Lists lesson topics by title in a RecyclerView and reports a tapped topic's lessons, lessonsEn
 * and topicName to a LessonsAdapterListioner. When native lesson ads are enabled, the adapter
 * fills a list of ad views one request at a time and refreshes the matching rows as each ad
 * arrives. Each bound row then decides whether to host an ad from that list. The ad views are
 * moved from one row to another as RecyclerView binds them.
 */
package com.renvevan.uiapp.ui.lessons_html.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.ext.activeAdsNativeLessonHtml

class LessonsAdapter(var context: Context, var items: ArrayList<Topics>, listioner: LessonsAdapterListioner) : RecyclerView.Adapter<LessonsAdapter.LevelViewHoler>() {

   var listioner: LessonsAdapterListioner? = listioner

   /**
    * Stays null when native lesson ads are disabled, and abTestNative then skips all ad handling;
    * index k holds the ad for the k-th block of nine items.
    */
   private var natives: ArrayList<ViewGroup>? = null
    
   class LevelViewHoler(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitleLevel: TextView = view.findViewById(R.id.tvTitleTopickPackage)
        val viewNativeAd: LinearLayout = view.findViewById(R.id.viewNativeAd)
       val adNative: FrameLayout = view.findViewById(R.id.adNative)
    }

    init {
        if (activeAdsNativeLessonHtml()) {
            natives = ArrayList()
            // The shared ad held by AdManager, if any, becomes index 0, so loading only has to
            // supply the remaining ads.
            if (AdManager.getInstance().adNativeView!=null) {
                natives!!.add(AdManager.getInstance(). adNativeView!!)
            }
            getListNativeAds()
        }
    }

    interface LessonsAdapterListioner {
        fun onClickLessons(url: String, urlEn: String, title: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHoler {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_lesson_html, parent, false)
        return LevelViewHoler(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: LevelViewHoler, position: Int) {
        try {
            val item = items[position]
            holder.tvTitleLevel.text = item.topicName
            holder.itemView.setOnClickListener {
                try {
                    // Any exception from the listener, such as a null listioner, is sent to
                    // Crashlytics instead of crashing the tap.
                    listioner!!.onClickLessons(item.lessons, item.lessonsEn, item.topicName)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            abTestNative(holder,position)
        }catch ( e:Exception){
            e.printStackTrace()
        }
    }

    // Shows a native ad after every ninth item, or after the last item of a list shorter than nine.
    private fun abTestNative(holder: LevelViewHoler, position: Int) {
        if (natives != null) {
            // With 20 items, positions 8 and 17 qualify; with 5 items only position 4 qualifies.
            if ((position + 1) % 9 == 0 || (items.size < 9) && (position + 1 == items.size)) {
                // Position 17 gives 17/9 = 1, the second ad; lists of nine or fewer always use
                // index 0.
                val count = if (items.size > 9)Math.floorDiv(position,9) else 0
                // Rows whose ad has not loaded yet are hidden; they are redrawn later by
                // notifyItemChanged.
                if ((natives!!.size - 1)>= count){
                    val ad = natives!![count]
                    holder.viewNativeAd.visibility = View.VISIBLE
                    holder.adNative.visibility = View.VISIBLE
                    // A view can have only one parent, so an ad already shown in a recycled row is
                    // detached before being added here.
                    if (ad.parent != null) {
                        (ad.parent as ViewGroup).removeView(ad)
                    }
                    holder.adNative.addView(ad)
                } else {
                    holder.viewNativeAd.visibility = View.GONE
                    holder.adNative.visibility = View.GONE
                }
            } else {
                holder.viewNativeAd.visibility = View.GONE
                holder.adNative.visibility = View.GONE
            }
        }
    }

    /**
     * Empties the shared item list and drops AdManager's cached ad without notifying the
     * RecyclerView.
     */
    fun removerListNativeAds() {
        try {
                items.clear()
                AdManager.getInstance().adNativeView = null
        }catch ( e:Exception){
            e.printStackTrace()
        }
    }

    // Loads native ads one after another until there is one for every nine items.
    private fun getListNativeAds() {
        try {
            Log.e("getListNativeAds",
                natives!!.size.toString() + " " + items.size.toString() + " "
            )
            // With 20 items, 20/9 = 2, so loading continues until two ads exist.
            if (natives!!.size < Math.floorDiv(items.size,9)) {
                AdManager.getInstance().createNativeAd3(context) { nativeView ->
                    natives!!.add(nativeView)
                    // The new ad's slot is the last row of its block of nine.
                    notifyItemChanged(
                        (natives!!.size - 1) * 9 + 8
                    )
                    // Each new request starts only after the previous ad arrives, so requests
                    // never overlap.
                    getListNativeAds()
                }
            } else {
                // Redraws every row once enough ads exist.
                notifyDataSetChanged()
            }
        }catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
