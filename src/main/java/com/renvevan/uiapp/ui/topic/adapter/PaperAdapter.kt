/*
 * Keeps pager fragments and their titles in two parallel lists that addTab appends to together, so
 * index i holds a page and its title.
 */
package com.renvevan.uiapp.ui.topic.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PaperAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val listTab = mutableListOf<Fragment>()
    private val titleTab = mutableListOf<String>()

    /**
     * pos must be an existing index, below the number of added tabs.
     */
    fun setTitleTab(title: String, pos: Int) {
        titleTab[pos] = title
        notifyDataSetChanged()
    }

    fun addTab(fragment: Fragment, title: String) {
        listTab.add(fragment)
        titleTab.add(title)
        notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int) = titleTab[position]
    override fun getItem(position: Int) = listTab[position]
    override fun getCount() = listTab.size

}
