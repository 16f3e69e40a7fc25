/*
 * Lists the saved work modes from the database and offers, for each row, a popup menu to apply,
 * make default, edit or delete that mode. onCreate wires up the toolbar, the list and the add
 * button, then starts collecting the DAO's flow so each emitted list is handed to the adapter.
 * Applying a mode copies its parameters into two SharedPreferences files, "control_survey" and
 * "rtk_settings". Default changes and deletions run on the IO dispatcher, and the rows are never
 * edited by hand here: they change only through what the flow emits.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenritor.bluetooth.databinding.ActivityWorkModeBinding
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.WorkMode
import com.fenritor.bluetooth.survey.ui.adapter.WorkModeAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * 工作模式列表页
 */
class WorkModeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWorkModeBinding
    /**
     * Lazy, so getInstance is first called from observeModes in onCreate, after the activity is
     * attached.
     */
    private val database by lazy { SurveyDatabase.getInstance(this) }
    private val adapter by lazy {
        // The adapter calls back with the tapped mode and its row view, which serves as the
        // popup's anchor.
        WorkModeAdapter { mode, view -> showItemMenu(mode, view) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWorkModeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setupRecyclerView()
        setupButtons()
        observeModes()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "工作模式"
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    private fun setupRecyclerView() {
        binding.rvModes.layoutManager = LinearLayoutManager(this)
        binding.rvModes.adapter = adapter
    }

    private fun setupButtons() {
        binding.btnAdd.setOnClickListener {
            startActivity(Intent(this, WorkModeEditActivity::class.java))
        }
    }

    private fun observeModes() {
        lifecycleScope.launch {
            // collectLatest drops work on an older list once a newer one arrives, and the
            // lifecycleScope launch stops collecting when the activity is destroyed.
            database.workModeDao().getAll().collectLatest { modes ->
                adapter.submitList(modes)
            }
        }
    }

    private fun showItemMenu(mode: WorkMode, anchor: View) {
        val popup = PopupMenu(this, anchor)
        val menu = popup.menu
        // Item ids 1 to 4 must match the branches of the click listener below, so changing one
        // means changing both.
        menu.add(0, 1, 0, "应用此模式")
        menu.add(0, 2, 1, if (mode.isDefault) "当前默认" else "设为默认")
        menu.add(0, 3, 2, "编辑")
        menu.add(0, 4, 3, "删除")
        // For the current default, item 2 is relabelled and disabled, so setDefault is reached
        // only for non-default modes.
        menu.findItem(2).isEnabled = !mode.isDefault

        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> { applyMode(mode); true }
                2 -> { setDefault(mode); true }
                3 -> { editMode(mode); true }
                4 -> { confirmDelete(mode); true }
                else -> false
            }
        }
        popup.show()
    }

    private fun applyMode(mode: WorkMode) {
        // Integer division gives whole minutes, so 150 seconds shows as "2分钟", and 0 shows as no
        // limit.
        val interval = if (mode.collectDurationSec == 0) "不限"
        else "${mode.collectDurationSec / 60}分钟"
        AlertDialog.Builder(this)
            .setTitle("应用工作模式")
            .setMessage(
                "将应用「${mode.name}」的参数到测量入口：\n\n" +
                "采集时长: $interval\n" +
                "采样间隔: ${mode.sampleIntervalSec}秒\n" +
                "截止高度角: ${mode.cutoffAngle}°\n" +
                "PDOP限值: ${mode.pdopLimit}\n" +
                "卫星系统: ${buildSatString(mode)}\n\n" +
                "是否继续？"
            )
            .setPositiveButton("应用") { _, _ ->
                // 写入测量入口参数 SharedPreferences
                val ctrl = getSharedPreferences("control_survey", MODE_PRIVATE).edit()
                ctrl.putString("mode", mode.modeType)
                // The same integer division loses spare seconds: 90 seconds stores 1 and 30
                // seconds stores 0, the same value as an unlimited mode.
                ctrl.putInt("duration_min", mode.collectDurationSec / 60)
                ctrl.putInt("interval_sec", mode.sampleIntervalSec)
                ctrl.putInt("cutoff_deg", mode.cutoffAngle)
                // SharedPreferences has no double putter, so the PDOP limit is stored as a Float.
                ctrl.putFloat("pdop_limit", mode.pdopLimit.toFloat())
                ctrl.putBoolean("use_gps", mode.useGPS)
                ctrl.putBoolean("use_bds", mode.useBDS)
                ctrl.putBoolean("use_glonass", mode.useGLONASS)
                ctrl.putBoolean("use_galileo", mode.useGalileo)
                ctrl.putString("data_type", mode.dataType)
                ctrl.putString("diff_source", mode.diffSource)
                // Set to true on every apply; nothing in this activity ever clears it.
                ctrl.putBoolean("active", true)
                // apply() commits in memory at once and writes to disk in the background, so the
                // toast does not wait for the write.
                ctrl.apply()

                // 同时写入主 settings
                val settings = getSharedPreferences("rtk_settings", MODE_PRIVATE).edit()
                // Only four values go to the main settings, under different key names from those
                // in control_survey, for example "cutoff_angle" rather than "cutoff_deg".
                settings.putInt("cutoff_angle", mode.cutoffAngle)
                settings.putFloat("pdop_limit", mode.pdopLimit.toFloat())
                settings.putInt("sample_interval", mode.sampleIntervalSec)
                settings.putString("active_work_mode", mode.name)
                settings.apply()

                Toast.makeText(this, "已应用工作模式：${mode.name}", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun buildSatString(mode: WorkMode): String {
        val sats = mutableListOf<String>()
        if (mode.useGPS) sats.add("GPS")
        if (mode.useBDS) sats.add("BDS")
        if (mode.useGLONASS) sats.add("GLONASS")
        if (mode.useGalileo) sats.add("Galileo")
        // A mode with GPS and BDS gives "GPS+BDS"; one with no system enabled gives "无".
        return if (sats.isEmpty()) "无" else sats.joinToString("+")
    }

    private fun setDefault(mode: WorkMode) {
        lifecycleScope.launch {
            // The DAO call runs off the main thread, and the toast after it runs back on the main
            // thread once the write returns.
            withContext(Dispatchers.IO) {
                database.workModeDao().setDefault(mode.id)
            }
            Toast.makeText(this@WorkModeActivity, "已设为默认：${mode.name}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun editMode(mode: WorkMode) {
        val intent = Intent(this, WorkModeEditActivity::class.java)
        // The edit screen gets the id under "mode_id"; the add button opens the same activity
        // without it.
        intent.putExtra("mode_id", mode.id)
        startActivity(intent)
    }

    private fun confirmDelete(mode: WorkMode) {
        AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("确定删除工作模式 '${mode.name}'？")
            .setPositiveButton("删除") { _, _ ->
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        val dao = database.workModeDao()
                        // Deleting before reading the remaining list keeps the deleted mode out of
                        // that list.
                        dao.delete(mode)
                        // 如果删除的是默认模式，设置第一个为默认
                        if (mode.isDefault) {
                            val remaining = dao.getAllList()
                            if (remaining.isNotEmpty()) {
                                // The new default is whichever mode getAllList returns first; if
                                // no modes remain, no default is set.
                                dao.setDefault(remaining[0].id)
                            }
                        }
                    }
                    Toast.makeText(this@WorkModeActivity, "已删除", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
