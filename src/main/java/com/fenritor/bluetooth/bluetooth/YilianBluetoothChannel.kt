/*
 * Wraps Android's classic RFCOMM (SPP) and BLE GATT links behind one object that scans, connects,
 * writes raw bytes and reports results through three nullable callback properties. Scanning merges
 * bonded devices, classic discovery broadcasts and BLE scan results into one address-keyed map,
 * and a later classic result never turns a BLE entry into an SPP one. connect() tears down any
 * earlier link, then on the main-thread scope either opens a GATT client or tries three RFCOMM
 * sockets in turn and starts a daemon read thread. For BLE, success is reported only after
 * gattCallback has discovered services and set up notifications. write() sends BLE data in chunks
 * sized to the negotiated MTU and SPP data as one stream write. disconnect() and cleanupBle()
 * reset the shared link state, and after release() cancels the scope, connect() no longer opens
 * links.
 */
package com.fenritor.bluetooth.bluetooth

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.fenritor.bluetooth.model.ConnectionMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.UUID

/**
 * 易联设备蓝牙通道
 *
 * 封装经典 RFCOMM (SPP) 和低功耗 BLE 两种传输模式，
 * 对外提供统一的扫描、连接、读写、断开、状态通知接口。
 * 不含任何易联协议解析（帧格式、命令号、编解码等均由调用方处理）。
 */
class YilianBluetoothChannel(private val context: Context) {

    // ============ 公开数据结构 ============

    data class Device(
        val name: String,
        val address: String,
        val rssi: Int,
        val mode: ConnectionMode
    )

    // ============ 公开回调 ============

    /** 扫描到的设备列表 */
    var onDevices: ((List<Device>) -> Unit)? = null

    /** 原始数据接收（不做任何解析） */
    var onData: ((ByteArray) -> Unit)? = null

    /** 连接状态变化：(connected, errorMessage?) */
    var onStateChange: ((Boolean, String?) -> Unit)? = null

    // ============ 内部状态 ============

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * The non-null cast fails during construction if the system returns no Bluetooth service.
     */
    private val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    /**
     * Null on hardware without Bluetooth; every use goes through a safe call, so scan, connect and
     * write become no-ops or return false.
     */
    private val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter
    /**
     * Captured once at construction, so a scanner that was unavailable then stays null for this
     * instance's lifetime.
     */
    private val bleScanner: BluetoothLeScanner? = bluetoothAdapter?.bluetoothLeScanner

    /**
     * Set by connectBle, filled in by onServicesDiscovered and cleared by cleanupBle; all three
     * fields describe one GATT session.
     */
    private var gatt: BluetoothGatt? = null
    private var writeChar: BluetoothGattCharacteristic? = null
    private var notifyChar: BluetoothGattCharacteristic? = null

    /** BLE 写分片大小：连接时按协商 MTU 设置 */
    @Volatile private var bleMtu = 20

    /**
     * The socket is published only after one of the RFCOMM attempts in connectSpp has connected.
     */
    private var sppSocket: BluetoothSocket? = null
    private var sppReadThread: Thread? = null

    /**
     * Read from the SPP read thread and from GATT binder callbacks, hence volatile. It turns true
     * only when the link is usable: CCCD write success, no CCCD present, or a connected SPP
     * socket.
     */
    @Volatile private var connected = false
    /**
     * Set as soon as a connection attempt starts, before the link is confirmed, and cleared by
     * disconnect().
     */
    private var connectedMode: ConnectionMode? = null
    private var connectedDeviceName: String? = null
    private var connectedDeviceAddress: String? = null

    /**
     * Guards against registering discoveryReceiver twice and against unregistering it when it is
     * not registered.
     */
    private var isScanning = false
    /**
     * A LinkedHashMap keeps first-seen order; re-putting an existing address updates the entry
     * without moving it in the list.
     */
    private val scannedDevices = linkedMapOf<String, Device>()

    // ============ 常量 ============

