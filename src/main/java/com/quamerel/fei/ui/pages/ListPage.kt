/*
 * Shows a page as one RecyclerView with a ListItemAdapter. Once the view is attached, onRefresh
 * runs, which by default calls the subclass's onPageReady to set the adapter's items.
 */
package com.quamerel.fei.ui.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.ui.list.ListItemAdapter

/**
 * A page that is one list; onPageReady fills its adapter.
 */
abstract class ListPage : BasePage() {
    /**
     * The adapter is created with the page, before any view exists.
     */
    val adapter = ListItemAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.page_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view as RecyclerView).let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
        // The first fill happens only after the adapter is attached, and only when the host is a
        // BaseActivity.
        baseActivity?.let { onRefresh(it) }
    }

    abstract fun onPageReady(activity: BaseActivity)

    /**
     * Subclasses may override this to do more on refresh, while the first load still reaches
     * onPageReady.
     */
    open fun onRefresh(activity: BaseActivity) = onPageReady(activity)
}
