/*
 * Hosts a single fragment. onCreate builds the screen from four intent extras and hands mixed_id,
 * level and type to MixedFragment.switch_. start packs those same extras, so the key strings in
 * both places must stay identical. A missing int extra reads as 0. onStart and onPause keep the
 * inherited isPauseActivity flag in step with whether the screen is visible.
 */
package com.renvevan.uiapp.ui.topic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.utils.AnalyticsUtils

/**
 * The mixed exercises of a level (title is the level's name): shows MixedFragment, which lists the
 * level's mixed sets and opens their quiz.
 */
class QuizMixedActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_mixed)
        findViewById<View>(R.id.ctnQuizMixedActivity).setBackgroundColor(bgColorApp())
        findViewById<TextView>(R.id.tvTitleView).text = intent.getStringExtra("title")
        findViewById<View>(R.id.btnBack).setOnClickListener {
            AnalyticsUtils.initAnalyticsEventNoParam(this, "btn_Back")
            finish()
        }
        // Hands the fragment to the base class's switchFragment under the tag "MixedFragment".
        // When the activity was started without extras, every id passed is 0.
        switchFragment(
            MixedFragment.switch_(
                intent.getIntExtra("mixed_id", 0),
                intent.getIntExtra("level", 0),
                intent.getIntExtra("type", 0)
            ), "MixedFragment", false
        )
    }

    override fun onStart() {
        super.onStart()
        // The flag is false from onStart until the next onPause, and true after it.
        isPauseActivity = false
    }

    override fun onPause() {
        super.onPause()
        isPauseActivity = true
    }

    companion object {
        fun start(context: Context, title: String, mixed_id: Int, level: Int, type: Int) {
            val intent = Intent(context, QuizMixedActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("mixed_id", mixed_id)
            intent.putExtra("level", level)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
