/*
 * Shows code library entries as rows with code, name, category and a default badge, and sends taps
 * on each row's more button back to the caller. Lists submitted to the ListAdapter are matched by
 * id and compared with equals before any row is bound again.
 */
package com.fenritor.bluetooth.survey.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.databinding.ItemCodeLibraryBinding
import com.fenritor.bluetooth.survey.model.CodeLibrary

/**
 * 码库列表适配器
 */
class CodeLibraryAdapter(
    private val onMoreClick: (CodeLibrary, View) -> Unit
) : ListAdapter<CodeLibrary, CodeLibraryAdapter.CodeViewHolder>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<CodeLibrary>() {
            override fun areItemsTheSame(
                oldItem: CodeLibrary,
                newItem: CodeLibrary
            ): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: CodeLibrary,
                newItem: CodeLibrary
            ): Boolean = oldItem == newItem
        }
    }

    inner class CodeViewHolder(
        private val binding: ItemCodeLibraryBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(code: CodeLibrary) {
            binding.tvCode.text = code.code.ifEmpty { "-" }
            // An empty name falls back to the code, so an entry with code "A1" and no name shows
            // "A1" on both lines. If code and name are both empty, the code line shows a dash but
            // the name line stays blank.
            binding.tvName.text = code.name.ifEmpty { code.code }
            binding.tvCategory.text = "分类：${code.category}"
            binding.tvDefaultBadge.visibility = if (code.isDefault) View.VISIBLE else View.GONE
            // The listener is replaced on each bind, so a recycled row passes on the entry it now
            // shows.
            binding.btnMore.setOnClickListener { onMoreClick(code, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CodeViewHolder {
        val binding = ItemCodeLibraryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CodeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CodeViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
