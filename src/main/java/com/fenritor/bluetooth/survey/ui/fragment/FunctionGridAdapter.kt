/*
 * Fills a grid from a fixed list of FunctionItem entries: each cell inflates item_grid_function,
 * shows the item's icon tinted with the primary colour and its name, and sends the whole item to
 * the click callback. The list is read by position and never replaced, so the item count stays the
 * list's size.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R

class FunctionGridAdapter(
    private val items: List<FunctionItem>,
    private val onItemClick: (FunctionItem) -> Unit
) : RecyclerView.Adapter<FunctionGridAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder and reused on every rebind.
         */
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_grid_function, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Set icon
        holder.ivIcon.setImageResource(item.iconRes)
        // 使用 primary 色着色
        holder.ivIcon.setColorFilter(ContextCompat.getColor(holder.itemView.context, R.color.primary))
        holder.tvName.text = item.name
        
        // The callback receives the item; the item's action is not run here.
        holder.itemView.setOnClickListener {
            onItemClick(item)
        }
    }

    override fun getItemCount() = items.size
}
