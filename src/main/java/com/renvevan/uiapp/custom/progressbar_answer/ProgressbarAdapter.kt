/*
 * Backs a RecyclerView with one row per DataProgressbar, showing its name in tvPos1 on a
 * background picked by its answerCode, and painting the two side views viewStart and viewEnd white
 * or transparent. The constructor's pos is turned into a split index. In mixed mode that index
 * decides which rows hide their label. setAllItems swaps the whole list and setItem replaces one
 * entry, and both call notifyDataSetChanged so every visible row rebinds.
 */
package com.renvevan.uiapp.custom.progressbar_answer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R

class ProgressbarAdapter(
    var context: Context,
    var isMixed: Boolean,
    pos: Int
) : RecyclerView.Adapter<ProgressbarAdapter.TopickViewHolder>() {

    var items = ArrayList<DataProgressbar>()
    /**
     * The stored index is 10 minus the argument: an argument of 3 gives 7, so in mixed mode rows 0
     * to 6 fall before the split and rows 7 onward fall at or after it.
     */
    var pos = 10 - pos

    /**
     * These are compared with answerCode in onBindViewHolder, and any code other than 0 or 1 gets
     * the wrong-answer background.
     */
    var answerNot = 0
    var answerRight = 1
    var answerWrong = 2

    var bgAnswerNot = R.drawable.shape_gey2_rd500
    var bgAnswerRight = R.drawable.shape_answer_right
    var bgAnswerWrong = R.drawable.shape_answer_wrong

    class TopickViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val tvPos1: TextView = mView.findViewById(R.id.tvPos1)
        val viewStart: View = mView.findViewById(R.id.viewStart)
        val viewEnd: View = mView.findViewById(R.id.viewEnd)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopickViewHolder {
        return TopickViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_progressbar, parent, false)
        )
    }

    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: TopickViewHolder, position: Int) {
        val data = items[position]
        holder.tvPos1.setText(data.name)
        if (isMixed) {
            if(position < pos) {
                holder.viewEnd.background = ContextCompat.getDrawable(context, R.color.white)
                holder.viewStart.background = ContextCompat.getDrawable(context, R.color.white)
            }else{
                holder.viewEnd.background = ContextCompat.getDrawable(context, R.color.transparency)
                holder.viewStart.background = ContextCompat.getDrawable(context, R.color.transparency)
            }
            // Rows at or after the split show their label over transparent side views, and earlier
            // rows hide it over white ones. Visibility is set in both branches because a recycled
            // holder keeps its last state.
            if (position >= pos) {
                holder.tvPos1.visibility = View.VISIBLE
                holder.viewStart.background = ContextCompat.getDrawable(context, R.color.transparency)
                holder.viewEnd.background = ContextCompat.getDrawable(context, R.color.transparency)
            } else {
                holder.viewStart.background = ContextCompat.getDrawable(context, R.color.white)
                holder.viewEnd.background = ContextCompat.getDrawable(context, R.color.white)
                holder.tvPos1.visibility = View.INVISIBLE
            }
            // The last row's end view is forced white after the branch above, so with 12 items row
            // 11 gets a white end even past the split.
            if(position + 1 == items.size){
                holder.viewEnd.background = ContextCompat.getDrawable(context, R.color.white)
            }

            // Row 0 and the split row itself get a white start view.
            if(position == 0 || position == pos){
                holder.viewStart.background = ContextCompat.getDrawable(context, R.color.white)
            }

        } else {
            // Outside mixed mode only the first row's start and the last row's end are white, and
            // each view is set in both branches so reused rows lose old colours.
            if(position+1 == items.size){
                holder.viewEnd.background = ContextCompat.getDrawable(context, R.color.white)
            }else{
                holder.viewEnd.background = ContextCompat.getDrawable(context, R.color.transparency)
            }
            if(position == 0){
                holder.viewStart.background = ContextCompat.getDrawable(context, R.color.white)
            }else{
                holder.viewStart.background = ContextCompat.getDrawable(context, R.color.transparency)
            }
        }

        if(data.answerCode == answerNot){
            holder.tvPos1.background = ContextCompat.getDrawable(context, bgAnswerNot)
        }else if(data.answerCode == answerRight){
            holder.tvPos1.background = ContextCompat.getDrawable(context, bgAnswerRight)
        }else{
            holder.tvPos1.background = ContextCompat.getDrawable(context, bgAnswerWrong)
        }
    }

    /**
     * Stores the caller's list reference, so later changes to it show only after another notify
     * call.
     */
    fun setAllItems(items: ArrayList<DataProgressbar>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * position must lie in 0 until items.size, or ArrayList.set throws IndexOutOfBoundsException.
     */
    fun setItem(item: DataProgressbar, position: Int){
        items[position] = item
        notifyDataSetChanged()
    }
}
