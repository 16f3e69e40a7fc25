package com.fenritor.bluetooth.survey.ui

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenritor.bluetooth.databinding.ActivityAntennaParameterBinding
import com.fenritor.bluetooth.databinding.DialogEditAntennaBinding
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.AntennaParameter
import com.fenritor.bluetooth.survey.ui.adapter.AntennaParameterAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AntennaParameterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAntennaParameterBinding
    private val database by lazy { SurveyDatabase.getInstance(this) }
    private val prefs by lazy { getSharedPreferences("rtk_settings", MODE_PRIVATE) }
    private val adapter by lazy {
        AntennaParameterAdapter { param, anchorView ->
            showItemMenu(param, anchorView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAntennaParameterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupRecyclerView()
        setupButtons()
        observeAntennas()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "天线参数"
        }
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        binding.rvAntennas.layoutManager = LinearLayoutManager(this)
        binding.rvAntennas.adapter = adapter
    }

    private fun setupButtons() {
        binding.btnAdd.setOnClickListener {
            showEditDialog(null)
        }
    }

    private fun observeAntennas() {
        lifecycleScope.launch {
            // collectLatest drops an unfinished handling of an older list when a newer one
            // arrives. The collection is tied to the activity lifecycle.
            database.antennaParameterDao().getAll().collectLatest { params ->
                adapter.submitList(params)
            }
        }
    }

    private fun showEditDialog(existing: AntennaParameter?) {
        val isEdit = existing != null
        val dialogBinding = DialogEditAntennaBinding.inflate(LayoutInflater.from(this))

        dialogBinding.apply {
            etName.setText(existing?.name ?: "")
            etModel.setText(existing?.model ?: "")
            // Missing values show as "0.0", so the numeric fields are never empty when the dialog
            // opens.
            etPcn.setText((existing?.phaseCenterN ?: 0.0).toString())
            etPce.setText((existing?.phaseCenterE ?: 0.0).toString())
            etPcu.setText((existing?.phaseCenterU ?: 0.0).toString())
            etVertical.setText((existing?.verticalOffset ?: 0.0).toString())
            etRadius.setText((existing?.radius ?: 0.0).toString())
            etRemark.setText(existing?.remark ?: "")
            cbDefault.isChecked = existing?.isDefault ?: false
        }

        AlertDialog.Builder(this)
            .setTitle(if (isEdit) "编辑天线" else "添加天线")
            .setView(dialogBinding.root)
            .setPositiveButton(if (isEdit) "保存" else "添加") { _, _ ->
                val name = dialogBinding.etName.text.toString().trim()
                // Only the name is required. The numeric fields fall back to 0.0 below.
                if (name.isEmpty()) {
                    Toast.makeText(this, "天线名称不能为空", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // An id of 0 marks a new antenna. An edit keeps the existing id so the row is
                // reused.
                val antenna = AntennaParameter(
                    id = existing?.id ?: 0,
                    name = name,
                    model = dialogBinding.etModel.text.toString().trim(),
                    phaseCenterN = dialogBinding.etPcn.text.toString().toDoubleOrNull() ?: 0.0,
                    phaseCenterE = dialogBinding.etPce.text.toString().toDoubleOrNull() ?: 0.0,
                    phaseCenterU = dialogBinding.etPcu.text.toString().toDoubleOrNull() ?: 0.0,
                    verticalOffset = dialogBinding.etVertical.text.toString().toDoubleOrNull() ?: 0.0,
                    radius = dialogBinding.etRadius.text.toString().toDoubleOrNull() ?: 0.0,
                    isDefault = dialogBinding.cbDefault.isChecked,
                    remark = dialogBinding.etRemark.text.toString().trim()
                )
                // Passes the default flag from before editing, not from the edited form, so
                // saveAntenna can tell when the user unchecked a default antenna.
                saveAntenna(antenna, existing?.isDefault ?: false)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun saveAntenna(antenna: AntennaParameter, wasDefault: Boolean) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val dao = database.antennaParameterDao()
                // The returned id is used rather than antenna.id because a new antenna arrives
                // with id 0 and only gets its real id here.
                val newId = dao.insert(antenna)

                if (antenna.isDefault) {
                    dao.setDefault(newId)
                    // Sync to prefs
                    syncDefaultToPrefs(antenna)
                } else if (wasDefault) {
                    // Was default but user unchecked it; pick the first remaining one as default
                    val all = dao.getAllList()
                    // The first row in getAllList order becomes the default. With no rows left, no
                    // antenna is default and the prefs keep the last synced values.
                    if (all.isNotEmpty()) {
                        dao.setDefault(all[0].id)
                        syncDefaultToPrefs(all[0])
                    }
                }
            }
            // Runs on the main thread after the IO block finishes. The list itself refreshes
            // through the Flow in observeAntennas.
            Toast.makeText(this@AntennaParameterActivity, "天线已保存", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showItemMenu(antenna: AntennaParameter, anchor: View) {
        val popup = PopupMenu(this, anchor)
        // Item ids 1, 2 and 3 must match the branches in the click listener below.
        popup.menu.add(0, 1, 0, if (antenna.isDefault) "当前默认" else "设为默认")
        popup.menu.add(0, 2, 1, "编辑")
        popup.menu.add(0, 3, 2, "删除")

        // Disable menu item for current default
        popup.menu.findItem(1).isEnabled = !antenna.isDefault

        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> { setDefault(antenna); true }
                2 -> { showEditDialog(antenna); true }
                3 -> { confirmDelete(antenna); true }
                else -> false
            }
        }
        popup.show()
    }

    /**
     * Only reachable for non-default antennas, because the menu item is disabled for the current
     * default.
     */
    private fun setDefault(antenna: AntennaParameter) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val dao = database.antennaParameterDao()
                dao.setDefault(antenna.id)
                syncDefaultToPrefs(antenna)
            }
            Toast.makeText(this@AntennaParameterActivity, "已设为默认：${antenna.name}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun confirmDelete(antenna: AntennaParameter) {
        AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("确定删除天线 '${antenna.name}'？")
            .setPositiveButton("删除") { _, _ ->
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        val dao = database.antennaParameterDao()
                        dao.delete(antenna)
                        // If deleted was default, assign new default
                        if (antenna.isDefault) {
                            val remaining = dao.getAllList()
                            if (remaining.isNotEmpty()) {
                                dao.setDefault(remaining[0].id)
                                syncDefaultToPrefs(remaining[0])
                            }
                        }
                    }
                    Toast.makeText(this@AntennaParameterActivity, "已删除", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Mirrors the default antenna into the "rtk_settings" prefs. Radius and remark are not
     * written. Doubles are narrowed to Float, so only about 7 significant digits survive. apply()
     * updates the in-memory prefs at once and writes to disk in the background.
     */
    private fun syncDefaultToPrefs(antenna: AntennaParameter) {
        prefs.edit()
            .putString("antenna_name", antenna.name)
            .putString("antenna_model", antenna.model)
            .putFloat("antenna_pcn", antenna.phaseCenterN.toFloat())
            .putFloat("antenna_pce", antenna.phaseCenterE.toFloat())
            .putFloat("antenna_pcu", antenna.phaseCenterU.toFloat())
            .putFloat("antenna_vertical_offset", antenna.verticalOffset.toFloat())
            .apply()
    }
}
