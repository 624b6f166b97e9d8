/*
 * Shows answer progress as two rows, each a progress bar over a one-row grid of numbered cells: a
 * first row of up to ten cells and a second row holding cells 11 to 20. setView must run first,
 * because it builds the adapters and lists that setData and setPosAnswer later update. Before
 * that, those calls throw and the exception is only printed. Answers are marked one cell at a time
 * by a zero-based position: 0..9 fall in the first row and 10..19 in the second.
 */
package com.renvevan.uiapp.custom.progressbar_answer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvevan.uiapp.R

class ProgressbarAnswer: ConstraintLayout {
    var progressBar: ProgressBar? = null
    var progressBar2: ProgressBar? = null
    var rvList: RecyclerView? = null
    var rvList2: RecyclerView? = null
    var viewLine: View? = null
    var adapterLesson: ProgressbarAdapter? = null
    var adapterMixed: ProgressbarAdapter? = null
    /**
     * Cells of the first row. setData replaces this list, and setPosAnswer reads cell names from
     * it by position.
     */
    var item = arrayListOf<DataProgressbar>()
    var itemMixed = arrayListOf<DataProgressbar>()
    /**
     * Both tables are keyed 1..10 only, so looking up any other key gives null and the !! in
     * setView throws.
     */
    var mapProgressStart = HashMap<Int, Int>()
    var mapProgress = HashMap<Int, Int>()
    var progress = 0

    constructor(context: Context): super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        initView(context)
    }

    private fun initView(context: Context) {
        try {
            // Inflating with this as the root attaches the layout, so the findViewById calls below
            // search inside this view.
            val view = View.inflate(getContext(), R.layout.view_progressbar_answer, this)
            progressBar = view.findViewById(R.id.progressBar)
            progressBar2 = view.findViewById(R.id.progressBar2)
            rvList = view.findViewById(R.id.rvList)
            rvList2 = view.findViewById(R.id.rvList2)
            viewLine = view.findViewById(R.id.viewLine)

            mapProgressStart[1] = 100
            mapProgressStart[2] = 25
            mapProgressStart[3] = 16
            mapProgressStart[4] = 13
            mapProgressStart[5] = 10
            mapProgressStart[6] = 8
            mapProgressStart[7] = 7
            mapProgressStart[8] = 6
            mapProgressStart[9] = 6
            mapProgressStart[10] = 5

            mapProgress[1] = 100
            mapProgress[2] = 50
            mapProgress[3] = 34
            mapProgress[4] = 25
            mapProgress[5] = 20
            mapProgress[6] = 17
            mapProgress[7] = 14
            mapProgress[8] = 12
            mapProgress[9] = 11
            mapProgress[10] = 10
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setView(size: Int) { /* size từ 1..20 */
        try {
            // Above 20, both rows and both bars are hidden and no adapters are made, but viewLine
            // keeps its visibility.
            if (size > 20) {
                rvList!!.visibility = View.GONE
                rvList2!!.visibility = View.GONE
                progressBar!!.visibility = View.GONE
                progressBar2!!.visibility = View.GONE
                return
            }
            var progress2 = 0
            if (size <= 10) { /* Chỉ có Luyện tập */
                // A size of 0 or less has no table entry, so the !! throws here and the catch
                // leaves both adapters unset.
                progressBar!!.progress = mapProgressStart[size]!!
                progress = mapProgress[size]!!
                progressBar2!!.visibility = View.GONE
                rvList2!!.visibility = View.GONE
                viewLine!!.visibility = View.GONE
            } else { /* Có cả Ôn tập */
                // For size 13, the first bar gets the entry for 10 and the second bar the entry
                // for 3; progress takes the mapProgress entry for 3, and progress2 becomes 3.
                progressBar!!.progress = mapProgressStart[10]!!
                progressBar2!!.progress = mapProgressStart[size - 10]!!
                progress = mapProgress[size - 10]!!
                progress2 = size - 10
                rvList2!!.visibility = View.VISIBLE
                progressBar2!!.visibility = View.VISIBLE
            }
            adapterLesson = ProgressbarAdapter(context, false, 0)
            adapterMixed = ProgressbarAdapter(context, true, progress2)

            /* List progress1 */
            if (size >= 1) {
                // Only 1..10 are added and the loop stops at size, so the first row holds
                // min(size, 10) cells: size 4 gives cells 1 to 4, and size 13 gives 1 to 10.
                for (i in 1..20) {
                    if (i <= 10) {
                        item.add(DataProgressbar(i.toString(), adapterLesson!!.answerNot))
                    }
                    if (i == size) break
                }
            }
            // The second row always gets ten cells, stored from 20 down to 11, whatever size is.
            for (i in 20 downTo 11) {
                itemMixed.add(DataProgressbar(i.toString(), adapterMixed!!.answerNot))
            }

            // The span count equals the cell count, so every cell sits on a single grid row.
            rvList!!.layoutManager = GridLayoutManager(context, item.size, GridLayoutManager.VERTICAL, false)
            rvList!!.adapter = adapterLesson
            adapterLesson!!.setAllItems(item)
            if (itemMixed.size > 0) {
                rvList2!!.layoutManager = GridLayoutManager(context, itemMixed.size, GridLayoutManager.VERTICAL, true)
                rvList2!!.adapter = adapterMixed
                adapterMixed!!.setAllItems(itemMixed)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setData(item: ArrayList<DataProgressbar>, itemMixed: ArrayList<DataProgressbar>, progress: Int, progressMixed: Int, pos: Int) {
        try {
            this.item = item
            adapterLesson!!.setAllItems(item)
            progressBar!!.progress = progress

            // The divider turns green from position 10 on, while the second row is replaced only
            // beyond 10.
            if (pos >= 10) viewLine!!.background = ContextCompat.getDrawable(context, R.drawable.shape_green_rd500)
            if (pos > 10) {
                this.itemMixed = itemMixed
                adapterMixed!!.setAllItems(itemMixed)
                progressBar2!!.progress = progressMixed
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setPosAnswer(pos: Int, isAnswerQuestion: Boolean) {
        try {
            // Both rows take their status values from adapterLesson.
            val answerStatus = if (isAnswerQuestion) adapterLesson!!.answerRight
            else adapterLesson!!.answerWrong

            // Positions above 19 are ignored. A negative one makes item[pos] throw, which is
            // caught and printed.
            if (pos > 19) return
            if (pos < 10) {
                val progressbar = DataProgressbar(item[pos].name, answerStatus)
                adapterLesson!!.setItem(progressbar, pos)
            } else {
                // The second row is stored in reverse, so pos 10 maps to index 9 (cell 11) and pos
                // 19 maps to index 0 (cell 20).
                val mixedIndex = 19 - pos
                val progressbar = DataProgressbar(itemMixed[mixedIndex].name, answerStatus)
                adapterMixed!!.setItem(progressbar, mixedIndex)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty string gives an empty list without calling Gson. Otherwise the text must be a JSON
     * array of DataProgressbar objects.
     */
    fun getDataProgressbar(json: String): ArrayList<DataProgressbar> {
        val gson = Gson()
        return if (json.isEmpty()) {
            arrayListOf()
        } else {
            // The anonymous TypeToken subclass keeps the generic element type, which a plain class
            // literal would lose.
            val listType = object: TypeToken<List<DataProgressbar>>() {}.type
            gson.fromJson(json, listType)
        }
    }
}
