/*
 * Shows a full-screen, two-step introduction dialog. Step one lists every level that has content.
 * The first Next press hides that list, switches the adapter to a single grammar entry, moves the
 * content to the bottom and relabels the button Done. A press on the button labelled Done
 * dismisses the dialog. The level list is rebuilt from the database each time data is read.
 */
package com.renvevan.uiapp.ui.main

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Levels
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.main.adapter.LevelsIntroAdapter
import com.renvevan.uiapp.utils.UtilDp

class DialogIntro : Dialog {
    

    /**
     * Each constructor asserts a non-null context, so passing null throws before the dialog
     * exists.
     */
    constructor(context: Context?) : super(context!!) {}
    constructor(context: Context?, themeResId: Int) : super(context!!, themeResId) {}
    constructor(
        context: Context?,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context!!, cancelable, cancelListener) {
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_screen)
        // Any failure while wiring views is only printed, leaving the dialog shown with whatever
        // was set up.
        try {
            // Views
            val tvTitleView = findViewById<TextView>(R.id.tvTitleView)
            val btnBack = findViewById<ImageView>(R.id.btnBack)
            val rvLevels = findViewById<RecyclerView>(R.id.rvLevels)
            val btnNext = findViewById<TextView>(R.id.btnNext)
            val viewIntro = findViewById<LinearLayout>(R.id.viewIntro)
            val viewBubbleStep1 = findViewById<ConstraintLayout>(R.id.viewBubbleStep1)
            val viewBubbleStep2 = findViewById<ConstraintLayout>(R.id.viewBubbleStep2)

            // RUN ACTION
            tvTitleView.text = AppLayer.getInstance().APP_NAME
            tvTitleView.setPadding(UtilDp().getValueInDP(context, 26), 0, 0, 0)
            tvTitleView.gravity = Gravity.LEFT
            btnBack.visibility = View.GONE
            viewBubbleStep2.visibility = View.GONE
            rvLevels.layoutManager = LinearLayoutManager(context)
            val adapter = LevelsIntroAdapter(context)
            rvLevels.adapter = adapter
            // Type 0 shows the level list without its sixth entry, which setItem removes.
            adapter.setItem(0, data)
            btnNext.setOnClickListener {
                // dismiss does not end the listener, so the lines below still run and reapply the
                // step-two state.
                if (btnNext.text.toString() == "Done") {
                    dismiss()
                }
                btnNext.text = "Done"
                rvLevels.visibility = View.GONE
                viewBubbleStep1.visibility = View.GONE
                adapter.setItem(1, data)
                viewIntro.gravity = Gravity.BOTTOM
                rvLevels.visibility = View.VISIBLE
                viewBubbleStep2.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        val window = window!!
        val wlp = window.attributes
        wlp.gravity = Gravity.CENTER
        // ANDing with the inverted flag clears only the blur bit and keeps every other flag.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
        window.attributes = wlp
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    /**
     * Returns a new list of the levels whose count by id is not zero; each read runs one query for
     * the levels plus one per level.
     */
    private val data: ArrayList<Levels>
        private get() {
            val list: ArrayList<Levels> = DatabaseAccess.getInstance().level
            val data = ArrayList<Levels>()
            for (i in list) {
                if (DatabaseAccess.getInstance().getCountLevelByLevelId(i.levelID) != 0) {
                    data.add(i)
                }
            }
            return data
        }
}
