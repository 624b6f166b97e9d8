/*
 * Shows quiz answer choices in a RecyclerView and marks the outcome once an answer is known.
 * Clicking a row records its 0-based position and reports it to the listener as a 1-based number.
 * The host then calls selectAnswer with the right answer, which sets a flag and redraws every row.
 * From then on, rows are disabled, the clicked row is marked wrong and the answer row is marked
 * right. loadData must run before layout because data is lateinit.
 */
package com.renvevan.uiapp.ui.list_quiz.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.ui.list_quiz.ListQuizActivity
import com.renvevan.uiapp.utils.UtilString

class AnswerAdapter(var context: Context, var listioner: AnswerAdapterListioner) :
    RecyclerView.Adapter<AnswerAdapter.AnswerHolder>() {

    lateinit var data: ArrayList<String>
    /**
     * Nothing in this class sets this back to false, so rows stay locked once an answer is shown.
     */
    private var isSelectAnser = false
    private var answer = 0
    /**
     * Starts at 0, so row 0 counts as clicked until another row is tapped.
     */
    private var positionSelect = 0
    fun loadData(data: ArrayList<String>) {
        this.data = data
        this.notifyDataSetChanged()
    }

    fun selectAnswer(answer: Int) {
        isSelectAnser = true
        // The chosen item is the right one, so no item gets the wrong-answer mark
        if (answer == positionSelect) positionSelect = 10
        // Compared directly with the 0-based binding position in onBindViewHolder.
        this.answer = answer
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_answer, parent, false)

        return AnswerHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: AnswerHolder,
        position: Int
    ) {
        if (isSelectAnser) {
            holder.itemView.isEnabled = false
            // A recycled holder may carry another row's mark, so the plain look comes first.
            holder.itemView.background = context.getDrawable(R.drawable.selector_quiz_answer)
            holder.imgCheck.visibility = View.GONE
            if (positionSelect == position) {
                holder.itemView.background =
                    context.getDrawable(R.drawable.shape_answer_wrong)
                holder.imgCheck.setImageDrawable(context.getDrawable(R.drawable.ic_cross))
                holder.imgCheck.visibility = View.VISIBLE
            }
            // This check runs after the wrong-mark check, so a row matching both ends with the
            // right look.
            if (position == answer) {
                holder.itemView.background =
                    context.getDrawable(R.drawable.shape_answer_right)
                holder.imgCheck.setImageDrawable(context.getDrawable(R.drawable.ic_check))
                holder.imgCheck.visibility = View.VISIBLE
            }
        }
        // The cast throws unless the adapter was built with a ListQuizActivity as its context.
        UtilString().setTextHtml(
            holder.tvContentAnwer,
            data[position],
            (context as ListQuizActivity).activeTextHtmlKey()
        )
        holder.itemView.setOnClickListener {
            positionSelect = position
            // Sent 1-based: tapping the first row reports 1.
            listioner.onSelectAnswer(position + 1)
        }
    }

    class AnswerHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val tvContentAnwer: TextView = mView.findViewById(R.id.tvContentAnwer)
        val imgCheck: ImageView = mView.findViewById(R.id.imgCheck)
    }

    interface AnswerAdapterListioner {
        fun onSelectAnswer(pos: Int)
    }
}
