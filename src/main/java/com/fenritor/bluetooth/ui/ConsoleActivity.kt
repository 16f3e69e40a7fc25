/*
 * Turns the controls on this screen into text commands for an RTK receiver and logs each command
 * and its reply in an on-screen console. Applying settings, factory reset and force reset each
 * first check the connection and the `busy` flag. Each then runs in a `lifecycleScope` coroutine
 * that sets `busy`, sends its commands one after another through the view model and clears `busy`
 * again. When the page opens, the current elevation mask is read once to fill the display and an
 * empty input. Force reset is a single view-model call rather than the command loop, and it only
 * runs after an arithmetic check.
 */
package com.fenritor.bluetooth.ui

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.databinding.ActivityConsoleBinding
import com.fenritor.bluetooth.model.ConnectionState
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 控制台
 * - 卫星系统开关（多选） -> mask / unmask <SYS>
 * - 卫星截至高度角     -> mask <angle>
 * - 差分龄期           -> CONFIG DGPS TIMEOUT <seconds>
 * - 码差分平滑         -> CONFIG MMP ENABLE / DISABLE
 * - 恢复出厂设置 / 强制恢复
 */
class ConsoleActivity : AppCompatActivity() {

    private lateinit var binding: ActivityConsoleBinding
    private val viewModel by lazy { RtkViewModel.getInstance(application) }

    /**
     * Blocks a second command sequence while one is running; change it only through setBusy so the
     * buttons stay in step. `lifecycleScope` dispatches on `Main.immediate`, so setBusy(true) runs
     * before the click handler returns.
     */
    private var busy = false

    // 卫星系统: (UI标签, 命令参数)
    private val satelliteSystems = listOf(
        "GPS"   to "GPS",
        "BDS"   to "BDS",
        "GLO"   to "GLO",
        "GAL"   to "GAL",
        "QZSS"  to "QZSS",
        "IRNSS" to "IRNSS"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConsoleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupButtons()
        queryCurrentElevationMask()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "控制台"
        }
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun setupButtons() {
        binding.btnApply.setOnClickListener { onApplySettings() }
        binding.btnFactoryReset.setOnClickListener { onFactoryReset() }
        binding.btnForceReset.setOnClickListener { onForceReset() }
        binding.btnClearLog.setOnClickListener { binding.tvConsoleLog.text = "" }
    }

    /** 进入页面时查询一次当前截至高度角，写入"当前"显示，输入框为空时用它初始化 */
    private fun queryCurrentElevationMask() {
        // When not connected, the status text is set and no query coroutine is started.
        if (!isConnected()) {
            binding.tvCurrentMask.text = "当前：未连接设备"
            return
        }
        binding.tvCurrentMask.text = "当前：获取中…"
        lifecycleScope.launch {
            val angle = viewModel.queryElevationMask()
            if (angle != null) {
                val text = formatAngle(angle)
                binding.tvCurrentMask.text = "当前：${text}°"
                // Prefills only an empty field, so a value the user typed while the query was
                // running is kept.
                if (binding.etElevationMask.text.isNullOrBlank()) {
                    binding.etElevationMask.setText(text)
                }
            } else {
                binding.tvCurrentMask.text = "当前：获取失败"
            }
        }
    }

    // ==================== 应用设置 ====================

    private fun onApplySettings() {
        if (!ensureConnected()) return
        if (busy) {
            toast("正在执行中，请稍候")
            return
        }

        val commands = buildCommandList()
        // Goes last so the receiver stores the result of every earlier command.
        commands.add("saveconfig")

        lifecycleScope.launch {
            setBusy(true)
            appendLog("==== 开始设置 ====")
            sendCommandsAndLog(commands)
            appendLog("==== 设置完成 ====\n")
            setBusy(false)
            toast("设置命令已发送完成")
        }
    }

