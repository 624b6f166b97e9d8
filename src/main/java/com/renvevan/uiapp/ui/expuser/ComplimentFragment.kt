/*
 * Shows a level-up dialog over ListQuizActivity. It animates the user's experience bar from the
 * stored EXP and adds 5 EXP when this exercise has not been rewarded yet. When the activity's
 * progress updater calls onLevelUp, the compliment text is swapped for an armorial image and a
 * message. onCreate captures the host activity, onCreateDialog builds and binds the view, and
 * onStart sizes the window. The id fields and flags are read while the view is built and when it
 * closes, so they must be set before the dialog is created.
 */
package com.renvevan.uiapp.ui.expuser

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.base.ICallBackLevelPlus
import com.renvevan.uiapp.ui.list_quiz.ListQuizActivity
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.TranslateAnimationUtils

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus

class ComplimentFragment : DialogFragment(), ICallBackLevelPlus {

    var progressBar: RoundCornerProgressBar? = null
    var tvLevel: TextSwitcher? = null
    var tvPlusExperience: TextView? = null
    var tvContenExperience: TextView? = null
    var idMixed: Int = 0
    var idLesson: Int = 0
    var type: Int = 0
    /**
     * True when EXP was already granted for this exercise. It skips the +5 animation and makes
     * closing update the existing row instead of inserting a new one.
     */
    var isCheckIdLessonRightAnswer: Boolean = false
    /**
     * Passed unchanged into the right-answer record when the dialog closes.
     */
    var isLoadDoneAds: Boolean = false
    var btnClose: TextView? = null
    var btnPlayAds: TextView? = null
    var tvNumberExp: TextView? = null
    /**
     * Each updateProgressBar call receives the previous timer and returns the one now running, so
     * only the latest animation is kept and onDestroy can cancel it.
     */
    var timerProgress: CountDownTimer? = null
    var imvArmorial: ImageView? = null
    var tvNoticeLevelUp: TextView? = null
    var levelUp = 0
    var tvStart: TextView? = null
    var tvEnd: TextView? = null
    var viewCompliment: LinearLayout? = null
    var progressBarAds: ProgressBar? = null
    lateinit var listQuizActivity: ListQuizActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every later step uses this activity for colors, progress and screen size, so hosting the
        // fragment in any other activity throws ClassCastException here.
        listQuizActivity = activity as ListQuizActivity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var view = LayoutInflater.from(context).inflate(R.layout.fragment_compliment, null, false)
        val dialog =
            AlertDialog.Builder(context!!, R.style.Dialog2).setView(view).create()
        // With cancel disabled, back and outside taps do nothing, so the dialog is left through
        // btnClose, the path that stores the right answer.
        dialog.setCancelable(false)
        // A failure while binding views is only printed, and the dialog is still returned.
        try {
            initView(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }

    fun initView(view: View) {
        //2- Analytics
        AnalyticsUtils.initAnalyticsEventNoParam(context!!, "popup_LevelUp_Show")
        KeyApp.getInstance().screenAction = "popup_compliment_fragment"
        //3- init View
        progressBar = view.findViewById(R.id.progressBar)
        tvLevel = view.findViewById(R.id.tvLevel)
        tvPlusExperience = view.findViewById(R.id.tvPlusExperience)
        tvContenExperience = view.findViewById(R.id.tvContenExperience)
        btnClose = view.findViewById(R.id.btnClose)
        btnPlayAds = view.findViewById(R.id.btnPlayAds)
        tvNumberExp = view.findViewById(R.id.tvNumberExp)
        imvArmorial = view.findViewById(R.id.imvArmorial)
        tvNoticeLevelUp = view.findViewById(R.id.tvNoticeLevelUp)
        tvStart = view.findViewById(R.id.tvStart)
        tvEnd = view.findViewById(R.id.tvEnd)
        viewCompliment = view.findViewById(R.id.viewCompliment)
        progressBarAds = view.findViewById(R.id.progressBarAds)
        // The level-up image and notice stay hidden until onLevelUp slides them in.
        imvArmorial!!.visibility = View.GONE
        tvNoticeLevelUp!!.visibility = View.GONE

        //4- Text colors
        tvNoticeLevelUp!!.setTextColor(listQuizActivity.textColorApp())
        tvStart!!.setTextColor(listQuizActivity.textColorApp())
        tvEnd!!.setTextColor(listQuizActivity.textColorApp())

        //5- Button event click => active
        btnClose!!.setOnClickListener {
            try {
                EventBus.getDefault().post("ComplimentFragmentDismiss")
                // An existing record for this type, idMixed and idLesson is updated, otherwise one
                // is inserted, so closing twice does not duplicate the row.
                if (isCheckIdLessonRightAnswer) {
                    DatabaseAccess.getInstance().updateIdRightAnswer(
                        type, idMixed, idLesson, isLoadDoneAds
                    )
                } else {
                    //Chưa có thì insert
                    DatabaseAccess.getInstance().inserIdRightAnswer(
                        type, idMixed, idLesson, isLoadDoneAds
                    )
                }
                AnalyticsUtils.initAnalyticsEventNoParam(context!!, "popup_LevelUp_Dismiss")
                dismiss()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        //6- Update progressBar
        val exp = SharePreferencesManager.getInstance().getValue("exp_user", 0)
        // The bar is first animated to the stored value, and this fragment is passed as the
        // level-up callback.
        timerProgress = listQuizActivity.updateProgressBar(
            exp,
            1000,
            progressBar!!,
            tvNumberExp!!,
            tvLevel!!,
            context!!, this, "ComplimentFragment", timerProgress
        )

        //7- Check answer is right
        if (isCheckIdLessonRightAnswer) {
            tvPlusExperience!!.visibility = View.INVISIBLE
            tvContenExperience!!.setTextColor(listQuizActivity.textColorApp())
            tvContenExperience!!.text = "You already received EXP for this exercise. Watch an ad to earn more."
        } else {
            //8- Update progress 5 exp
            timerProgress = listQuizActivity.updateProgressBar(
                exp + 5,
                1000,
                progressBar!!,
                tvNumberExp!!,
                tvLevel!!,
                context!!, this, "ComplimentFragment", timerProgress
            )
        }
        progressBarAds!!.visibility = View.GONE
    }


    override fun onLevelUp(level: Int) {
        try {
            levelUp = level
            viewCompliment!!.visibility = View.GONE
            // Armorial drawables are indexed from level 1, so level 1 uses entry 0; a level of 0
            // or one past the list throws, and the catch below leaves the view unchanged.
            val idR: Int? = KeyApp.getInstance().idArmorial[level - 1]
            imvArmorial!!.setImageDrawable(context!!.let { ContextCompat.getDrawable(it, idR!!) })
            TranslateAnimationUtils().downToCenter(imvArmorial!!, 300)
            TranslateAnimationUtils().downToCenter(tvNoticeLevelUp!!, 300)
            tvNoticeLevelUp!!.text =
                "Great!\n You are now in level $level. Keep learning!"
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the progress timer so it does not keep ticking against views of a destroyed
        // dialog.
        timerProgress?.cancel()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        dialog.setCancelable(false)
        // Screens larger than 7 inches get 70% of the width, others 90%. For example, a 1200 px
        // wide tablet gives 840 px.
        val width: Int = if (listQuizActivity.getScreenSizeInches(listQuizActivity) > 7) {
            (resources.displayMetrics.widthPixels * 0.70).roundToInt()
        } else {
            (resources.displayMetrics.widthPixels * 0.90).roundToInt()
        }

        dialog.window!!.setLayout(
            width, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The dialog is shown again after its window layout is set so the new size takes effect.
        dialog.show()
    }
}
