/*
 * Lists the preset coordinate systems, narrows the list as the user types, and on confirmation
 * saves the chosen preset as a new transform configuration and makes it the active one. Each text
 * change submits a filtered copy of PresetCoordinateSystems.all to the adapter, matching name,
 * description or zone number. Tapping a row calls back into applyPreset, which opens a confirm
 * dialog. Only after the database insert finishes on the IO dispatcher is the returned row id
 * saved as the active id, and then the screen closes.
 */
package com.fenritor.bluetooth.survey.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenritor.bluetooth.databinding.ActivityCoordinateSystemLibraryBinding
import com.fenritor.bluetooth.survey.coord.PresetCoordinateSystems
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.ui.adapter.CoordinateSystemLibraryAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 坐标系库
 * 支持一键应用，自动设置为当前活动配置
 */
class CoordinateSystemLibraryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCoordinateSystemLibraryBinding
    private val database by lazy { SurveyDatabase.getInstance(this) }
    private val prefs by lazy { getSharedPreferences("transform_config", MODE_PRIVATE) }
    /**
     * Each tapped preset goes straight to applyPreset, so nothing is saved until the user confirms
     * in the dialog.
     */
    private val adapter by lazy { CoordinateSystemLibraryAdapter { applyPreset(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCoordinateSystemLibraryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupRecyclerView()
        setupSearch()
        loadPresets()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "坐标系库"
        }
        // Routing through the back dispatcher makes the toolbar arrow behave the same as the
        // system back action, including any registered callbacks.
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    private fun setupRecyclerView() {
        binding.rvSystems.layoutManager = LinearLayoutManager(this)
        binding.rvSystems.adapter = adapter
    }

    private fun setupSearch() {
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null or blank-after-trim text becomes an empty query, which restores the full
                // list.
                val query = s?.toString()?.trim() ?: ""
                filterPresets(query)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun loadPresets() {
        // The first display is the full preset list, the same result as an empty search.
        adapter.submitList(PresetCoordinateSystems.all)
    }

    private fun filterPresets(query: String) {
        val filtered = if (query.isEmpty()) {
            PresetCoordinateSystems.all
        } else {
            PresetCoordinateSystems.all.filter {
                // Name and description match ignoring case, while the zone number is matched as
                // decimal digits, so typing "5" matches zones 5, 15 and 50.
                it.name.contains(query, ignoreCase = true) ||
                it.description.contains(query, ignoreCase = true) ||
                it.zoneNumber.toString().contains(query)
            }
        }
        adapter.submitList(filtered)
    }

    private fun applyPreset(preset: PresetCoordinateSystems.Preset) {
        AlertDialog.Builder(this)
            .setTitle("应用坐标系")
            .setMessage("将应用「${preset.name}」并设为活动坐标系配置。\n\n${preset.description}\n\n是否继续？")
            .setPositiveButton("应用") { _, _ ->
                val config = preset.toConfig()
                // 插入新配置并设为活动
                lifecycleScope.launch {
                    // The insert runs off the main thread, and its returned row id is what later
                    // marks this configuration as active.
                    val newId = withContext(Dispatchers.IO) {
                        database.transformConfigDao().insert(config)
                    }
                    // The id is saved only after the insert has returned, so the preference is set
                    // to the row id that insert returned. apply() writes to disk in the
                    // background.
                    prefs.edit().putLong("active_config_id", newId).apply()
                    Toast.makeText(this@CoordinateSystemLibraryActivity,
                        "已应用并设为活动：${preset.name}",
                        Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
