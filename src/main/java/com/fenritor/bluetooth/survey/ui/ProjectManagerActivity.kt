/*
 * Lists survey projects from the database and lets the user create, edit, delete and activate
 * them, mirroring the active project into shared preferences. The project DAO's getAll flow drives
 * the screen: each emission refreshes the adapter and the active-project card, so writes made here
 * reach the list only through that flow. Database writes run on the IO dispatcher inside
 * lifecycleScope, and a toast is shown on the main thread once they return. Records in the five
 * related DAOs are counted and deleted by the project's name, not its id.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.PopupMenu
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.fenritor.bluetooth.databinding.ActivityProjectManagerBinding
import com.fenritor.bluetooth.databinding.DialogCreateProjectBinding
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.Project
import com.fenritor.bluetooth.survey.ui.adapter.ProjectManagerAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * 工程管理Activity
 *
 * 提供工程的增删改查管理功能：
 * - 工程列表查看
 * - 新建工程、编辑工程属性（工程名、作业员、天线高、备注）
 * - 删除工程（附带级联数据删除提示）
 * - 设置活动工程（切换当前测量项目）
 */
class ProjectManagerActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; any view access before that throws because the property is lateinit.
     */
    private lateinit var binding: ActivityProjectManagerBinding

    // 数据库单例
    private val database by lazy { SurveyDatabase.getInstance(this) }

    // SharedPreferences
    private val prefs by lazy {
        // The "rtk_settings" file is read for the "operator" prefill and written by
        // syncActiveToPrefs.
        getSharedPreferences("rtk_settings", MODE_PRIVATE)
    }

    // 列表适配器
    private val adapter by lazy {
        // The first lambda handles a plain item click by activating that project; the second
        // receives the project and its anchor view for the popup menu.
        ProjectManagerAdapter(
            { switchToProject(it) },
            { project, anchor -> showItemMenu(project, anchor) }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every setup call below reads binding, so inflation and setContentView must come first.
        binding = ActivityProjectManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupRecyclerView()
        setupButtons()
        observeProjects()
    }

    // ==================== 界面设置 ====================

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "工程管理"
        }
        binding.toolbar.setNavigationOnClickListener {
            // Going through the back dispatcher means any registered back callbacks also run for
            // the toolbar arrow.
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        binding.rvProjects.layoutManager = LinearLayoutManager(this)
        binding.rvProjects.adapter = adapter
    }

    private fun setupButtons() {
        binding.btnNewProject.setOnClickListener {
            showCreateEditDialog(null)
        }
    }

    private fun observeProjects() {
        lifecycleScope.launch {
            // collectLatest cancels the previous block if a newer list arrives, and collection
            // ends with the activity's lifecycle.
            database.projectDao().getAll().collectLatest { projects ->
                adapter.submitList(projects)
                // 更新活动工程信息卡片
                val active = projects.firstOrNull { it.isActive }
                // If several projects are flagged active, the first in list order is shown; with
                // none, the placeholder text is used.
                updateActiveProjectInfo(active)
            }
        }
    }

    /**
     * 更新卡片中显示的活动工程信息
     */
    private fun updateActiveProjectInfo(active: Project?) {
        if (active == null) {
            binding.tvActiveProjectName.text = "（无活动工程）"
            binding.tvActiveProjectInfo.text = "请选择或新建一个工程"
            return
        }
        binding.tvActiveProjectName.text = active.name
        val operatorText = if (active.operator.isEmpty()) "未设置" else active.operator
        // A height of 0 or below shows "-"; for example, 1.8 shows as "1.8m".
        val heightText = if (active.antennaHeight > 0) "${active.antennaHeight}m" else "-"
        // updateTime is formatted as epoch milliseconds in the device locale and time zone.
        val dateText = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
            .format(java.util.Date(active.updateTime))
        binding.tvActiveProjectInfo.text = "作业员：$operatorText  |  天线高：$heightText  |  更新：$dateText"
    }

    // ==================== 新建/编辑工程对话框 ====================

    /**
     * 显示新建或编辑工程对话框
     * @param existing 如果为null则新建，否则编辑已有工程
     */
    private fun showCreateEditDialog(existing: Project?) {
        val isEdit = existing != null
        val dialogBinding = DialogCreateProjectBinding.inflate(LayoutInflater.from(this))

        // 预填数据
        dialogBinding.etName.setText(existing?.name ?: "")
        // When editing, the project's own operator is used even if it is empty; for a new project
        // the saved "operator" preference is used, falling back to "".
        val defaultOperator = existing?.operator
            ?: prefs.getString("operator", "")
            ?: ""
        dialogBinding.etOperator.setText(defaultOperator)
        // A new project starts with a height of 2.0, shown as "2.0".
        dialogBinding.etAntennaHeight.setText((existing?.antennaHeight ?: 2.0).toString())
        dialogBinding.etRemark.setText(existing?.remark ?: "")

        // The positive button gets no listener here; one is attached after show() so that failed
        // validation leaves the dialog open.
        val dialog = AlertDialog.Builder(this)
            .setTitle(if (isEdit) "编辑工程" else "新建工程")
            .setView(dialogBinding.root)
            .setPositiveButton(if (isEdit) "保存" else "创建", null)
            .setNegativeButton("取消", null)
            .show()
        // getButton only returns the button once the dialog has been shown, which is why this
        // follows show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val name = dialogBinding.etName.text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(this, "工程名称不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val operator = dialogBinding.etOperator.text.toString().trim()
            val antennaHeight = dialogBinding.etAntennaHeight.text.toString()
                .toDoubleOrNull()
            // "abc" parses to null and "0" to 0.0, and both are rejected; "1.5" passes.
            if (antennaHeight == null || antennaHeight <= 0.0) {
                Toast.makeText(this, "天线高无效，请输入正数", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val remark = dialogBinding.etRemark.text.toString().trim()

            if (isEdit) {
                // isEdit is true only when existing is non-null, so the assertion holds.
                updateProject(existing!!, name, operator, antennaHeight, remark)
            } else {
                createProject(name, operator, antennaHeight, remark)
            }
            // The dialog closes right after the write is launched, without waiting for it to
            // finish.
            dialog.dismiss()
        }
    }

    /**
     * 创建新工程并立即切换为活动工程
     */
    private fun createProject(
        name: String,
        operator: String,
        antennaHeight: Double,
        remark: String
    ) {
        val now = System.currentTimeMillis()
        // The project is inserted inactive; it is activated by the setActive call that follows the
        // insert.
        val newProject = Project(
            id = java.util.UUID.randomUUID().toString(),
            name = name,
            createTime = now,
            updateTime = now,
            operator = operator,
            antennaHeight = antennaHeight,
            remark = remark,
            isActive = false
        )

        lifecycleScope.launch {
            // insert runs before setActive so the new id exists when it is activated; prefs are
            // then written on the same IO context.
            withContext(Dispatchers.IO) {
                database.projectDao().insert(newProject)
                // 立即激活新工程
                database.projectDao().setActive(newProject.id, now)
                // 更新SP
                syncActiveToPrefs(newProject)
            }
            Toast.makeText(this@ProjectManagerActivity, "已创建并切换到工程：$name", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 更新工程属性
     */
    private fun updateProject(
        project: Project,
        name: String,
        operator: String,
        antennaHeight: Double,
        remark: String
    ) {
        // copy keeps id, createTime and isActive, changing only the edited fields and updateTime.
        val updated = project.copy(
            name = name,
            operator = operator,
            antennaHeight = antennaHeight,
            remark = remark,
            updateTime = System.currentTimeMillis()
        )

        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                database.projectDao().update(updated)
                // 如果是活动工程，同步更新SP
                if (updated.isActive) {
                    syncActiveToPrefs(updated)
                }
            }
            Toast.makeText(this@ProjectManagerActivity, "工程属性已更新", Toast.LENGTH_SHORT).show()
        }
    }

    // ==================== 工程操作 ====================

    /**
     * 切换到指定工程（设为活动工程）
     */
    private fun switchToProject(project: Project) {
        // An item click can reach here for the active project even though its menu entry is
        // disabled, so it returns early with a toast.
        if (project.isActive) {
            Toast.makeText(this, "当前已是活动工程：${project.name}", Toast.LENGTH_SHORT).show()
            return
        }

        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Unlike createProject, setActive is called here without a timestamp argument.
                database.projectDao().setActive(project.id)
                syncActiveToPrefs(project)
            }
            Toast.makeText(this@ProjectManagerActivity, "已切换到工程：${project.name}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 显示工程卡片的操作菜单
     */
    private fun showItemMenu(project: Project, anchor: android.view.View) {
        val popup = PopupMenu(this, anchor)
        popup.menu.apply {
            // Item ids 1, 2 and 3 must match the when branches below; the third argument sets
            // display order.
            add(0, 1, 0, if (project.isActive) "当前活动工程" else "设为活动工程")
            add(0, 2, 1, "编辑属性")
            // Delete is disabled for the id "default-project-0001", and confirmDeleteProject
            // checks the same id again.
            add(0, 3, 2, "删除工程")
            // 默认工程不可删除
            findItem(3).isEnabled = project.id != "default-project-0001"
            // 已激活的工程不需要再次激活
            findItem(1).isEnabled = !project.isActive
        }

        // Returning true marks the click as handled, and false leaves unknown ids unhandled.
        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                1 -> { switchToProject(project); true }
                2 -> { showCreateEditDialog(project); true }
                3 -> { confirmDeleteProject(project); true }
                else -> false
            }
        }
        popup.show()
    }

    /**
     * 确认删除工程（带级联数据统计提示）
     */
    private fun confirmDeleteProject(project: Project) {
        // This repeats the menu's restriction for any caller that bypasses the disabled item.
        if (project.id == "default-project-0001") {
            Toast.makeText(this, "默认工程不可删除", Toast.LENGTH_SHORT).show()
            return
        }

        // 统计关联的数据数量
        lifecycleScope.launch {
            // Destructuring relies on Quintet's component order a through e matching the order of
            // the five counts below.
            val (pointCount, lineCount, targetCount, roadCount, areaCount) =
                withContext(Dispatchers.IO) {
                    // All five counts use project.name as the key, the same key deleteProject
                    // uses.
                    Quintet(
                        database.surveyPointDao().getCountByProjectId(project.name),
                        database.stakeoutLineDao().getCountByProjectId(project.name),
                        database.stakeoutTargetDao().getCountByProjectId(project.name),
                        database.roadDataDao().getCountByProjectId(project.name),
                        database.areaMeasurementDao().getCountByProjectId(project.name)
                    )
                }

            // The sum only chooses the message; for example, 3 points and 0 of everything else
            // gives 3, so the itemised list is shown.
            val totalRecords = pointCount + lineCount + targetCount + roadCount + areaCount
            val statsText = buildString {
                appendLine("工程：${project.name}")
                if (totalRecords > 0) {
                    appendLine("该工程包含以下数据，删除后将一并清除：")
                    appendLine("  测量点：$pointCount 个")
                    appendLine("  放样线：$lineCount 条")
                    appendLine("  放样目标：$targetCount 个")
                    appendLine("  道路：$roadCount 条")
                    appendLine("  面积测量：$areaCount 条")
                } else {
                    appendLine("该工程下无数据。")
                }
                appendLine()
                appendLine("此操作不可恢复，确认删除？")
            }

            // The dialog is built after the coroutine resumes on the main thread; if the activity
            // is destroyed first, lifecycleScope cancels it.
            AlertDialog.Builder(this@ProjectManagerActivity)
                .setTitle("确认删除工程")
                .setMessage(statsText)
                .setPositiveButton("删除") { _, _ ->
                    deleteProject(project)
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    /**
     * 删除工程及其关联数据
     */
    private fun deleteProject(project: Project) {
        // Each related record is loaded and deleted one at a time, in a fixed order, before the
        // project row itself is removed.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // 删除关联数据
                database.surveyPointDao().getByProjectId(project.name).forEach {
                    database.surveyPointDao().delete(it)
                }
                database.stakeoutLineDao().getByProjectId(project.name).forEach {
                    database.stakeoutLineDao().delete(it)
                }
                database.stakeoutTargetDao().getByProjectId(project.name).forEach {
                    database.stakeoutTargetDao().delete(it)
                }
                database.roadDataDao().getByProjectId(project.name).forEach {
                    database.roadDataDao().delete(it)
                }
                database.areaMeasurementDao().getByProjectId(project.name).forEach {
                    database.areaMeasurementDao().delete(it)
                }
                // 删除项目本身
                database.projectDao().deleteById(project.id)

                // 如果删除的是活动工程，切换到默认工程
                if (project.isActive) {
                    // Only when the deleted project was active is the default project looked up
                    // and reactivated; if it is absent, nothing is reactivated.
                    val defaultProject = database.projectDao().getById("default-project-0001")
                    if (defaultProject != null) {
                        database.projectDao().setActive("default-project-0001")
                        syncActiveToPrefs(defaultProject)
                    }
                }
            }
            // The toast uses the captured project's name, since the row is gone by now.
            Toast.makeText(this@ProjectManagerActivity, "工程 '${project.name}' 已删除", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 同步活动工程信息到 SharedPreferences
     */
    private fun syncActiveToPrefs(project: Project) {
        // apply() writes asynchronously; the antenna height is stored as a string, for example 2.0
        // becomes "2.0".
        prefs.edit()
            .putString("current_project", project.name)
            .putString("active_project_id", project.id)
            .putString("antenna_height", project.antennaHeight.toString())
            .apply()
    }

    /** 辅助数据类 */
    private data class Quintet(
        val a: Int,
        val b: Int,
        val c: Int,
        val d: Int,
        val e: Int
    )
}
