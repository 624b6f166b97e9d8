/*
 * Shows a reviewed quiz as a RecyclerView list in which each question row shows the task, the
 * question text, the lettered options, an explanation and a check or cross icon, and one native ad
 * row is inserted at index 4. getItemViewType picks the row kind, getItemCount adds the extra ad
 * row, and onBindViewHolder shifts positions past the ad back by one to index itemsQuiz. Answer
 * rows color the correct option and the chosen option, while the ad row attaches the single
 * ad_native_view held by the adapter. Which labels and explanation views appear depends on the
 * package name read from KeyApp.
 */
package com.renvevan.uiapp.ui.list_quiz.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.UtilString

class ResultAnswersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The questions in display order; rows map onto it with the ad row skipped, so it is never
     * indexed by the raw adapter position past row 4.
     */
    lateinit var itemsQuiz: ArrayList<Question>
    /**
     * View type for question rows; both onCreateViewHolder and onBindViewHolder compare against
     * it, so it must stay different from NATIVEAD_ITEM_TYPE.
     */
    var ANSWER_ITEM_TYPE = 0
        private set
    val NATIVEAD_ITEM_TYPE = 1

    lateinit var context: Context
    /**
     * Default text color for the title, the question text and any option that is neither correct
     * nor chosen.
     */
    var colorText = 0
    /**
     * When true, the ad row stays hidden even if an ad view is available.
     */
    var isCheckAds = false
    val ITEMS_PER_AD = 5
    /**
     * A single ad view shared by the adapter; it is read each time the ad row binds, so setting it
     * later takes effect only when that row is bound again.
     */
    var ad_native_view: UnifiedNativeAdView? = null
    /**
     * Passed unchanged as the third argument to every UtilString().setTextHtml call in this
     * adapter.
     */
    var activeTextHtml = ""

    /**
     * The list reference is stored as given, so later changes to that list are seen by later
     * binds.
     */
    constructor(
        context: Context,
        itemsQuiz: ArrayList<Question>,
        colorText: Int,
        activeTextHtml: String
    ) {
        this.itemsQuiz = itemsQuiz
        this.context = context
        this.colorText = colorText
        this.activeTextHtml = activeTextHtml
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Any view type other than ANSWER_ITEM_TYPE gets the ad layout, so only the two types from
        // getItemViewType are expected here.
        if (viewType == ANSWER_ITEM_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_result_answers, parent, false
            )
            return ResultHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_ad_native, parent, false
            )
            return AdHolder(view)
        }

    }

    // The fifth row is reserved for the native ad
    override fun getItemViewType(position: Int): Int {
        // Only index 4 is an ad row; it is an extra row, so the question at index 4 moves to row 5,
        // and lists shorter than five items have no ad row.
        return if (position == 4) NATIVEAD_ITEM_TYPE else ANSWER_ITEM_TYPE
    }

    /**
     * One row is added for the ad only when there are at least five questions: 7 questions give 8
     * rows, with the ad at row 4 and the last question at row 7, while 4 questions give 4 rows and
     * none of them is an ad.
     */
    override fun getItemCount(): Int {
        return itemsQuiz.size + (if (itemsQuiz.size > 4) 1 else 0)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The type is recomputed from the position rather than read from the holder; both come
        // from the same getItemViewType, so they agree.
        val viewType: Int = getItemViewType(position)

        if (viewType == ANSWER_ITEM_TYPE) {
            val mHolder = holder as ResultHolder
            // Rows after the ad are shifted back by one, so row 6 shows itemsQuiz[5], while rows 0
            // to 3 map straight through.
            val question = itemsQuiz[if (position > 4) position - 1 else position]

            mHolder.tvTitleQuiz.setTextColor(colorText)
            mHolder.tvQuiz.setTextColor(colorText)
            mHolder.tvTitleQuiz.setText(question.exerciseTask)

            UtilString().setTextHtml(
                mHolder.tvQuiz,
                question.exerciseQuestion,
                activeTextHtml
            )

            // For this one package name both title labels and the English explanation are hidden,
            // and the main explanation gets vertical padding of 12 pixels instead.
            if (KeyApp.getInstance().PACKET_NAME == "com.obnelor.learnenglish") {
                mHolder.tvTitleDeutsch.visibility = View.GONE
                mHolder.tvTitleEnglish.visibility = View.GONE
                mHolder.tvExploretionEnglish.visibility = View.GONE
                mHolder.tvExploretion.setPadding(0, 12, 0, 12)
            } else {

                // The English explanation and its title appear only when that text is non-empty;
                // both are set to VISIBLE or GONE on every bind because holders are recycled.
                if (!TextUtils.isEmpty(question.exerciseExplanationEnglish)) {
                    mHolder.tvTitleEnglish.visibility = View.VISIBLE
                    mHolder.tvExploretionEnglish.visibility = View.VISIBLE

                    UtilString().setTextHtml(
                        mHolder.tvExploretionEnglish,
                        question.exerciseExplanationEnglish,
                        activeTextHtml
                    )
                } else {
                    mHolder.tvTitleEnglish.visibility = View.GONE
                    mHolder.tvExploretionEnglish.visibility = View.GONE
                }

                // Three package names relabel the explanation titles with a language-specific
                // string resource plus a colon; any other package keeps whatever text the layout
                // gives these views.
                if (KeyApp.getInstance().PACKET_NAME == "com.obnelor.learnfrenchgrammar") {
                    mHolder.tvTitleDeutsch.setText(
                        context.resources.getString(R.string.explanation_french) + ":"
                    )
                    mHolder.tvTitleEnglish.setText("english:")
                } else if (KeyApp.getInstance().PACKET_NAME == "com.learnspanish.android") {
                    mHolder.tvTitleEnglish.setText("english:")
                    mHolder.tvTitleDeutsch.setText(
                        context.resources.getString(R.string.explanation_spanish) + ":"
                    )
                } else if (KeyApp.getInstance().PACKET_NAME == "com.obnelor.learnportuguese") {
                    mHolder.tvTitleEnglish.setText("english:")
                    mHolder.tvTitleDeutsch.setText(
                        context.resources.getString(R.string.explanation_portuguese) + ":"
                    )
                }

            }

            UtilString().setTextHtml(
                mHolder.tvExploretion,
                question.exerciseExplanation,
                activeTextHtml
            )

            // The main explanation is hidden when empty; its text is still set first, so a
            // recycled row never keeps an older explanation.
            if (question.exerciseExplanation.isEmpty()) {
                mHolder.tvExploretion.visibility = View.GONE
            } else {
                mHolder.tvExploretion.visibility = View.VISIBLE
            }

            // Options A and B are always shown, while C and D are shown only when non-empty, which
            // lets two- and three-option questions use the same layout.
            mHolder.tvOption1.setText("A - " + question.exerciseOption1)
            mHolder.tvOption2.setText("B - " + question.exerciseOption2)
            if (question.exerciseOption3.isNotEmpty()) {
                mHolder.tvOption3.visibility = View.VISIBLE
                mHolder.tvOption3.setText("C - " + question.exerciseOption3)
            } else {
                mHolder.tvOption3.visibility = View.GONE
            }

            if (question.exerciseOption4.isNotEmpty()) {
                mHolder.tvOption4.visibility = View.VISIBLE
                mHolder.tvOption4.setText("D - " + question.exerciseOption4)
            } else {
                mHolder.tvOption4.visibility = View.GONE
            }

            // A check icon appears when the chosen number equals the correct one, and a cross
            // otherwise, including when no answer was chosen.
            if (question.numberAnswer == question.exerciseAnswer) {
                mHolder.imageView4.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_check
                    )
                )
            } else {
                mHolder.imageView4.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_cross_red
                    )
                )
            }


            // Coloring runs in three passes, each overwriting the one before: the correct option
            // gets colorPrimaryDark, then the chosen option gets colorAccent with every other
            // option reset to colorText, then the correct option is painted colorPrimaryDark
            // again.
            var correctOption: TextView

            // Any exerciseAnswer other than 1, 2 or 3 is treated as option D, so correctOption is always
            // assigned before it is used below.
            if (question.exerciseAnswer == 1) {
                mHolder.tvOption1.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.colorPrimaryDark
                    )
                )
                mHolder.tvOption2.setTextColor(colorText)
                mHolder.tvOption3.setTextColor(colorText)
                mHolder.tvOption4.setTextColor(colorText)
                correctOption = mHolder.tvOption1
            } else if (question.exerciseAnswer == 2) {
                mHolder.tvOption1.setTextColor(colorText)
                mHolder.tvOption2.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.colorPrimaryDark
                    )
                )
                mHolder.tvOption3.setTextColor(colorText)
                mHolder.tvOption4.setTextColor(colorText)
                correctOption = mHolder.tvOption2
            } else if (question.exerciseAnswer == 3) {
                mHolder.tvOption1.setTextColor(colorText)
                mHolder.tvOption2.setTextColor(colorText)
                mHolder.tvOption3.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.colorPrimaryDark
                    )
                )
                mHolder.tvOption4.setTextColor(colorText)
                correctOption = mHolder.tvOption3
            } else {
                mHolder.tvOption1.setTextColor(colorText)
                mHolder.tvOption2.setTextColor(colorText)
                mHolder.tvOption3.setTextColor(colorText)
                mHolder.tvOption4.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.colorPrimaryDark
                    )
                )
                correctOption = mHolder.tvOption4
            }

            // When numberAnswer is not 1 to 4, no branch runs and the first pass stays. Example:
            // correct 2 and chosen 3 leaves B in colorPrimaryDark, C in colorAccent, and A and D
            // in colorText; when the chosen option equals the correct one, the final pass turns it
            // back to colorPrimaryDark.
            if (question.numberAnswer == 1) {
                mHolder.tvOption1.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.colorAccent
                    )
                )
                mHolder.tvOption2.setTextColor(colorText)
                mHolder.tvOption3.setTextColor(colorText)
                mHolder.tvOption4.setTextColor(colorText)
            } else if (question.numberAnswer == 2) {
                mHolder.tvOption1.setTextColor(colorText)
                mHolder.tvOption2.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.colorAccent
                    )
                )
                mHolder.tvOption3.setTextColor(colorText)
                mHolder.tvOption4.setTextColor(colorText)
            } else if (question.numberAnswer == 3) {
                mHolder.tvOption1.setTextColor(colorText)
                mHolder.tvOption2.setTextColor(colorText)
                mHolder.tvOption3.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.colorAccent
                    )
                )
                mHolder.tvOption4.setTextColor(colorText)
            } else if (question.numberAnswer == 4) {
                mHolder.tvOption1.setTextColor(colorText)
                mHolder.tvOption2.setTextColor(colorText)
                mHolder.tvOption3.setTextColor(colorText)
                mHolder.tvOption4.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.colorAccent
                    )
                )
            }

            // The correct answer keeps its highlight even over the chosen one
            correctOption.setTextColor(
                ContextCompat.getColor(
                    context, R.color.colorPrimaryDark
                )
            )

        } else {
            val adHolder = holder as AdHolder

            // Both containers start hidden on every bind, so a recycled ad row shows nothing
            // unless an ad view is present and isCheckAds is false.
            adHolder.viewParentAd.visibility = View.GONE
            adHolder.adNative.visibility = View.GONE

            if (!isCheckAds && ad_native_view != null) {
                adHolder.adNative.visibility = View.VISIBLE
                adHolder.viewParentAd.visibility = View.VISIBLE

                try {
                    // Sets the shared click event name in KeyApp to this screen's value before the
                    // view is attached.
                    KeyApp.getInstance().eventClickNativeAds = "click_ExerciseReviewNativeAds"
                    // addView throws if the child already has a parent, so the view is first
                    // removed from this container in case an earlier bind put it here; if it still
                    // sits in another container, the exception goes to the catch below and an
                    // error event is logged instead of the show event.
                    adHolder.adNative.removeView(ad_native_view as UnifiedNativeAdView)
                    adHolder.adNative.addView(ad_native_view)
                    AnalyticsUtils.initAnalyticsEventNoParam(
                        context, "display_ExerciseReviewNativeAds_Show"
                    )
                } catch (e: Exception) {
                    AnalyticsUtils.initAnalyticsEventNoParam(
                        context,
                        "display_ExerciseReviewNativeAds_Error"
                    )
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets text, colors
     * and visibility.
     */
    class ResultHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val tvTitleQuiz = mView.findViewById<TextView>(R.id.tvTitleQuiz)
        val tvQuiz = mView.findViewById<TextView>(R.id.textView8)
        val tvOption1 = mView.findViewById<TextView>(R.id.tvOption1)
        val tvOption2 = mView.findViewById<TextView>(R.id.tvOption2)
        val tvOption3 = mView.findViewById<TextView>(R.id.tvOption3)
        val tvOption4 = mView.findViewById<TextView>(R.id.tvOption4)
        val tvExploretion = mView.findViewById<TextView>(R.id.textView10)
        val imageView4 = mView.findViewById<ImageView>(R.id.imageView4)
        val tvExploretionEnglish = mView.findViewById<TextView>(R.id.tvEnglish)
        val tvTitleDeutsch = mView.findViewById<TextView>(R.id.tvTitleDeutsch)
        val tvTitleEnglish = mView.findViewById<TextView>(R.id.tvTitleEnglish)
    }

    /**
     * viewParentAd and adNative are shown or hidden together in onBindViewHolder, and only
     * adNative receives the ad view.
     */
    class AdHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val viewParentAd = mView.findViewById<LinearLayout>(R.id.viewParentAd)
        val adNative = mView.findViewById<FrameLayout>(R.id.adNative)
    }
}
