/*
 * Binds a list of lessons to topic cards in a RecyclerView, optionally headed by a lesson-content
 * entry. The hosting QuizPackageActivity supplies its purchase, lock and answer-coloring settings
 * once, at construction. setData replaces the list and stores the level id, lesson texts and title
 * that the click paths pass on. onBindViewHolder styles a row with lessonID 0 as a blue header
 * that opens LessonsActivity, and every other row as a green quiz card with a progress count.
 * Tapping a quiz card goes through onClickItem to the TopickAdapterListioner callback.
 */
package com.renvevan.uiapp.ui.topic.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Lesson
import com.renvevan.uiapp.ui.lessons.LessonsActivity
import com.renvevan.uiapp.ui.topic.QuizPackageActivity
import com.renvevan.uiapp.utils.AnalyticsUtils

/**
 * The context must be a QuizPackageActivity, because init casts it to read its settings; any other
 * context throws ClassCastException at construction.
 */
class TopicAdapter(context: Context,callBack:TopickAdapterListioner):RecyclerView.Adapter<TopicAdapter.TopickViewHolder>() {
    var items:ArrayList<Lesson>
    var isLesson=false
    var context:Context
    var lessons=""
    var lessonsEn=""
    var levelId=""
    var title_lessons=""
    /**
     * The constructor sets this from its argument, and onClickItem dereferences it with !!.
     */
    var callBack:TopickAdapterListioner?
    var isActivatePurchase=false
    var activeLockExercisesKey=""
    /**
     * Only the exact value "on" turns on percent-based coloring of the quiz counter in
     * onBindViewHolder.
     */
    var activeColorAnswer=""

