/*
 * Lists a level's mixed sets in a three-column grid and opens ListQuizActivity for the one chosen.
 * onCreate reads the arguments set by switch_. onViewCreated builds the adapter and loads the sets
 * from DatabaseAccess, and for type 1 it opens the set whose id is mixed_id. A quiz returning
 * result code 2 can show an interstitial ad.
 */
package com.renvevan.uiapp.ui.topic

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Mixed
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.ui.list_quiz.ListQuizActivity
import com.renvevan.uiapp.ui.topic.adapter.MixedAdapter
import com.renvevan.uiapp.utils.admod.AdManager

/**
 * One level's mixed exercise sets with their scores, shown by QuizMixedActivity and as the Mixed
 * tab of ListTopicFragment. A set opens the quiz over its questions (type 0); type 1 opens the
 * saved set mixed_id at once.
 */
class MixedFragment : Fragment(), MixedAdapter.MixedAdapterListioner {
    var mixed_id = 0
    var level = 0
    var type = 0
    lateinit var mixedAdapter: MixedAdapter

    companion object {
        /**
         * Arguments go through the Bundle, not the constructor, so they survive the system
         * recreating the fragment.
         */
        fun switch_(mixed_id: Int, level: Int, type: Int): MixedFragment {
            val fragment = MixedFragment()
            val bundle = Bundle()
            bundle.putInt("mixed_id", mixed_id)
            bundle.putInt("level", level)
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mixed_id = requireArguments().getInt("mixed_id", 0)
        level = requireArguments().getInt("level", 0)
        type = requireArguments().getInt("type", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mixed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mixedAdapter = MixedAdapter(requireContext(), this)
        view.findViewById<RecyclerView>(R.id.rvMixed).layoutManager = GridLayoutManager(context, 3)
        view.findViewById<RecyclerView>(R.id.rvMixed).adapter = mixedAdapter
        // loadData runs before the search, so the adapter has been handed this level's sets.
        loadData()
        if (type == 1) {
            // Reset first, so a later onViewCreated on the same instance, such as after a return
            // from the back stack, does not open the set again.
            type = 0
            val position = mixedAdapter.itemPackage.indexOfFirst { it.mixedID == mixed_id }
            // A mixed_id not found in this level gives -1, and nothing opens.
            if (position >= 0) openQuiz(mixedAdapter.itemPackage[position], true, position)
        }
    }

    /** Reloaded on every start, so the score of a set just played shows on return. */
    override fun onStart() {
        super.onStart()
        // onStart also runs right after onViewCreated, so the first display loads the data twice.
        loadData()
    }

    private fun loadData() {
        mixedAdapter.setData(DatabaseAccess.getInstance().getMixedByLevel(level))
    }

    override fun onClickMixed(item: Mixed, pos: Int) {
        openQuiz(item, false, pos)
    }

    private fun openQuiz(item: Mixed, isStartQuiz: Boolean, position: Int) {
        val intent = Intent(requireContext(), ListQuizActivity::class.java)
        intent.putExtra("id", item.mixedID)
        intent.putExtra("title", item.mixedName)
        // level is sent as a string, and type is always 0 whatever this fragment's type was; the
        // lesson extras are sent empty.
        intent.putExtra("level", "" + level)
        intent.putExtra("type", 0)
        intent.putExtra("isStartQuiz", isStartQuiz)
        intent.putExtra("lessons", "")
        intent.putExtra("lessonsEn", "")
        intent.putExtra("title_lessons", "")
        intent.putExtra("position", position)
        // Request code 1; onActivityResult does not check it, only the result code.
        startActivityForResult(intent, 1)
    }

    /** As on the topic's exercise list: result code 2 from the quiz shows an interstitial when unpaid. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A paid user gets no ad; the cast expects the host activity to be a BaseActivity.
        if (resultCode == 2 && !(requireActivity() as BaseActivity).isActivatePurchase()) {
            try {
                // Any exception from getting or showing the ad is printed, and the return goes on
                // without the ad.
                AdManager.getInstance().getAd(requireActivity(), null).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
