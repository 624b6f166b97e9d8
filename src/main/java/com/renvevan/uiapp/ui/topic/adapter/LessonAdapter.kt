/*
 * Binds a list of Lesson rows into a RecyclerView. Each row is drawn either as a plain reading row
 * or as a scored exercise row with a colored progress badge, an optional lock and, on every eighth
 * row, a native ad. setData stores the list and, when native ads are on, starts getListNativeAds,
 * which requests ads one at a time and refreshes the rows that will hold them. During binding, the
 * lock and ad steps read and update the shared posAnswerNextShow mark and the natives list. Clicks
 * go out through TopickAdapterListioner, or open a lock dialog when the row's lock is showing.
 */
package com.renvevan.uiapp.ui.topic.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.nativead.NativeAdView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Lesson
import com.renvevan.uiapp.ui.base.ICallBackDismissDialog
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.ext.activeExercisesLocked
import com.renvevan.uiapp.utils.ext.onNotifiEmpty

class LessonAdapter(
    var context: Context,
    isAddLessons: Boolean,
    var isActiveNativeAd: Boolean,
    callBack: TopickAdapterListioner
) : RecyclerView.Adapter<LessonAdapter.TopickViewHolder>() {

    /**
     * Held as nullable, but both click handlers dereference it with !!, so it must stay set while
     * rows can be clicked.
     */
    var callBack: TopickAdapterListioner? = callBack
    /**
     * setData replaces this by reference, so it holds the caller's own list, not a copy.
     */
    var items: ArrayList<Lesson> = ArrayList()
    /**
     * Count of leading rows that are never locked, set in init to 4 when isAddLessons is true and
     * to 3 otherwise.
     */
    var posAnswerActive = 3
    var isActiveExercisesLocked = false
    /**
     * Stays null unless setData runs with isActiveNativeAd, and while it is null abTestNative
     * shows no ads. Index k holds the ad for the k-th block of eight rows.
     */
    private var natives: ArrayList<NativeAdView>? = null
    /**
     * Highest position whose score reached 50%; the row right after it is the last one left
     * unlocked.
     */
    var posAnswerNextShow = 0

    interface TopickAdapterListioner {
        fun onClick(lesson: Lesson, position: Int)
        fun onClickLesson()
    }

    init {
        posAnswerActive = if (isAddLessons) {
            4
        } else {
            3
        }
        // Read once at construction; the field is public, so it can be set again afterwards.
        isActiveExercisesLocked = activeExercisesLocked()
    }

    /**
     * Both item layouts must contain every id below, because the fields are non-null and a missing
     * view fails as soon as the holder is built.
     */
    class TopickViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val tvTitleTopic: TextView = mView.findViewById(R.id.tvTitleTopic)
        val tvTitleNumberTopic: TextView = mView.findViewById(R.id.tvTitleNumberTopic)
        val tcCountQuiz: TextView = mView.findViewById(R.id.tcCountQuiz)
        val parentView: ConstraintLayout = mView.findViewById(R.id.parentView)
        val parentBtn: ConstraintLayout = mView.findViewById(R.id.parentBtn)
        val imageLock: ConstraintLayout = mView.findViewById(R.id.imageLock)
        val viewNativeAd: LinearLayout = mView.findViewById(R.id.viewNativeAd)
        val adNative: FrameLayout = mView.findViewById(R.id.adNative)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopickViewHolder {
        // Chosen per holder from isActiveNativeAd, so all rows inflated at the same time share one
        // layout.
        val layout = if (isActiveNativeAd) {
            R.layout.item_lesson_horizontal
        } else {
            R.layout.item_lesson
        }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return TopickViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: TopickViewHolder, position: Int) {
        val item = items[position]

        // Any exception while binding is only printed, which can leave the row partly bound.
        try {
            // A lessonID of 0 marks the reading row, which opens through onClickLesson and gets no
            // score, lock or ad; every other row is an exercise.
            if (item.lessonID == 0) {
                initLessonHtml(holder, item)
            } else {
                initLessonGrammar(holder, item, position)

                aBTestLesson(holder, item, position)
                abTestNative(holder, position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initLessonHtml(holder: TopickViewHolder, item: Lesson) {
        // The badge, number and lock are hidden here because a recycled holder may have shown them
        // for an exercise row.
        holder.tcCountQuiz.visibility = View.GONE
        holder.tvTitleNumberTopic.visibility = View.GONE
        holder.tvTitleTopic.text = item.lessonName
        holder.tvTitleTopic.compoundDrawablePadding = 16
        holder.tvTitleTopic.setCompoundDrawablesWithIntrinsicBounds(
            0,
            R.drawable.ic_book,
            0,
            0
        )
        holder.parentBtn.background =
            ContextCompat.getDrawable(context, R.drawable.selector_blue_rd20)
        holder.parentView.background = ContextCompat.getDrawable(context, R.drawable.shape_bule_rd20)
        holder.itemView.setOnClickListener {
            callBack!!.onClickLesson()
        }
        holder.imageLock.visibility = View.GONE
    }

    private fun initLessonGrammar(holder: TopickViewHolder, item: Lesson, position: Int) {
        holder.tcCountQuiz.visibility = View.VISIBLE
        holder.tvTitleNumberTopic.visibility = View.VISIBLE
        holder.parentBtn.background =
            ContextCompat.getDrawable(context, R.drawable.selector_green_rd20)
        // Clears the book icon that a recycled reading row may have set.
        holder.tvTitleTopic.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        holder.parentView.background =
            ContextCompat.getDrawable(context, R.drawable.shape_green_rd20)
        // lessonName is expected to hold two space-separated words; a one-word name gets an
        // empty number.
        holder.tvTitleTopic.text = item.lessonName.split(" ")[0]
        holder.tvTitleNumberTopic.text = item.lessonName.split(" ").getOrElse(1) { "" }
        // For example, 3 of 4 answered shows "3/4"; the badge is selected only when every quiz is
        // answered.
        holder.tcCountQuiz.text = "${item.numberAnswer}/${item.totalQuiz}"
        holder.tcCountQuiz.isSelected = item.numberAnswer == item.totalQuiz
        holder.itemView.setOnClickListener {
            // Reads the lock at click time, so the click follows whatever aBTestLesson last set on
            // this holder.
            if (holder.imageLock.visibility == View.VISIBLE) {
                dialogNotificationLockExercise()
            } else {
                callBack!!.onClick(item, position)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun aBTestLesson(holder: TopickViewHolder, item: Lesson, position: Int) {
        try {
            // Integer-truncated share answered: 3 of 4 gives 75 (red), 4 of 5 gives 80 (blue), 5
            // of 5 gives 100 (yellow) and none gives 0 (white).
            val percent = ((item.numberAnswer / item.totalQuiz.toFloat()) * 100).toInt()
            if (0 == percent) {
                holder.tcCountQuiz.background =
                    ContextCompat.getDrawable(context, R.drawable.shape_white_rd500)
            } else if (1 <= percent && percent < 80) {
                holder.tcCountQuiz.background =
                    ContextCompat.getDrawable(context, R.drawable.shape_red_rd500)
            } else if (80 <= percent && percent < 100) {
                holder.tcCountQuiz.background =
                    ContextCompat.getDrawable(context, R.drawable.shape_blue2_rd500)
            } else {
                holder.tcCountQuiz.background =
                    ContextCompat.getDrawable(context, R.drawable.shape_yellow_rd500)
            }
            // Rows below posAnswerActive are always open. Past that, a row unlocks only if the row
            // before it, or an earlier one, reached 50%, tracked in posAnswerNextShow. The mark
            // only moves forward, so binding earlier rows again while scrolling back up does not
            // lock later ones.
            if (isActiveExercisesLocked) {
                if (position < posAnswerActive) {
                    holder.imageLock.visibility = View.GONE
                    if (percent >= 50) {
                        // A row in the always-open range only raises the mark to the last open
                        // row. So with posAnswerActive 3, a 50% score on row 0 or row 2 unlocks
                        // row 3.
                        posAnswerNextShow = maxOf(posAnswerNextShow, posAnswerActive - 1)
                    }
                } else {
                    if (percent >= 50) {
                        posAnswerNextShow = maxOf(posAnswerNextShow, position)
                    }
                    // Example with posAnswerActive 3: row 4 opens once row 3 reaches 50%, since
                    // the mark becomes 3 and 3+1 >= 4. While the mark is still 2, row 4 stays
                    // locked.
                    if (posAnswerNextShow + 1 >= position) {
                        holder.imageLock.visibility = View.GONE
                    } else {
                        holder.imageLock.visibility = View.VISIBLE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun abTestNative(holder: TopickViewHolder, position: Int) {
        if (natives == null) return
        // Ads go on rows 7, 15, 23 and so on, or on the last row when the list has fewer than
        // eight rows.
        if ((position + 1) % 8 == 0 || (items.size < 8 && position + 1 == items.size)) {
            // Row 15 uses natives[1], while a list of eight or fewer rows always uses natives[0].
            val pos = if (items.size > 8) {
                position / 8
            } else 0
            // If that ad has not loaded yet, the slot is hidden; getListNativeAds notifies the row
            // once the ad arrives.
            if (natives!!.size - 1 >= pos) {
                val nativeAdView = natives!![pos]
                holder.viewNativeAd.visibility = View.VISIBLE
                holder.adNative.visibility = View.VISIBLE
                // A view can have only one parent, and addView throws if it already has one, so
                // the ad is first detached from the row that showed it before.
                if (nativeAdView.parent != null) {
                    val adLayout = nativeAdView.parent
                    (adLayout as ViewGroup).removeView(nativeAdView)
                }
                holder.adNative.addView(nativeAdView)
            } else {
                holder.viewNativeAd.visibility = View.GONE
                holder.adNative.visibility = View.GONE
            }
        } else {
            holder.viewNativeAd.visibility = View.GONE
            holder.adNative.visibility = View.GONE
        }
    }

    /**
     * Opened from a locked row; the dismiss callback does nothing.
     */
    private fun dialogNotificationLockExercise() {
        context.onNotifiEmpty(
            "Locked",
            "Complete an exercise to\n unlock this one",
            true,
            object : ICallBackDismissDialog {
                override fun onDismiss() {
                }

            })
    }

    /**
     * Each call restarts native ad loading from an empty list, then redraws the whole list.
     */
    fun setData(listUbung: ArrayList<Lesson>) {
        items = listUbung
        if (isActiveNativeAd) {
            natives = ArrayList()
            getListNativeAds()
        }
        notifyDataSetChanged()
    }

    fun removerListNativeAds() {
        try {
            // This also clears the list passed to setData, since items is that same object.
            items.clear()
            AdManager.getInstance().adNativeView = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun getListNativeAds() {
        try {
            // Keeps requesting while there are fewer ads than full blocks of eight, so 20 rows
            // want 2 ads. A list of eight or fewer rows asks for one ad and stops.
            if (natives!!.size < items.size / 8 || items.size < 8) {
                AdManager.getInstance().createNativeAd3(
                    context,
                    8
                ) {
                    this.natives!!.add(it)
                    // Refreshes the row that shows the new ad: the last row of a short list,
                    // else the last row of the ad's block of 8.
                    notifyItemChanged(if (items.size < 8) items.size - 1 else (natives!!.size - 1) * 8 + 7)
                    // For long lists, each loaded ad triggers the next request, and the check
                    // above ends the chain with a full refresh.
                    if (items.size > 8) {
                        getListNativeAds()
                    }
                }
            } else {
                notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
