/*
 * Keeps a growing list of NMEA text lines and shows each as one colored row in a RecyclerView.
 * addLog and addLogs append and notify only the inserted range, so existing rows are not rebound;
 * clear empties the list with a full refresh. Each row's color is picked from the sentence type
 * found in its text.
 */
package com.fenritor.bluetooth.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * NMEA日志适配器
 * 
 * 使用RecyclerView高效显示大量NMEA日志
 */
class NmeaLogAdapter : RecyclerView.Adapter<NmeaLogAdapter.LogViewHolder>() {
    
    private val logs = mutableListOf<String>()
    /**
     * Nothing in this adapter reads this flag; it is only stored here for callers.
     */
    var autoScrollEnabled = true
    
    inner class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * text1 is the TextView inside the platform simple_list_item_1 layout inflated below.
         */
        private val tvLogText: TextView = itemView.findViewById(android.R.id.text1)
        
        fun bind(log: String) {
            tvLogText.text = log
            tvLogText.setTextColor(getNmeaColor(log))
            // The size is in sp, reapplied on every bind.
            tvLogText.textSize = 11f
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        return LogViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        val log = logs[position]
        holder.bind(log)
    }
    
    override fun getItemCount(): Int = logs.size
    
    /**
     * 添加一条日志
     */
    fun addLog(log: String) {
        logs.add(log)
        // 使用 notifyItemInserted 优化性能，避免全量刷新
        notifyItemInserted(logs.size - 1)
    }
    
    /**
     * 批量添加日志
     */
    fun addLogs(newLogs: List<String>) {
        // The start index is taken before appending: with 10 logs, adding 3 notifies positions 10
        // to 12. An empty batch notifies a range of zero items.
        val startPosition = logs.size
        logs.addAll(newLogs)
        notifyItemRangeInserted(startPosition, newLogs.size)
    }
    
    /**
     * 清空所有日志
     */
    fun clear() {
        logs.clear()
        notifyDataSetChanged()
    }
    
    /**
     * 获取日志数量
     */
    fun logCount(): Int {
        return logs.size
    }
    
    /**
     * 根据NMEA消息类型返回不同颜色
     */
    private fun getNmeaColor(sentence: String): Int {
        // Substrings are checked in this order anywhere in the line and the first match wins, so
        // "$GPGGA,..." is green; lines matching none of these get dark gray.
        return when {
            sentence.contains("GGA") -> Color.parseColor("#4CAF50")  // 绿色 - 定位数据
            sentence.contains("RMC") -> Color.parseColor("#2196F3")  // 蓝色 - 推荐最小定位数据
            sentence.contains("GST") -> Color.parseColor("#FF9800")  // 橙色 - 误差统计
            sentence.contains("GSA") -> Color.parseColor("#9C27B0")  // 紫色 - 卫星信息
            sentence.contains("GSV") -> Color.parseColor("#9E9E9E")  // 灰色 - 可见卫星
            sentence.contains("VTG") -> Color.parseColor("#00BCD4")  // 青色 - 地面速度
            sentence.contains("ZDA") -> Color.parseColor("#795548")  // 棕色 - 时间
            else -> Color.DKGRAY
        }
    }
}
