/*
 * Shows an in-app list of preset receiver commands grouped by manufacturer key, lets the user send
 * a preset or typed command, and keeps a scrolling log of what was sent and what came back.
 * Tapping a row or the custom send button goes through sendCommand, which normalizes the text in
 * formatCommand, hands it to the shared view model and echoes it into the log. Incoming lines
 * arrive through the view model's state flow and are filtered before being added to the same log
 * buffer. The manufacturer toggle only decides which preset list the adapter shows.
 */
package com.fenritor.bluetooth.survey.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityManufacturerCommandBinding
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * 厂商命令页面 - 向接收机发送厂商定制命令
 */
class ManufacturerCommandActivity : AppCompatActivity() {

    private lateinit var binding: ActivityManufacturerCommandBinding
    /**
     * One shared view model obtained from the application, so sent commands and received state are
     * the same ones other screens see.
     */
    private val viewModel: RtkViewModel by lazy { RtkViewModel.getInstance(application) }

    private lateinit var commandAdapter: CommandAdapter
    /**
     * Holds the whole response text shown on screen; appendResponse caps it at 5000 characters.
     */
    private val responseLog = StringBuilder()

    companion object {
        private const val MANUFACTURER_GENERIC = "generic"
        private const val MANUFACTURER_HUACE = "huace"
        private const val MANUFACTURER_SICHTOLA = "sichtola"
        private const val MANUFACTURER_HAIZHIDA = "haizhida"
    }

