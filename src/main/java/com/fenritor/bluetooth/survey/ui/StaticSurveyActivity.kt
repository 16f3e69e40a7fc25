/*
 * Screen that controls a static GNSS recording and manages the files it produces. On start, it
 * checks three things: that the Bluetooth device is connected, that the recorder is idle and that
 * a name was entered. It then hands the chosen storage format to RtkViewModel. Two lifecycleScope
 * coroutines mirror the StaticSurveyManager state into labels and lock or unlock the inputs. The
 * format choice and both spinner positions are saved as indexes in shared preferences and restored
 * in onCreate. Files in the static_survey folder are listed newest first and can be shared,
 * deleted or converted from RTCM to RINEX OBS on an IO thread. The list reloads on resume and
 * after each delete or successful conversion.
 */
package com.fenritor.bluetooth.survey.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.databinding.ActivityStaticSurveyBinding
import com.fenritor.bluetooth.databinding.ItemStaticFileBinding
import com.fenritor.bluetooth.model.ConnectionState
import com.fenritor.bluetooth.rinex.RtcmToRinexConverter
import com.fenritor.bluetooth.survey.StaticSurveyManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 静态记录界面：界面层直接持有 RtkViewModel，记录状态用 lifecycleScope 协程订阅。
@SuppressLint("SetTextI18n")
class StaticSurveyActivity : AppCompatActivity() {

