/*
 * Shows a list of topics as rounded buttons in a RecyclerView, each optionally with a per-topic
 * question count fetched from DatabaseAccess at bind time. The mode given at construction decides
 * which count is shown. loadData replaces the list and may put a synthetic MIXED entry at the top.
 * Taps go to the TopickPakageAdapterListioner: onClickMixed for that first entry and onClickTopic
 * with the Topics for the others.
 */
package com.renvevan.uiapp.ui.topic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.utils.AnalyticsUtils

/**
 * mType fixes the count mode for the adapter's lifetime; values other than 1 and 2 hide the count.
 */
class TopickPakageAdapter(context: Context, mType:Int, listioner: TopickPakageAdapterListioner):RecyclerView.Adapter<TopickPakageAdapter.TopickHolder>() {

    var items:ArrayList<Topics>
    var context:Context
    var listioner:TopickPakageAdapterListioner
    var isMixed=false
    var type=0
    init {
        this.context=context
        items=ArrayList()
        this.listioner=listioner
        type=mType
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopickHolder {
        val view: View=LayoutInflater.from(parent.context).inflate(R.layout.item_topick_package,parent,false)
        return TopickHolder(view)
    }
    override fun getItemCount(): Int {
       return items.size
    }

    override fun onBindViewHolder(holder: TopickHolder, position: Int) {
        holder.tvTitleTopickPackage.setText(items.get(position).topicName)
        // type 1: bookmarked questions, type 2: wrong questions
        if(type==1)
        {
            // The count is queried anew on every bind, keyed by the topic's id, rather than stored
            // with the item.
            var lenght= DatabaseAccess.getInstance().getCountQuestionBookmaks(items.get(position).topicID)
            holder.tvCount.setText(lenght.toString())
            holder.tvCount.visibility=View.VISIBLE
        }
        else if(type==2)
        {
            var lenght= DatabaseAccess.getInstance().getCountQuestionWrong(items.get(position).topicID)
            holder.tvCount.setText(lenght.toString())
            holder.tvCount.visibility=View.VISIBLE
        }
        else
        {
            holder.tvCount.visibility=View.GONE
        }
        // The yellow style and the mixed click apply only when isMixed is set and the row is the
        // first. The else branch resets the text color and both backgrounds, since holders are
        // recycled between the two looks.
        if(position==0&&isMixed)
        {
            holder.itemView.setBackgroundResource(R.drawable.shape_yellow2_rd500)
            holder.tvTitleTopickPackage.setBackgroundResource(R.drawable.selector_yellow_rd500)
            holder.tvTitleTopickPackage.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary))
            holder.itemView.setOnClickListener(object :View.OnClickListener
            {
                override fun onClick(view: View?) {
                    listioner.onClickMixed()
                }
            })
        }
        else{
            holder.tvTitleTopickPackage.setTextColor(ContextCompat.getColor(context,R.color.white))
            holder.tvTitleTopickPackage.setBackgroundResource(R.drawable.selector_green2_rd500)
            holder.itemView.setBackgroundResource(R.drawable.shape_green3_rd500)
            // Records an analytics event, then hands the Topics at the position captured during
            // this bind to the listener.
            holder.itemView.setOnClickListener(object :View.OnClickListener
            {
                override fun onClick(view: View?) {
                    AnalyticsUtils.initAnalyticsEventNoParam(context,"btn_ShowExerciseTopic")
                    listioner.onClickTopic(items.get(position))
                }

            })
        }



    }

    /**
     * Adopts the caller's list directly, so the MIXED entry is inserted into that list too. The
     * name check stops a second call with the same list from adding another MIXED entry. An empty
     * list, or isMixed false, gets none; three topics with isMixed true become four rows with
     * MIXED first.
     */
    fun loadData(items: ArrayList<Topics>,isMixed:Boolean) {
        this.isMixed=isMixed
        this.items=items
        if(items.size!=0&&isMixed&&this.items.get(0).topicName!="MIXED") {
            items.add(
                0,
                Topics(
                    0,
                    "MIXED",
                    0,
                    0,
                    "",
                    "",
                    "",
                )
            )
        }
        // Full refresh, because both the list and the isMixed flag that each row reads may have
        // changed.
        this.notifyDataSetChanged()
    }
    class TopickHolder(mView:View): RecyclerView.ViewHolder(mView)
    {

        val tvTitleTopickPackage=mView.findViewById<TextView>(R.id.tvTitleTopickPackage)
        val tvCount=mView.findViewById<TextView>(R.id.tvCount)

    }
    /**
     * onClickMixed fires only for the inserted first entry when isMixed is set; onClickTopic gets
     * the Topics object of any other row.
     */
    public interface TopickPakageAdapterListioner
    {
        fun onClickMixed()
        fun onClickTopic(item: Topics)
    }
}
