/*
 * Manages one Bluetooth link to a receiver at a time, over either a classic RFCOMM serial socket
 * or a BLE GATT connection, and turns incoming bytes into text lines and hex summaries of binary
 * frames. Scanning merges bonded devices, classic discovery results and BLE scan results into one
 * address-keyed list. connect picks a mode and launches a coroutine that opens the link and drives
 * connectionState. Any drop of an established link goes through handleDisconnection, which retries
 * on a growing delay. SPP bytes come from a read loop and BLE bytes from notifications through a
 * channel, and both pass through processRawData into nmeaData and rawData.
 */
package com.fenritor.bluetooth.bluetooth

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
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
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.withLock

/**
 * All mutable link state lives in this instance and is shared between the caller's thread,
 * Bluetooth callback threads and coroutines on the IO dispatcher. release cancels the scope, and
 * anything launched in a cancelled scope is cancelled at once.
 */
class BluetoothManager(private val context: Context) {
    companion object {
        private const val TAG = "BluetoothManager"

        /**
         * Service record UUID passed when creating RFCOMM sockets in tryConnectSpp.
         */
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        /**
         * Looked up after service discovery; setupNusCharacteristics maps the RX UUID to
         * notifyCharacteristic and the TX UUID to writeCharacteristic, so RX names the direction
         * in which the phone receives.
         */
        val BLE_NUS_SERVICE_UUID: UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
        val BLE_NUS_RX_CHAR_UUID: UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
        val BLE_NUS_TX_CHAR_UUID: UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
        /**
         * The OTA pair follows the same pattern: OTA_RX is written by sendOtaBytes, and OTA_TX
         * notifications go to onOtaData.
         */
        val BLE_OTA_RX_CHAR_UUID: UUID = UUID.fromString("6E400004-B5A3-F393-E0A9-E50E24DCCA9E")
        val BLE_OTA_TX_CHAR_UUID: UUID = UUID.fromString("6E400005-B5A3-F393-E0A9-E50E24DCCA9E")
        /**
         * Descriptor written with ENABLE_NOTIFICATION_VALUE to switch notifications on; its write
         * completion in onDescriptorWrite is what marks the link ready.
         */
        val BLE_CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")

        /**
         * Matched case-insensitively as substrings by isRtkDevice, so a name such as "MyRtk-01"
         * passes through "RTK".
         */
        private val RTK_NAME_KEYWORDS = listOf("RTK", "GNSS", "NTRIP", "ublox", "u-blox")
        /**
         * A value of 0 or below makes handleDisconnection retry without limit.
         */
        private const val DEFAULT_MAX_RECONNECT_ATTEMPTS = 0
        private const val RECONNECT_INTERVAL_MS = 3000L
        /**
         * Request code passed to startActivityForResult when asking the user to turn Bluetooth on.
         */
        const val REQUEST_ENABLE_BT = 1001
        /**
         * Size of the SPP read buffer; one read hands at most this many bytes to processRawData.
         */
        private const val READ_BUFFER_SIZE = 1024
        private const val NMEA_LINE_DELIMITER = "\r\n"
    }

    /**
     * SupervisorJob keeps a failure in one launched job from cancelling the others, such as the
     * long-lived BLE consumer.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Unlimited capacity lets GATT callbacks hand off notification bytes with trySend without
     * blocking, and keeps arrival order for the single consumer below.
     */
    private val bleDataChannel = Channel<ByteArray>(Channel.UNLIMITED)

    /**
     * Null when the system service or the adapter is absent; callers go through safe calls, and
     * isBluetoothSupported reports this case.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? android.bluetooth.BluetoothManager
        bluetoothManager?.adapter
    }
    private val bluetoothLeScanner: BluetoothLeScanner? by lazy { bluetoothAdapter?.bluetoothLeScanner }

    /**
     * SPP link state: the socket and its two streams are set together on connect and cleared
     * together by closeSocketAndStreams.
     */
    private var bluetoothSocket: BluetoothSocket? = null
    private var inputStream: java.io.InputStream? = null
    internal var outputStream: java.io.OutputStream? = null
    /**
     * BLE link state: the GATT handle plus the four characteristics chosen after service
     * discovery; closeGatt clears all of them.
     */
    private var bluetoothGatt: BluetoothGatt? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null
    private var otaWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var otaNotifyCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * readJob runs the SPP read loop, connectJob the first connect attempt and reconnectJob the
     * retry loop; each is cancelled before being replaced.
     */
    private var readJob: Job? = null
    internal var connectJob: Job? = null
    private var reconnectJob: Job? = null

    /**
     * Moves DISCONNECTED, CONNECTING, CONNECTED, with RECONNECTING during retry waits. Several
     * teardown paths act only when they find CONNECTED, so the point at which code sets the state
     * decides whether a retry loop starts.
     */
    internal val _connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    private val _scannedDevices = MutableStateFlow<List<BluetoothDeviceInfo>>(emptyList())
    val scannedDevices: StateFlow<List<BluetoothDeviceInfo>> = _scannedDevices.asStateFlow()

    /**
     * Carries text lines and frame summaries; with DROP_OLDEST and extra capacity, emit never
     * suspends, and a slow collector loses the oldest entries.
     */
    private val _nmeaData = MutableSharedFlow<String>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val nmeaData: SharedFlow<String> = _nmeaData.asSharedFlow()

