/*
 * Lists survey projects as rows with a name, an active badge, a summary line and an optional
 * remark. The summary line holds the operator, antenna height and creation time. Submitted lists
 * are matched by id and compared with equals before any row is bound again. A tap on the row sends
 * the project through onItemClick, and the more button sends the project and the tapped view
 * through onMoreClick.
 */
package com.fenritor.bluetooth.survey.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.databinding.ItemProjectBinding
import com.fenritor.bluetooth.survey.model.Project
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 项目管理列表适配器
 */
class ProjectManagerAdapter(
    private val onItemClick: (Project) -> Unit,
    private val onMoreClick: (Project, View) -> Unit
) : ListAdapter<Project, ProjectManagerAdapter.ProjectViewHolder>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Project>() {
            override fun areItemsTheSame(oldItem: Project, newItem: Project): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Project, newItem: Project): Boolean =
                oldItem == newItem
        }
    }

    /**
     * One formatter serves every row. Each bind passes createTime to Date as epoch milliseconds
     * and prints it as year-month-day hour:minute in the device's locale and time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
        val binding = ItemProjectBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ProjectViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ProjectViewHolder(
        private val binding: ItemProjectBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(project: Project) {
            binding.tvProjectName.text = project.name
            binding.tvActiveBadge.visibility = if (project.isActive) View.VISIBLE else View.GONE

            // An empty operator shows a placeholder. An antenna height of 0.0 or less shows a
            // dash, while a height of 1.8 shows "1.8m".
            val operator = project.operator.ifEmpty { "未设置" }
            val height = if (project.antennaHeight > 0.0) "${project.antennaHeight}m" else "-"
            binding.tvProjectInfo.text =
                "作业员：$operator  |  天线高：$height  |  ${dateFormat.format(Date(project.createTime))}"

            // A remark made only of spaces counts as no remark. Visibility is set in both branches
            // because a recycled row may still show the remark of the project it held before.
            if (project.remark.isNotBlank()) {
                binding.tvProjectRemark.visibility = View.VISIBLE
                binding.tvProjectRemark.text = "备注：${project.remark}"
            } else {
                binding.tvProjectRemark.visibility = View.GONE
            }

            binding.root.setOnClickListener { onItemClick(project) }
            binding.btnMore.setOnClickListener { onMoreClick(project, it) }
        }
    }
}
