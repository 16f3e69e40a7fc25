/*
 * Shows one stored control-point measurement and lets the user copy it into the survey point table
 * or delete it. onCreate reads the record id from the launching intent and stops early when it is
 * unusable. Otherwise loadRecord fetches the record on the IO dispatcher and passes it to
 * displayRecord, which fills the summary fields and builds a text table from the epochs stored as
 * JSON. The save and delete actions look the record up again by the same recordId, so they act on
 * what the database holds when the button is pressed.
 */
package com.fenritor.bluetooth.survey.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.databinding.ActivityControlPointResultBinding
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.ControlPointRecord
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.road.ControlPointCalculator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 控制点测量结果详情页
 */
class ControlPointResultActivity : AppCompatActivity() {

    private lateinit var binding: ActivityControlPointResultBinding
    /**
     * Database key of the shown record; it stays -1 until onCreate reads the intent, and every
     * database call in this class uses it.
     */
    private var recordId: Long = -1L

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityControlPointResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The default of -1 plus the <= 0 test reject a missing extra and zero or negative ids.
        // Returning skips the toolbar, loading and button setup, while the binding inflated above
        // stays as the content view.
        recordId = intent.getLongExtra("record_id", -1L)
        if (recordId <= 0) {
            Toast.makeText(this, "无效的记录ID", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        setupToolbar()
        loadRecord()
        setupButtons()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "控制点测量结果"
        }
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun loadRecord() {
        lifecycleScope.launch {
            // Only the query runs on IO; the coroutine then resumes on lifecycleScope's main
            // dispatcher, so the toast and view updates run on the UI thread.
            val record = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(this@ControlPointResultActivity)
                    .controlPointDao().getById(recordId)
            }

            // An id with no matching row closes the page just like an invalid id.
            if (record == null) {
                Toast.makeText(this@ControlPointResultActivity, "记录不存在", Toast.LENGTH_SHORT).show()
                finish()
                return@launch
            }

            displayRecord(record)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun displayRecord(record: ControlPointRecord) {
        // 基本信息
        binding.tvPointName.text = "点名: ${record.pointName}"
        binding.tvMode.text = "模式: ${record.mode}"
        binding.tvEpochInfo.text = "历元: ${record.epochCount} / ${record.targetEpochCount}（目标）"
        binding.tvDuration.text = "时长: ${record.durationSec}s"

        // 平均位置
        binding.tvMeanN.text = String.format("%.4f", record.meanNorth)
        binding.tvMeanE.text = String.format("%.4f", record.meanEast)
        binding.tvMeanH.text = String.format("%.3f", record.meanElevation)
        // String.format here uses the device's default locale, so the decimal mark follows the
        // user's region; latitude and longitude get eight decimals.
        binding.tvLatLon.text = String.format("经纬度: %.8f, %.8f", record.meanLatitude, record.meanLongitude)

        // 精度统计
        binding.tvStdN.text = String.format("σN: %.4fm", record.stdNorth)
        binding.tvStdE.text = String.format("σE: %.4fm", record.stdEast)
        binding.tvStdH.text = String.format("σH: %.4fm", record.stdElevation)
        binding.tvStdHorizontal.text = String.format("水平σ: %.4fm", record.stdHorizontal)
        binding.tvMaxResidual.text = String.format("最大残差: %.4fm", record.maxResidual)

        // 历元坐标表
        val calculator = ControlPointCalculator()
        // A new ControlPointCalculator parses the record's stored epoch JSON; an empty list ends
        // the method with a placeholder and no table header or footer.
        val epochs = calculator.deserializeEpochs(record.rawEpochsJson)

        if (epochs.isEmpty()) {
            binding.tvEpochTable.text = "无历元数据"
            return
        }

        val sb = StringBuilder()
        // Header widths match the row format column for column (4, 12, 12, 10, 6, 6), so values
        // line up under their labels when the view uses a monospaced font.
        sb.appendLine(String.format("%-4s %12s %12s %10s %6s %6s", "#", "N", "E", "H", "卫星", "HDOP"))
        sb.appendLine("─".repeat(56))

        // Rows are numbered from 1, so the third epoch prints as 3 and the last row number equals
        // the footer count.
        epochs.forEachIndexed { index, epoch ->
            sb.appendLine(String.format(
                "%-4d %12.4f %12.4f %10.3f %6d %6.2f",
                index + 1, epoch.north, epoch.east, epoch.elevation,
                epoch.satellites, epoch.hdop
            ))
        }

        sb.appendLine("─".repeat(56))
        sb.appendLine("共 ${epochs.size} 个历元")
        binding.tvEpochTable.text = sb.toString()
    }

    private fun setupButtons() {
        binding.btnSaveToSurvey.setOnClickListener {
            saveAsSurveyPoint()
        }

        binding.btnDelete.setOnClickListener {
            AlertDialog.Builder(this).apply {
                setTitle("删除记录")
                setMessage("确定要删除此控制点记录吗？此操作不可撤销。")
                // Only the confirm button deletes; the cancel button has a null listener and just
                // dismisses the dialog.
                setPositiveButton("删除") { _, _ ->
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            val dao = SurveyDatabase.getInstance(this@ControlPointResultActivity)
                                .controlPointDao()
                            // The record is read again inside the IO block and passed to delete;
                            // if it is already gone nothing is deleted, yet the toast and finish
                            // below still run.
                            val record = dao.getById(recordId)
                            if (record != null) dao.delete(record)
                        }
                        Toast.makeText(this@ControlPointResultActivity, "记录已删除", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
                setNegativeButton("取消", null)
                show()
            }
        }
    }

    private fun saveAsSurveyPoint() {
        lifecycleScope.launch {
            // If the record no longer exists, saving stops without any message.
            val record = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(this@ControlPointResultActivity)
                    .controlPointDao().getById(recordId)
            } ?: return@launch

            // The averaged position is copied into a survey point, with the epochs' mean sea-level
            // altitude. Satellites and HDOP are set to 0 because no single epoch stands for the
            // mean. The horizontal sigma goes into accuracy.
            val sp = SurveyPoint(
                name = record.pointName,
                remark = "控制点-${record.mode}",
                latitude = record.meanLatitude,
                longitude = record.meanLongitude,
                altitude = ControlPointCalculator().meanAltitude(record.rawEpochsJson),
                north = record.meanNorth,
                east = record.meanEast,
                elevation = record.meanElevation,
                fixType = "RTK Fixed",
                satellites = 0,
                hdop = 0.0,
                accuracy = record.stdHorizontal,
                timestamp = System.currentTimeMillis(),
                isControlPoint = true
            )

            // The insert runs on IO, and its returned id decides below whether a confirmation
            // appears.
            val pointId = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(this@ControlPointResultActivity)
                    .surveyPointDao().insert(sp)
            }

            // Only a positive id shows the toast with the saved coordinates; each press of the
            // save button runs a separate insert.
            if (pointId > 0) {
                Toast.makeText(this@ControlPointResultActivity,
                    String.format("已保存为控制点: %s\nN=%.4f E=%.4f H=%.3f",
                        record.pointName, record.meanNorth, record.meanEast, record.meanElevation),
                    Toast.LENGTH_LONG).show()
            }
        }
    }
}
