/*
 * Home screen that lists the learning levels and wires the share and rate buttons to the hosting
 * MainActivity. onCreate caches the host cast. onViewCreated then uses it for text colour, the
 * intro dialog and the button actions. initView fills the level list from DatabaseAccess and,
 * while attendance is not shown, records today's app open. The host must also implement
 * OnFragmentInteractionListener, which onAttach checks.
 */
package com.renvevan.uiapp.ui.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Levels
import com.renvevan.uiapp.ui.base.ICallBackDismissDialog
import com.renvevan.uiapp.ui.home.adapter.LevelsAdapter
import com.renvevan.uiapp.ui.main.MainActivity
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.UtilDate

class HomeFragment : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set in onCreate by casting the host activity, so the cast throws if the host is not a
     * MainActivity. Any use before onCreate fails because the property is lateinit.
     */
    lateinit var mainActivity: MainActivity


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AnalyticsUtils.initCrashlytics(context!!)

        mainActivity = activity as MainActivity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface fails here at once with a RuntimeException, not later on
        // first use.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvBtnRate)!!.setTextColor(mainActivity.textColorApp())
        requireView().findViewById<TextView>(R.id.tvBtnShare)!!.setTextColor(mainActivity.textColorApp())

        AnalyticsUtils.initAnalyticsEventNoParam(context!!, "screen_Home")

        // The default is true, so the intro dialog shows whenever the key was never written.
        // Dismissing the dialog calls showAttendanceFragmentABTest.
        val isIntro = SharePreferencesManager.getInstance().getBoolean("intro_app", true)!!

        if (isIntro) {
            mainActivity.onDialogApp(0, "", "", object : ICallBackDismissDialog {
                override fun onDismiss() {
                    showAttendanceFragmentABTest()
                }
            })

        }


        requireView().findViewById<LinearLayout>(R.id.btnShare).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AnalyticsUtils.initAnalyticsEventNoParam(context!!, "btn_Share")
                mainActivity.onShareApp()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.btnHelp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AnalyticsUtils.initAnalyticsRatues(context)
                mainActivity.onRating()
            }
        })

        // Runs after the listeners are set. initView catches its own exceptions after it sets the
        // layout manager, so a database failure leaves the buttons working and the list empty.
        initView()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.setCurrentScreen(context!!, "Home")
    }

    private fun showAttendanceFragment() {
    }

    fun showAttendanceFragmentABTest() {
        showAttendanceFragment()
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvLevels).layoutManager = LinearLayoutManager(context)
        try {
            // Keeps only the levels whose getCountLevelByLevelId is non-zero. For example, levels
            // with counts 3 and 0 give a one-item list.
            val listLevel = DatabaseAccess.getInstance().level
            val itemsNew = arrayListOf<Levels>()
            listLevel.forEach {
                if (DatabaseAccess.getInstance().getCountLevelByLevelId(it.levelID) != 0)
                    itemsNew.add(it)
            }
            // LevelsAdapter may append one more entry to itemsNew in its constructor.
            val adapter = LevelsAdapter(context!!, itemsNew)
            requireView().findViewById<RecyclerView>(R.id.rvLevels).adapter = adapter

            // While the flag is false, each call adds one to open_app_day (0 becomes 1 on the
            // first call) and stores today's date. initView runs on every onViewCreated, so
            // recreating the view counts again.
            if (!SharePreferencesManager.getInstance().isShowAttendance) {
                var countday = SharePreferencesManager.getInstance().getValue("open_app_day", 0)
                countday++
                SharePreferencesManager.getInstance().setValue("open_app_day", countday)
                DatabaseAccess.getInstance().inserDayUserSave(UtilDate().getDateNow())
                AnalyticsUtils.initAnalyticsEventNoParam(context!!, "log_DailyAppOpen")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface OnFragmentInteractionListener {

        fun onClickButton(type: Int)
    }

    /**
     * Drops the host reference that onAttach stored, so the fragment no longer holds the detached
     * activity.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
