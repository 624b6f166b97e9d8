/*
 * Shows a list of lesson topics, each row displaying its topic name, and reports taps to a
 * listener supplied by the host. Tapping a row logs two analytics events and then passes the
 * topic's lessons URL, its English lessons URL and its name to the listener. Rows are inflated
 * from one layout and filled by position straight from the items list.
 */
package com.renvevan.uiapp.ui.lessons.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.utils.AnalyticsUtils

class LessonsAdapter(
    var context: Context,
    var items: ArrayList<Topics>,
    listioner: LessonsAdapterListioner
) : RecyclerView.Adapter<LessonsAdapter.LevelViewholer>() {
    /**
     * Kept in a nullable property set from the non-null constructor argument. The click handler
     * reads it at tap time, so reassigning it later changes who receives clicks.
     */
    var listioner: LessonsAdapterListioner? = listioner

    interface LessonsAdapterListioner {
        fun onClickLessons(url: String, urlEn: String, title: String)
    }

    class LevelViewholer(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitleLevel: TextView = itemView.findViewById(R.id.tvTitleTopickPackage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewholer {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_topick_package, parent, false)
        return LevelViewholer(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: LevelViewholer, position: Int) {
        val topicPackageModel = items[position]
        holder.tvTitleLevel.text = topicPackageModel.topicName
        // The lambda captures this row's topic at bind time. Both analytics events are sent before
        // the listener is called.
        holder.itemView.setOnClickListener {
            AnalyticsUtils.initAnalyticsEventNoParam(context, "btn_GrammarLessonContent")
            val bundle = Bundle()
            bundle.putString("Topic", topicPackageModel.topicName)
            AnalyticsUtils.initAnalyticsEvent(context, "screen_GrammarLessonContent", bundle)
            listioner!!.onClickLessons(
                topicPackageModel.lessons, topicPackageModel.lessonsEn,
                topicPackageModel.topicName
            )
        }
    }

}
