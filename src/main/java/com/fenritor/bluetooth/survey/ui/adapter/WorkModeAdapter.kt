/*
 * Shows work modes as RecyclerView rows, turning each WorkMode into a name, a type line, a
 * collection-parameter summary, a satellite and data-link summary and a default badge. ListAdapter
 * compares each submitted list with the previous one through DIFF, so only changed rows are
 * rebound. The more button hands the mode and the clicked view to the callback passed in at
 * construction.
 */
package com.fenritor.bluetooth.survey.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.databinding.ItemWorkModeBinding
import com.fenritor.bluetooth.survey.model.WorkMode

/**
 * 作业模式列表适配器
 *
 * @param onMoreClick   点击更多按钮时触发，第二个参数为被点击的View
 */
class WorkModeAdapter(
    private val onMoreClick: (WorkMode, View) -> Unit
) : ListAdapter<WorkMode, WorkModeAdapter.ModeViewHolder>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<WorkMode>() {
            // Rows are matched by id, so a mode whose fields changed but whose id stayed the same
            // is treated as the same row and rebound in place.
            override fun areItemsTheSame(old: WorkMode, new: WorkMode) = old.id == new.id
            // Uses WorkMode's equals to decide whether a matched row needs rebinding.
            override fun areContentsTheSame(old: WorkMode, new: WorkMode) = old == new
        }
    }

    inner class ModeViewHolder(private val binding: ItemWorkModeBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(mode: WorkMode) {
            binding.tvName.text = mode.name
            binding.tvType.text = "类型：${mode.modeType}"

            // 采集参数摘要
            val params = buildString {
                // A duration of 0 shows the unlimited label instead of "0s"; for example, 30 shows
                // "30s".
                append("时长:${if (mode.collectDurationSec == 0) "不限" else "${mode.collectDurationSec}s"}  ")
                append("间隔:${mode.sampleIntervalSec}s  ")
                append("截止角:${mode.cutoffAngle}°  ")
                append("PDOP:${mode.pdopLimit}")
            }
            binding.tvParams.text = params

            // 卫星系统摘要
            val systems = buildString {
                append("卫星: ")
                val sats = mutableListOf<String>()
                if (mode.useGPS)     sats.add("GPS")
                if (mode.useBDS)     sats.add("BDS")
                if (mode.useGLONASS) sats.add("GLONASS")
                if (mode.useGalileo) sats.add("Galileo")
                // Names follow the fixed check order and are joined with "+", so GPS and BDS
                // enabled gives "GPS+BDS"; none enabled shows the empty-set placeholder.
                append(if (sats.isEmpty()) "无" else sats.joinToString("+"))
                append("  ")
                append("数据链: ${mode.dataType}/${mode.diffSource}")
            }
            binding.tvSystems.text = systems

            // 默认方案标识
            binding.tvDefaultBadge.visibility = if (mode.isDefault) View.VISIBLE else View.GONE

            // The listener is replaced on every bind, so a recycled holder reports the mode it
            // currently shows.
            binding.btnMore.setOnClickListener { onMoreClick(mode, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModeViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val binding = ItemWorkModeBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ModeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ModeViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
