package com.fenritor.bluetooth.survey.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PointLibraryActivity : AppCompatActivity() {

    private var isMultiSelectMode = false
    private var isStakeoutMultiMode = false
    private var isSortMode = false
    private var displayMode = 0
    private val selectedIds = mutableSetOf<Long>()
    private val selectedStakeoutIds = mutableSetOf<Long>()
    private var sortTargetId: Long = 0

    private val showColumns = setOf("name", "type", "code", "north", "east", "height", "accuracy", "pdop", "time")

    inner class PointLibraryAdapter : ListAdapter<SurveyPoint, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<SurveyPoint>() {
            // Rows are matched by id, so a point whose fields change is rebound in place rather
            // than removed and re-added. Content equality uses SurveyPoint's equals.
            override fun areItemsTheSame(oldItem: SurveyPoint, newItem: SurveyPoint) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: SurveyPoint, newItem: SurveyPoint) = oldItem == newItem
        }
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The layout is chosen only when a holder is created. displayMode 1 gives the grid
            // layout and any other value the list layout. Holders already inflated keep their
            // layout.
            val layoutRes = if (displayMode == 1) R.layout.item_survey_point_grid else R.layout.item_survey_point
            val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
            // Views are found by id on each bind, and the safe calls skip any id the inflated
            // layout lacks, so one bind path serves both layouts.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val point = getItem(position)
            // Only the time of day is shown, so points from different days can display the same
            // time.
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

            // Common fields
            holder.itemView.findViewById<TextView>(R.id.tv_point_name)?.text = point.name
            // Control points are coloured with status_disconnected to set them apart. Other points
            // use text_primary.
            holder.itemView.findViewById<TextView>(R.id.tv_point_name)?.setTextColor(
                if (point.isControlPoint) getColor(R.color.status_disconnected) else getColor(R.color.text_primary)
            )
            holder.itemView.findViewById<TextView>(R.id.tv_point_type)?.let {
                it.text = pointTypeText(point)
                it.visibility = View.VISIBLE
            }
            holder.itemView.findViewById<TextView>(R.id.tv_code)?.text = point.code

            // Coordinate fields
            val coordText = pointCoordText(point)
            holder.itemView.findViewById<TextView>(R.id.tv_north)?.text = coordText.first
            holder.itemView.findViewById<TextView>(R.id.tv_east)?.text = coordText.second
            holder.itemView.findViewById<TextView>(R.id.tv_height)?.text = coordText.third

            // Quality
            holder.itemView.findViewById<TextView>(R.id.tv_accuracy)?.text =
                String.format("精度: %.2fm", point.accuracy)
            // An hdop of zero or less shows an empty string. For example, 1.26 shows as "HDOP:
            // 1.3".
            holder.itemView.findViewById<TextView>(R.id.tv_pdop)?.text =
                if (point.hdop > 0) String.format("HDOP: %.1f", point.hdop) else ""

            // Time
            holder.itemView.findViewById<TextView>(R.id.tv_timestamp)?.text = timeFormat.format(Date(point.timestamp))

            // Column visibility
            holder.itemView.findViewById<TextView>(R.id.tv_north)?.visibility =
                if (showColumns.contains("north")) View.VISIBLE else View.GONE
            // Visibility is reassigned on every bind so a reused view never keeps another item's
            // column state.
            holder.itemView.findViewById<TextView>(R.id.tv_east)?.visibility =
                if (showColumns.contains("east")) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_height)?.visibility =
                if (showColumns.contains("height")) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_code)?.visibility =
                if (showColumns.contains("code")) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_accuracy)?.visibility =
                if (showColumns.contains("accuracy")) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_timestamp)?.visibility =
                if (showColumns.contains("time")) View.VISIBLE else View.GONE

            // Click handling
            if (isMultiSelectMode) {
                holder.itemView.setOnClickListener {
                    if (selectedIds.contains(point.id)) selectedIds.remove(point.id) else selectedIds.add(point.id)
                    // Only this row is rebound to repaint its background. The position is the one
                    // captured when the row was bound.
                    notifyItemChanged(position)
                    updateSelectedCount()
                }
                // The background is set on every bind because holders are reused between selected
                // and unselected points.
                holder.itemView.setBackgroundColor(
                    if (selectedIds.contains(point.id)) getColor(R.color.surface_variant) else getColor(R.color.card_background)
                )
            } else {
                holder.itemView.setOnClickListener {
                    showPointDetailDialog(point)
                }
                // The long-click menu is attached only outside multi-select mode.
                holder.itemView.setOnLongClickListener {
                    showPointActionsDialog(point)
                    true
                }
                holder.itemView.setBackgroundColor(getColor(R.color.card_background))
            }
        }
    }

    inner class StakeoutTargetAdapter : ListAdapter<StakeoutTarget, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<StakeoutTarget>() {
            override fun areItemsTheSame(oldItem: StakeoutTarget, newItem: StakeoutTarget) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: StakeoutTarget, newItem: StakeoutTarget) = oldItem == newItem
        }
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stakeout_target, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val target = getItem(position)
            val timeFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_name)?.text = target.name
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_code)?.text = target.designCode

            val coordText = stakeoutCoordText(target)
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_north)?.text = coordText.first
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_east)?.text = coordText.second
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_height)?.text = coordText.third

            // A target counts as staked once stakeoutCount is above zero. This drives the icon
            // tint, the status text and its colour. For example, a count of 3 puts the number 3 in
            // the status text.
            val staked = target.stakeoutCount > 0
            val stakeoutIcon = holder.itemView.findViewById<ImageView>(R.id.iv_stakeout_type)
            stakeoutIcon?.imageTintList = ColorStateList.valueOf(
                if (staked) Color.parseColor("#4CAF50") else Color.parseColor("#FF212121")
            )
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_status)?.text =
                if (staked) "放样${target.stakeoutCount}次" else "未放样"
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_status)?.setTextColor(
                if (staked) getColor(R.color.primary) else getColor(R.color.text_secondary)
            )
            // A stakeoutTime of zero or less leaves the time blank instead of formatting the
            // epoch.
            holder.itemView.findViewById<TextView>(R.id.tv_stakeout_time)?.text =
                if (target.stakeoutTime > 0) timeFormat.format(Date(target.stakeoutTime)) else ""

            // Sort mode is checked first, so it takes precedence over stakeout multi-select when
            // both flags are set.
            if (isSortMode) {
                holder.itemView.setOnClickListener {
                    sortTargetId = target.id
                    // Every row is rebound because the previously highlighted row's position isn't
                    // tracked, only the new sortTargetId.
                    notifyDataSetChanged()
                }
                holder.itemView.setBackgroundColor(
                    if (target.id == sortTargetId) getColor(R.color.surface_variant) else getColor(R.color.card_background)
                )
            } else if (isStakeoutMultiMode) {
                holder.itemView.setOnClickListener {
                    if (selectedStakeoutIds.contains(target.id)) selectedStakeoutIds.remove(target.id)
                    else selectedStakeoutIds.add(target.id)
                    notifyItemChanged(position)
                    updateStakeoutSelectedCount()
                }
                holder.itemView.setBackgroundColor(
                    if (selectedStakeoutIds.contains(target.id)) getColor(R.color.surface_variant) else getColor(R.color.card_background)
                )
            } else {
                holder.itemView.setOnClickListener {
                    // These indices must stay in step with the when branches below (0 to 3).
                    // Reordering one without the other runs the wrong action.
                    val options = arrayOf("\u653e\u6837", "\u7f16\u8f91", "\u56fe\u4e0a\u5b9a\u4f4d", "\u5220\u9664")
                    AlertDialog.Builder(this@PointLibraryActivity)
                        .setTitle(target.name)
                        .setItems(options) { _, which ->
                            when (which) {
                                0 -> startStakeout(target)
                                1 -> showAddStakeoutDialog(target)
                                2 -> locateOnMap(target)
                                3 -> deleteStakeoutTarget(target)
                            }
                        }
                        .show()
                }
                holder.itemView.setBackgroundColor(getColor(R.color.card_background))
            }
        }
    }

}