    /**
     * Bound in onCreate; every other method reaches its views through it, so none of them may run
     * before setContentView.
     */
    private lateinit var binding: ActivityStaticSurveyBinding
    /**
     * Lazily fetched from RtkViewModel.getInstance with the application as argument, not from a
     * ViewModelProvider. The same object supplies the connection state, the StaticSurveyManager
     * and the start and stop calls.
     */
    private val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(application)
    }
    /**
     * Holds the storage-format index under "static_format_index".
     */
    private val prefs by lazy {
        getSharedPreferences("survey_settings", MODE_PRIVATE)
    }
    /**
     * Holds the two spinner positions, "static_sample_rate" and "static_ephemeris_interval", as
     * list indexes rather than seconds.
     */
    private val rtkPrefs by lazy {
        getSharedPreferences("rtk_settings", MODE_PRIVATE)
    }
    /**
     * Null until setupFileList runs; refreshFileList uses a safe call, so it does nothing before
     * then.
     */
    private var fileAdapter: FileAdapter? = null
    /**
     * Sits in the app-specific external files area, so no storage permission is needed to list or
     * write it; it is both the list source and the conversion output folder.
     */
    private val surveyDir: File by lazy {
        File(getExternalFilesDir(null), "static_survey")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStaticSurveyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // Order matters here: the selectors restore saved choices before observeManager starts
        // locking them, and the adapter exists before onResume calls refreshFileList.
        setupFormatSelector()
        setupSamplingSettings()
        setupButtons()
        setupFileList()

        // Falls back to "STATIC" when the device has no name, then turns each of / \ : * ? " < > |
        // into an underscore, so "Base:01" becomes "Base_01".
        val defaultName = viewModel.rtkState.value.deviceName.ifEmpty { "STATIC" }
        binding.etName.setText(defaultName.replace(Regex("""[/\\:*?"<>|]"""), "_"))
        binding.tvPath.text = "保存路径: ${surveyDir.absolutePath}"

        observeManager()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here makes files added or removed while the screen was hidden show up.
        refreshFileList()
    }

    private fun setupFormatSelector() {
        // 用索引保存格式选择
        when (prefs.getInt("static_format_index", 2)) {
            0 -> binding.rbRtcm.isChecked = true
            1 -> binding.rbRinex.isChecked = true
            else -> binding.rbBoth.isChecked = true
        }
        updateFormatDesc()
        // Fires on every check change and saves the new index at once.
        binding.rgFormat.setOnCheckedChangeListener { _, _ ->
            updateFormatDesc()
            prefs.edit().putInt("static_format_index", selectedFormatIndex()).apply()
        }
    }

    /**
     * Indexes 0, 1 and 2 match the order read in setupFormatSelector; any state with neither of
     * the first two buttons checked counts as 2.
     */
    private fun selectedFormatIndex(): Int = when {
        binding.rbRtcm.isChecked -> 0
        binding.rbRinex.isChecked -> 1
        else -> 2
    }

    /**
     * Same mapping as selectedFormatIndex, but returns the enum passed to startStaticSurvey.
     */
    private fun selectedFormat(): StaticSurveyManager.StorageFormat = when {
        binding.rbRtcm.isChecked -> StaticSurveyManager.StorageFormat.RTCM
        binding.rbRinex.isChecked -> StaticSurveyManager.StorageFormat.RINEX
        else -> StaticSurveyManager.StorageFormat.BOTH
    }

    private fun updateFormatDesc() {
        binding.tvFormatDesc.text = when (selectedFormatIndex()) {
            0 -> "原始 RTCM3 帧直写 .rtcm3 文件（与 STM32 SD 卡记录一致），可随时离线转换 RINEX"
            1 -> "实时转换为 RINEX 3.04 OBS 文件（.obs），省存储空间，后处理直接使用"
            else -> "推荐：同时保存原始观测（.rtcm3）与实时转换的 RINEX 3.04 文件（.obs），后处理数据最完整"
        }
    }

    private fun setupSamplingSettings() {
        // Only the position is stored, so reordering these labels changes which interval a saved
        // index means.
        val selected = arrayOf("1 秒", "5 秒", "10 秒", "20 秒")
        val adapterSel = ArrayAdapter(this, android.R.layout.simple_spinner_item, selected).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        binding.spnObsRate.adapter = adapterSel
        // The default position 0 selects "1 秒".
        binding.spnObsRate.setSelection(rtkPrefs.getInt("static_sample_rate", 0))
        binding.spnObsRate.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: android.widget.AdapterView<*>?, v: View?, pos: Int, id: Long) {
                rtkPrefs.edit().putInt("static_sample_rate", pos).apply()
            }
            override fun onNothingSelected(p: android.widget.AdapterView<*>?) {}
        }

        val ephSec = arrayOf("30 秒", "60 秒", "120 秒", "300 秒")
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, ephSec).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        binding.spnEphInterval.adapter = adapter
        // The default position 1 selects "60 秒".
        binding.spnEphInterval.setSelection(rtkPrefs.getInt("static_ephemeris_interval", 1))
        binding.spnEphInterval.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: android.widget.AdapterView<*>?, v: View?, pos: Int, id: Long) {
                rtkPrefs.edit().putInt("static_ephemeris_interval", pos).apply()
            }
            override fun onNothingSelected(p: android.widget.AdapterView<*>?) {}
        }
    }

    private fun setupButtons() {
        binding.btnStart.setOnClickListener {
            // The guards run in order: not connected, then not IDLE, then empty name; each shows a
            // toast and returns without starting.
            val manager = viewModel.getStaticSurveyManager()
            val connected = viewModel.rtkState.value.connectionState == ConnectionState.CONNECTED
            if (!connected) {
                Toast.makeText(this, "请先连接蓝牙设备", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (manager.state.value != StaticSurveyManager.StaticSurveyState.IDLE) {
                Toast.makeText(this, "记录正在进行中", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val name = binding.etName.text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(this, "请输入记录名称", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The trimmed name is set on the manager before startStaticSurvey so the recording
            // uses it.
            manager.deviceName = name
            viewModel.startStaticSurvey(selectedFormat())
            // Locks the inputs at once; observeManager applies the same lock when the state leaves
            // IDLE and unlocks them on IDLE or ERROR.
            binding.etName.isEnabled = false
            binding.rgFormat.isEnabled = false
            binding.spnObsRate.isEnabled = false
            binding.spnEphInterval.isEnabled = false
        }

        binding.btnStop.setOnClickListener {
            viewModel.stopStaticSurvey()
        }

        binding.btnConvert.setOnClickListener {
            showConvertDialog()
        }
    }

    /**
     * The collect block runs only when state changes, so start time, byte count, file path and
     * error are snapshots from that moment. The second coroutine refreshes time and size every
     * second. Both coroutines end when lifecycleScope is cancelled on destroy.
     */
    private fun observeManager() {
        val manager = viewModel.getStaticSurveyManager()
        // 订阅记录状态
        lifecycleScope.launch {
            manager.state.collect { state ->
                val startTime = manager.startTime.value
                val bytes = manager.bytesRecorded.value
                val file = manager.currentFilePath.value
                val errorMsg = manager.errorMessage.value

                binding.tvState.text = when (state) {
                    StaticSurveyManager.StaticSurveyState.IDLE -> "就绪"
                    StaticSurveyManager.StaticSurveyState.CONFIGURING -> "正在配置设备..."
                    StaticSurveyManager.StaticSurveyState.RECORDING -> {
                        // Elapsed seconds are split into h:m:s, so 3725 s gives 01:02:05; a start
                        // time of 0 or less shows 00:00:00.
                        val elapsed = if (startTime > 0)
                            (System.currentTimeMillis() - startTime) / 1000
                        else 0L
                        val h = elapsed / 3600
                        val m = (elapsed % 3600) / 60
                        val s = elapsed % 60
                        "● 记录中  ${"%02d:%02d:%02d".format(h, m, s)}"
                    }
                    StaticSurveyManager.StaticSurveyState.STOPPING -> "正在停止..."
                    StaticSurveyManager.StaticSurveyState.ERROR -> "错误: ${errorMsg ?: "未知"}"
                }
                // Derived from tvState. In RECORDING it keeps the text after "记录中", for example "
                // 01:02:05". In other states substringAfter returns "", so ifBlank yields "-".
                binding.tvElapsed.text = "时长: ${binding.tvState.text.toString().substringAfter("记录中", "").ifBlank { if (state == StaticSurveyManager.StaticSurveyState.RECORDING) " 记录中" else "-" }}"
                binding.tvSize.text = "数据量: ${formatBytes(bytes)}"
                binding.tvFile.text = "文件: ${file?.let { File(it).name } ?: "-"}"

                // CONFIGURING, RECORDING and STOPPING count as busy; IDLE and ERROR re-enable the
                // inputs, while Stop is enabled only in RECORDING.
                val recording = state == StaticSurveyManager.StaticSurveyState.RECORDING ||
                        state == StaticSurveyManager.StaticSurveyState.CONFIGURING ||
                        state == StaticSurveyManager.StaticSurveyState.STOPPING
                binding.btnStart.isEnabled = !recording
                binding.btnStop.isEnabled = state == StaticSurveyManager.StaticSurveyState.RECORDING
                binding.etName.isEnabled = !recording
                binding.rgFormat.isEnabled = !recording
                // Disabling a RadioGroup does not disable its children, so each radio button is
                // set one by one.
                for (i in 0 until binding.rgFormat.childCount) {
                    binding.rgFormat.getChildAt(i).isEnabled = !recording
                }
                binding.spnObsRate.isEnabled = !recording
                binding.spnEphInterval.isEnabled = !recording
            }
        }

        // 每秒更新一次计时显示
        lifecycleScope.launch {
            // Loops until the coroutine is cancelled; outside RECORDING it only waits, leaving the
            // labels set by the state collector.
            while (true) {
                delay(1000)
                if (manager.state.value == StaticSurveyManager.StaticSurveyState.RECORDING) {
                    val start = manager.startTime.value
                    val elapsed = if (start > 0) (System.currentTimeMillis() - start) / 1000 else 0L
                    val h = elapsed / 3600; val m = (elapsed % 3600) / 60; val s = elapsed % 60
                    binding.tvState.text = "● 记录中  ${"%02d:%02d:%02d".format(h, m, s)}"
                    binding.tvElapsed.text = "时长: ${"%02d:%02d:%02d".format(h, m, s)}"
                    binding.tvSize.text = "数据量: ${formatBytes(manager.bytesRecorded.value)}"
                }
            }
        }
    }

    /**
     * Uses binary units: 1536 gives "1.5 KB", 1048576 gives "1.0 MB" and 500 gives "500 B".
     */
    private fun formatBytes(bytes: Long): String = when {
        bytes >= 1024 * 1024 -> "%.1f MB".format(bytes / 1024.0 / 1024.0)
        bytes >= 1024 -> "%.1f KB".format(bytes / 1024.0)
        else -> "$bytes B"
    }

    // ---- 文件列表 ----
    private fun setupFileList() {
        binding.rvFiles.layoutManager = LinearLayoutManager(this)
        // Starts empty; tapping a row opens the action menu, and a long press shares the file.
        fileAdapter = FileAdapter(
            emptyList(),
            onClick = { file -> showFileActions(file) },
            onLongClick = { file -> shareFile(file) },
        )
        binding.rvFiles.adapter = fileAdapter
    }

    private fun shareFile(file: File) {
        // The authority is packageName plus ".fileprovider" and must match a FileProvider declared
        // for the app whose paths cover this folder.
        val uri = FileProvider.getUriForFile(this, "${packageName}.fileprovider", file)
        val ext = file.extension.lowercase()
        val mime = when (ext) {
            "obs" -> "application/octet-stream"
            "rtcm", "rtcm3" -> "application/octet-stream"
            "csv" -> "text/csv"
            else -> android.webkit.MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        }
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read the content URI without any file access of its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The catch turns a missing share target into a toast.
        try {
            startActivity(Intent.createChooser(intent, "分享 ${file.name}"))
        } catch (e: Exception) {
            Toast.makeText(this, "没有可用的分享应用", Toast.LENGTH_SHORT).show()
        }
    }

    private fun refreshFileList() {
        // listFiles returns null when the folder does not exist yet, which becomes an empty list;
        // zero-length files are hidden and the rest are sorted newest first.
        val files = surveyDir.listFiles()
            ?.filter { it.isFile && it.length() > 0 }
            ?.sortedByDescending { it.lastModified() }
            ?: emptyList()
        fileAdapter?.update(files)
        // The empty-state text and the list are toggled together so that exactly one of them is
        // visible.
        binding.tvEmpty.visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
        binding.rvFiles.visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
    }

    // ---- 文件操作 ----
    private fun showFileActions(file: File) {
        // Each entry pairs a label with its action, and the dialog index picks the pair, so labels
        // and actions stay aligned.
        val items = mutableListOf<Pair<String, () -> Unit>>()

        // .rtcm3 和 .rtcm 两个扩展名都支持转换
        if (file.extension.lowercase() in listOf("rtcm3", "rtcm")) {
            items.add("转换为 RINEX 3.04" to { convertFile(file) })
        }
        // Delete asks for confirmation, then reloads the list so the removed file disappears.
        items.add("删除" to {
            AlertDialog.Builder(this)
                .setTitle("删除文件")
                .setMessage("确定删除 ${file.name} ？")
                .setPositiveButton("删除") { _, _ -> file.delete(); refreshFileList() }
                .setNegativeButton("取消", null).show()
        })

        if (items.isEmpty()) return
        AlertDialog.Builder(this)
            .setTitle(file.name)
            .setItems(items.map { it.first }.toTypedArray()) { _, i -> items[i].second() }
            .setNegativeButton("关闭", null).show()
    }

    /**
     * Uses the same filter as the list plus an RTCM extension check, newest first.
     */
    private fun showConvertDialog() {
        // .rtcm3 和 .rtcm 两个扩展名都支持转换
        val rtcmFiles = surveyDir.listFiles()
            ?.filter { it.isFile && it.length() > 0 && it.extension.lowercase() in listOf("rtcm3", "rtcm") }
            ?.sortedByDescending { it.lastModified() }
            ?: emptyList()

        if (rtcmFiles.isEmpty()) {
            Toast.makeText(this, "没有可转换的 RTCM 文件", Toast.LENGTH_SHORT).show()
            return
        }

        // With a single candidate the picker is skipped and conversion starts directly.
        if (rtcmFiles.size == 1) {
            convertFile(rtcmFiles.first())
            return
        }

        AlertDialog.Builder(this)
            .setTitle("选择要转换的 RTCM 文件")
            .setItems(rtcmFiles.map { it.name }.toTypedArray()) { _, i -> convertFile(rtcmFiles[i]) }
            .setNegativeButton("取消", null).show()
    }

    /**
     * The user cannot dismiss the progress dialog; it closes only after the IO work returns,
     * whether it succeeded or failed.
     */
    private fun convertFile(source: File) {
        val progressDialog = AlertDialog.Builder(this)
            .setTitle("RTCM → RINEX 转换")
            .setMessage("正在转换 ${source.name} ...")
            .setCancelable(false).create()
        progressDialog.show()

        lifecycleScope.launch {
            // Renaming and conversion run on Dispatchers.IO; the result comes back on the main
            // thread for the toast and the list refresh.
            val result = withContext(Dispatchers.IO) {
                // 已存在的同名输出文件先改名备份，不直接覆盖
                val outName = source.nameWithoutExtension + ".obs"
                val outputFile = File(surveyDir, outName)
                var backupIdx = 1
                // Each pass tries the next index, so X.obs moves to the first X_oldN.obs that does
                // not exist yet. The loop ends only once no X.obs is left for the converter to
                // write.
                while (outputFile.exists()) {
                    val backup = File(surveyDir, source.nameWithoutExtension + "_old$backupIdx.obs")
                    if (!backup.exists()) outputFile.renameTo(backup)
                    backupIdx++
                }
                // The trimmed record name is passed as the third argument, with "DIY-RTK" used
                // when the field is empty.
                RtcmToRinexConverter.convertFile(
                    source,
                    outputFile,
                    binding.etName.text.toString().trim().ifEmpty { "DIY-RTK" },
                )
            }

            progressDialog.dismiss()

            if (result.success) {
                // A null navFile means no NAV file was written, and the toast reports that the
                // source held no ephemeris messages.
                val navInfo = if (result.navFile != null)
                    "，NAV星历 ${result.navRecordCount} 条"
                else
                    "（源文件中无星历消息，未生成 NAV 文件）"
                Toast.makeText(
                    this@StaticSurveyActivity,
                    "转换完成：${result.epochCount} 历元，${result.observationCount} 条观测$navInfo",
                    Toast.LENGTH_LONG,
                ).show()
                // Only a successful conversion reloads the list; on failure the toast shows the
                // converter's errorMessage.
                refreshFileList()
            } else {
                Toast.makeText(
                    this@StaticSurveyActivity,
                    "转换失败：${result.errorMessage}",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    // --------------------------------------------------------------------
    // 文件列表适配器
    // --------------------------------------------------------------------
    private class FileAdapter(
        initial: List<File>,
        private val onClick: (File) -> Unit,
        private val onLongClick: (File) -> Unit,
    ) : RecyclerView.Adapter<FileAdapter.Holder>() {
        /**
         * Replaced as a whole by update; the adapter never edits it in place.
         */
        private var files = initial

        fun update(list: List<File>) {
            files = list
            // notifyDataSetChanged rebinds every row, which fits swapping in an entirely new list.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(ItemStaticFileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(files[position])
        }

        override fun getItemCount() = files.size

        /**
         * Declared inner so bind can reach the adapter's onClick and onLongClick.
         */
        inner class Holder(private val binding: ItemStaticFileBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(file: File) {
                binding.tvFileName.text = file.name
                // Uses the same binary-unit thresholds as formatBytes, so 2048 bytes shows "2.0
                // KB".
                val size = when {
                    file.length() >= 1024 * 1024 ->
                        "%.1f MB".format(file.length() / 1024.0 / 1024.0)
                    file.length() >= 1024 ->
                        "%.1f KB".format(file.length() / 1024.0)
                    else -> "${file.length()} B"
                }
                // Shows month-day and time from lastModified, formatted in the default locale.
                val date = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(file.lastModified()))
                binding.tvFileInfo.text = "$size · $date"
                binding.tvFileType.text = file.extension.uppercase()
                // The listeners are reset on each bind because a recycled holder can show a
                // different file.
                binding.root.setOnClickListener { onClick(file) }
                // Returning true consumes the long press, so no click follows.
                binding.root.setOnLongClickListener { onLongClick(file); true }
            }
        }
    }
}