    /**
     * Receives every SPP chunk as read; BLE chunks are emitted here only while someone collects.
     */
    internal val _rawData = MutableSharedFlow<ByteArray>(
        extraBufferCapacity = 128,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val rawData: SharedFlow<ByteArray> = _rawData.asSharedFlow()

    private val _connectionMode = MutableStateFlow<ConnectionMode?>(null)
    val connectionMode: StateFlow<ConnectionMode?> = _connectionMode.asStateFlow()

    /**
     * Holds the ATT MTU from onMtuChanged, not the payload size; senders subtract 3 and floor at
     * 20, so before negotiation chunks are 20 bytes.
     */
    private var bleMtu: Int = 20


    /**
     * Target of the current or last connect. disconnect and a device switch set it to null, which
     * stops handleDisconnection from starting a retry loop.
     */
    private var connectedDeviceAddress: String? = null
    /**
     * Chooses the send path in sendCommand and sendBytes and the connect method used on retries;
     * it keeps the last mode even after disconnect.
     */
    private var currentMode: ConnectionMode = ConnectionMode.SPP
    private var maxReconnectAttempts = DEFAULT_MAX_RECONNECT_ATTEMPTS
    private var autoReconnectEnabled = true
    private var isScanning = false
    /**
     * gattReady is set by onGattReady and cleared on every connect, link drop and close.
     * gattReadyDeferred is the one-shot signal connectBle waits on: completed true when ready, or
     * false by any failure callback.
     */
    private var gattReady: Boolean = false
    internal var gattReadyDeferred: CompletableDeferred<Boolean>? = null
    /**
     * Hooks invoked on the GATT callback thread: one for OTA notifications, one for successful
     * RSSI reads.
     */
    @Volatile var onOtaData: ((ByteArray) -> Unit)? = null
    @Volatile var onReadRssi: ((Int) -> Unit)? = null
    private var isDiscoveryReceiverRegistered = false

    /**
     * Keyed by address, so repeated sightings update one entry; LinkedHashMap keeps first-seen
     * order when the values are published.
     */
    private val scannedDeviceMap = LinkedHashMap<String, BluetoothDeviceInfo>()

    /**
     * Handles the classic discovery broadcasts registered by startScan.
     */
    private val discoveryReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            try {
                when (intent.action) {
                    BluetoothDevice.ACTION_FOUND -> {
                        // Devices without a name are skipped; a missing RSSI extra reads as 0.
                        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
                        val deviceName = device.name ?: return
                        val deviceAddress = device.address ?: return
                        val rssi = intent.getIntExtra(BluetoothDevice.EXTRA_RSSI, 0)
                        val bondState = device.bondState
                        val isPaired = bondState == BluetoothDevice.BOND_BONDED

                        val existing = scannedDeviceMap[deviceAddress]
                        // Modes accumulate, so a device also seen by the BLE scan ends with both
                        // SPP and BLE, and connect(address) then prefers BLE.
                        val modes = (existing?.supportedModes ?: emptySet()) + ConnectionMode.SPP
                        val info = BluetoothDeviceInfo(
                            name = deviceName,
                            address = deviceAddress,
                            rssi = rssi,
                            isPaired = isPaired,
                            supportedModes = modes
                        )
                        scannedDeviceMap[deviceAddress] = info
                        // Copying the values into a new list gives StateFlow a new value, so
                        // observers are notified.
                        _scannedDevices.value = scannedDeviceMap.values.toList()
                    }
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                        Log.i(TAG, "经典蓝牙发现结束")
                    }
                }
            } catch (e: SecurityException) {
                Log.e(TAG, "经典蓝牙发现回调权限异常: ${e.message}")
            } catch (e: Exception) {
                Log.e(TAG, "经典蓝牙发现回调异常: ${e.message}")
            }
        }
    }

    /**
     * Same merge as the discovery receiver, adding BLE to the device's modes and taking the RSSI
     * from the scan result.
     */
    private val bleScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            try {
                val device = result.device ?: return
                val deviceName = device.name ?: return
                val deviceAddress = device.address ?: return
                val rssi = result.rssi
                val bondState = device.bondState
                val isPaired = bondState == BluetoothDevice.BOND_BONDED

                val existing = scannedDeviceMap[deviceAddress]
                val modes = (existing?.supportedModes ?: emptySet()) + ConnectionMode.BLE
                val info = BluetoothDeviceInfo(
                    name = deviceName,
                    address = deviceAddress,
                    rssi = rssi,
                    isPaired = isPaired,
                    supportedModes = modes
                )
                scannedDeviceMap[deviceAddress] = info
                _scannedDevices.value = scannedDeviceMap.values.toList()
            } catch (e: SecurityException) {
                Log.e(TAG, "BLE扫描回调权限异常: ${e.message}")
            } catch (e: Exception) {
                Log.e(TAG, "BLE扫描回调异常: ${e.message}")
            }
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            // Batched results go through the same path one by one.
            results?.forEach { onScanResult(0, it) }
        }

        override fun onScanFailed(errorCode: Int) {
            Log.e(TAG, "BLE扫描失败，错误码: $errorCode")
            // Only the flag is reset; a classic discovery started by the same startScan keeps
            // running.
            isScanning = false
        }
    }

    /**
     * Runs on a Bluetooth binder thread and drives the readiness handshake that connectBle waits
     * on: connect, discover services, pick characteristics, enable notifications, then
     * onGattReady.
     */
    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val deviceAddress = gatt.device.address
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    Log.i(TAG, "BLE GATT已连接: $deviceAddress, 开始服务发现")
                    gattReady = false
                    // Service discovery starts straight away; onServicesDiscovered continues the
                    // handshake.
                    gatt.discoverServices()
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    Log.w(TAG, "BLE GATT已断开: $deviceAddress, status=$status")
                    gattReady = false
                    // Wakes a waiting connectBle with false instead of letting it run into its 15
                    // s timeout.
                    gattReadyDeferred?.complete(false)
                    // Only a link that was up triggers teardown and reconnect here. While
                    // connecting, connectBle handles the failure through the deferred; in other
                    // states this callback only resets readiness.
                    if (_connectionState.value == ConnectionState.CONNECTED) {
                        _connectionState.value = ConnectionState.DISCONNECTED
                        closeGatt()
                        handleDisconnection(autoReconnectEnabled)
                    }
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // A failed discovery fails the pending connect at once.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "BLE服务发现失败, status=$status")
                gattReadyDeferred?.complete(false)
                return
            }

            Log.i(TAG, "BLE服务发现完成, 服务数量: ${gatt.services.size}")

            val nusService = gatt.getService(BLE_NUS_SERVICE_UUID)
            if (nusService == null) {
                Log.e(TAG, "未找到NUS服务: $BLE_NUS_SERVICE_UUID")
                // Fallback when the expected service is absent: the first service that holds both
                // a notify characteristic and a writable one is used. For example, a service with
                // only notify characteristics is skipped.
                for (service in gatt.services) {
                    Log.d(TAG, "发现服务: ${service.uuid}")
                    val hasNotify = service.characteristics.any {
                        (it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    }
                    val hasWrite = service.characteristics.any {
                        (it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ||
                        (it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                    }
                    if (hasNotify && hasWrite) {
                        Log.i(TAG, "找到候选串口服务: ${service.uuid}")
                        setupNusCharacteristics(service)
                        break
                    }
                }
                // Either no candidate was found or setup still left notify empty; with nothing to
                // receive on, the connect fails.
                if (notifyCharacteristic == null) {
                    Log.e(TAG, "未找到可用的串口服务")
                    gattReadyDeferred?.complete(false)
                    return
                }
            } else {
                setupNusCharacteristics(nusService)
            }

            // If a characteristic has a CCCD, readiness comes from onDescriptorWrite. Otherwise
            // enableNotification marks the link ready at once. Only one descriptor write can be
            // outstanding, so the OTA one follows the data one from onDescriptorWrite.
            enableNotification(gatt, notifyCharacteristic)
            if (notifyCharacteristic?.getDescriptor(BLE_CCCD_UUID) == null) {
                enableNotification(gatt, otaNotifyCharacteristic)
            }
        }

        // Data arrives on the callback thread; parsing is handed to the consumer coroutine, so the
        // text and frame buffers are touched only under the mutex.
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic
        ) {
            val data = characteristic.value ?: return
            // OTA responses bypass the text and raw streams entirely.
            if (characteristic.uuid == BLE_OTA_TX_CHAR_UUID) {
                onOtaData?.invoke(data)
                return
            }
            // Skipping the launch when nobody collects avoids starting a coroutine per
            // notification with no receiver.
            if (_rawData.subscriptionCount.value > 0) {
                scope.launch {
                    _rawData.emit(data)
                }
            }
            // trySend on an open unlimited channel always succeeds, so no notification is lost
            // here.
            bleDataChannel.trySend(data)
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt,
            descriptor: BluetoothGattDescriptor,
            status: Int
        ) {
            // Runs for both the data and the OTA descriptor. The second success calls onGattReady
            // again; the deferred is already completed, so that call only repeats the MTU request.
            if (descriptor.uuid == BLE_CCCD_UUID && status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "BLE Notify已启用")
                onGattReady()
                val ota = otaNotifyCharacteristic
                // The inequality check matters when the fallback chose the OTA notify
                // characteristic as notifyCharacteristic: without it, each completed write would
                // enable the same characteristic again, endlessly.
                if (descriptor.characteristic == notifyCharacteristic && ota != null && ota != notifyCharacteristic) {
                    enableNotification(gatt, ota)
                }
            } else {
                Log.e(TAG, "写入描述符失败, uuid=${descriptor.uuid}, status=$status")
                // A failure after readiness, such as on the OTA descriptor, leaves the link as it
                // is, since a completed deferred ignores later completions.
                gattReadyDeferred?.complete(false)
            }
        }

        @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Delivers the value requested by readRemoteRssi; failed reads are dropped without
                // a callback.
                onReadRssi?.invoke(rssi)
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The floor of 20 keeps a tiny granted MTU from shrinking chunks. For example, a
                // granted 247 gives the senders 244-byte chunks.
                bleMtu = maxOf(mtu, 20)
                Log.i(TAG, "BLE MTU协商成功: $mtu (payload ${mtu - 3})")
            } else {
                Log.w(TAG, "BLE MTU协商失败: status=$status")
            }
        }
    }

    /**
     * BLE parse buffers persist across notifications, since lines and frames split across packets.
     * The SPP line buffer is instead local to each read loop, while sppBinBuffer is shared and
     * reset when the socket closes.
     */
    private val bleNmeaLineBuffer = StringBuilder()
    private val sppBinBuffer = java.io.ByteArrayOutputStream()
    private val bleBinBuffer = java.io.ByteArrayOutputStream()
    /**
     * Serialises the consumer with the clears done in connectBle and disconnect.
     */
    private val bleBufferMutex = kotlinx.coroutines.sync.Mutex()

    /**
     * Starts at construction and lives until the scope is cancelled. It is declared after the
     * buffers and mutex it uses, because properties initialise in order and the coroutine may run
     * at once on an IO thread.
     */
    private val bleDataConsumerJob = scope.launch {
        for (data in bleDataChannel) {
            try {
                bleBufferMutex.withLock {
                    processRawData(data, bleNmeaLineBuffer, bleBinBuffer)
                }
            } catch (e: Exception) {
                Log.e(TAG, "BLE数据处理异常: ${e.message}")
            }
        }
    }

    private fun isBlePeripheral(result: ScanResult): Boolean {
        val device = result.device
        return when (device.type) {
            BluetoothDevice.DEVICE_TYPE_LE,
            BluetoothDevice.DEVICE_TYPE_DUAL -> true
            BluetoothDevice.DEVICE_TYPE_UNKNOWN -> {
                val scanRecord = result.scanRecord
                scanRecord?.serviceUuids?.isNotEmpty() == true ||
                scanRecord?.serviceData?.isNotEmpty() == true
            }
            else -> false
        }
    }

    /**
     * True only with an adapter that is switched on; isBluetoothSupported checks only that an
     * adapter exists.
     */
    fun isBluetoothAvailable(): Boolean {
        return bluetoothAdapter?.isEnabled == true
    }

    fun isBluetoothSupported(): Boolean {
        return bluetoothAdapter != null
    }

    /**
     * Does nothing if Bluetooth is already on; the user's answer comes back to the activity under
     * REQUEST_ENABLE_BT.
     */
    fun requestEnableBluetooth(activity: Activity) {
        if (!isBluetoothAvailable()) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        }
    }

    /**
     * Runtime scan and connect permissions exist from Android 12 (S); on earlier versions both
     * checks return true.
     */
    fun hasBluetoothScanPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    fun hasBluetoothConnectPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * hasAllPermissions requires this on every version, Android 12 and later included.
     */
    fun hasLocationPermission(): Boolean {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }

    fun hasAllPermissions(): Boolean {
        return hasBluetoothScanPermission() && hasBluetoothConnectPermission() && hasLocationPermission()
    }

    /**
     * Lists only what is missing, and coarse location is requested alongside fine whenever fine is
     * missing. An empty array means nothing needs asking.
     */
    fun getRequiredPermissions(): Array<String> {
        val permissions = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!hasBluetoothScanPermission()) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN)
            }
            if (!hasBluetoothConnectPermission()) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
            }
        }
        if (!hasLocationPermission()) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        return permissions.toTypedArray()
    }

    /**
     * Any unmet precondition logs and returns without touching the list. Otherwise the list is
     * cleared, bonded devices are loaded first, and then classic discovery and a BLE scan run side
     * by side, both feeding scannedDeviceMap.
     */
    fun startScan(filterRtkOnly: Boolean = true) {
        if (isScanning) {
            Log.w(TAG, "扫描已在进行中")
            return
        }

        if (!hasAllPermissions()) {
            Log.e(TAG, "缺少蓝牙相关权限，无法扫描")
            return
        }

        if (!isBluetoothAvailable()) {
            Log.e(TAG, "蓝牙未启用，无法扫描")
            return
        }

        scannedDeviceMap.clear()
        _scannedDevices.value = emptyList()

        isScanning = true

        loadPairedDevices(filterRtkOnly)

        // Registered once and kept until stopScan, so repeated scans do not register the receiver
        // twice.
        if (!isDiscoveryReceiverRegistered) {
            val filter = IntentFilter().apply {
                addAction(BluetoothDevice.ACTION_FOUND)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            }
            context.registerReceiver(discoveryReceiver, filter)
            isDiscoveryReceiverRegistered = true
        }

        try {
            // A discovery already running is cancelled first, so this call starts a fresh one.
            if (bluetoothAdapter?.isDiscovering == true) {
                bluetoothAdapter?.cancelDiscovery()
            }
            bluetoothAdapter?.startDiscovery()
            Log.i(TAG, "经典蓝牙发现已启动")
        } catch (e: SecurityException) {
            Log.e(TAG, "启动经典蓝牙发现失败: ${e.message}")
        }

        try {
            bluetoothLeScanner?.startScan(bleScanCallback)
            Log.i(TAG, "BLE扫描已启动")
        } catch (e: SecurityException) {
            Log.e(TAG, "启动BLE扫描失败: ${e.message}")
            // Only a failed BLE start clears the flag; classic discovery and the receiver remain,
            // and because stopScan's guard also checks the receiver, it can still clean them up.
            isScanning = false
        }
    }

    fun stopScan() {
        // Returns early only when neither the scan flag nor the receiver registration is set.
        if (!isScanning && !isDiscoveryReceiverRegistered) return

        try {
            bluetoothLeScanner?.stopScan(bleScanCallback)
        } catch (e: SecurityException) {
            Log.e(TAG, "停止BLE扫描失败: ${e.message}")
        }

        try {
            if (bluetoothAdapter?.isDiscovering == true) {
                bluetoothAdapter?.cancelDiscovery()
            }
        } catch (e: SecurityException) {
            Log.e(TAG, "停止经典蓝牙发现失败: ${e.message}")
        }

        try {
            if (isDiscoveryReceiverRegistered) {
                context.unregisterReceiver(discoveryReceiver)
                isDiscoveryReceiverRegistered = false
            }
        } catch (e: Exception) {
            Log.w(TAG, "注销广播接收器异常: ${e.message}")
        }

        isScanning = false
        Log.i(TAG, "蓝牙扫描已停止")
    }

    /**
     * The name filter applies only to bonded devices here; discovery and BLE results are added
     * without it. Unnamed bonded devices are skipped, and RSSI keeps a value already in the map or
     * is 0.
     */
    private fun loadPairedDevices(filterRtkOnly: Boolean) {
        try {
            val pairedDevices = bluetoothAdapter?.bondedDevices ?: return
            pairedDevices.forEach { device ->
                val deviceName = device.name ?: return@forEach
                val deviceAddress = device.address

                if (filterRtkOnly && !isRtkDevice(deviceName)) {
                    return@forEach
                }

                val existing = scannedDeviceMap[deviceAddress]
                val modes = (existing?.supportedModes ?: emptySet()) + ConnectionMode.SPP
                val info = BluetoothDeviceInfo(
                    name = deviceName,
                    address = deviceAddress,
                    rssi = scannedDeviceMap[deviceAddress]?.rssi ?: 0,
                    isPaired = true,
                    supportedModes = modes
                )
                scannedDeviceMap[deviceAddress] = info
            }
            _scannedDevices.value = scannedDeviceMap.values.toList()
        } catch (e: SecurityException) {
            Log.e(TAG, "获取已配对设备失败: ${e.message}")
        }
    }

    private fun isRtkDevice(name: String): Boolean {
        return RTK_NAME_KEYWORDS.any { keyword ->
            name.contains(keyword, ignoreCase = true)
        }
    }

    /**
     * The mode comes from what scanning saw: BLE if the BLE scan ever reported the address,
     * otherwise SPP, which includes addresses never scanned.
     */
    fun connect(deviceAddress: String, autoReconnect: Boolean = true, maxRetries: Int = DEFAULT_MAX_RECONNECT_ATTEMPTS) {
        val deviceInfo = scannedDeviceMap[deviceAddress]
        val mode = if (deviceInfo?.supportedModes?.contains(ConnectionMode.BLE) == true) {
            ConnectionMode.BLE
        } else {
            ConnectionMode.SPP
        }
        connect(deviceAddress, mode, autoReconnect, maxRetries)
    }

    fun connect(deviceAddress: String, mode: ConnectionMode, autoReconnect: Boolean = true, maxRetries: Int = DEFAULT_MAX_RECONNECT_ATTEMPTS) {
        // A second connect to the same address while connecting is ignored.
        if (_connectionState.value == ConnectionState.CONNECTING &&
            deviceAddress == connectedDeviceAddress) {
            Log.w(TAG, "正在连接同一设备，请勿重复操作")
            return
        }

        // Any other call during CONNECTING or RECONNECTING tears the pending attempt down first,
        // including the same address while reconnecting. A CONNECTED link is not closed here;
        // connectSpp and connectBle close it themselves.
        if (_connectionState.value == ConnectionState.CONNECTING ||
            _connectionState.value == ConnectionState.RECONNECTING) {
            Log.i(TAG, "用户切换设备，取消当前连接/重连")
            connectedDeviceAddress = null

            connectJob?.cancel()
            connectJob = null

            reconnectJob?.cancel()
            reconnectJob = null

            closeSocketAndStreams()
            closeGatt()

            _connectionState.value = ConnectionState.DISCONNECTED
        }

        if (!hasBluetoothConnectPermission()) {
            Log.e(TAG, "缺少蓝牙连接权限")
            return
        }

        // These settings are read later by the retry loop and by the drop handlers in the read
        // loop and the GATT callback.
        maxReconnectAttempts = maxRetries
        autoReconnectEnabled = autoReconnect
        connectedDeviceAddress = deviceAddress
        currentMode = mode
        _connectionMode.value = mode

        // Stops a retry loop left from an earlier link, so it cannot reconnect to the old target
        // alongside this connect.
        reconnectJob?.cancel()

        connectJob = scope.launch {
            when (mode) {
                ConnectionMode.SPP -> connectSpp(deviceAddress, autoReconnect)
                ConnectionMode.BLE -> connectBle(deviceAddress, autoReconnect)
            }
        }
    }

    /**
     * Sets CONNECTING before closing the previous link, so a read loop ended by that close finds a
     * state other than CONNECTED and starts no retry. On failure the state returns to DISCONNECTED
     * and handleDisconnection decides on retries; the retry loop passes false so a failed attempt
     * starts no nested loop.
     */
    internal suspend fun connectSpp(deviceAddress: String, autoReconnect: Boolean) {
        _connectionState.value = ConnectionState.CONNECTING

        try {
            val device = bluetoothAdapter?.getRemoteDevice(deviceAddress)
                ?: throw IOException("无法获取蓝牙设备: $deviceAddress")

            // A link in the other mode is closed too.
            closeSocketAndStreams()
            closeGatt()

            if (isScanning) {
                stopScan()
            }

            Log.i(TAG, "SPP连接开始: $deviceAddress, 配对状态=${device.bondState}, 设备类型=${device.type}")

            val socket = tryConnectSpp(device) ?: throw IOException("所有SPP连接方式均失败")

            inputStream = socket.inputStream
            outputStream = socket.outputStream

            // The state must be CONNECTED before the read loop starts, since the loop runs only
            // while it is.
            _connectionState.value = ConnectionState.CONNECTED
            Log.i(TAG, "SPP已连接到设备: $deviceAddress")

            startReadingSpp()

        } catch (e: SecurityException) {
            Log.e(TAG, "SPP连接失败，权限不足: ${e.message}")
            _connectionState.value = ConnectionState.DISCONNECTED
            handleDisconnection(autoReconnect)
        } catch (e: IOException) {
            Log.e(TAG, "SPP连接失败: ${e.message}")
            closeSocketAndStreams()
            _connectionState.value = ConnectionState.DISCONNECTED
            handleDisconnection(autoReconnect)
        }
    }

    /**
     * Tries three socket kinds in order: insecure RFCOMM by service UUID, a socket on channel 1
     * obtained by reflection, then secure RFCOMM by UUID. Each socket is stored in bluetoothSocket
     * before connect, so closeSocketAndStreams between attempts closes the one that failed.
     * Returns null when all three fail.
     */
    private suspend fun tryConnectSpp(device: BluetoothDevice): BluetoothSocket? {
        Log.i(TAG, "尝试Insecure RFCOMM连接...")
        try {
            val socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID)
            bluetoothSocket = socket
            withContext(Dispatchers.IO) {
                socket.connect()
            }
            Log.i(TAG, "Insecure RFCOMM连接成功")
            return socket
        } catch (e: Exception) {
            Log.w(TAG, "Insecure RFCOMM连接失败: ${e.message}")
        }

        closeSocketAndStreams()

        Log.i(TAG, "尝试反射createRfcommSocket(1)连接...")
        try {
            val method = device.javaClass.getMethod("createRfcommSocket", Int::class.java)
            val socket = method.invoke(device, 1) as BluetoothSocket
            bluetoothSocket = socket
            withContext(Dispatchers.IO) {
                socket.connect()
            }
            Log.i(TAG, "反射createRfcommSocket(1)连接成功")
            return socket
        } catch (e: Exception) {
            Log.w(TAG, "反射createRfcommSocket(1)连接失败: ${e.message}")
        }

        closeSocketAndStreams()

        Log.i(TAG, "尝试标准RFCOMM连接...")
        try {
            val socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
            bluetoothSocket = socket
            withContext(Dispatchers.IO) {
                socket.connect()
            }
            Log.i(TAG, "标准RFCOMM连接成功")
            return socket
        } catch (e: Exception) {
            Log.w(TAG, "标准RFCOMM连接失败: ${e.message}")
        }

        closeSocketAndStreams()
        return null
    }

    /**
     * One loop per connection: reads block on the IO dispatcher, and each chunk goes to rawData
     * and then to processRawData.
     */
    private fun startReadingSpp() {
        readJob?.cancel()
        readJob = scope.launch {
            val buffer = ByteArray(READ_BUFFER_SIZE)
            // The line buffer is new for each loop, so half a line from an earlier connection
            // never joins the next one.
            val nmeaLineBuffer = StringBuilder()
            val stream = inputStream ?: return@launch

            try {
                while (isActive && _connectionState.value == ConnectionState.CONNECTED) {
                    val bytesRead = withContext(Dispatchers.IO) {
                        stream.read(buffer)
                    }

                    when {
                        // -1 means the remote side closed the stream; a read of 0 bytes is ignored
                        // and the loop reads again.
                        bytesRead == -1 -> {
                            Log.w(TAG, "SPP输入流已关闭")
                            break
                        }
                        bytesRead > 0 -> {
                            val rawData = buffer.copyOf(bytesRead)
                            _rawData.emit(rawData)
                            processRawData(rawData, nmeaLineBuffer, sppBinBuffer)
                        }
                    }
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Rethrown so cancellation still propagates; the finally block runs either way.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "SPP读取数据异常: ${e.message}")
            } finally {
                // Only a link that was still up triggers teardown and retry. disconnect clears
                // connectedDeviceAddress before cancelling, so even if this still sees CONNECTED
                // then, handleDisconnection starts nothing.
                if (_connectionState.value == ConnectionState.CONNECTED) {
                    _connectionState.value = ConnectionState.DISCONNECTED
                    closeSocketAndStreams()
                    handleDisconnection(autoReconnectEnabled)
                }
            }
        }
    }

    /**
     * A fresh deferred is created before connectGatt, so the callback chain always has one to
     * complete. The wait lasts at most 15 s; a timeout, a false completion or a false gattReady
     * all count as failure, closing GATT and handing over to handleDisconnection.
     */
    internal suspend fun connectBle(deviceAddress: String, autoReconnect: Boolean) {
        _connectionState.value = ConnectionState.CONNECTING

        try {
            val device = bluetoothAdapter?.getRemoteDevice(deviceAddress)
                ?: throw IOException("无法获取蓝牙设备: $deviceAddress")

            closeGatt()
            closeSocketAndStreams()
            gattReady = false
            gattReadyDeferred = CompletableDeferred()

            // Leftover text or frame bytes from an earlier BLE link are dropped under the same
            // mutex the consumer takes.
            bleBufferMutex.withLock {
                bleNmeaLineBuffer.clear()
                bleBinBuffer.reset()
            }

            if (isScanning) {
                stopScan()
            }

            Log.i(TAG, "BLE连接开始: $deviceAddress, 配对状态=${device.bondState}, 设备类型=${device.type}")

            // On Android O and later the LE transport is requested explicitly; autoConnect is
            // false on both paths, so this is a direct connection attempt.
            bluetoothGatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                device.connectGatt(
                    context,
                    false,
                    gattCallback,
                    BluetoothDevice.TRANSPORT_LE
                )
            } else {
                @Suppress("DEPRECATION")
                device.connectGatt(context, false, gattCallback)
            }

            val ready = withTimeoutOrNull(15000L) {
                gattReadyDeferred?.await() ?: false
            } ?: false

            // gattReady is checked as well, since a disconnect callback can clear it after the
            // deferred has already completed true.
            if (ready && gattReady) {
                _connectionState.value = ConnectionState.CONNECTED
                Log.i(TAG, "BLE GATT已就绪: $deviceAddress")
            } else {
                Log.e(TAG, "BLE GATT连接就绪失败")
                closeGatt()
                _connectionState.value = ConnectionState.DISCONNECTED
                handleDisconnection(autoReconnect)
            }

        } catch (e: SecurityException) {
            Log.e(TAG, "BLE连接失败，权限不足: ${e.message}")
            _connectionState.value = ConnectionState.DISCONNECTED
            handleDisconnection(autoReconnect)
        } catch (e: Exception) {
            Log.e(TAG, "BLE连接失败: ${e.message}")
            closeGatt()
            _connectionState.value = ConnectionState.DISCONNECTED
            handleDisconnection(autoReconnect)
        }
    }

    /**
     * Clears all four first, so nothing from a previous service survives. Exact UUID matches come
     * first; if the notify or write slot is still empty, the first characteristic with that
     * property fills it. For example, a service lacking the RX UUID but with one notify
     * characteristic uses that one for notifications.
     */
    private fun setupNusCharacteristics(service: BluetoothGattService) {
        writeCharacteristic = null
        notifyCharacteristic = null
        otaWriteCharacteristic = null
        otaNotifyCharacteristic = null

        for (char in service.characteristics) {
            when (char.uuid) {
                BLE_NUS_RX_CHAR_UUID -> notifyCharacteristic = char
                BLE_NUS_TX_CHAR_UUID -> writeCharacteristic = char
                BLE_OTA_RX_CHAR_UUID -> otaWriteCharacteristic = char
                BLE_OTA_TX_CHAR_UUID -> otaNotifyCharacteristic = char
            }
        }

        if (notifyCharacteristic == null || writeCharacteristic == null) {
            for (char in service.characteristics) {
                val props = char.properties
                val hasNotify = (props and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                val hasWrite = (props and BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ||
                               (props and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0

                if (hasNotify && notifyCharacteristic == null) {
                    notifyCharacteristic = char
                }
                if (hasWrite && writeCharacteristic == null) {
                    writeCharacteristic = char
                }
            }
        }

        Log.d(TAG, "特征: notify=${notifyCharacteristic?.uuid} write=${writeCharacteristic?.uuid} otaWrite=${otaWriteCharacteristic?.uuid} otaNotify=${otaNotifyCharacteristic?.uuid}")

        if (notifyCharacteristic == null) {
            Log.e(TAG, "未找到Notify特征")
        }
        if (writeCharacteristic == null) {
            Log.w(TAG, "未找到Write特征，将无法发送命令")
        }
    }

    /**
     * With no CCCD, no descriptor write will ever complete, so the link is declared ready at once.
     */
    private fun enableNotification(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic?) {
        if (characteristic == null) return

        val success = gatt.setCharacteristicNotification(characteristic, true)
        Log.d(TAG, "设置Notify通知 ${characteristic.uuid}: $success")

        val descriptor = characteristic.getDescriptor(BLE_CCCD_UUID)
        if (descriptor != null) {
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            @Suppress("DEPRECATION")
            gatt.writeDescriptor(descriptor)
        } else {
            onGattReady()
        }
    }

    /**
     * Asks for the largest MTU; the result arrives in onMtuChanged and may be smaller.
     * complete(true) takes effect only the first time.
     */
    private fun onGattReady() {
        gattReady = true

        try {
            bluetoothGatt?.requestMtu(517)
        } catch (e: Exception) {
            Log.w(TAG, "requestMtu失败: ${e.message}")
        }

        gattReadyDeferred?.complete(true)
    }

    // Printable ASCII (plus CR/LF) goes to the NMEA line buffer, everything else to the binary buffer,
    // except that bytes completing an RTCM frame already started always go to the binary buffer
    internal suspend fun processRawData(
        data: ByteArray,
        nmeaBuffer: StringBuilder,
        binBuffer: java.io.ByteArrayOutputStream
    ) {
        // Called for SPP by the read loop and for BLE by the consumer under the mutex, each with
        // its own buffers. Worked case: after a flush the binary buffer holds D3 00 13 plus five
        // more bytes; the frame needs 3 + 19 + 3 = 25, so the next 17 data bytes go straight to
        // binary even if they look like text.
        if (data.isEmpty()) return
        var i = 0
        while (i < data.size) {
            // Bytes that belong to an RTCM frame already started in the binary buffer stay
            // binary, even when they fall in the printable range.
            flushRtcmFrames(binBuffer)
            val pending = rtcmBytesPending(binBuffer)
            if (pending > 0) {
                // n is capped at what remains of this chunk; the rest of the frame is taken on the
                // next call.
                val n = minOf(pending, data.size - i)
                binBuffer.write(data, i, n)
                i += n
                continue
            }
            val b = data[i].toInt() and 0xFF
            // A text run includes CR and LF as well as printable bytes.
            if (b in 0x20..0x7E || b == 0x0D || b == 0x0A) {
                flushRtcmFrames(binBuffer)
                val textStart = i
                while (i < data.size) {
                    val bb = data[i].toInt() and 0xFF
                    if (bb in 0x20..0x7E || bb == 0x0D || bb == 0x0A) {
                        i++
                    } else {
                        break
                    }
                }
                val textChunk = String(data, textStart, i - textStart, Charsets.US_ASCII)
                nmeaBuffer.append(textChunk)
                // Splits complete lines on CR LF; a trailing part stays in nmeaBuffer for the next
                // call, and empty lines are not emitted. For example, a buffer holding "$A\r\n$B"
                // emits "$A" and keeps "$B".
                while (true) {
                    val endIndex = nmeaBuffer.indexOf("\r\n")
                    if (endIndex != -1) {
                        val line = nmeaBuffer.substring(0, endIndex)
                        nmeaBuffer.delete(0, endIndex + 2)
                        if (line.isNotEmpty()) {
                            _nmeaData.emit(line)
                        }
                    } else {
                        break
                    }
                }
            } else {
                // A binary run stops only at a printable byte, so CR and LF inside binary data
                // stay binary.
                val binStart = i
                while (i < data.size) {
                    val bb = data[i].toInt() and 0xFF
                    if (bb in 0x20..0x7E) {
                        break
                    }
                    i++
                }
                binBuffer.write(data, binStart, i - binStart)
            }
        }

        // A final flush emits any frame completed by the last bytes of this chunk.
        flushRtcmFrames(binBuffer)
    }

    // Frames start with 0xD3, carry a 10-bit payload length, and have a 3-byte header and 3-byte trailer
    private suspend fun flushRtcmFrames(binBuffer: java.io.ByteArrayOutputStream) {
        // Scans from the start: bytes before a 0xD3 are skipped and dropped, each complete frame
        // is emitted as a summary line, and scanning stops at the first frame whose header or body
        // is incomplete. Afterwards the buffer is empty or starts at that 0xD3, which
        // rtcmBytesPending relies on.
        if (binBuffer.size() == 0) return

        val allBytes = binBuffer.toByteArray()
        var offset = 0
        var found = false

        while (offset < allBytes.size) {
            if (allBytes[offset] != 0xD3.toByte()) {
                offset++
                continue
            }

            if (offset + 3 > allBytes.size) break

            // The low 2 bits of the second byte and all of the third form the length: 0x01 0x05
            // gives 256 + 5 = 261, so the frame is 267 bytes.
            val length = ((allBytes[offset + 1].toInt() and 0x03) shl 8) or
                    (allBytes[offset + 2].toInt() and 0xFF)

            if (length > 1024) {
                offset++
                continue
            }

            val frameLen = 3 + length + 3
            if (offset + frameLen > allBytes.size) {
                break
            }

            val frame = allBytes.copyOfRange(offset, offset + frameLen)
            // The message number is the first 12 bits after the header: bytes 0x3E 0xD0 give 0x3E0
            // | 0xD = 0x3ED.
            val msgType = if (frame.size >= 5) {
                ((frame[3].toInt() and 0xFF) shl 4) or ((frame[4].toInt() shr 4) and 0x0F)
            } else 0

            // Only the first 16 bytes are shown in hex, with the full size appended when the frame
            // is longer.
            val displayData = if (frame.size > 16) frame.copyOf(16) else frame
            val hexStr = displayData.joinToString(" ") { "%02X".format(it) }
            val truncHint = if (frame.size > 16) " ... (${frame.size}B)" else ""
            _nmeaData.emit("[RTCM$msgType] $hexStr$truncHint")

            offset += frameLen
            found = true
        }

        // Rewrites the buffer from the first unconsumed byte, dropping emitted frames and skipped
        // bytes.
        binBuffer.reset()
        if (offset < allBytes.size) {
            binBuffer.write(allBytes, offset, allBytes.size - offset)
        }

        // When no frame was found and more than 4096 bytes are held, everything is dropped, so the
        // buffer stays bounded on a stream with no frames.
        if (!found && binBuffer.size() > 4096) {
            Log.w(TAG, "二进制缓冲区积攒${binBuffer.size()}字节无有效RTCM帧，清空")
            binBuffer.reset()
        }
    }

    // Bytes still missing from the RTCM frame at the start of a flushed buffer, or 0 if none. Only
    // a 0xD3 followed by a byte whose 6 reserved bits are zero counts as a frame start.
    private fun rtcmBytesPending(binBuffer: java.io.ByteArrayOutputStream): Int {
        // Worked case: a buffer of D3 00 13 plus 5 bytes is 8 long with length 19, so 25 - 8 = 17
        // bytes are pending. Fewer than two bytes return 0, so a lone trailing 0xD3 does not hold
        // back the text that follows.
        val buf = binBuffer.toByteArray()
        if (buf.size < 2 || buf[0] != 0xD3.toByte() || (buf[1].toInt() and 0xFC) != 0) return 0
        if (buf.size < 3) return 1
        val length = ((buf[1].toInt() and 0x03) shl 8) or (buf[2].toInt() and 0xFF)
        return maxOf(3 + length + 3 - buf.size, 0)
    }

    private fun processNmeaChunk(chunk: String) {
        bleNmeaLineBuffer.append(chunk)
        while (true) {
            val endIndex = bleNmeaLineBuffer.indexOf(NMEA_LINE_DELIMITER)
            if (endIndex != -1) {
                val line = bleNmeaLineBuffer.substring(0, endIndex)
                bleNmeaLineBuffer.delete(0, endIndex + NMEA_LINE_DELIMITER.length)
                if (line.isNotEmpty()) {
                    scope.launch { _nmeaData.emit(line) }
                }
            } else {
                break
            }
        }
    }

    /**
     * Does nothing when retries are off or no target is set. Otherwise one retry loop replaces any
     * earlier one; each attempt waits per getReconnectDelay, calls the mode's connect with
     * autoReconnect false, and stops once the state is CONNECTED. For example, maxRetries 3 waits
     * 3 s, 5 s and 10 s, and after a third failure ends at DISCONNECTED.
     */
    private fun handleDisconnection(autoReconnect: Boolean) {
        if (autoReconnect && connectedDeviceAddress != null) {
            reconnectJob?.cancel()
            reconnectJob = scope.launch {
                var attempt = 0
                val infinite = maxReconnectAttempts <= 0
                while (isActive && (infinite || attempt < maxReconnectAttempts)) {
                    attempt++
                    _connectionState.value = ConnectionState.RECONNECTING

                    val delay = getReconnectDelay(attempt)
                    if (infinite) {
                        Log.i(TAG, "持续重连 (第${attempt}次)，${delay}ms后重试...")
                    } else {
                        Log.i(TAG, "尝试重连 ($attempt/$maxReconnectAttempts)，${delay}ms后重试...")
                    }

                    delay(delay)

                    try {
                        when (currentMode) {
                            ConnectionMode.SPP -> connectSpp(connectedDeviceAddress!!, false)
                            ConnectionMode.BLE -> connectBle(connectedDeviceAddress!!, false)
                        }
                    } catch (e: kotlinx.coroutines.CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Log.w(TAG, "重连失败: ${e.message}")
                        continue
                    }

                    // Success is judged by state, because connectSpp and connectBle catch their
                    // own failures and report them only through it.
                    if (_connectionState.value == ConnectionState.CONNECTED) {
                        Log.i(TAG, "重连成功")
                        return@launch
                    }
                }
                if (!infinite) {
                    Log.e(TAG, "重连失败，已达最大重试次数")
                }
                _connectionState.value = ConnectionState.DISCONNECTED
            }
        }
    }

    /**
     * Backoff by attempt number: 3, 5, 10 and 20 s, then 30 s for every later attempt.
     */
    private fun getReconnectDelay(attempt: Int): Long {
        return when (attempt) {
            1 -> 3000L
            2 -> 5000L
            3 -> 10000L
            4 -> 20000L
            else -> 30000L
        }
    }

    /**
     * Clears the target before cancelling jobs, so any drop handler that runs during teardown
     * finds no address and starts no retry. The BLE line buffer is cleared in a coroutine because
     * withLock is a suspending call.
     */
    fun disconnect() {
        connectedDeviceAddress = null

        connectJob?.cancel()
        connectJob = null

        reconnectJob?.cancel()
        reconnectJob = null

        readJob?.cancel()
        readJob = null

        closeSocketAndStreams()
        closeGatt()

        scope.launch {
            bleBufferMutex.withLock {
                bleNmeaLineBuffer.clear()
            }
        }

        _connectionMode.value = null
        _connectionState.value = ConnectionState.DISCONNECTED

        Log.i(TAG, "已断开蓝牙连接")
    }

    /**
     * Synchronized so chunks of two concurrent sendCommand calls do not interleave. Routing
     * follows currentMode; after disconnect the chosen path finds no stream or GATT and returns
     * false.
     */
    @Synchronized
    fun sendCommand(command: String): Boolean {
        return when (currentMode) {
            ConnectionMode.SPP -> sendCommandSpp(command)
            ConnectionMode.BLE -> sendCommandBle(command)
        }
    }

    /**
     * The command is written as UTF-8 with nothing appended, so any line ending must already be in
     * the string.
     */
    private fun sendCommandSpp(command: String): Boolean {
        val stream = outputStream
        if (stream == null) {
            Log.e(TAG, "SPP输出流不可用，未连接")
            return false
        }

        return try {
            stream.write(command.toByteArray(Charsets.UTF_8))
            stream.flush()
            Log.d(TAG, "SPP已发送命令: $command")
            true
        } catch (e: IOException) {
            Log.e(TAG, "SPP发送命令失败: ${e.message}")
            false
        }
    }

    // A chunk is retried up to 5 times, 100 ms apart, while writeCharacteristic returns false.
    private fun writeWithRetry(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic): Boolean {
        // Each refused attempt sleeps the calling thread, so a chunk that is never accepted holds
        // it for about 500 ms before failing.
        repeat(5) {
            @Suppress("DEPRECATION")
            if (gatt.writeCharacteristic(characteristic)) return true
            Thread.sleep(100)
        }
        return false
    }

    /**
     * Returns false without sending if GATT or the write characteristic is missing; a chunk still
     * refused after retries stops the send, and chunks already written stay sent.
     */
    private fun sendCommandBle(command: String): Boolean {
        val gatt = bluetoothGatt
        if (gatt == null) {
            Log.e(TAG, "BLE GATT不可用，未连接")
            return false
        }

        val characteristic = writeCharacteristic
        if (characteristic == null) {
            Log.e(TAG, "BLE Write特征不可用")
            return false
        }

        // Chunk size is bleMtu minus the 3-byte header, with a floor of 20. For example, a 45-byte
        // command before MTU negotiation goes out as 20 + 20 + 5 bytes, with two 50 ms pauses.
        try {
            val data = command.toByteArray(Charsets.UTF_8)
            val mtu = maxOf(bleMtu - 3, 20)
            var offset = 0
            while (offset < data.size) {
                val end = minOf(offset + mtu, data.size)
                val chunk = data.copyOfRange(offset, end)
                characteristic.value = chunk
                // Chosen per chunk: write without response when the characteristic allows it,
                // otherwise a write with response.
                characteristic.writeType =
                    if ((characteristic.properties and
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    } else {
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    }
                // True from this method means every chunk was accepted.
                if (!writeWithRetry(gatt, characteristic)) {
                    Log.e(TAG, "BLE发送命令被拒 @$offset")
                    return false
                }
                offset = end
                if (offset < data.size) {
                    Thread.sleep(50)
                }
            }
            Log.d(TAG, "BLE已发送命令: $command")
            return true
        } catch (e: Exception) {
            Log.e(TAG, "BLE发送命令失败: ${e.message}")
        }

        return false
    }

    /**
     * The BLE path blocks with Thread.sleep between chunks and on retries, so this runs it on the
     * IO dispatcher.
     */
    suspend fun sendCommandAsync(command: String): Boolean {
        return withContext(Dispatchers.IO) {
            sendCommand(command)
        }
    }

    /**
     * Same routing as sendCommand, with the bytes sent unchanged.
     */
    fun sendBytes(data: ByteArray): Boolean {
        return when (currentMode) {
            ConnectionMode.SPP -> sendBytesSpp(data)
            ConnectionMode.BLE -> sendBytesBle(data)
        }
    }

    private fun sendBytesSpp(data: ByteArray): Boolean {
        val stream = outputStream
        if (stream == null) {
            Log.e(TAG, "SPP输出流不可用，未连接")
            return false
        }

        return try {
            stream.write(data)
            stream.flush()
            Log.d(TAG, "SPP已发送字节数据: ${data.size} bytes")
            true
        } catch (e: IOException) {
            Log.e(TAG, "SPP发送字节数据失败: ${e.message}")
            false
        }
    }

    /**
     * Chunks and pauses exactly as sendCommandBle does; an empty array sends nothing and returns
     * true.
     */
    private fun sendBytesBle(data: ByteArray): Boolean {
        val gatt = bluetoothGatt
        if (gatt == null) {
            Log.e(TAG, "BLE GATT不可用，未连接")
            return false
        }

        val characteristic = writeCharacteristic
        if (characteristic == null) {
            Log.e(TAG, "BLE Write特征不可用")
            return false
        }

        try {
            val mtu = maxOf(bleMtu - 3, 20)
            var offset = 0
            while (offset < data.size) {
                val end = minOf(offset + mtu, data.size)
                val chunk = data.copyOfRange(offset, end)
                characteristic.value = chunk
                characteristic.writeType =
                    if ((characteristic.properties and
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    } else {
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    }
                if (!writeWithRetry(gatt, characteristic)) {
                    Log.e(TAG, "BLE发送字节数据被拒 @$offset")
                    return false
                }
                offset = end
                if (offset < data.size) {
                    Thread.sleep(50)
                }
            }
            Log.d(TAG, "BLE已发送字节数据: ${data.size} bytes")
            return true
        } catch (e: Exception) {
            Log.e(TAG, "BLE发送字节数据失败: ${e.message}")
        }

        return false
    }

    suspend fun sendBytesAsync(data: ByteArray): Boolean {
        return withContext(Dispatchers.IO) {
            sendBytes(data)
        }
    }

    /**
     * Starts a read only on a ready, connected GATT. True means the request was accepted; the
     * value arrives later through onReadRssi.
     */
    @Suppress("DEPRECATION")
    fun readRemoteRssi(): Boolean {
        val gatt = bluetoothGatt ?: return false
        if (!gattReady || connectionState.value != ConnectionState.CONNECTED) return false
        return try {
            gatt.readRemoteRssi()
        } catch (e: Exception) {
            Log.w(TAG, "readRemoteRssi失败: ${e.message}")
            false
        }
    }

    /**
     * Writes to the OTA characteristic in the same chunk size as data writes, without checking the
     * connection state, and pauses 30 ms after every chunk, the last one included. For example,
     * 1000 bytes at MTU 247 go as four 244-byte chunks and one of 24.
     */
    fun sendOtaBytes(data: ByteArray): Boolean {
        val gatt = bluetoothGatt ?: return false
        val writeChar = otaWriteCharacteristic ?: return false

        try {
            val mtu = maxOf(bleMtu - 3, 20)
            var offset = 0
            while (offset < data.size) {
                val end = minOf(offset + mtu, data.size)
                val chunk = data.copyOfRange(offset, end)
                writeChar.value = chunk
                writeChar.writeType =
                    if ((writeChar.properties and
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    } else {
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    }
                var writeOk = false
                for (retry in 0 until 5) {
                    @Suppress("DEPRECATION")
                    if (gatt.writeCharacteristic(writeChar)) {
                        writeOk = true
                        break
                    }
                    Thread.sleep(100)
                }
                if (!writeOk) {
                    Log.w(TAG, "BLE OTA写入被拒 @$offset（重试5次失败）")
                    return false
                }
                offset = end
                Thread.sleep(30)
            }
            return true
        } catch (e: Exception) {
            Log.e(TAG, "BLE OTA发送失败: ${e.message}")
        }
        return false
    }

    /**
     * Tells only whether service discovery found the OTA write characteristic.
     */
    fun isOtaReady(): Boolean = otaWriteCharacteristic != null

    /**
     * Each close has its own try, so one failure does not leave the others open. Resetting
     * sppBinBuffer drops a partial frame from the closed link.
     */
    private fun closeSocketAndStreams() {
        try {
            inputStream?.close()
        } catch (e: IOException) {
            Log.w(TAG, "关闭输入流异常: ${e.message}")
        }
        try {
            outputStream?.close()
        } catch (e: IOException) {
            Log.w(TAG, "关闭输出流异常: ${e.message}")
        }
        try {
            bluetoothSocket?.close()
        } catch (e: IOException) {
            Log.w(TAG, "关闭Socket异常: ${e.message}")
        }
        inputStream = null
        outputStream = null
        bluetoothSocket = null
        sppBinBuffer.reset()
    }

    /**
     * Closes without a separate disconnect call and nulls the deferred, so any later complete call
     * from a callback finds nothing to complete.
     */
    private fun closeGatt() {
        try {
            bluetoothGatt?.close()
        } catch (e: Exception) {
            Log.w(TAG, "关闭GATT异常: ${e.message}")
        }
        bluetoothGatt = null
        writeCharacteristic = null
        notifyCharacteristic = null
        otaWriteCharacteristic = null
        otaNotifyCharacteristic = null
        gattReady = false
        gattReadyDeferred = null
    }

    /**
     * Order matters: scanning and the link are stopped while the scope still runs, then the scope
     * is cancelled, which also ends the BLE consumer.
     */
    fun release() {
        stopScan()
        disconnect()
        scope.cancel()
        scannedDeviceMap.clear()
        _scannedDevices.value = emptyList()
        Log.i(TAG, "BluetoothManager资源已释放")
    }
}