    /** 根据UI当前状态构建命令序列（不含 saveconfig） */
    private fun buildCommandList(): MutableList<String> {
        val commands = mutableListOf<String>()

        // 1. 卫星系统开关：每个系统独立发送
        val checkboxMap = mapOf(
            "GPS"   to binding.cbGps,
            "BDS"   to binding.cbBds,
            "GLO"   to binding.cbGlo,
            "GAL"   to binding.cbGal,
            "QZSS"  to binding.cbQzss,
            "IRNSS" to binding.cbIrnss
        )

        // Every system always yields exactly one command. For example, with everything checked
        // except GLO this emits "mask GPS", "mask BDS", "unmask GLO", "mask GAL", "mask QZSS",
        // "mask IRNSS".
        for ((_, cmdLabel) in satelliteSystems) {
            val cb = checkboxMap[cmdLabel] ?: continue
            val prefix = if (cb.isChecked) "mask" else "unmask"
            commands.add("$prefix $cmdLabel")
        }

        // 2. 卫星截至高度角：mask <angle>
        val maskStr = binding.etElevationMask.text.toString().trim()
        // A blank field sends nothing; otherwise the trimmed text goes out as typed, so " 15 "
        // becomes "mask 15". With every field filled the full list, including saveconfig, is 10
        // commands.
        if (maskStr.isNotEmpty()) {
            commands.add("mask $maskStr")
        }

        // 3. 差分龄期：CONFIG DGPS TIMEOUT <sec>
        val timeoutStr = binding.etDgpsTimeout.text.toString().trim()
        if (timeoutStr.isNotEmpty()) {
            commands.add("CONFIG DGPS TIMEOUT $timeoutStr")
        }

        // 4. 码差分平滑：CONFIG MMP ENABLE / DISABLE
        val enableMmp = binding.rbMmpEnable.isChecked
        // If neither radio button is checked, this falls back to DISABLE.
        commands.add(if (enableMmp) "CONFIG MMP ENABLE" else "CONFIG MMP DISABLE")

        return commands
    }

    // ==================== 恢复出厂设置 ====================

