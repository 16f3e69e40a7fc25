/*
 * Binds IndustryListItem rows into item_industry_list views for a RecyclerView. Each holder finds
 * its four views once. Each bind fills the icon, title and subtitle and attaches fresh listeners
 * that capture the item now at that position. Taps go to onItemClick; long presses and the more
 * button go to onItemLongClick. Submitted lists are diffed on id, then on full equality.
 */
package com.fenritor.bluetooth.survey.ui.industry

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R

/**
 * The list adapter shared by the industry screens (row layout item_industry_list). A tap on the row
 * calls onItemClick; a long press or the row's "more" button calls onItemLongClick.
 */
class IndustryListAdapter(
    private val onItemClick: (IndustryListItem) -> Unit,
    private val onItemLongClick: (IndustryListItem) -> Unit = {}
) : ListAdapter<IndustryListItem, IndustryListAdapter.ViewHolder>(DIFF) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val tvSubtitle: TextView = view.findViewById(R.id.tv_subtitle)
        val btnMore: View = view.findViewById(R.id.btn_more)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_industry_list, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.ivIcon.setImageResource(item.iconRes)
        holder.tvTitle.text = item.title
        // The detail line, when there is one, goes under the subtitle.
        holder.tvSubtitle.text = if (item.detail.isEmpty()) item.subtitle else "${item.subtitle}\n${item.detail}"
        holder.itemView.setOnClickListener { onItemClick(item) }
        // Returning true consumes the long press, so no click is delivered after it.
        holder.itemView.setOnLongClickListener { onItemLongClick(item); true }
        // When a screen passes no onItemLongClick, the default does nothing, so the long press and
        // the more button have no effect there.
        holder.btnMore.setOnClickListener { onItemLongClick(item) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<IndustryListItem>() {
            override fun areItemsTheSame(a: IndustryListItem, b: IndustryListItem) = a.id == b.id
            override fun areContentsTheSame(a: IndustryListItem, b: IndustryListItem) = a == b
        }
    }
}
