/*
 * Shows a list of Topics rows in a RecyclerView, with an optional MIXED entry at the top and
 * native ads after every tenth row. loadData replaces the list and may insert the MIXED row.
 * Unless type is 0 or a purchase is active, it also starts getListNativeAds, which fetches ads one
 * at a time into natives and refreshes the row each ad belongs to. onBindViewHolder sets the
 * title, an optional per-topic count from the database, colours and the click target, then
 * adsNative places the matching ad. Clicks go back through TopickPakageAdapterListioner.
 */
package com.renvevan.uiapp.ui.topic.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAdView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.ext.activeMixedTabbar
import com.renvevan.uiapp.utils.ext.isActivatePurchase

class TopickAdapter(var context: Context, var type: Int, var listioner: TopickPakageAdapterListioner) :
    RecyclerView.Adapter<TopickAdapter.TopickHolder>() {
    /**
     * Replaced wholesale by loadData; when the MIXED row is added, it sits at index 0 of the list
     * the caller passed in.
     */
    var items = ArrayList<Topics>()
    var isMixed = false
    /**
     * Ads in load order; ad k is shown under row 10k+9, or under the last row of a list shorter
     * than ten.
     */
    private var natives: ArrayList<NativeAdView>? = ArrayList()
    class TopickHolder(mView: View):  RecyclerView.ViewHolder(mView){
        val tvTitleTopickPackage: TextView = mView.findViewById(R.id.tvTitleTopickPackage)
        val tvCount: TextView = mView.findViewById(R.id.tvCount)
        val viewNativeAd: LinearLayout = mView.findViewById(R.id.viewNativeAd)
        val adNative: FrameLayout = mView.findViewById(R.id.adNative)
        val constraintLayout: ConstraintLayout = mView.findViewById(R.id.constraintLayout)
    }

    /**
     * onClickMixed fires for the highlighted MIXED row, and onClickTopic fires for every other row
     * with the item and its bound position.
     */
    interface TopickPakageAdapterListioner {
        fun onClickTopic(item: Topics, position: Int)
        fun onClickMixed()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopickHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_topick_package,parent,false)
        return TopickHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TopickHolder, position: Int) {
        holder.tvTitleTopickPackage.text = items[position].topicName
        // Type 1 shows each topic's bookmark count and type 2 its wrong-answer count, both queried
        // from the database on every bind; any other type hides the count.
        when (type) {
            1 -> {
                val count = DatabaseAccess.getInstance().getCountQuestionBookmaks(items[position].topicID)
                holder.tvCount.text = count.toString()
                holder.tvCount.visibility = View.VISIBLE
            }
            2 -> {
                val count = DatabaseAccess.getInstance().getCountQuestionWrong(items[position].topicID)
                holder.tvCount.text = count.toString()
                holder.tvCount.visibility = View.VISIBLE
            }
            else -> {
                holder.tvCount.visibility = View.GONE
            }
        }
        // Only row 0 of a mixed list gets the yellow styling and the mixed click, and only while
        // the mixed tab bar is off, the same condition under which loadData inserts the MIXED row.
        // Both branches set every colour and listener, so a recycled holder never keeps the other
        // style.
        if(position ==0 && isMixed && activeMixedTabbar() =="off"){
            holder.constraintLayout.setBackgroundResource(R.drawable.shape_yellow2_rd500)
            holder.tvTitleTopickPackage.setBackgroundResource(R.drawable.selector_yellow_rd500)
            holder.tvTitleTopickPackage.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary))
            holder.constraintLayout.setOnClickListener{
                listioner.onClickMixed()
            }
        }else{
            holder.tvTitleTopickPackage.setTextColor(ContextCompat.getColor(context,R.color.white))
            holder.tvTitleTopickPackage.setBackgroundResource(R.drawable.selector_green2_rd500)
            holder.constraintLayout.setBackgroundResource(R.drawable.shape_green3_rd500)
            holder.constraintLayout.setOnClickListener{
                // position is captured at bind time, so the click reports the index the row had
                // when it was last bound.
                listioner.onClickTopic(items[position],position)
            }
        }

        adsNative(holder, position)
    }
    /**
     * Decides whether this row carries an ad slot and which ad fills it; while natives is null,
     * nothing is changed.
     */
    private fun adsNative(holder: TopickHolder, position: Int) {
        if(natives != null){
            // True when position+1 is a multiple of ten, or when the list has fewer than ten rows
            // and this is its last row. Example: with 25 rows, positions 9 and 19 qualify; with 5
            // rows, only position 4.
            if(!((position + 1) % 10 != 0 && ((items.size >= 10) ||((position + 1) != items.size)))) {
                // The ad index is the row's block of ten: position 19 in 25 rows uses ad 1, and
                // lists of ten or fewer always use ad 0.
                val pos = if(items.size > 10) {(position / 10)} else {0}
                // If that ad has not arrived yet the slot is hidden; the later notifyItemChanged
                // rebinds the row once it does.
                if ((natives!!.size -1 >= pos)){
                    val ad = natives!![pos]
                    holder.viewNativeAd.visibility = View.VISIBLE
                    holder.adNative.visibility = View.VISIBLE
                    // A view can have only one parent, so the ad is detached from whatever row
                    // held it before it is added here.
                    if (ad.parent != null) (ad.parent as ViewGroup).removeView(ad)
                    holder.adNative.removeAllViews()
                    holder.adNative.addView(ad)
                } else {
                    holder.viewNativeAd.visibility = View.GONE
                    holder.adNative.visibility = View.GONE
                }
            }else {
                holder.viewNativeAd.visibility = View.GONE
                holder.adNative.visibility = View.GONE
            }
        }
    }

     /**
      * Empties items without notifying the adapter; natives is left as it is.
      */
     fun removerListNativeAds() {
       try {
           items.clear()
       } catch (e: Exception) {
           e.printStackTrace()
       }
    }

    private fun getListNativeAds() {
        Log.e("getListNativeAds", " " + natives!!.size)
        try {
            // Enough ads are loaded once their count reaches items.size/10 for lists of ten or
            // more rows, for example 2 ads for 25 rows; then all rows are rebound.
            if ((natives!!.size >= items.size / 10) && items.size >= 10) {
                notifyDataSetChanged()
            } else {
                // Otherwise one more ad is requested. Its callback appends the ad and refreshes
                // its row: the last row for lists under ten, otherwise row natives.size*10-1 (row
                // 19 for the second ad). Lists over ten rows then recurse until the count above is
                // met, so ads load one after another.
                AdManager.getInstance().createNativeAd3(context, 8) { unifiedNativeAd: NativeAdView? ->
                    natives!!.add(unifiedNativeAd!!)
                    notifyItemChanged(if(items.size<10)items.size-1 else (natives!!.size * 10 - 1))
                    if(items.size>10)getListNativeAds()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The adapter first reports zero rows, then reports the new items as one range inserted at 0.
     */
    fun loadData(items: ArrayList<Topics>, isMixed: Boolean) {
        // A new empty list, not clear(): the old one may be the very list passed in again.
        this.items = ArrayList()
        notifyDataSetChanged()
        this.isMixed =isMixed
        this.items = items
        // MIXED is added only once, because a list whose first item is already named MIXED is left
        // alone. It is inserted into the caller's own list, so the caller sees it too.
        if( items.size != 0 && isMixed && this.items[0].topicName !="MIXED"){
            if(activeMixedTabbar() =="off")
                items.add(0, Topics(0, "MIXED", 0, 0,"","",""))
        }
        // Ads are requested only for counted lists (type not 0) and only when no purchase is
        // active.
        if (type != 0 && !isActivatePurchase()) getListNativeAds()
        notifyItemRangeInserted(0,items.size)
    }
}
