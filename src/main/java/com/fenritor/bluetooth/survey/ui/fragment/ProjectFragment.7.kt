package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.survey.ui.CadStakeoutActivity
import com.fenritor.bluetooth.ui.MapActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProjectFragment : Fragment() {
    
    /**
     * Launchers are registered as property initializers because registerForActivityResult must be
     * called before the fragment reaches STARTED. Registering later, for example in a click
     * handler, throws.
     */
    private val openDxfImportLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            importDxfFromUri(uri)
        }
    }

    private val openCsvLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) importCsvFromUri(uri)
    }

    private val openBackupLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) restoreFromUri(uri)
    }
    
    private fun showImageLibraryDialog() {
        val ctx = requireContext()
        
        val options = arrayOf("在线地图", "离线地图", "CAD底图")
        
        AlertDialog.Builder(ctx)
            .setTitle("影像图库")
            .setItems(options) { _, which ->
                when (which) {
                    // Branch indices follow the order of options. Reordering the array means
                    // renumbering these branches.
                    0 -> { 
                        // 在线地图
                        val intent = Intent(ctx, MapActivity::class.java) 
                        startActivity(intent)
                    }
                    1 -> {
                        // 离线地图
                        AlertDialog.Builder(ctx)
                            .setTitle("离线地图")
                            .setMessage("""
                                离线地图使用说明：
                                
                                1. 下载MBTiles或目录格式的离线瓦片包
                                2. 将文件放入: ${ctx.getExternalFilesDir(null)?.absolutePath}/maps/
                                3. 支持的格式: MBTiles, 瓦片目录(TMS/XYZ)
                                
                                离线地图功能开发中，敬请期待。
                            """.trimIndent())
                            .setPositiveButton("确定", null)
                            .show() 
                    }
                    2 -> { 
                        // CAD底图
                        val intent = Intent(ctx, CadStakeoutActivity::class.java) 
                        startActivity(intent) 
                    }
                    else -> {}
                }
            }
            .setNegativeButton("关闭", null)
            .show()
    }
    
    private fun showDataBackupDialog() {
        val ctx = requireContext()
        
        val options = arrayOf("备份数据", "恢复数据", "清除数据")
        
        AlertDialog.Builder(ctx)
            .setTitle("数据备份")
            .setItems(options) { _, which ->
                when (which) {
                    // Indices match the order of options above.
                    0 -> backupData()
                    1 -> restoreData()
                    2 -> {
                        // Clearing cannot be undone, so it sits behind a second confirmation
                        // dialog.
                        AlertDialog.Builder(ctx)
                            .setTitle("清除数据")
                            .setMessage("确定要清除所有数据吗？此操作不可恢复！")
                            .setPositiveButton("确定") { _, _ ->
                                clearData()
                            }
                            .setNegativeButton("取消", null)
                            .show()
                    }
                    else -> {}
                }
            }
            .setNegativeButton("关闭", null)
            .show()
    }
    
    private fun backupData() {
        val ctx = requireContext()

        // Work runs in the view lifecycle scope and is cancelled when the fragment's view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            backupDataTask(ctx, this@ProjectFragment)
        }
    }
    
    private fun restoreData() {
        val ctx = requireContext()
        
        AlertDialog.Builder(ctx)
            .setTitle("恢复数据")
            .setMessage("请选择备份文件")
            .setPositiveButton("从文件选择") { _, _ ->
                try { 
                    openBackupLauncher.launch(arrayOf("application/json", "*/*"))
                } catch (e: Exception) {
                    // 备用：尝试从本地备份恢复
                    restoreFromLocalBackup()
                }
            }
            .setNeutralButton("从本地备份") { _, _ ->
                restoreFromLocalBackup()
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    private fun restoreFromLocalBackup() {
        val ctx = requireContext()
        val backupDir = File(ctx.getExternalFilesDir(null), "backup")
        
        // listFiles returns null when the backup directory does not exist or cannot be read, so
        // both null and empty arrays lead to the "no backup found" toast.
        val backupFiles = backupDir.listFiles { f: File -> f.name.endsWith(".json") }
        if (backupFiles != null && backupFiles.isNotEmpty()) {
            // 按修改时间排序，最新的在前
            val sortedFiles = backupFiles.sortedByDescending { it.lastModified() }
            val fileNames = sortedFiles.map { f: File -> f.name }.toTypedArray()
            
            AlertDialog.Builder(ctx)
                .setTitle("选择备份文件恢复")
                .setItems(fileNames) { _, which ->
                    try {
                        // The try covers reading the file and starting the restore.
                        // restoreFromJsonContent only launches a coroutine, so the success toast
                        // appears as soon as that coroutine is started.
                        val json = sortedFiles[which].readText()
                        restoreFromJsonContent(json)
                        Toast.makeText(ctx, "已从备份恢复: ${fileNames[which]}", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(ctx, "恢复失败: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
                .setNegativeButton("取消", null)
                .show()
        } else {
            Toast.makeText(ctx, "没有找到备份文件", Toast.LENGTH_SHORT).show()
        }
    }
    
    private fun restoreFromUri(uri: Uri) {
        // The context is captured before launching so the toasts do not depend on the fragment
        // still being attached later.
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The URI is read on the IO dispatcher to keep the main thread free. A null result
                // is turned into an exception so both failures share the toast at 176.
                val json = withContext(Dispatchers.IO) {
                    readUriContent(uri)
                }
                if (json != null) {
                    restoreFromJsonContent(json)
                    Toast.makeText(ctx, "数据已从备份恢复", Toast.LENGTH_SHORT).show()
                } else {
                    throw Exception("无法读取文件")
                }
            } catch (e: Exception) {
                Toast.makeText(ctx, "恢复失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    private fun restoreFromJsonContent(json: String) {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            restoreJsonContentTask(json, this@ProjectFragment, ctx)
        }
    }
    
    private fun clearData() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            // Files are deleted on the IO dispatcher first. Preferences are cleared on the main
            // thread only after that finishes, and apply() writes them to disk asynchronously.
            withContext(Dispatchers.IO) {
                clearLocalFiles()
            }
            // 清除 SharedPreferences
            getPrefs().edit().clear().apply()
            // Preference stores are cleared by name. A store under any other name is left intact.
            requireContext().getSharedPreferences("ntrip_config", Context.MODE_PRIVATE).edit().clear().apply()
            requireContext().getSharedPreferences("transform_config", Context.MODE_PRIVATE).edit().clear().apply()

            Toast.makeText(ctx, "所有数据已清除", Toast.LENGTH_SHORT).show()
        }
    }
    
    private fun showImportDialog() {
        val ctx = requireContext()
        val importTypes = arrayOf("CSV坐标文件", "DXF文件", "其他格式")
        
        AlertDialog.Builder(ctx)
            .setTitle("导入数据")
            .setItems(importTypes) { _, which ->
                when (which) {
                    0 -> {
                        try {
                            openCsvLauncher.launch(arrayOf("text/csv", "text/comma-separated-values", "application/csv", "*/*"))
                        } catch (e: Exception) {
                            Toast.makeText(ctx, "无法打开文件选择器: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    1 -> {
                        try {
                            openDxfImportLauncher.launch(arrayOf("application/dxf", "image/vnd.dxf", "*/*"))
                        } catch (e: Exception) {
                            Toast.makeText(ctx, "无法打开文件选择器: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    2 -> {
                        val formats = arrayOf("SurvCE原始数据", "Leica原始数据", "Topcon原始数据")
                        AlertDialog.Builder(ctx)
                            .setTitle("其他格式导入")
                            .setItems(formats) { _, fWhich ->
                                Toast.makeText(ctx, "${formats[fWhich]}导入功能开发中，请先转换为CSV格式", Toast.LENGTH_SHORT).show()
                            }
                            .setNegativeButton("取消", null)
                            .show()
                    }
                    else -> {}
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    private fun showExportDialog() {
        val ctx = requireContext()
        
        val exportTypes = arrayOf("CSV格式", "DXF格式", "KML格式")
        
        AlertDialog.Builder(ctx)
            .setTitle("导出数据")
            .setItems(exportTypes) { _, which ->
                when (which) {
                    // Indices match the order of exportTypes above.
                    0 -> exportCsv()
                    1 -> exportDxf()
                    2 -> exportKml()
                    else -> {}
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    private fun exportCsv() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            exportCsvTask(ctx, this@ProjectFragment)
        }
    }
    
    private fun exportDxf() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            exportDxfTask(ctx, this@ProjectFragment)
        }
    }
    
    private fun exportKml() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            exportKmlTask(ctx, this@ProjectFragment)
        }
    }
}
