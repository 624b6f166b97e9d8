/*
 * Shows the reviewed quiz questions in a vertical list and lets the user leave the result review
 * through the host quiz screen. The questions arrive through the arguments bundle. Text colour, an
 * HTML key and the native ad view are read from the hosting ListQuizActivity, so that must be the
 * host. The ad view is given to the adapter at start, and again on the first scroll after the
 * activity has one. On destroy it is detached from whatever parent holds it.
 */
package com.renvevan.uiapp.ui.list_quiz

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.ViewParent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.ui.list_quiz.adapter.ResultAnswersAdapter
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.admod.AdManager

class ResultAnswersFragment : Fragment() {
    lateinit var listQuizActivity: ListQuizActivity
    lateinit var itemsQuiz: ArrayList<Question>
    lateinit var resultAnswersAdapter: ResultAnswersAdapter

    companion object {
        /**
         * Stores the questions as a parcelable list under the same key that onCreate reads back,
         * so the list survives fragment re-creation.
         */
        fun newInstance(itemsQuiz: ArrayList<Question>): ResultAnswersFragment {
            val fragment = ResultAnswersFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("itemsQuiz", itemsQuiz)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if any other activity hosts this fragment. Every later step reads
        // colour, key and ad through this reference.
        listQuizActivity = activity as ListQuizActivity
        arguments?.let {
            // When no arguments are set the list stays uninitialised, and when the key holds null
            // the !! throws.
            itemsQuiz = it.getParcelableArrayList<Question>("itemsQuiz")!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_result_answers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsUtils.initCrashlytics(requireContext())
        // Any exception while building the view is printed and swallowed, which leaves the screen
        // without a working list or button.
        try {
            initView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        val context: Context = requireContext()
        val textColor: Int = listQuizActivity.textColorApp()
        val activeTextHtmlKey: String = listQuizActivity.activeTextHtmlKey()
        resultAnswersAdapter = ResultAnswersAdapter(context, itemsQuiz, textColor, activeTextHtmlKey)
        val rv_result_answers: RecyclerView = requireView().findViewById(R.id.rvResultAnswers)
        val linearLayoutManager = LinearLayoutManager(context)
        rv_result_answers.layoutManager = linearLayoutManager
        rv_result_answers.adapter = resultAnswersAdapter
        val btnTest: TextView = requireView().findViewById(R.id.btnTest)
        // Switches the activity's native ad before asking it to leave the result review. The false
        // argument is passed straight to onResultFragment.
        btnTest.setOnClickListener {
            AnalyticsUtils.initAnalyticsEventNoParam(
                requireContext(),
                "btn_result"
            )
            listQuizActivity.setAdNative()
            listQuizActivity.onResultFragment(false)
        }
        rv_result_answers.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The flag limits this to one rebind. The first scroll-state change after the
                // activity has an ad copies that ad into the adapter and redraws all rows, and
                // later scrolls do nothing.
                if (listQuizActivity.ad_native_view != null && !isCheckReloadRv) {
                    isCheckReloadRv = true
                    resultAnswersAdapter.ad_native_view = listQuizActivity.ad_native_view
                    resultAnswersAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Starts false and becomes true once the adapter has been given an ad, either from the scroll
     * listener or from refreshAd.
     */
    var isCheckReloadRv = false
    override fun onResume() {
        super.onResume()
        AnalyticsUtils.setCurrentScreen(requireContext(), "Exercise Result Review")
        AnalyticsUtils.initAnalyticsEventNoParam(requireContext(), "screen_ExerciseResultReview")
    }

    override fun onStart() {
        super.onStart()
        // Runs after onViewCreated, so the adapter exists here when initView succeeded. The
        // activity's current ad, which may be null, is copied in and all rows are rebound.
        resultAnswersAdapter.ad_native_view = listQuizActivity.ad_native_view
        resultAnswersAdapter.notifyDataSetChanged()
    }

    private fun refreshAd() {
        val context = context
        if (context != null) {
            // Loads a new native ad. On success it shows the ad in the list and sets the flag, so
            // the scroll listener won't replace it with the activity's ad.
            AdManager.getInstance().creatNativeAd(context, object : AdManager.ICallBackNativeAd {
                override fun onSuccess(adView: UnifiedNativeAdView) {
                    isCheckReloadRv = true
                    resultAnswersAdapter.ad_native_view = adView
                    resultAnswersAdapter.notifyDataSetChanged()
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A view can have only one parent, so the ad view is removed from the parent the adapter
        // placed it in, which leaves it free to be attached again. Any failure, including a
        // missing parent, is printed and ignored.
        try {
            if (resultAnswersAdapter.ad_native_view != null) {
                val oldLayoutParent: ViewParent = resultAnswersAdapter.ad_native_view!!.getParent()
                (oldLayoutParent as ViewManager).removeView(resultAnswersAdapter.ad_native_view!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
