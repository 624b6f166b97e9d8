/*
 * Binds a list of Mixed items into item_topic rows, splitting each name into a title part and a
 * number part and showing progress as answered over total. Taps are forwarded to the listener with
 * the item and its position. setData replaces the list and also stores the same list in the KeyApp
 * singleton.
 */
package com.renvevan.uiapp.ui.topic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Mixed
import com.renvevan.uiapp.utils.KeyApp

class MixedAdapter(
    var context: Context,
    var listioner: MixedAdapterListioner
) : RecyclerView.Adapter<MixedAdapter.TopickViewHolder>() {
    var itemPackage: ArrayList<Mixed> = ArrayList()
    var posExercise = 0

    interface MixedAdapterListioner {
        fun onClickMixed(item: Mixed, pos: Int)
    }

    class TopickViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val tvTitleTopic = mView.findViewById<TextView>(R.id.tvTitleTopic)
        val tcCountQuiz = mView.findViewById<TextView>(R.id.tcCountQuiz)
        val tvTitleNumberTopic = mView.findViewById<TextView>(R.id.tvTitleNumberTopic)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopickViewHolder {
        val mView = LayoutInflater.from(parent.context).inflate(R.layout.item_topic, parent, false)
        return TopickViewHolder(mView)
    }

    override fun getItemCount(): Int {
        return itemPackage.size
    }

    override fun onBindViewHolder(holder: TopickViewHolder, position: Int) {
        val item = itemPackage[position]


        // mixedName must contain a space; "Test 3" splits into title "Test" and number "3".
        holder.tvTitleTopic.text = item.mixedName.split(" ").get(0)
        holder.tvTitleNumberTopic.text = item.mixedName.split(" ").get(1)
        holder.tcCountQuiz.text = "${item.numberAnswer}/${item.totalQuestion}"

        // Both branches are needed because holders are recycled; for example, 10/10 is selected
        // and 7/10 is cleared.
        if (item.numberAnswer == item.totalQuestion)
            holder.tcCountQuiz.isSelected = true
        else
            holder.tcCountQuiz.isSelected = false

        // The position is captured when the row is bound and is passed unchanged to onClickMixed.
        holder.itemView.setOnClickListener { listioner.onClickMixed(item, position) }
    }

    /**
     * The adapter and KeyApp hold the same list object, and notifyDataSetChanged rebinds every
     * row.
     */
    fun setData(it: ArrayList<Mixed>) {
        itemPackage = it
        KeyApp.getInstance().itemMixed = it
        notifyDataSetChanged()

    }
}
