/*
 * Runs a PPK survey screen: it starts and stops recording through the shared RtkViewModel, latches
 * the current fix as a named point on demand, and lists both marked points and the files in the
 * survey output directory. The PpkSurveyManager flows drive the status text, button enablement and
 * the marked-point list. A combined rtkState/rtcmObs flow drives the fix display. A one-second
 * loop refreshes elapsed time, data size and the hold hint. The static/quick radio choice sets
 * both the hold threshold used when marking and the hint wording, and the file list is reloaded on
 * every resume.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityPpkSurveyBinding
import com.fenritor.bluetooth.databinding.ItemPpkPointBinding
import com.fenritor.bluetooth.databinding.ItemStaticFileBinding
import com.fenritor.bluetooth.model.ConnectionState
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.survey.PpkSurveyManager
import com.fenritor.bluetooth.survey.StaticSurveyManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * PPK 测量页：记录观测数据，点击标记时锁存当前定位，供后处理使用
 */
class PpkSurveyActivity : AppCompatActivity() {

    /**
     * Assigned first in onCreate; every setup method and collector reads it, so none of them may
     * run before inflation.
     */
    private lateinit var binding: ActivityPpkSurveyBinding

    /**
     * Obtained through RtkViewModel.getInstance with the application rather than a
     * ViewModelProvider, and it is created lazily on first access; ppkManager and all RTK state
     * come from it.
     */
    private val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(application)
    }
    private val ppkManager by lazy { viewModel.ppkSurveyManager }

    /** 测量文件输出目录 */
    private val surveyDir by lazy {
        // The same directory is shown in tvPath and listed by refreshFileList; nothing here
        // creates it, and if it does not exist listFiles returns null and the list shows as empty.
        File(getExternalFilesDir(null), "static_survey")
    }

    /**
     * Nullable until setupPointList/setupFileList run; callers use ?. so an update arriving
     * earlier is simply dropped.
     */
    private var pointAdapter: PointAdapter? = null
    private var fileAdapter: FileAdapter? = null

    /** 当前是否为静态模式（默认静态） */
    private var isStaticMode = true

    /**
     * The lists are set up before observeManager so the first markedPoints emission already finds
     * pointAdapter in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPpkSurveyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }

        setupModeSelector()
        setupButtons()
        setupPointList()
        setupFileList()
        initPointName()

        observeManager()
        observeRtkState()

        binding.tvPath.text = "保存路径: ${surveyDir.absolutePath}"
    }

    /**
     * Rescans on every resume so files written or removed while the screen was hidden appear.
     */
    override fun onResume() {
        super.onResume()
        refreshFileList()
    }

    // ==================== 静态 / 快速模式 ====================

    private fun setupModeSelector() {
        // Any checked id other than rb_static means quick mode; the hint is refreshed at once
        // instead of waiting for the next timer tick.
        binding.rgMode.setOnCheckedChangeListener { _, checkedId ->
            isStaticMode = checkedId == R.id.rb_static
            binding.tvModeDesc.text = if (isStaticMode) {
                "静态 PPK：到点后停留 5-10 秒再保存测点，模糊度固定更可靠"
            } else {
                "快速 PPK：到点后停留 2-3 秒即可保存，适合碎步点快速采集"
            }
            updateHoldHint()
        }
    }

    // ==================== 点名管理 ====================

    private fun initPointName() {
        binding.etName.setText(ppkManager.nextPointName)
    }

    /**
     * Replaces the field with the manager's suggested name and puts the cursor at the end; an
     * empty or null text gives position 0.
     */
    private fun nextPointName() {
        binding.etName.setText(ppkManager.nextPointName)
        binding.etName.setSelection(binding.etName.text?.length ?: 0)
    }

    // ==================== 按钮 ====================

    private fun setupButtons() {
        // Both guards must pass before startPpk: the device must be CONNECTED and the manager must
        // be IDLE, so an ERROR state also blocks a restart from here.
        binding.btnStart.setOnClickListener {
            // 检查蓝牙是否已连接
            if (viewModel.rtkState.value.connectionState != ConnectionState.CONNECTED) {
                Toast.makeText(this, "请先连接蓝牙设备", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // 观测进行中时不允许重复启动
            if (ppkManager.state.value != StaticSurveyManager.StaticSurveyState.IDLE) {
                Toast.makeText(this, "观测正在进行中", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            viewModel.startPpk()
        }

        binding.btnStop.setOnClickListener {
            viewModel.stopPpk()
        }

        binding.btnMark.setOnClickListener {
            markCurrentPoint()
        }

        // Any editor action is consumed (returns true) and overwrites whatever was typed with the
        // manager's suggested name.
        binding.etName.setOnEditorActionListener { _, _, _ ->
            nextPointName()
            true
        }
    }

    /**
     * 标记当前点：停留时长不足时弹确认
     */
    private fun markCurrentPoint() {
        // Trimmed before checking, so a name of only spaces is rejected as empty.
        val name = binding.etName.text.toString().trim()
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入点名", Toast.LENGTH_SHORT).show()
            return
        }
        val position = viewModel.rtkState.value.position
        if (position == null || position.fixType == FixType.NO_FIX) {
            Toast.makeText(this, "暂无有效定位，请等待定位后标记", Toast.LENGTH_SHORT).show()
            return
        }
        // Thresholds are the lower ends of the mode descriptions (5 s static, 2 s quick); e.g.
        // quick mode with held = 1 opens the dialog, held = 3 marks directly.
        val required = if (isStaticMode) 5 else 2
        val held = ppkManager.currentHoldSec()
        if (held < required) {
            // The positive button calls doMark only when tapped, which may be well after this
            // check, so doMark validates the fix again.
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("停留时间不足")
                .setMessage("当前仅停留 ${held}s，建议保持不动至少 ${required}s（载波多历元降噪，后处理模糊度固定更可靠）。\n确定立即标记？")
                .setPositiveButton("立即标记") { _, _ -> doMark(name) }
                .setNegativeButton("继续停留", null)
                .show()
            return
        }
        doMark(name)
    }

    /**
     * The position is re-read because a dialog confirmation can arrive after the fix was lost; in
     * that case the method returns silently with no toast.
     */
    private fun doMark(name: String) {
        val position = viewModel.rtkState.value.position
            ?.takeIf { it.fixType != FixType.NO_FIX } ?: return
        val obs = viewModel.rtcmObs.value
        // Observations count as fresh only if they were ever updated (lastUpdateMs > 0) and within
        // the last 5000 ms; e.g. an update 3 s ago passes epochUtcMs on, 6 s ago passes null.
        val obsFresh = obs.lastUpdateMs > 0L &&
            System.currentTimeMillis() - obs.lastUpdateMs < 5000L
        // A satCount of 0 is passed as null; the Boolean result decides between the success path
        // and the "not recording" toast.
        val ok = ppkManager.markCurrentPoint(
            name,
            position,
            isStaticMode,
            if (obsFresh) obs.epochUtcMs else null,
            obs.satCount.takeIf { it > 0 }
        )
        // On success the name field advances to the manager's next suggestion.
        if (ok) {
            Toast.makeText(this, "测点 $name 已标记", Toast.LENGTH_SHORT).show()
            nextPointName()
        } else {
            Toast.makeText(this, "标记失败（未在记录中）", Toast.LENGTH_SHORT).show()
        }
    }

    // ==================== 状态观测 ====================

    private fun observeManager() {
        // 状态
        lifecycleScope.launch {
            // Size, file path and error are read when the state emits; while recording, the timer
            // below also refreshes the size each second as bytes grow.
            ppkManager.state.collect { state ->
                val progress = ppkManager.bytesRecorded.value
                val dataSize = progress
                val filePath = ppkManager.currentFilePath.value
                val error = ppkManager.errorMessage.value

                binding.tvState.text = when (state) {
                    StaticSurveyManager.StaticSurveyState.IDLE -> "未开始"
                    StaticSurveyManager.StaticSurveyState.CONFIGURING -> "正在配置设备..."
                    StaticSurveyManager.StaticSurveyState.RECORDING -> "● 观测中"
                    StaticSurveyManager.StaticSurveyState.STOPPING -> "正在停止..."
                    StaticSurveyManager.StaticSurveyState.ERROR -> "错误: ${error ?: "未知"}"
                }
                binding.tvSize.text = "数据量: ${formatBytes(dataSize)}"
                binding.tvFile.text = "文件: ${filePath?.let { File(it).name } ?: "-"}"

                // CONFIGURING and STOPPING count as active, so Start is disabled in them, while
                // Stop and Mark are enabled only in RECORDING.
                val recording = state == StaticSurveyManager.StaticSurveyState.RECORDING
                val active = recording ||
                    state == StaticSurveyManager.StaticSurveyState.CONFIGURING ||
                    state == StaticSurveyManager.StaticSurveyState.STOPPING

                binding.btnStart.isEnabled = !active
                binding.btnStop.isEnabled = recording
                binding.btnMark.isEnabled = recording

                // Disabling a RadioGroup does not disable its children in Android, so each button
                // is disabled individually.
                binding.rgMode.isEnabled = !active
                for (i in 0 until binding.rgMode.childCount) {
                    binding.rgMode.getChildAt(i).isEnabled = !active
                }
            }
        }

        // 已标记测点列表
        lifecycleScope.launch {
            // Each emission replaces the whole list; an empty list hides the RecyclerView and
            // shows the placeholder instead.
            ppkManager.markedPoints.collect { points ->
                pointAdapter?.update(points)
                binding.tvMarkCount.text = "${points.size} 个"
                binding.tvMarkEmpty.visibility =
                    if (points.isEmpty()) View.VISIBLE else View.GONE
                binding.rvPoints.visibility =
                    if (points.isEmpty()) View.GONE else View.VISIBLE
            }
        }

        // 计时器（1 秒刷新时长与停留提示）
        lifecycleScope.launch {
            // Runs in lifecycleScope until the activity is destroyed, including while it is
            // stopped; outside RECORDING it only resets the elapsed label.
            delay(1000)
            while (true) {
                if (ppkManager.state.value == StaticSurveyManager.StaticSurveyState.RECORDING) {
                    val startTime = ppkManager.startTime.value
                    // A startTime of 0 shows zero; otherwise seconds are split into h:m:s, e.g.
                    // 3725 s gives 01:02:05.
                    val elapsed = if (startTime > 0) {
                        (System.currentTimeMillis() - startTime) / 1000
                    } else 0L
                    val h = elapsed / 3600
                    val m = (elapsed % 3600) / 60
                    val s = elapsed % 60
                    binding.tvElapsed.text = String.format("时长: %02d:%02d:%02d", h, m, s)
                    binding.tvSize.text = "数据量: ${formatBytes(ppkManager.bytesRecorded.value)}"
                    updateHoldHint()
                } else {
                    binding.tvElapsed.text = "时长: 00:00:00"
                }
                delay(1000)
            }
        }
    }

    /** 停留提示：无提示时表示停留时长已达标，以绿色显示 */
    private fun updateHoldHint() {
        // A null hint from the manager means the hold time for the current mode has been reached,
        // shown in green; any hint text uses the primary color.
        val hint = ppkManager.holdHint(isStaticMode)
        binding.tvHold.text = hint ?: "停留时长已达标，可以标记测点"
        binding.tvHold.setTextColor(
            if (hint == null) Color.parseColor("#4CAF50") else getColorCompat(R.color.primary)
        )
    }

    /** 实时定位信息：RTCM 观测新鲜时优先显示观测摘要，否则显示定位信息 */
    private fun observeRtkState() {
        lifecycleScope.launch {
            // Re-evaluates whenever either flow emits; freshness is checked only then, so a stale
            // RTCM summary stays on screen until one of the flows emits again.
            combine(viewModel.rtkState, viewModel.rtcmObs) { state, obs ->
                state to obs
            }.collect { (state, obs) ->
                val position = state.position
                val obsFresh = obs.lastUpdateMs > 0L &&
                    System.currentTimeMillis() - obs.lastUpdateMs < 5000L
                when {
                    // The RTCM branch wins only when observations are fresh and report at least
                    // one satellite; otherwise the position is shown, or dashes when there is
                    // none.
                    obsFresh && obs.satCount > 0 -> {
                        // SimpleDateFormat uses the device time zone, so the epoch shown after
                        // "GPS:" is local clock time, not UTC.
                        val t = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(obs.epochUtcMs))
                        binding.tvFix.text = "观测: RTCM 模式 · 卫星${obs.satCount}"
                        binding.tvFix.setTextColor(getColorCompat(R.color.primary))
                        binding.tvPosInfo.text = "RTCM卫星: ${obs.satCount}  GPS: $t"
                    }
                    position != null -> {
                        binding.tvFix.text =
                            "定位: ${position.fixType.displayName} · 卫星${position.satellitesUsed} · PDOP ${"%.1f".format(position.pdop)}"
                        binding.tvFix.setTextColor(Color.parseColor(position.fixType.color))
                        binding.tvPosInfo.text =
                            "解类型: ${position.fixType.displayName}  卫星: ${position.satellitesUsed}  PDOP: ${"%.2f".format(position.pdop)}"
                    }
                    else -> {
                        binding.tvFix.text = "定位: -"
                        binding.tvFix.setTextColor(getColorCompat(R.color.text_secondary))
                        binding.tvPosInfo.text = "解类型: -  卫星: -  PDOP: -"
                    }
                }
            }
        }
    }

    // ==================== 测点列表 ====================

    private fun setupPointList() {
        binding.rvPoints.layoutManager = LinearLayoutManager(this)
        pointAdapter = PointAdapter(emptyList())
        binding.rvPoints.adapter = pointAdapter
    }

    /**
     * Holds a list that is replaced as a whole on update, with a full notifyDataSetChanged and no
     * diffing.
     */
    private class PointAdapter(
        initial: List<PpkSurveyManager.MarkedPoint>
    ) : RecyclerView.Adapter<PointAdapter.Holder>() {

        private var points = initial

        fun update(list: List<PpkSurveyManager.MarkedPoint>) {
            points = list
            @Suppress("NotifyDataSetChanged")
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = ItemPpkPointBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
            return Holder(binding)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(points[position])
        }

        override fun getItemCount(): Int = points.size

        inner class Holder(private val binding: ItemPpkPointBinding)
            : RecyclerView.ViewHolder(binding.root) {

            fun bind(point: PpkSurveyManager.MarkedPoint) {
                binding.tvPointName.text = point.name
                // utcTimeMs is formatted in the device's default time zone.
                val t = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(point.utcTimeMs))
                binding.tvPointTime.text =
                    "T₁ $t · 停留${point.durationSec}s · ${point.fixTypeName} · 卫星${point.satellitesUsed}"
                // Locale.US keeps a dot as the decimal separator whatever the device locale.
                binding.tvPointCoord.text = String.format(
                    Locale.US, "N %.6f°  E %.6f°  H %.3f m",
                    point.lat, point.lon, point.alt
                )
            }
        }
    }

    // ==================== 文件列表 ====================

    private fun setupFileList() {
        binding.rvFiles.layoutManager = LinearLayoutManager(this)
        // A tap opens the share/delete menu, while a long press shares straight away.
        fileAdapter = FileAdapter(emptyList(),
            onClick = { file -> showFileActions(file) },
            onLongClick = { file -> shareFile(file) }
        )
        binding.rvFiles.adapter = fileAdapter
    }

    private fun refreshFileList() {
        // Directories and zero-length files are skipped and the rest are sorted newest first; a
        // null listFiles result becomes an empty list.
        val files = surveyDir.listFiles()
            ?.filter { it.isFile && it.length() > 0 }
            ?.sortedByDescending { it.lastModified() }
            ?: emptyList()
        fileAdapter?.update(files)
        binding.tvFileCount.text = "${files.size} 个"
        binding.tvFileEmpty.visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
        binding.rvFiles.visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun showFileActions(file: File) {
        // Labels and actions are paired so the index that setItems reports selects the matching
        // lambda; delete asks for confirmation and rescans afterwards.
        val actions = listOf(
            "分享" to { shareFile(file) },
            "删除" to {
                androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("删除文件")
                    .setMessage("确定删除 ${file.name} ？")
                    .setPositiveButton("删除") { _, _ ->
                        file.delete(); refreshFileList()
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
        )
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(file.name)
            .setItems(actions.map { it.first }.toTypedArray()) { _, which ->
                actions[which].second()
            }
            .setNegativeButton("关闭", null)
            .show()
    }

    private fun shareFile(file: File) {
        // The authority must match a FileProvider declared for this package, and the file must lie
        // under one of its configured paths, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "${packageName}.fileprovider", file)
        val mime = when (file.extension.lowercase()) {
            "obs" -> "application/octet-stream"
            "rtcm" -> "application/octet-stream"
            "rtcm3" -> "application/octet-stream"
            "csv" -> "text/csv"
            else -> MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        }
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this grant the receiving app could not read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The catch covers the case where no app can handle the chooser intent.
        try {
            startActivity(Intent.createChooser(intent, "分享 ${file.name}"))
        } catch (_: Exception) {
            Toast.makeText(this, "没有可用的分享应用", Toast.LENGTH_SHORT).show()
        }
    }

    private class FileAdapter(
        initial: List<File>,
        private val onClick: (File) -> Unit,
        private val onLongClick: (File) -> Unit
    ) : RecyclerView.Adapter<FileAdapter.Holder>() {

        private var files = initial

        fun update(list: List<File>) {
            files = list
            @Suppress("NotifyDataSetChanged")
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = ItemStaticFileBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
            return Holder(binding)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(files[position])
        }

        override fun getItemCount(): Int = files.size

        inner class Holder(private val binding: ItemStaticFileBinding)
            : RecyclerView.ViewHolder(binding.root) {

            fun bind(file: File) {
                binding.tvFileName.text = file.name
                val sizeStr = when {
                    // Same thresholds as formatBytes; e.g. 1536 bytes gives "1.5 KB" and 2,097,152
                    // gives "2.0 MB".
                    file.length() >= 1024 * 1024 -> "%.1f MB".format(file.length() / 1024.0 / 1024.0)
                    file.length() >= 1024 -> "%.1f KB".format(file.length() / 1024.0)
                    else -> "${file.length()} B"
                }
                val dateStr = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(file.lastModified()))
                binding.tvFileInfo.text = "$sizeStr · $dateStr"
                binding.tvFileType.text = file.extension.uppercase()

                // Listeners are reset on every bind so a recycled holder acts on the file it
                // currently shows.
                binding.root.setOnClickListener { onClick(file) }
                binding.root.setOnLongClickListener { onLongClick(file); true }
            }
        }
    }

    // ==================== 工具 ====================

    private fun getColorCompat(resId: Int) = getColor(resId)

    /**
     * Binary units with one decimal; e.g. 1023 gives "1023 B" and 5,242,880 gives "5.0 MB". The
     * decimal separator follows the default locale.
     */
    private fun formatBytes(bytes: Long): String {
        return when {
            bytes >= 1024 * 1024 -> "%.1f MB".format(bytes / 1024.0 / 1024.0)
            bytes >= 1024 -> "%.1f KB".format(bytes / 1024.0)
            else -> "$bytes B"
        }
    }
}