    private fun onFactoryReset() {
        if (!ensureConnected()) return
        if (busy) {
            toast("正在执行中，请稍候")
            return
        }

        // Commands are sent only from the positive button; cancelling does nothing.
        AlertDialog.Builder(this)
            .setTitle("恢复出厂设置")
            .setMessage("将向RTK接收机发送出厂配置命令，设备将恢复为默认流动站模式。\n\n确定要继续吗？")
            .setPositiveButton("确定") { _, _ -> sendFactoryResetCommands() }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * The sequence has 31 commands. With a 2500 ms reply window plus the 200 ms pause after each,
     * a run where every command waits out its window takes about 31 × 2.7 s ≈ 84 s.
     */
    private fun sendFactoryResetCommands() {
        // 出厂命令序列
        val commands = listOf(
            // 0. 关闭所有日志
            "UNLOG",
            // 1. 位置模式
            "MODE ROVER SURVEY",
            // 2. 动态载体类型
            "MODE ROVER UAV HIGHDYN",
            // 3. 卫星截止角
            "MASK 5",
            // 4. 端口输出日志
            "GPGGA com1 1", "GPGSA com1 1", "GPGST com1 1", "GPGSV com1 1", "GPGLL com1 1", "GPGNS com1 1", "GPRMC com1 1",
            "GPGGA com2 1", "GPGSA com2 1", "GPGST com2 1", "GPGSV com2 1", "GPGLL com2 1", "GPGNS com2 1", "GPRMC com2 1",
            "GPGGA com3 1", "GPGSA com3 1", "GPGST com3 1", "GPGSV com3 1", "GPGLL com3 1", "GPGNS com3 1", "GPRMC com3 1",
            // RTK 参数
            "CONFIG PVTALG AUTO",
            "CONFIG RTK TIMEOUT 40",
            "CONFIG RTK CN0THD 0",
            "CONFIG RTK MMPL 1",
            "CONFIG RTK RELIABILITY 1 1",
            // 保存配置
            "SAVECONFIG"
        )

        lifecycleScope.launch {
            setBusy(true)
            appendLog("==== 恢复出厂设置 ====")
            sendCommandsAndLog(commands)
            appendLog("==== 出厂设置已发送 ====\n")
            setBusy(false)
            toast("出厂设置命令已发送完成")
        }
    }

    // ==================== 强制恢复 ====================

    /**
     * 强制恢复 = 清除NVM内存储的所有数据，让接收机重新启动。
     *
     * 确认：需输入一道随机加减运算题（10~99）的结果，答错不发送
     */
    private fun onForceReset() {
        if (!ensureConnected()) return
        if (busy) {
            toast("正在执行中，请稍候")
            return
        }

        // 生成随机加减法题目
        val isAddition = kotlin.random.Random.nextBoolean()
        // Addition picks x in 10..89 and y in 10..(99−x), because the upper bound is exclusive, so
        // the sum stays within 20..99. Subtraction picks x in 11..99 and y in 10..x−1, giving
        // 1..89. For example, 42 − 17 gives an answer of 25.
        val (a, b, correctAnswer) = if (isAddition) {
            val x = kotlin.random.Random.nextInt(10, 90)
            val y = kotlin.random.Random.nextInt(10, 100 - x)
            Triple(x, y, x + y)
        } else {
            val x = kotlin.random.Random.nextInt(11, 100)
            val y = kotlin.random.Random.nextInt(10, x) // 保证结果>0
            Triple(x, y, x - y)
        }
        val operator = if (isAddition) "+" else "-"
        val question = "$a $operator $b = ?"

        // 创建输入框
        val input = android.widget.EditText(this).apply {
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
            hint = "请输入计算结果"
        }

        AlertDialog.Builder(this)
            .setTitle("强制恢复")
            .setMessage("⚠ 警告：将清除 NVM 中的数据、接收机设置、卫星星历、位置信息等并重新启动接收机。\n\n为防止误操作，请计算：\n$question")
            .setView(input)
            .setPositiveButton("确认") { _, _ ->
                val userAnswer = input.text.toString().trim().toIntOrNull()
                // toIntOrNull gives null for empty or non-numeric input. Either way the dialog
                // closes, and the next attempt gets a new question.
                if (userAnswer == null) {
                    toast("未输入答案，已取消")
                    return@setPositiveButton
                }
                if (userAnswer != correctAnswer) {
                    toast("计算错误，已取消")
                    return@setPositiveButton
                }
                sendForceReset()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Uses the view model's dedicated call, which reports only success or failure. No reply text
     * is collected, so only a fixed status line is logged.
     */
    private fun sendForceReset() {
        lifecycleScope.launch {
            setBusy(true)
            appendLog("==== 强制恢复 ====")
            appendLog("> freset")

            val ok = viewModel.sendForceReset()
            if (ok) {
                appendLog("  ← freset 命令已发送，设备将重启")
                toast("强制恢复命令已发送，设备将重启")
            } else {
                appendLog("  ← 发送失败")
                toast("发送失败")
            }

            appendLog("==== 强制恢复完成 ====\n")
            setBusy(false)
        }
    }

    // ==================== 通用工具 ====================

    /**
     * 发送命令序列并将发送/响应写入 binding.tvConsoleLog
     * 每条命令 2.5 秒等待窗口；响应含 "response: OK" 视为成功
     */
    private suspend fun sendCommandsAndLog(commands: List<String>) {
        // Commands are strictly sequential, and each waits for its reply or timeout before the
        // next is sent. A null result is logged as no response or timeout.
        for (cmd in commands) {
            appendLog("> $cmd")
            val response = viewModel.sendCommandAndCollectResponse("$cmd\r\n", 2500L)
            if (response != null) {
                // The check is a case-insensitive substring match. A non-OK reply is still logged
                // with a warning, and the loop carries on instead of stopping.
                val ok = response.contains("response: OK", ignoreCase = true)
                appendLog("  ← $response${if (ok) "" else "  ⚠ 响应异常"}")
            } else {
                appendLog("  ← (无响应/超时)")
            }
            // Adds a 200 ms gap between commands after each reply window.
            delay(200)
        }
    }

    /**
     * Rewrites the whole TextView text on every call, so the cost grows with the log length.
     */
    private fun appendLog(line: String) {
        val tv = binding.tvConsoleLog
        val current = tv.text.toString()
        // 第一次写日志时清除"等待操作…"占位
        val base = if (current == "等待操作…\n") "" else current
        tv.text = base + line + "\n"
        // 滚动到底部
        binding.svConsoleLog.post {
            binding.svConsoleLog.fullScroll(android.view.View.FOCUS_DOWN)
        }
    }

    /**
     * Disables all three action buttons while busy. Clear Log stays enabled.
     */
    private fun setBusy(b: Boolean) {
        busy = b
        binding.btnApply.isEnabled = !b
        binding.btnFactoryReset.isEnabled = !b
        binding.btnForceReset.isEnabled = !b
    }

    private fun isConnected(): Boolean {
        // Reads the current state value once rather than observing it, so a disconnect after the
        // page opens is only noticed on the next action.
        return viewModel.rtkState.value.connectionState == ConnectionState.CONNECTED
    }

    private fun ensureConnected(): Boolean {
        if (!isConnected()) {
            toast("请先连接蓝牙设备")
            return false
        }
        return true
    }

    private fun formatAngle(angle: Double): String {
        // Whole angles drop the decimal part: 15.0 becomes "15", while 12.5 stays "12.5".
        return if (angle % 1.0 == 0.0) angle.toInt().toString() else angle.toString()
    }

    private fun toast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
