/*
 * Shows discovered Bluetooth devices in a RecyclerView and reports a tapped device to the caller
 * together with a chosen connection mode. Devices arrive through addDevice, which replaces an
 * entry with the same address in place or appends and re-sorts, or through setDevices, which
 * replaces the whole list only when it differs; clear empties it. The devices list is the one
 * store read by binding, item count, getDevice and the row click handler, so each change to it is
 * followed by a notify call. sortAndNotify puts paired devices first, then stronger signals.
 */
package com.fenritor.bluetooth.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.model.BluetoothDeviceInfo
import com.fenritor.bluetooth.model.ConnectionMode

/**
 * 蓝牙设备适配器
 */
class BluetoothDeviceAdapter(
    private val onDeviceClickListener: (BluetoothDeviceInfo, ConnectionMode) -> Unit
) : RecyclerView.Adapter<BluetoothDeviceAdapter.DeviceViewHolder>() {
    
    /**
     * Positions in this list are adapter positions; after an append or a replacement it is
     * reordered by sortAndNotify.
     */
    private val devices = mutableListOf<BluetoothDeviceInfo>()
    /**
     * Filled and cleared alongside devices, holding the address of each entry.
     */
    private val deviceAddresses = mutableSetOf<String>()
    
    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivDeviceIcon: ImageView = itemView.findViewById(R.id.iv_device_icon)
        private val ivSignalIcon: ImageView = itemView.findViewById(R.id.iv_signal_icon)
        private val tvDeviceName: TextView = itemView.findViewById(R.id.tv_device_name)
        private val tvDeviceAddress: TextView = itemView.findViewById(R.id.tv_device_address)
        private val tvDeviceRssi: TextView = itemView.findViewById(R.id.tv_device_rssi)
        private val tvDeviceMode: TextView = itemView.findViewById(R.id.tv_device_mode)
        
        init {
            // 设置点击事件
            itemView.setOnClickListener {
                // The position can be unknown (negative) or stale while the list is changing, so
                // the range check skips such taps instead of indexing out of bounds.
                val position = adapterPosition
                if (position >= 0 && position < devices.size) {
                    val selectedDevice = devices[position]
                    
                    // 如果设备同时支持BLE和SPP，优先使用BLE
                    val connectionMode = if (selectedDevice.supportedModes.contains(ConnectionMode.BLE)) {
                        ConnectionMode.BLE
                    } else {
                        // Without BLE the first listed mode is used; an empty supportedModes falls
                        // back to SPP.
                        selectedDevice.supportedModes.firstOrNull() ?: ConnectionMode.SPP
                    }
                    
                    onDeviceClickListener(selectedDevice, connectionMode)
                }
            }
        }
        
        fun bind(device: BluetoothDeviceInfo) {
            // 设置设备名称
            tvDeviceName.text = if (device.name.isNotEmpty()) {
                device.name
            } else {
                "未知设备"
            }
            
            // 设置设备地址
            tvDeviceAddress.text = device.address
            
            // 设置信号强度
            val rssi = device.rssi
            tvDeviceRssi.text = formatRssi(rssi)
            // An RSSI of 0 is treated as no reading and hides the icon. Otherwise, for example,
            // -60 fails the -50 test and passes the -70 test, giving ic_signal_3; anything below
            // -85 gets ic_signal_1.
            if (rssi != 0) {
                val signalLevel = when {
                    rssi >= -50 -> R.drawable.ic_signal_4
                    rssi >= -70 -> R.drawable.ic_signal_3
                    rssi >= -85 -> R.drawable.ic_signal_2
                    else -> R.drawable.ic_signal_1
                }
                ivSignalIcon.setImageResource(signalLevel)
                ivSignalIcon.visibility = View.VISIBLE
            } else {
                ivSignalIcon.visibility = View.GONE
            }
            
            // 设置设备类型标签
            tvDeviceMode.text = device.supportedModes.joinToString(" / ") { it.name }
            
            // 设置图标及名称颜色
            if (device.isPaired) {
                // Paired and unpaired devices get the same icon; only the name color tells them
                // apart.
                ivDeviceIcon.setImageResource(android.R.drawable.stat_sys_data_bluetooth)
                tvDeviceName.setTextColor(getColor(android.R.color.black))
            } else {
                ivDeviceIcon.setImageResource(android.R.drawable.stat_sys_data_bluetooth)
                tvDeviceName.setTextColor(getColor(android.R.color.darker_gray))
            }
        }
        
        private fun formatRssi(rssi: Int): String {
            return "$rssi dBm"
        }
        
        private fun getColor(colorResId: Int): Int {
            return itemView.context.getColor(colorResId)
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout parameters resolve.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bluetooth_device, parent, false)
        return DeviceViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = devices[position]
        holder.bind(device)
    }
    
    override fun getItemCount(): Int = devices.size
    
    /**
     * 添加设备（自动去重）
     */
    fun addDevice(device: BluetoothDeviceInfo) {
        // Devices are matched by address only. A match replaces the entry and refreshes just that
        // row without re-sorting, so a changed RSSI does not move it.
        val existingIndex = devices.indexOfFirst { it.address == device.address }
        if (existingIndex >= 0) {
            // 更新已存在的设备
            devices[existingIndex] = device
            notifyItemChanged(existingIndex)
        } else {
            // 添加新设备
            deviceAddresses.add(device.address)
            devices.add(device)
            // Re-sorting can move any row, so the whole list is refreshed rather than one inserted
            // item.
            sortAndNotify()
        }
    }
    
    /**
     * 设置设备列表
     */
    fun setDevices(newDevices: List<BluetoothDeviceInfo>) {
        // 检查是否有变化
        val hasChanges = newDevices.size != devices.size ||
            !newDevices.all { newDevice ->
                devices.any { it.address == newDevice.address && 
                    it.rssi == newDevice.rssi && it.name == newDevice.name }
            }
        
        // Counts as a change when the sizes differ or some new device has no current entry with
        // the same address, RSSI and name; isPaired is not compared.
        if (hasChanges) {
            devices.clear()
            deviceAddresses.clear()
            devices.addAll(newDevices)
            deviceAddresses.addAll(newDevices.map { it.address })
            sortAndNotify()
        }
    }
    
    /**
     * 清空设备列表
     */
    fun clear() {
        devices.clear()
        deviceAddresses.clear()
        notifyDataSetChanged()
    }
    
    /**
     * 获取指定位置的设备
     */
    fun getDevice(position: Int): BluetoothDeviceInfo? {
        // Returns null for an out-of-range position instead of throwing.
        return if (position >= 0 && position < devices.size) {
            devices[position]
        } else {
            null
        }
    }
    
    /**
     * 排序（配对设备优先，然后按信号强度降序）
     */
    private fun sortAndNotify() {
        // Booleans sort true first when descending, so a paired device at -90 comes before an
        // unpaired one at -40. sortedWith is stable, so equal keys keep their current order.
        val sorted = devices.sortedWith(
            compareByDescending<BluetoothDeviceInfo> { it.isPaired }
                .thenByDescending { it.rssi }
        )
        devices.clear()
        devices.addAll(sorted)
        notifyDataSetChanged()
    }
}
