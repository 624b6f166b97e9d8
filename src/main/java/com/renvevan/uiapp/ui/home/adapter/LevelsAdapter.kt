/*
 * Lists the levels. Tapping a level opens the topic screen, while an added "Grammar Lessons" entry
 * opens the lessons screen. KeyApp's PACKET_NAME, filled from the activity when empty, decides
 * whether the constructor appends that entry to the caller's list. It also decides the title
 * padding in onBindViewHolder. The two kinds of rows differ in their backgrounds and in which view
 * receives the click.
 */
package com.renvevan.uiapp.ui.home.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Levels
import com.renvevan.uiapp.ui.lessons.LessonsActivity
import com.renvevan.uiapp.ui.topic.TopicActivity
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp

class LevelsAdapter : RecyclerView.Adapter<LevelsAdapter.LevelViewholer> {
    var context: Context
    /**
     * The same list object the caller passed in, so the constructor's append also changes the
     * caller's list.
     */
    var items: ArrayList<Levels>

    constructor(context: Context, items: ArrayList<Levels>) : super() {
        this.context = context
        this.items = items

        // When PACKET_NAME is empty, the context must be an Activity or the cast throws. The value
        // is stored in the KeyApp singleton, where later checks read it.
        if (TextUtils.isEmpty(KeyApp.getInstance().PACKET_NAME)) {
            KeyApp.getInstance().PACKET_NAME = (context as Activity).packageName
        }
        // For either of the two package names, the entry is appended at the end with id 0, so it
        // appears after all database levels. Building a second adapter on the same list appends it
        // again.
        if (KeyApp.getInstance().PACKET_NAME.equals("com.obnelor.learnenglish") || KeyApp.getInstance().PACKET_NAME.equals("com.obnelor.deutschgrammatika1a2b1b2")) {
            this.items.add(Levels(0, "Grammar Lessons", 0))
        }

    }

    class LevelViewholer(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitleLevel = view.findViewById<TextView>(R.id.tvTitleLevel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewholer {
        return LevelViewholer(LayoutInflater.from(parent.context).inflate(R.layout.item_levels, parent, false))
    }

    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: LevelViewholer, position: Int) {
        val item = items[position]
        holder.tvTitleLevel.text = item.levelName
        // This padding is never reset. For any other package name every row gets it, while under
        // the first name the layout's own padding stays.
        if (!KeyApp.getInstance().PACKET_NAME.equals("com.obnelor.learnenglish")) {
            holder.tvTitleLevel.setPadding(0, 48, 0, 40)
        }
        // Rows are told apart by their title text, not by levelID.
        if (item.levelName == "Grammar Lessons") {
            holder.tvTitleLevel.background = ContextCompat.getDrawable(context, R.drawable.selector_blue_rd20)
            // Here the click is set on the title view, while normal levels set it on itemView;
            // each branch clears the other's listener, which a recycled holder would keep.
            holder.itemView.setOnClickListener(null)
            holder.itemView.isClickable = false
            holder.tvTitleLevel.setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(context, "btn_GrammarLessons")
                // Passes the title and two empty strings to LessonsActivity.start.
                LessonsActivity.start(context, item.levelName, "", "")
            }
            holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.shape_bule_rd20)
        } else {
            holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.shape_green_rd20)
            holder.tvTitleLevel.background = ContextCompat.getDrawable(context, R.drawable.selector_green_rd20)
            holder.tvTitleLevel.setOnClickListener(null)
            holder.tvTitleLevel.isClickable = false
            holder.itemView.setOnClickListener {
                AnalyticsUtils.initAnalyticsEventNoParam(context, "btn_Level")
                // Sends the level id, the title and type 0 as extras. Each bind replaces the
                // listener, so a recycled holder opens the level it now shows.
                val intent = Intent(context, TopicActivity::class.java)
                intent.putExtra("level", item.levelID)
                intent.putExtra("title", item.levelName)
                intent.putExtra("type", 0)
                context.startActivity(intent)
            }
        }
    }
}