    /**
     * Starts as the generic key so the first refreshCommandList call, made before any toggle
     * click, shows the generic preset list.
     */
    private var currentManufacturer = MANUFACTURER_GENERIC

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityManufacturerCommandBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "厂商命令"
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // The adapter must exist before setupManufacturerToggle runs, because that method
        // immediately calls refreshCommandList, which uses the lateinit commandAdapter.
        setupRecyclerView()
        setupManufacturerToggle()
        setupButtons()
        observeResponse()
    }

    private fun setupManufacturerToggle() {
        // The toggle group also fires for the button being unchecked; those events are ignored so
        // the list only changes on the newly checked button, and an unknown id falls back to
        // generic.
        binding.toggleManufacturer.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            currentManufacturer = when (checkedId) {
                R.id.btn_huace -> MANUFACTURER_HUACE
                R.id.btn_sichtola -> MANUFACTURER_SICHTOLA
                R.id.btn_haizhida -> MANUFACTURER_HAIZHIDA
                R.id.btn_generic -> MANUFACTURER_GENERIC
                else -> MANUFACTURER_GENERIC
            }
            refreshCommandList()
        }
        refreshCommandList()
    }

    private fun setupRecyclerView() {
        commandAdapter = CommandAdapter { command ->
            sendCommand(command)
        }
        binding.recyclerViewCommands.layoutManager = LinearLayoutManager(this)
        binding.recyclerViewCommands.adapter = commandAdapter
    }

    private fun setupButtons() {
        binding.btnSendCustom.setOnClickListener {
            // Surrounding whitespace is removed before the empty check, so input of only spaces
            // counts as empty and nothing is sent.
            val cmd = binding.etCustomCommand.text.toString().trim()
            if (cmd.isEmpty()) {
                Snackbar.make(binding.root, "请输入命令", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            sendCommand(cmd)
        }

        binding.btnClearLog.setOnClickListener {
            responseLog.clear()
            binding.tvResponse.text = ""
        }
    }

    private fun observeResponse() {
        lifecycleScope.launch {
            // collectLatest restarts on each new state; only the newest entry of the NMEA log is
            // examined, and it is shown only if its trimmed text begins with $ or !.
            viewModel.rtkState.collectLatest { state ->
                // 监听NMEA响应
                state.nmeaLog.lastOrNull()?.let { nmea ->
                    if (nmea.trim().startsWith("$") || nmea.trim().startsWith("!")) {
                        appendResponse(nmea.trim())
                    }
                }
            }
        }
    }

    /**
     * Shared by list rows and the custom button, so every command, preset or typed, is formatted
     * the same way before sending, and the formatted text is what gets logged and shown.
     */
    private fun sendCommand(command: String) {
        val fullCommand = formatCommand(command)
        viewModel.sendCommand(fullCommand)
        appendResponse(">>> 发送: $fullCommand")
        Snackbar.make(binding.root, "已发送: $fullCommand", Snackbar.LENGTH_SHORT).show()
    }

    /**
     * A command that already has both a leading $ and a * is sent unchanged, with no line ending
     * added. Only the exact prefixes AT and at get CRLF; anything else, including every preset
     * (they start with $ but have no *), gets a checksum.
     */
    private fun formatCommand(command: String): String {
        // 如果以$开头且包含*，则已是完整NMEA命令
        if (command.startsWith("$") && command.contains("*")) return command
        // AT命令直接添加换行符
        if (command.startsWith("AT") || command.startsWith("at")) return "$command\r\n"
        // NMEA格式：添加$前缀和校验和
        return addNmeaChecksum(command)
    }

    /**
     * The checksum is the XOR of every character after the optional leading $. For input AB: 0x41
     * xor 0x42 = 0x03, hex "3" is padded to "03", giving $AB*03 followed by CRLF.
     */
    private fun addNmeaChecksum(sentence: String): String {
        val data = if (sentence.startsWith("$")) sentence.substring(1) else sentence
        var checksum = 0
        for (ch in data) {
            checksum = checksum xor ch.code
        }
        val hex = checksum.toString(16).uppercase(Locale.ROOT)
        return "$$data*${hex.padStart(2, '0')}\r\n"
    }

    fun appendResponse(text: String) {
        responseLog.append(text).append("\n")
        // Keeps only the newest 5000 characters; a buffer of 5200 drops its first 200, which may
        // cut the oldest line mid-way.
        if (responseLog.length > 5000) {
            responseLog.delete(0, responseLog.length - 5000)
        }
        binding.tvResponse.text = responseLog.toString()
        // Scrolling is posted so it runs after the new text has been laid out; scrolling
        // immediately could stop short of the last line.
        binding.scrollViewResponse.post {
            binding.scrollViewResponse.fullScroll(View.FOCUS_DOWN)
        }
    }

    /**
     * Any key without its own branch, including the generic one, gets the generic list.
     */
    private fun refreshCommandList() {
        val commands = when (currentManufacturer) {
            MANUFACTURER_HUACE -> huaceCommands()
            MANUFACTURER_SICHTOLA -> sichtolaCommands()
            MANUFACTURER_HAIZHIDA -> haizhidaCommands()
            else -> genericCommands()
        }
        commandAdapter.submitList(commands)
    }

    /**
     * 华测命令
     */
    private fun huaceCommands(): List<CmdItem> = listOf(
        CmdItem("设置更新率1Hz", "\$HCMSG,1HZ"),
        CmdItem("设置更新率5Hz", "\$HCMSG,5HZ"),
        CmdItem("设置更新率10Hz", "\$HCMSG,10HZ"),
        CmdItem("启用GPS+北斗", "\$HCMSG,SAT,GP,BD"),
        CmdItem("启用GPS+GLONASS", "\$HCMSG,SAT,GP,GL"),
        CmdItem("设置RTK模式", "\$HCMSG,MODE,RTK"),
        CmdItem("设置静态模式", "\$HCMSG,MODE,STATIC"),
        CmdItem("查询版本信息", "\$HCMSG,VER"),
        CmdItem("保存配置", "\$HCMSG,SAVE"),
        CmdItem("恢复出厂设置", "\$HCMSG,RESET"),
        CmdItem("重启接收机", "\$HCMSG,REBOOT"),
    )

    /**
     * 思拓力命令
     */
    private fun sichtolaCommands(): List<CmdItem> = listOf(
        CmdItem("设置更新率1Hz", "\$PSTI,1HZ"),
        CmdItem("设置更新率5Hz", "\$PSTI,5HZ"),
        CmdItem("设置更新率10Hz", "\$PSTI,10HZ"),
        CmdItem("启用全星座", "\$PSTI,SAT,ALL"),
        CmdItem("设置RTK模式", "\$PSTI,MODE,RTK"),
        CmdItem("设置基站模式", "\$PSTI,MODE,BASE"),
        CmdItem("查询版本信息", "\$PSTI,VER"),
        CmdItem("保存配置", "\$PSTI,SAVE"),
        CmdItem("恢复出厂设置", "\$PSTI,RESET"),
        CmdItem("重启接收机", "\$PSTI,REBOOT"),
    )

    /**
     * haizhida 命令
     */
    private fun haizhidaCommands(): List<CmdItem> = listOf(
        CmdItem("设置更新率1Hz", "\$HI,1HZ"),
        CmdItem("设置更新率5Hz", "\$HI,5HZ"),
        CmdItem("设置更新率10Hz", "\$HI,10HZ"),
        CmdItem("启用GPS+北斗", "\$HI,SAT,GP,BD"),
        CmdItem("设置RTK模式", "\$HI,MODE,RTK"),
        CmdItem("设置基站模式", "\$HI,MODE,BASE"),
        CmdItem("查询版本信息", "\$HI,VER"),
        CmdItem("保存配置", "\$HI,SAVE"),
        CmdItem("恢复出厂设置", "\$HI,RESET"),
        CmdItem("重启接收机", "\$HI,REBOOT"),
    )

    /**
     * 通用命令
     */
    private fun genericCommands(): List<CmdItem> = listOf(
        CmdItem("设置更新率1Hz", "\$PRTK,RATE,1"),
        CmdItem("设置更新率5Hz", "\$PRTK,RATE,5"),
        CmdItem("设置更新率10Hz", "\$PRTK,RATE,10"),
        CmdItem("启用GPS+北斗", "\$PRTK,SAT,GP,BD"),
        CmdItem("设置RTK固定模式", "\$PRTK,MODE,RTK_FIX"),
        CmdItem("设置NMEA输出GGA", "\$PRTK,NMEA,GGA,1"),
        CmdItem("设置NMEA输出RMC", "\$PRTK,NMEA,RMC,1"),
        CmdItem("查询版本信息", "\$PRTK,VER"),
        CmdItem("保存配置", "\$PRTK,SAVE"),
        CmdItem("恢复出厂设置", "\$PRTK,RESET"),
        CmdItem("重启接收机", "\$PRTK,REBOOT"),
    )

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * Name is the label shown in the first text line of a row; command is the raw text passed to
     * sendCommand on tap.
     */
    data class CmdItem(val name: String, val command: String)

    private class CommandAdapter(
        private val onItemClick: (String) -> Unit
    ) : RecyclerView.Adapter<CommandAdapter.ViewHolder>() {

        private val items = mutableListOf<CmdItem>()

        /**
         * Replaces the whole list and redraws every row, since no item-level diff is done.
         */
        fun submitList(newItems: List<CmdItem>) {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_2, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.tvName.text = item.name
            holder.tvCommand.text = item.command
            // The listener captures this row's command, so a recycled holder is re-bound with the
            // new item's command each time it is bound.
            holder.itemView.setOnClickListener { onItemClick(item.command) }
        }

        override fun getItemCount() = items.size

        /**
         * Uses the platform two-line list item layout: text1 carries the name and text2 the raw
         * command.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName: TextView = itemView.findViewById(android.R.id.text1)
            val tvCommand: TextView = itemView.findViewById(android.R.id.text2)
        }
    }
}
