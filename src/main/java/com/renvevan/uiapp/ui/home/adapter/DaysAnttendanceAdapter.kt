/*
 * Shows seven fixed day cells, numbered 1 to 7. The first countDay cells are marked attended and
 * show their number; the rest get a plain not-attended icon. setDay changes the count and redraws
 * every cell.
 */
package com.renvevan.uiapp.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R

class DaysAnttendanceAdapter(var context: Context, var countDay: Int) : RecyclerView.Adapter<DaysAnttendanceAdapter.LevelViewholer>() {
    /**
     * Always holds the seven values 1 to 7 once init has run, so the item count is 7.
     */
    var items = arrayListOf<Int>()
    init {
        items.add(1)
        items.add(2)
        items.add(3)
        items.add(4)
        items.add(5)
        items.add(6)
        items.add(7)
    }
    class LevelViewholer(view: View) : RecyclerView.ViewHolder(view) {
        val imageView = view.findViewById<ImageView>(R.id.imageView5)
        val tvItemDay = view.findViewById<TextView>(R.id.tvItemDay)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewholer {
        return LevelViewholer(LayoutInflater.from(parent.context).inflate(R.layout.item_day_attendance, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: LevelViewholer, position: Int) {
        val data = items[position]

        // With countDay 3, positions 0 to 2 show 1 to 3 with ic_day, and positions 3 to 6 hide the
        // text. A countDay of 0 or less marks no cell; 7 or more marks all of them.
        if (position + 1 <= countDay) {
            holder.tvItemDay.visibility = View.VISIBLE
            holder.tvItemDay.text = data.toString()
            holder.imageView.setImageResource(R.drawable.ic_day)
        } else {
            holder.tvItemDay.visibility = View.GONE
            holder.imageView.setImageResource(R.drawable.ic_not_day)
        }

    }

    fun setDay(day: Int) {
        countDay = day
        // The whole list is rebound, since any number of cells may change state.
        notifyDataSetChanged()
    }

}
