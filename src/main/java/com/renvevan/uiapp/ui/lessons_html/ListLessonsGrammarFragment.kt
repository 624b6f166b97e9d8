/*
 * Shows the grammar lessons from DatabaseAccess in a vertical RecyclerView and turns a tapped
 * lesson into a ViewLessonsGrammarFragment that is handed to the host. The host is picked up in
 * onAttach only if the context implements LessonGrammarListener, and onClickLessons depends on
 * that. Each resume posts a title string on the default EventBus. On destroy the fragment clears
 * the listener, has the adapter drop its native ads and asks AdManager for a new native ad.
 */
package com.renvevan.uiapp.ui.lessons_html

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.lessons_html.adapter.LessonsAdapter
import com.renvevan.uiapp.utils.admod.AdManager
import org.greenrobot.eventbus.EventBus

class ListLessonsGrammarFragment : Fragment(), LessonsAdapter.LessonsAdapterListioner {
    private var adapter: LessonsAdapter? = null
    /**
     * Set only when the attaching context implements LessonGrammarListener; it stays null
     * otherwise and is cleared in onDestroy.
     */
    var listener: LessonGrammarListener? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LessonGrammarListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list_lessons, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // The adapter is built once and kept while the fragment lives, so a recreated view
            // reuses the already loaded list; any failure here is only printed and leaves the list
            // empty.
            if (adapter == null) adapter =
                LessonsAdapter(requireContext(), DatabaseAccess.getInstance().getLessons(), this)
            requireView().findViewById<RecyclerView>(R.id.rvLessons).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rvLessons).adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // The text after the title_not_home: prefix carries the screen title for subscribers on
        // the default bus.
        EventBus.getDefault().post("title_not_home: Grammar Lessons")
    }

    override fun onClickLessons(url: String, urlEn: String, title: String) {
        val viewLessonsGrammarFragment =
            ViewLessonsGrammarFragment.switch_(url, urlEn, title)
        // Requires the host to implement LessonGrammarListener; with listener null, the !!
        // assertion throws.
        listener!!.onViewLessonsGrammarFragment(viewLessonsGrammarFragment)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            listener = null
            if (adapter != null) adapter!!.removerListNativeAds()
            adapter = null
            // A fresh native ad is requested after the adapter's ads are dropped; any exception in
            // this sequence is only printed.
            AdManager.getInstance()
                .createNativeAd(requireContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
