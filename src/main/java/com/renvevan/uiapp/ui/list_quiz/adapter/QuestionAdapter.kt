/*
 * Lists a question's answer options as tappable rows and marks them after a choice. A tap stores
 * the zero-based row in positionSelect and reports it one-based to the listener. The host then
 * calls selectAnswer with the zero-based correct row. That locks all rows and rebinds them, so the
 * tapped row shows the wrong style and the correct row the right one.
 */
package com.renvevan.uiapp.ui.list_quiz.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.utils.UtilString
import com.renvevan.uiapp.utils.ext.activeTextHtmlKey

@SuppressLint("NotifyDataSetChanged")
class QuestionAdapter(context: Context, var listioner: AnswerAdapterListioner) :
    RecyclerView.Adapter<QuestionAdapter.AnswerHolder>() {

    var context: Context? = context
    var data = ArrayList<String>()
    /**
     * Set by selectAnswer and never cleared here, so rows stay disabled and marked from then on.
     */
    private var isSelectAnser = false

    private var answer = 0
    private var positionSelect = 0
    /**
     * Adopts the caller's list itself rather than a copy, after first telling RecyclerView the old
     * rows are gone.
     */
    fun loadData(data: ArrayList<String>) {
        this.data.clear()
        notifyDataSetChanged()
        this.data = data
        notifyItemRangeInserted(0, data.size)
    }

    fun selectAnswer(answer: Int) {
        isSelectAnser = true
        // When the tapped row is correct, positionSelect moves to 10, so on a list of fewer than
        // eleven rows the wrong style lands on no row.
        if(answer == positionSelect){
            positionSelect =10
        }

        this.answer = answer
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_answer, parent, false)
        return AnswerHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AnswerHolder, position: Int) {
        if(isSelectAnser){
            holder.itemView.isEnabled=false
            if(positionSelect == position){
                holder.itemView.background = context!!.getDrawable(R.drawable.shape_answer_wrong)
                holder.imgCheck.setImageDrawable(context!!.getDrawable(R.drawable.ic_cross))
                holder.imgCheck.visibility= View.VISIBLE
            }

            if(position ==answer){
                holder.itemView.background = context!!.getDrawable(R.drawable.shape_answer_right)
                holder.imgCheck.setImageDrawable(context!!.getDrawable(R.drawable.ic_check))
                holder.imgCheck.visibility= View.VISIBLE
            }
       }


        UtilString().setTextHtml(holder.tvContentAnwer,data[position],activeTextHtmlKey())

       // Captures position at bind time; the listener gets it one-based, so the third row reports
       // 3.
       holder.itemView.setOnClickListener {
           positionSelect = position
           listioner.onSelectAnswer(position + 1)
        }




    }

    interface AnswerAdapterListioner {
        fun onSelectAnswer(pos: Int)
    }

    class AnswerHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val tvContentAnwer = mView.findViewById<TextView>(R.id.tvContentAnwer)
        val imgCheck = mView.findViewById<ImageView>(R.id.imgCheck)
    }
}
