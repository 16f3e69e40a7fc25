/*
 * An activity that lets the user create or edit one WorkMode record through a form, then writes it
 * with the database's workModeDao. onCreate sets up the toolbar, the three dropdown adapters and
 * the two save buttons, then fills the form. For a new mode it uses fixed defaults; for an
 * existing one it uses the record loaded on the IO dispatcher by the id in the intent extra. The
 * loaded record is kept in `existing`, and save copies it, so any property the form does not set
 * keeps its stored value. save reads every field with fallbacks, inserts on IO, may mark the row
 * default, then shows a toast and closes.
 */
package com.fenritor.bluetooth.survey.ui

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.databinding.ActivityWorkModeEditBinding
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.WorkMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 工作模式编辑/新建。
 *
 * 入口：
 *   - `Intent` 无有效 mode_id → 新建模式
 *   - 有 mode_id → 编辑已存在的模式
 *
 * 保存行为：通过 insert 写入；同时提供"保存并设为默认"快速操作。
 */
class WorkModeEditActivity : AppCompatActivity() {

    companion object {
        /**
         * If this extra is missing it reads as -1, and any id of zero or below opens an empty
         * new-mode form.
         */
        const val EXTRA_MODE_ID = "mode_id"
    }

    private lateinit var binding: ActivityWorkModeEditBinding
    private val database by lazy { SurveyDatabase.getInstance(this) }

    /** 当前编辑中的模式。新建时为 null，编辑时加载已存在的。 */
    private var existing: WorkMode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWorkModeEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupDropdowns()
        setupButtons()
        // This runs after setupDropdowns, so the adapters are already attached when setText fills
        // the dropdowns; passing false sets the text without filtering the list.
        loadFromIntent()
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

    private fun setupDropdowns() {
        binding.actvModeType.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_list_item_1, WorkMode.MODE_TYPES)
        )
        binding.actvDataType.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_list_item_1, WorkMode.DATA_TYPES)
        )
        binding.actvDiffSource.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_list_item_1, WorkMode.DIFF_SOURCES)
        )
    }

    private fun setupButtons() {
        binding.btnSave.setOnClickListener { save(false) }
        binding.btnSetDefault.setOnClickListener { save(true) }
    }

    private fun loadFromIntent() {
        val id = intent.getLongExtra(EXTRA_MODE_ID, -1L)
        if (id <= 0) {
            // 新建：填充默认值
            binding.actvModeType.setText(WorkMode.MODE_TYPES.getOrNull(2) ?: "动态", false)
            binding.etDuration.setText("60")
            binding.etInterval.setText("1")
            binding.etCutoff.setText("15")
            binding.etPdop.setText("6.0")
            binding.cbGps.isChecked = true
            binding.cbBds.isChecked = true
            binding.cbGlonass.isChecked = false
            binding.cbGalileo.isChecked = false
            // These index [0] directly, so DATA_TYPES and DIFF_SOURCES must not be empty, or
            // opening a new form throws.
            binding.actvDataType.setText(WorkMode.DATA_TYPES[0], false)
            binding.actvDiffSource.setText(WorkMode.DIFF_SOURCES[0], false)
            return
        }

        lifecycleScope.launch {
            // The lookup runs inside lifecycleScope, so if the activity is destroyed first the
            // coroutine is cancelled and the form is never filled.
            val mode = withContext(Dispatchers.IO) { database.workModeDao().getById(id) }
            // For an unknown id the screen closes and `existing` stays null.
            if (mode == null) {
                Toast.makeText(this@WorkModeEditActivity, "模式不存在", Toast.LENGTH_SHORT).show()
                finish()
                return@launch
            }
            existing = mode
            supportActionBar?.title = "编辑 - ${mode.name}"
            binding.etName.setText(mode.name)
            binding.actvModeType.setText(mode.modeType, false)
            binding.etDuration.setText(mode.collectDurationSec.toString())
            binding.etInterval.setText(mode.sampleIntervalSec.toString())
            binding.etCutoff.setText(mode.cutoffAngle.toString())
            binding.etPdop.setText(mode.pdopLimit.toString())
            binding.cbGps.isChecked = mode.useGPS
            binding.cbBds.isChecked = mode.useBDS
            binding.cbGlonass.isChecked = mode.useGLONASS
            binding.cbGalileo.isChecked = mode.useGalileo
            binding.actvDataType.setText(mode.dataType, false)
            binding.actvDiffSource.setText(mode.diffSource, false)
            binding.etRemark.setText(mode.remark)
        }
    }

    /**
     * 校验并保存。
     * @param setDefault true 则保存后立即设为默认
     */
    private fun save(setDefault: Boolean) {
        val name = binding.etName.text.toString().trim()
        if (name.isEmpty()) {
            Toast.makeText(this, "模式名称不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // Dropdown text is not checked against the list, so a typed value is saved as written;
        // only blank text falls back to the literal.
        val modeType = binding.actvModeType.text?.toString().orEmpty().ifEmpty { "动态" }
        // Blank or non-integer duration, interval, cutoff and PDOP fall back to the same values
        // the new form shows.
        val duration = binding.etDuration.text?.toString()?.toIntOrNull() ?: 60
        val interval = binding.etInterval.text?.toString()?.toIntOrNull() ?: 1
        val cutoff = binding.etCutoff.text?.toString()?.toIntOrNull() ?: 15
        // For example, "6.5" is kept as 6.5 while "abc" becomes 6.0; for duration, "60.5" fails
        // toIntOrNull and becomes 60.
        val pdop = binding.etPdop.text?.toString()?.toDoubleOrNull() ?: 6.0
        val dataType = binding.actvDataType.text?.toString().orEmpty().ifEmpty { "自动" }
        val diffSource = binding.actvDiffSource.text?.toString().orEmpty().ifEmpty { "CORS" }
        val remark = binding.etRemark.text.toString().trim()
        val now = System.currentTimeMillis()

        // This keeps a default mode default after an edit: with a plain save on it, isDefault is
        // true || false, which is true.
        val wasDefault = existing?.isDefault ?: false
        // Every property not named in the copy below keeps its value from the loaded record, or
        // from WorkMode() for a new mode.
        val base = existing ?: WorkMode()
        val saved = base.copy(
            name = name,
            modeType = modeType,
            collectDurationSec = duration,
            sampleIntervalSec = interval,
            cutoffAngle = cutoff,
            pdopLimit = pdop,
            useGPS = binding.cbGps.isChecked,
            useBDS = binding.cbBds.isChecked,
            useGLONASS = binding.cbGlonass.isChecked,
            useGalileo = binding.cbGalileo.isChecked,
            dataType = dataType,
            diffSource = diffSource,
            isDefault = wasDefault || setDefault,
            remark = remark,
            updateTime = now
        )

        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Both new and edited modes go through insert, and the row id it returns is what
                // setDefault receives.
                val newId = database.workModeDao().insert(saved)
                // Both branches make the same call, so setDefault runs whenever the button asked
                // for it or the mode was already default.
                if (setDefault) database.workModeDao().setDefault(newId)
                else if (wasDefault) database.workModeDao().setDefault(newId)
            }
            Toast.makeText(
                this@WorkModeEditActivity,
                if (setDefault) "已保存并设为默认" else "已保存",
                Toast.LENGTH_SHORT
            ).show()
            // This runs only after the IO block returns, so the toast and finish happen once the
            // write has completed.
            finish()
        }
    }
}
