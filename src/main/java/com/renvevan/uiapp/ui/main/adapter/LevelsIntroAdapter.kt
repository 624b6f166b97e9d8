/*
 * Binds level names into styled rows for the intro dialog. setItem picks the content: type 0 shows
 * the given level list without its sixth entry, and any other type shows a single "Grammar
 * Lessons" row. onBindViewHolder colours that row blue and all others green.
 */
package com.renvevan.uiapp.ui.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Levels
import com.renvevan.uiapp.ui.base.AppLayer

class LevelsIntroAdapter(var context :Context): RecyclerView.Adapter<LevelsIntroAdapter.LevelViewholer>() {
    var items: ArrayList<Levels>? = ArrayList<Levels>()
    class LevelViewholer (view: View) : RecyclerView.ViewHolder(view) {
        val tvTitleLevel = view.findViewById<TextView>(R.id.tvTitleLevel)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewholer {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_levels, parent, false)
        return LevelViewholer(view)
    }

    override fun getItemCount(): Int {
            return items!!.size
    }

    override fun onBindViewHolder(holder: LevelViewholer, position: Int) {
        val item = items!![position]
        holder.tvTitleLevel.text = item.levelName
        // Extra vertical padding, in pixels, applies unless the app's package name equals this one
        // string.
        if(!AppLayer.getInstance().PACKET_NAME.equals("com.obnelor.learnenglish")){
            holder.tvTitleLevel.setPadding(0,48,0,40)
        }
        if(item.levelName == "Grammar Lessons"){
            holder.tvTitleLevel.background = ContextCompat.getDrawable(context,R.drawable.selector_blue_rd20)
            holder.itemView.background = ContextCompat.getDrawable(context,R.drawable.shape_bule_rd20)

        }else {
            holder.itemView.background = ContextCompat.getDrawable(context,R.drawable.shape_green_rd20)
            holder.tvTitleLevel.background = ContextCompat.getDrawable(context,R.drawable.selector_green_rd20)

        }

    }

    /**
     * Type 0 removes index 5 from the caller's list in place, so a list of fewer than six levels
     * throws IndexOutOfBoundsException.
     */
    fun setItem(typeIntro: Int ,items: ArrayList<Levels>){
        // Clears in place; after an earlier type 0 call this empties the list that caller passed.
        this.items!!.clear()
        if(typeIntro == 0){
            items.removeAt(5)
            this.items = items
        }else {
            val dataTitle = Levels(0,"Grammar Lessons",0)
            this.items!!.add(dataTitle)
        }
        notifyDataSetChanged()
    }

}
