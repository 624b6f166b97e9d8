/*
 * Lists the lessons read from DatabaseAccess in a RecyclerView and hands a tapped lesson's url,
 * urlEn and title to the host activity. The host must implement OnLessonsFragmentListioner, which
 * onAttach checks, and LessonsActivity does so by opening the lesson view.
 */
package com.renvevan.uiapp.ui.lessons

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.lessons.adapter.LessonsAdapter
import com.renvevan.uiapp.utils.AnalyticsUtils

class ListLessonsFragment : Fragment(), LessonsAdapter.LessonsAdapterListioner {
    private var listener: OnLessonsFragmentListioner? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast on attach, so listener is set before any click can reach onClickLessons.
        if (context is OnLessonsFragmentListioner) {
            this.listener = context
        } else {
            throw RuntimeException("$context must implement OnLessonsFragmentListioner")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_lessons, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An exception from the database read or adapter setup is only printed, leaving the list
        // empty.
        try {
            val adapter = LessonsAdapter(context!!, DatabaseAccess.getInstance().getLessons(), this)
            requireView().findViewById<RecyclerView>(R.id.rvLessons).layoutManager = LinearLayoutManager(getContext());
            requireView().findViewById<RecyclerView>(R.id.rvLessons).adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.setCurrentScreen(context!!, "Grammar Lessons")
    }

    override fun onClickLessons(url: String, urlEn: String, title: String) {
        Log.e("urlEn", " $urlEn")
        // listener is non-null here because onAttach either set it or threw.
        listener!!.onViewLessonsFragment(url, urlEn, title);
    }

    interface OnLessonsFragmentListioner {
        fun onViewLessonsFragment(url: String, urlEn: String, title: String)
    }
}
