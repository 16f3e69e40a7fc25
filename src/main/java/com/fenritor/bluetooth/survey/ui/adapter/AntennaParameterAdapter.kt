/*
 * Shows antenna parameter records as rows with name, model, four offsets in millimetres and a
 * default badge. Lists submitted to the ListAdapter are compared with DIFF, and only new or
 * changed rows go through onCreateViewHolder and onBindViewHolder. A tap on a row's more button
 * sends the item and the tapped view back through onMoreClick.
 */
package com.fenritor.bluetooth.survey.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.databinding.ItemAntennaParameterBinding
import com.fenritor.bluetooth.survey.model.AntennaParameter

/**
 * 天线参数列表适配器
 */
class AntennaParameterAdapter(
    private val onMoreClick: (AntennaParameter, View) -> Unit
) : ListAdapter<AntennaParameter, AntennaParameterAdapter.AntennaViewHolder>(DIFF) {

    companion object {
        /**
         * Rows count as the same item when their ids match, and equals decides whether a matched
         * row must be bound again.
         */
        private val DIFF = object : DiffUtil.ItemCallback<AntennaParameter>() {
            override fun areItemsTheSame(
                oldItem: AntennaParameter,
                newItem: AntennaParameter
            ): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: AntennaParameter,
                newItem: AntennaParameter
            ): Boolean = oldItem == newItem
        }
    }

    inner class AntennaViewHolder(
        private val binding: ItemAntennaParameterBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(param: AntennaParameter) {
            binding.tvName.text = param.name
            // An empty model shows as a dash. A model made only of spaces is not empty, so it
            // prints as it is.
            binding.tvModel.text = "型号：${param.model.ifEmpty { "-" }}"
            binding.tvParams.text = buildString {
                append("PCN:${param.phaseCenterN}mm  ")
                append("PCE:${param.phaseCenterE}mm  ")
                append("PCU:${param.phaseCenterU}mm  ")
                append("垂直:${param.verticalOffset}mm")
            }
            binding.tvDefaultBadge.visibility = if (param.isDefault) View.VISIBLE else View.GONE
            // The listener is set again on every bind, so a recycled row reports the item it shows
            // now and not the one it held before.
            binding.btnMore.setOnClickListener { onMoreClick(param, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AntennaViewHolder {
        val binding = ItemAntennaParameterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AntennaViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AntennaViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
