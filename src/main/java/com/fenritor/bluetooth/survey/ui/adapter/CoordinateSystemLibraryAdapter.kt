/*
 * Lists preset coordinate systems with their name and description, and hands the chosen preset
 * back through onApply. Submitted lists are compared with DIFF, which takes the name as the
 * identity of a preset and uses equals to check its contents.
 */
package com.fenritor.bluetooth.survey.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.databinding.ItemCoordSystemBinding
import com.fenritor.bluetooth.survey.coord.PresetCoordinateSystems

/**
 * 坐标系库列表适配器
 */
class CoordinateSystemLibraryAdapter(
    private val onApply: (PresetCoordinateSystems.Preset) -> Unit
) : ListAdapter<PresetCoordinateSystems.Preset, CoordinateSystemLibraryAdapter.SystemViewHolder>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<PresetCoordinateSystems.Preset>() {
            // The name is the identity key. Two presets with the same name are matched as one item
            // across list updates, and a change to one may be shown as an edit rather than an
            // insert.
            override fun areItemsTheSame(
                oldItem: PresetCoordinateSystems.Preset,
                newItem: PresetCoordinateSystems.Preset
            ): Boolean = oldItem.name == newItem.name

            override fun areContentsTheSame(
                oldItem: PresetCoordinateSystems.Preset,
                newItem: PresetCoordinateSystems.Preset
            ): Boolean = oldItem == newItem
        }
    }

    inner class SystemViewHolder(
        private val binding: ItemCoordSystemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(preset: PresetCoordinateSystems.Preset) {
            binding.tvName.text = preset.name
            binding.tvDesc.text = preset.description
            // The apply button and the whole row both apply the preset. Both listeners are
            // replaced on every bind, so a recycled row applies the preset it shows now.
            binding.btnApply.setOnClickListener { onApply(preset) }
            binding.root.setOnClickListener { onApply(preset) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SystemViewHolder {
        val binding = ItemCoordSystemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return SystemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SystemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
