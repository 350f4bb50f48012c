package com.quamerel.fei.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of a ListPage: its layout, and how it fills a view of that layout.
 */
abstract class ListItem(@LayoutRes val layout: Int) {
    internal var adapter: ListItemAdapter? = null

    abstract fun bind(view: View)

    /**
     * Binds this item's row again, after the item has changed.
     */
    fun notifyItemChange() {
        adapter?.notifyItemChanged(this)
    }
}

class ListItemAdapter : RecyclerView.Adapter<ListItemAdapter.ViewHolder>() {
    private var items: List<ListItem> = emptyList()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setItems(items: List<ListItem>) {
        items.forEach { it.adapter = this }
        this.items = items
        notifyDataSetChanged()
    }

    internal fun notifyItemChanged(item: ListItem) = notifyItemChanged(items.indexOf(item))

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].layout

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = items[position].bind(holder.itemView)
}