    companion object {
        private const val TAG = "YilianBt"
        // Default chunk size that cleanupBle restores bleMtu to between connections.
        private const val BLE_WRITE_CHUNK = 20  // MTU 23 - 3 bytes ATT 头
        // Service lookup tries this UUID first and falls back to LEGACY_SERVICE_UUID.
        // Characteristics are then chosen by their property flags, not by UUID.
        private val BLE_NUS_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
        private val BLE_NUS_RX_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
        private val BLE_NUS_TX_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
        private val LEGACY_SERVICE_UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB")
        private val LEGACY_WRITE_UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")
        // Standard Client Characteristic Configuration descriptor, written to make the peripheral
        // send notifications.
        private val CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")
        // Standard Serial Port Profile UUID, used for both the insecure and the secure RFCOMM
        // attempts.
        private val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

    // ============ 广播接收器（经典蓝牙发现） ============

    private val discoveryReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    // Android 13 added the typed getParcelableExtra; older releases need the
                    // deprecated untyped form.
                    val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    } ?: return
                    val address = device.address ?: return
                    // Devices that report no name are dropped, matching the BLE scan callback.
                    val name = device.name ?: return
                    // A missing RSSI extra yields 0.
                    val rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, 0).toInt()
                    val existing = scannedDevices[address]

                    // A BLE entry takes precedence. For example, a dual-mode device first reported
                    // by the BLE scanner keeps mode BLE even when classic discovery later reports
                    // the same address.
                    if (existing?.mode == ConnectionMode.BLE) return
                    scannedDevices[address] = Device(name, address, rssi, ConnectionMode.SPP)
                    onDevices?.invoke(scannedDevices.values.toList())
                }
            }
        }
    }

    // ============ GATT 回调 ============

    private val gattCallback = object : BluetoothGattCallback() {

        // The status argument is not examined; only the new state decides whether to discover
        // services or clean up.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    gatt.discoverServices()
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    Log.i(TAG, "BLE 断开")
                    // Captured before cleanup so the listener hears a disconnect only for a link
                    // that had become ready; a drop during setup produces no callback here.
                    val wasConnected = connected
                    cleanupBle()
                    if (wasConnected) {
                        onStateChange?.invoke(false, null)
                    }
                }
            }
        }

        // Each failure path below calls disconnect() first, which clears the device info and GATT,
        // and then reports the reason.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                disconnect()
                onStateChange?.invoke(false, "服务发现失败")
                return
            }
            // 优先查找 NUS，回退到旧版
            val nusService = gatt.getService(BLE_NUS_SERVICE_UUID)
                ?: gatt.getService(LEGACY_SERVICE_UUID)
            if (nusService == null) {
                disconnect()
                onStateChange?.invoke(false, "设备不支持串口透传服务")
                return
            }
            // Reset before the loop so characteristics from an earlier session cannot survive into
            // this one.
            notifyChar = null
            writeChar = null
            // If several characteristics qualify, the last one in the service's list wins. A
            // single characteristic with both notify and write flags serves as both.
            for (ch in nusService.characteristics) {
                val isNotify = ch.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0
                val isWrite = ch.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                if (isNotify) notifyChar = ch
                if (isWrite) writeChar = ch
            }
            val notify = notifyChar
            val write = writeChar
            if (notify == null || write == null) {
                disconnect()
                onStateChange?.invoke(false, "设备缺少收发特征")
                return
            }
            // The CCCD write result arrives in onDescriptorWrite, which is where the connection is
            // declared ready.
            enableNotification(gatt, notify)
            // 协商更大 MTU，提升写吞吐
            try {
                // 517 is the largest ATT MTU Android lets a client request; the granted value
                // arrives in onMtuChanged.
                gatt.requestMtu(517)
            } catch (e: Exception) {
                // 部分设备不支持 MTU 协商，保持默认
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // Other descriptor writes are ignored. A failed CCCD write is reported but leaves the
            // GATT session open.
            if (descriptor.uuid == CCCD_UUID) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true
                    onStateChange?.invoke(true, null)
                } else {
                    onStateChange?.invoke(false, "开启通知失败")
                }
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            val data = characteristic.value ?: return
            // Notifications from any characteristic other than the chosen notify one are dropped.
            if (characteristic.uuid == notifyChar?.uuid) {
                onData?.invoke(data)
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Three bytes of each ATT packet are header. For example, MTU 185 gives 182-byte
                // chunks, and any MTU below 23 is clamped to 20.
                bleMtu = maxOf(mtu - 3, 20)
                Log.i(TAG, "BLE MTU协商成功: $mtu（写分片=$bleMtu）")
            }
        }
    }

    // ============ 连接信息 ============

    fun getConnectedMode(): ConnectionMode? = connectedMode

    fun getConnectedDeviceName(): String? = connectedDeviceName

    fun getConnectedDeviceAddress(): String? = connectedDeviceAddress

    // ============ 扫描 ============

    @SuppressLint("MissingPermission")
    fun startScan() {
        // Without the scan permission this returns silently, and the device listener is not
        // called.
        if (!hasScanPermission()) {
            return
        }
        if (isScanning) return
        isScanning = true
        // Each scan starts from an empty list, so devices found in earlier scans are not kept.
        scannedDevices.clear()

        // 列出已配对设备
        try {
            bluetoothAdapter?.bondedDevices?.forEach { device ->
                val name = device.name ?: return@forEach
                val address = device.address ?: return@forEach
                // Bonded dual-mode devices are listed as BLE, so connecting to them takes the GATT
                // path.
                val mode = if (device.type == BluetoothDevice.DEVICE_TYPE_LE ||
                              device.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    ConnectionMode.BLE
                } else {
                    ConnectionMode.SPP
                }
                // Bonded devices have no live signal reading, so their RSSI is 0 until a scan
                // result replaces the entry.
                scannedDevices[address] = Device(name, address, 0, mode)
            }
        } catch (e: SecurityException) {
            Log.w(TAG, "读取已配对设备失败（权限不足）: ${e.message}")
        }
        // The listener receives the bonded list right away, even if it is empty, before any
        // discovery results arrive.
        onDevices?.invoke(scannedDevices.values.toList())

        // 注册经典蓝牙发现
        try {
            // The receiver is registered with the same context that stopScan later unregisters
            // from.
            ContextCompat.registerReceiver(
                context,
                discoveryReceiver,
                IntentFilter(BluetoothDevice.ACTION_FOUND),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            bluetoothAdapter?.startDiscovery()
        } catch (e: Exception) {
            Log.w(TAG, "startDiscovery失败: ${e.message}")
        }

        // 启动 BLE 扫描
        try {
            // bleScanCallback is declared further down, but property initializers run at
            // construction, so it is set before this method can be called.
            bleScanner?.startScan(bleScanCallback)
        } catch (e: Exception) {
            Log.w(TAG, "BLE扫描启动失败: ${e.message}")
        }
    }

    fun stopScan() {
        if (!isScanning) return
        isScanning = false
        try { bleScanner?.stopScan(bleScanCallback) } catch (_: Exception) {}
        try { bluetoothAdapter?.cancelDiscovery() } catch (_: Exception) {}
        // Unregistering a receiver that was never registered throws; that exception is swallowed
        // here.
        try { context.unregisterReceiver(discoveryReceiver) } catch (_: Exception) {}
    }

    private val bleScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device ?: return
            val name = device.name ?: return
            val address = device.address ?: return
            // BLE results always overwrite, so an address first listed as SPP becomes BLE and its
            // RSSI is refreshed.
            scannedDevices[address] = Device(name, address, result.rssi, ConnectionMode.BLE)
            onDevices?.invoke(scannedDevices.values.toList())
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            // Batched results are fed through the single-result path; the callbackType argument is
            // not used there.
            results?.forEach { onScanResult(0, it) }
        }

        override fun onScanFailed(errorCode: Int) {
            Log.w(TAG, "BLE扫描失败: $errorCode")
        }
    }

    // ============ 连接 ============

    fun connect(device: Device) {
        // An existing link is dropped without an onStateChange(false) call, because disconnect()
        // never notifies.
        if (connected) {
            Log.i(TAG, "已有连接，先断开")
            disconnect()
        }
        // A BLE link still being set up (not yet connected) is closed too.
        cleanupBle()
        // With no adapter this returns without any callback. A malformed address makes
        // getRemoteDevice throw to the caller.
        val btDevice = bluetoothAdapter?.getRemoteDevice(device.address) ?: return

        // The scope runs on the main thread, and connectSpp moves its blocking socket connects
        // onto the IO dispatcher.
        scope.launch {
            when (device.mode) {
                ConnectionMode.BLE -> connectBle(btDevice)
                ConnectionMode.SPP -> connectSpp(btDevice)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private suspend fun connectBle(device: BluetoothDevice) {
        try {
            // TRANSPORT_LE keeps dual-mode devices from being reached over classic transport.
            // autoConnect false requests a direct connection.
            gatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                device.connectGatt(context, false, gattCallback,
                    BluetoothDevice.TRANSPORT_LE)
            } else {
                device.connectGatt(context, false, gattCallback)
            }
            // Recorded once connectGatt returns, before the link is up; readiness comes later
            // through gattCallback.
            connectedDeviceName = device.name ?: device.address
            connectedDeviceAddress = device.address
            connectedMode = ConnectionMode.BLE
        } catch (e: SecurityException) {
            onStateChange?.invoke(false, "蓝牙权限不足：${e.message}")
        } catch (e: Exception) {
            onStateChange?.invoke(false, "BLE 连接失败：${e.message}")
        }
    }

    @SuppressLint("MissingPermission")
    private suspend fun connectSpp(device: BluetoothDevice) {
        connectedDeviceName = device.name ?: device.address
        connectedDeviceAddress = device.address
        connectedMode = ConnectionMode.SPP
        try {
            // 依次尝试：Insecure RFCOMM → 反射 createRfcommSocket(1) → 标准 RFCOMM
            var socket: BluetoothSocket? = null
            // The socket is assigned before connect() so the catch block can close a half-open
            // socket.
            try {
                val insecure = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID)
                socket = insecure
                withContext(Dispatchers.IO) { insecure.connect() }
            } catch (e: Exception) {
                Log.w(TAG, "Insecure RFCOMM 失败: ${e.message}")
                try { socket?.close() } catch (_: Exception) {}
            }
            // Each fallback runs only if the earlier attempt left no connected socket.
            if (socket == null || !socket.isConnected) {
                try {
                    val method = device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                    // Calls the hidden createRfcommSocket method through reflection, with RFCOMM
                    // channel 1.
                    val reflected = method.invoke(device, 1) as BluetoothSocket
                    socket = reflected
                    withContext(Dispatchers.IO) { reflected.connect() }
                } catch (e: Exception) {
                    Log.w(TAG, "反射 RFCOMM 失败: ${e.message}")
                    try { socket?.close() } catch (_: Exception) {}
                }
            }
            if (socket == null || !socket.isConnected) {
                // Last resort: if this connect fails, the socket is closed and its exception reaches
                // the outer catch and is reported as the SPP failure.
                val secure = device.createRfcommSocketToServiceRecord(SPP_UUID)
                socket = secure
                try {
                    withContext(Dispatchers.IO) { secure.connect() }
                } catch (e: Exception) {
                    try { secure.close() } catch (_: Exception) {}
                    throw e
                }
            }
            // Published before the read thread starts so that disconnect() can close this socket
            // to end the thread.
            sppSocket = socket
            connected = true
            startSppReadThread(socket)
            onStateChange?.invoke(true, null)
        } catch (e: Exception) {
            onStateChange?.invoke(false, "SPP 连接失败：${e.message}")
        }
    }

    private fun startSppReadThread(socket: BluetoothSocket) {
        sppReadThread = Thread({
            // The buffer is reused for every read; copyOf(n) gives each onData call its own array
            // of exactly n bytes.
            val buffer = ByteArray(4096)
            try {
                val input = socket.inputStream
                // A closed socket makes read() throw, which ends this loop when disconnect()
                // closes the socket.
                while (connected && socket.isConnected) {
                    val n = input.read(buffer)
                    if (n > 0) {
                        // onData runs on this read thread, not on the main thread.
                        onData?.invoke(buffer.copyOf(n))
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "SPP 读线程退出: ${e.message}")
            }
            // This is true only when the remote side dropped the link; after a local disconnect()
            // the flag is already false, so no second callback fires.
            if (connected) {
                disconnect()
                onStateChange?.invoke(false, null)
            }
        }, "YilianSppRead").apply {
            // As a daemon, this thread does not keep the process alive.
            isDaemon = true
            start()
        }
    }

    @SuppressLint("MissingPermission")
    private fun enableNotification(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // This only enables delivery of notifications on the phone side; the CCCD write below
        // tells the peripheral to send them.
        gatt.setCharacteristicNotification(characteristic, true)
        val cccd = characteristic.getDescriptor(CCCD_UUID)
        if (cccd != null) {
            cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(cccd)
        } else {
            // 无 CCCD，直接标记连接
            connected = true
            onStateChange?.invoke(true, null)
        }
    }

    // ============ 写入 ============

    @SuppressLint("MissingPermission")
    fun write(data: ByteArray): Boolean {
        // Before the link is ready, write() returns false without attempting to send.
        if (!connected) return false
        return when (connectedMode) {
            ConnectionMode.BLE -> {
                val g = gatt ?: return false
                val ch = writeChar ?: return false
                try {
                    // For example, with an MTU of 185 (182-byte chunks), a 400-byte write goes out
                    // as 182, 182 and 36 bytes. With the default of 20, 45 bytes go as 20, 20 and
                    // 5, with two 50 ms pauses.
                    val chunkSize = maxOf(bleMtu, 20)
                    // 自动选择写入方式：Write with Response（含 ACK）可靠；Write Without Response 快但易丢
                    val useNoResponse = (ch.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                    // Write-without-response is chosen whenever the characteristic supports it,
                    // even if it also supports acknowledged writes.
                    val writeType = if (useNoResponse) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                                    else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    var offset = 0
                    while (offset < data.size) {
                        val end = minOf(offset + chunkSize, data.size)
                        val chunk = data.copyOfRange(offset, end)
                        ch.value = chunk
                        ch.writeType = writeType
                        // writeCharacteristic returns false when another GATT operation is still
                        // pending. Chunks already sent are not undone.
                        if (!g.writeCharacteristic(ch)) {
                            Log.w(TAG, "BLE 写特征返回失败")
                            return false
                        }
                        offset = end
                        // 避免 GATT 队列溢出：分片间小延迟
                        if (offset < data.size) Thread.sleep(50)
                    }
                    true
                } catch (e: Exception) {
                    Log.w(TAG, "BLE 写入失败: ${e.message}")
                    false
                }
            }
            // SPP sends the whole array in one blocking stream write, with no chunking.
            ConnectionMode.SPP -> {
                val s = sppSocket ?: return false
                try {
                    s.outputStream.write(data)
                    s.outputStream.flush()
                    true
                } catch (e: IOException) {
                    false
                }
            }
            else -> false
        }
    }

    fun isConnected(): Boolean = connected

    // ============ 断开 ============

    @SuppressLint("MissingPermission")
    fun disconnect() {
        // Cleared first so that the read loop's condition fails and its post-exit check does not
        // report the drop a second time.
        connected = false
        cleanupBle()
        try { sppSocket?.close() } catch (_: Exception) {}
        sppSocket = null
        // The thread is not joined; it ends on its own when the closed socket makes read() throw.
        sppReadThread = null
        connectedMode = null
        connectedDeviceName = null
        connectedDeviceAddress = null
    }

    @SuppressLint("MissingPermission")
    private fun cleanupBle() {
        // disconnect() followed by close() releases the GATT client; after close() no further
        // callbacks arrive for that session.
        try { gatt?.disconnect() } catch (_: Exception) {}
        try { gatt?.close() } catch (_: Exception) {}
        gatt = null
        writeChar = null
        notifyChar = null
        bleMtu = BLE_WRITE_CHUNK
    }

    // ============ 生命周期 ============

    fun release() {
        stopScan()
        disconnect()
        // Once the scope is cancelled, coroutines launched by connect() are cancelled before they
        // start, so no new link is opened.
        scope.cancel()
    }

    // ============ 权限工具 ============

    fun hasScanPermission(): Boolean {
        // Before Android 12 there is no BLUETOOTH_SCAN runtime permission, so this returns true
        // without checking location permissions.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    fun hasConnectPermission(): Boolean {
        // BLUETOOTH_CONNECT exists only on Android 12 and later; older releases have no runtime
        // check for connecting.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }
}