    init {
        this.context=context
        items= ArrayList()
        this.callBack=callBack
        isActivatePurchase = (context as QuizPackageActivity).isActivatePurchase()
        activeLockExercisesKey=(context as QuizPackageActivity).activeLockExercisesKey()
        // The !! makes construction fail with a NullPointerException when the activity returns
        // null for this setting.
        activeColorAnswer=(context as QuizPackageActivity).activeColorAnswer()!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopickViewHolder {
        val view: View=LayoutInflater.from(parent.context).inflate(R.layout.item_topic,parent,false)
        return TopickViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Both branches set visibility, backgrounds and the click listener, since a recycled holder
     * may come from the other kind of row. Any exception during binding is printed, and the row
     * keeps whatever was set up to that point.
     */
    override fun onBindViewHolder(holder: TopickViewHolder, position: Int) {
        val item=items.get(position)
        try {
            // lessonID 0 marks the header entry that setData inserts at index 0.
            if(item.lessonID==0)
            {

                holder.tcCountQuiz.visibility= View.GONE
                holder.tvTitleNumberTopic.visibility= View.GONE
                holder.tvTitleTopic.setText(item.lessonName)
                holder.tvTitleTopic.setCompoundDrawablePadding(16);
                holder.tvTitleTopic.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_book, 0, 0);
                holder.parentBtn.background=ContextCompat.getDrawable(context,R.drawable.selector_blue_rd20)
                holder.parentView.background=ContextCompat.getDrawable(context,R.drawable.shape_bule_rd20)
                holder.itemView.setOnClickListener(object :View.OnClickListener
                {
                    override fun onClick(view: View?) {
                        AnalyticsUtils.initAnalyticsEventNoParam(context, "btn_GrammarLessonContent")
                        // Opens the lesson content with the header's name and the lesson texts
                        // given to setData.
                        LessonsActivity.start(context,item.lessonName,lessons,lessonsEn)
                    }
                })

                holder.imageLock.visibility=View.GONE
            }
            else{
                holder.tcCountQuiz.visibility= View.VISIBLE
                holder.tvTitleNumberTopic.visibility=View.VISIBLE
                holder.parentBtn.background=ContextCompat.getDrawable(context,R.drawable.selector_green_rd20)
                holder.tvTitleTopic.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                holder.parentView.background=ContextCompat.getDrawable(context,R.drawable.shape_green_rd20)

                // The name holds two space-separated words; with "Unit 3" the title shows "Unit"
                // and the number "3", while a one-word name gets an empty number.
                holder.tvTitleTopic.setText(item.lessonName.split(" ").get(0))
                holder.tvTitleNumberTopic.setText(item.lessonName.split(" ").getOrElse(1) { "" })

                // Shows progress as answered/total, so 3 answered out of 10 reads "3/10".
                // isSelected becomes true only when both counts are equal.
                holder.tcCountQuiz.setText(item.numberAnswer.toString()+"/"+item.totalQuiz.toString())
                holder.tcCountQuiz.isSelected= item.numberAnswer.equals(item.totalQuiz)
                if(activeColorAnswer.equals("on"))
                {
                    // Background color reflects the percentage of answered quizzes
                    val percent=(item.numberAnswer.toFloat()/item.totalQuiz*100).toInt()
                    // With 8 of 10 answered, percent is 80 and the counter turns blue; 7 of 10
                    // gives 70 and red; 10 of 10 gives 100 and yellow. A zero total with answers
                    // gives Infinity, which toInt turns into Int.MAX_VALUE and the else branch. A
                    // zero total with none answered gives NaN, which becomes 0 and white.
                    when (percent) {
                        0 -> {
                            holder.tcCountQuiz.background = ContextCompat.getDrawable(context, R.drawable.shape_white_rd500)
                        }
                        in 1..79 -> {
                            holder.tcCountQuiz.background = ContextCompat.getDrawable(context, R.drawable.shape_red_rd500)
                        }
                        in 80..99 -> {
                            holder.tcCountQuiz.background = ContextCompat.getDrawable(context, R.drawable.shape_blue2_rd500)
                        }
                        else -> {
                            holder.tcCountQuiz.background = ContextCompat.getDrawable(context, R.drawable.shape_yellow_rd500)
                        }
                    }
                }

                holder.itemView.setOnClickListener(object :View.OnClickListener
                {
                    override fun onClick(view: View?) {
                        // Errors from the callback are printed and swallowed, so a failing
                        // callback does not propagate out of the click.
                        try {
                            onClickItem(item,position)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Forwards a quiz tap with type 1 and isStartQuiz false, together with the level, lesson texts
     * and title stored by setData. position is the adapter position, which counts the header entry
     * when one was inserted.
     */
    fun onClickItem(item:Lesson,position:Int) {

        Log.e("onClickItem"," "+item)
            callBack!!.onClick(item.lessonName,item.lessonID,levelId,1,false,lessons,lessonsEn,title_lessons, position)
    }
    /**
     * Keeps the caller's list itself rather than a copy, so inserting the header also changes the
     * caller's list. The header is added only when lessons is non-empty, and then every quiz row
     * moves down by one.
     */
    fun setData(listUbung:ArrayList<Lesson>,levelId:String,lessons: String,lessonsEn:String,title:String) {
        items=listUbung
        this.levelId=levelId
        this.lessons=lessons
        this.lessonsEn=lessonsEn
        this.title_lessons=title
        // Header entry (lessonID 0) that opens the lesson content
        if(!TextUtils.isEmpty(lessons)) {
            items.add(
                0,
                Lesson(
                    0,
                    title,
                    "",
                    "",
                    0,
                    0
                )
            )
        }
        // Redraws every row, since both the list and the shared fields that each row reads may
        // have changed.
        notifyDataSetChanged()
    }
    /**
     * Looks up the item_topic views once per holder, so binding reuses them instead of searching
     * again.
     */
    class TopickViewHolder(mView: View): RecyclerView.ViewHolder(mView)
    {
        val tvTitleTopic=mView.findViewById<TextView>(R.id.tvTitleTopic)
        val tvTitleNumberTopic=mView.findViewById<TextView>(R.id.tvTitleNumberTopic)
        val tcCountQuiz=mView.findViewById<TextView>(R.id.tcCountQuiz)
        val parentView=mView.findViewById<ConstraintLayout>(R.id.parentView)
        val parentBtn=mView.findViewById<ConstraintLayout>(R.id.parentBtn)
        val imageLock=mView.findViewById<ImageView>(R.id.imageLock)

    }
    public interface TopickAdapterListioner
    {
        // Receives the tapped lesson's name and id together with the adapter's stored level,
        // lesson texts and title, plus the row position.
        fun onClick(title: String, id: Int, level: String, type: Int,isStartQuiz:Boolean,lessons:String,lessonsEn:String,title_lessons:String, position:Int);
    }

}
