/*
 * Shows the survey points that are marked deleted and lets the user restore one, restore it under
 * a new name, delete it for good, or empty the whole bin. loadRecyclePoints reads the deleted
 * points on the IO dispatcher, copies them into points and hands a fresh copy to the adapter. Each
 * action writes through the DAO on IO, shows a toast and then calls loadRecyclePoints, so the list
 * and count always come from a new query rather than local edits. Tapping a row opens
 * showPointMenu, which routes to the matching action.
 */
package com.fenritor.bluetooth.survey.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.databinding.ActivityRecyclePointBinding
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.data.SurveyPointDao
import com.fenritor.bluetooth.survey.model.SurveyPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 回收站管理界面
 * 显示已删除（软删除）的点位，支持恢复、重命名恢复、永久删除和清空操作。
 */
class RecyclePointManagerActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRecyclePointBinding
    /**
     * Lazy, so the database is fetched only on first use, after the activity has a usable context.
     */
    private val dao: SurveyPointDao by lazy { SurveyDatabase.getInstance(this).surveyPointDao() }
    /**
     * Mirror of the last loaded result; clearRecycle reads it for its empty check, its count and
     * the set of points to delete.
     */
    private val points = mutableListOf<SurveyPoint>()
    private val adapter = RecycleAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecyclePointBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "回收站"
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.rvRecycle.layoutManager = LinearLayoutManager(this)
        binding.rvRecycle.adapter = adapter

        loadRecyclePoints()
    }

    /**
     * Reloading here picks up points moved into or out of the bin while this screen was hidden.
     */
    override fun onResume() {
        super.onResume()
        loadRecyclePoints()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item has no id and is matched only by this listener; returning true consumes the
        // click.
        menu.add("清空回收站").setOnMenuItemClickListener { clearRecycle(); true }
        return true
    }

    /** 从数据库加载已删除点位并刷新列表 */
    private fun loadRecyclePoints() {
        // Runs in lifecycleScope, so the work is cancelled when the activity is destroyed; code
        // after withContext runs back on the main thread, where touching views is allowed.
        lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) { dao.getDeletedPoints() }
            points.clear(); points.addAll(list)
            // A new list instance is submitted because ListAdapter skips a submission that is the
            // same instance it already holds, so passing points itself after mutating it would not
            // refresh the rows.
            adapter.submitList(points.toList())
            binding.tvCount.text = "共 ${points.size} 个点"
        }
    }

    private fun restorePoint(point: SurveyPoint) {
        lifecycleScope.launch {
            // Restores by id only; the name and other fields stay as stored.
            withContext(Dispatchers.IO) { dao.restoreById(point.id) }
            Toast.makeText(this@RecyclePointManagerActivity, "已恢复 ${point.name}", Toast.LENGTH_SHORT).show()
            loadRecyclePoints()
        }
    }

    private fun renameAndRestore(point: SurveyPoint) {
        val et = EditText(this).apply { setText(point.name) }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(et)
        }

        AlertDialog.Builder(this)
            .setTitle("重命名后恢复")
            .setMessage("点名\"${point.name}\"与库内其他点冲突，请修改点名后恢复：")
            .setView(layout)
            .setPositiveButton("恢复") { _, _ ->
                val newName = et.text.toString().trim()
                // Returning here only skips the restore; the dialog still closes, so the user has
                // to open the menu again to retry.
                if (newName.isEmpty()) {
                    Toast.makeText(this@RecyclePointManagerActivity, "点名不能为空", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    val exists = withContext(Dispatchers.IO) { dao.isNameExist(newName) }
                    // isNameExist returns a count, and any value above zero blocks the restore.
                    // For example, input " A1 " is trimmed to "A1"; if the count for "A1" is 1,
                    // only the toast is shown.
                    if (exists > 0) {
                        Toast.makeText(this@RecyclePointManagerActivity, "点名\"$newName\"已存在", Toast.LENGTH_SHORT).show()
                        return@launch
                    }
                    // The copy takes the new name and leaves the bin; every other field keeps its
                    // loaded value.
                    withContext(Dispatchers.IO) { dao.update(point.copy(name = newName, isDeleted = false)) }
                    Toast.makeText(this@RecyclePointManagerActivity, "已恢复 $newName", Toast.LENGTH_SHORT).show()
                    loadRecyclePoints()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun deleteForever(point: SurveyPoint) {
        AlertDialog.Builder(this)
            .setTitle("永久删除")
            .setMessage("确定要永久删除点 \"${point.name}\" 吗？此操作不可恢复！")
            .setPositiveButton("永久删除") { _, _ ->
                lifecycleScope.launch {
                    // The whole loaded object is passed, not just its id.
                    withContext(Dispatchers.IO) { dao.delete(point) }
                    Toast.makeText(this@RecyclePointManagerActivity, "已永久删除 ${point.name}", Toast.LENGTH_SHORT).show()
                    loadRecyclePoints()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun clearRecycle() {
        // The check uses the last loaded list, not a fresh query.
        if (points.isEmpty()) {
            Toast.makeText(this, "回收站为空", Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(this)
            .setTitle("清空回收站")
            .setMessage("确定要永久删除回收站中全部 ${points.size} 个点吗？此操作不可恢复！")
            .setPositiveButton("清空") { _, _ ->
                lifecycleScope.launch {
                    // The snapshot is taken on the main thread before switching to IO, so the loop
                    // walks a fixed list even if a reload replaces points meanwhile. Points are
                    // deleted one call at a time; if a call throws, the earlier deletes stay done.
                    points.toList().let { snapshot -> withContext(Dispatchers.IO) { snapshot.forEach { dao.delete(it) } } }
                    Toast.makeText(this@RecyclePointManagerActivity, "回收站已清空", Toast.LENGTH_SHORT).show()
                    loadRecyclePoints()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /** 弹出单个回收站点位操作菜单 */
    private fun showPointMenu(point: SurveyPoint) {
        // The order of these labels must match the indexes 0, 1 and 2 in the when below.
        val options = arrayOf("恢复", "重命名后恢复", "永久删除")
        AlertDialog.Builder(this)
            .setTitle(point.name)
            .setItems(options) { _, which ->
                when (which) {
                    0 -> restorePoint(point)
                    1 -> renameAndRestore(point)
                    2 -> deleteForever(point)
                }
            }
            .show()
    }

    /**
     * Inner, so rows can call showPointMenu and the activity's getColor.
     */
    inner class RecycleAdapter : ListAdapter<SurveyPoint, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<SurveyPoint>() {
            override fun areItemsTheSame(oldItem: SurveyPoint, newItem: SurveyPoint): Boolean = oldItem.id == newItem.id
            /**
             * Rows are matched by id, then redrawn when any compared field differs; SurveyPoint
             * supports copy, so == is the data-class equality.
             */
            override fun areContentsTheSame(oldItem: SurveyPoint, newItem: SurveyPoint): Boolean = oldItem == newItem
        }
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(com.fenritor.bluetooth.R.layout.item_survey_point, parent, false)
            // The holder caches no views, so onBindViewHolder looks each one up again.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val point = getItem(position)
            // Timestamps are treated as epoch milliseconds and shown without a year, e.g. a March
            // 7 14:05 value becomes "03-07 14:05".
            val timeFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
            holder.itemView.findViewById<TextView>(com.fenritor.bluetooth.R.id.tv_point_name)?.text = point.name
            holder.itemView.findViewById<TextView>(com.fenritor.bluetooth.R.id.tv_code)?.text = point.code
            // Uses the default locale; for example, 1234.56789 becomes "N: 1234.5679" and an
            // elevation of 12.3456 becomes "H: 12.346".
            holder.itemView.findViewById<TextView>(com.fenritor.bluetooth.R.id.tv_north)?.text = String.format("N: %.4f", point.north)
            holder.itemView.findViewById<TextView>(com.fenritor.bluetooth.R.id.tv_east)?.text = String.format("E: %.4f", point.east)
            holder.itemView.findViewById<TextView>(com.fenritor.bluetooth.R.id.tv_height)?.text = String.format("H: %.3f", point.elevation)
            // The accuracy view is reused to show whether the point is a control point or an input
            // point.
            holder.itemView.findViewById<TextView>(com.fenritor.bluetooth.R.id.tv_accuracy)?.text = if (point.isControlPoint) "控制点" else "输入点"
            holder.itemView.findViewById<TextView>(com.fenritor.bluetooth.R.id.tv_timestamp)?.text = timeFormat.format(Date(point.timestamp))
            // Set on every bind so a recycled row never keeps an older background.
            holder.itemView.setBackgroundColor(getColor(com.fenritor.bluetooth.R.color.card_background))
            holder.itemView.setOnClickListener { showPointMenu(point) }
            // A long press opens the same menu as a tap and returns true so the press is consumed.
            holder.itemView.setOnLongClickListener { showPointMenu(point); true }
        }
    }
}
