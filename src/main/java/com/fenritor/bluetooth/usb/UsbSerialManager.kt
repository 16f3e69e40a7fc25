/*
 * Enumerates USB serial devices and keeps at most one port open at a time, using
 * usb-serial-for-android. open closes any prior port, re-probes drivers to find the device by id,
 * opens its first port at 8N1, then starts a daemon read thread. That thread passes each received
 * chunk to onData; on a read error it closes the port and reports through onStateChange. The
 * connected flag and the port reference are shared with the thread and checked together, so a
 * stale reader exits.
 */
package com.fenritor.bluetooth.usb

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber
import java.io.IOException

/**
 * USB 串口管理（usb-serial-for-android）
 */
class UsbSerialManager(private val context: Context) {

    companion object {
        const val DEFAULT_BAUD = 115200
        private const val READ_BUFFER_SIZE = 4096
        private const val READ_TIMEOUT = 1000
        private const val WRITE_TIMEOUT = 1000
    }

    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

    private var port: UsbSerialPort? = null
    private var readThread: Thread? = null
    /**
     * Volatile because the read thread polls it to know when to stop.
     */
    @Volatile private var connected = false

    var currentDevice: UsbSerialDevice? = null
        private set
    var onData: ((ByteArray) -> Unit)? = null
    var onStateChange: ((Boolean, String?) -> Unit)? = null

    /** 枚举所有可识别为串口的 USB 设备 */
    fun listDevices(): List<UsbSerialDevice> {
        val drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager)
        return drivers.map { driver ->
            val d = driver.device
            UsbSerialDevice(
                usbDevice = d,
                driverName = driver.javaClass.simpleName,
                deviceName = driver.device.deviceName,
                productName = driver.device.productName ?: "USB 串口设备",
                vendorId = driver.device.vendorId,
                productId = driver.device.productId,
                portCount = driver.ports.size
            )
        }
    }

    fun hasPermission(device: UsbDevice): Boolean = usbManager.hasPermission(device)

    /**
     * Returns false and reports through onStateChange on every failure, since all exceptions are
     * caught here.
     */
    fun open(device: UsbSerialDevice, baudRate: Int): Boolean {
        close()
        try {
            val drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager)
            // Drivers are re-probed so that a device no longer attached or no longer matched leads
            // to the error below.
            val driver = drivers.find { it.device.deviceId == device.usbDevice.deviceId }
                ?: run {
                    onStateChange?.invoke(false, "设备不受支持或已拔出")
                    return false
                }
            val serialPort = driver.ports.getOrNull(0)
                ?: run {
                    onStateChange?.invoke(false, "设备无可用串口")
                    return false
                }
            val connection = usbManager.openDevice(driver.device)
                ?: run {
                    onStateChange?.invoke(false, "打开 USB 设备失败")
                    return false
                }
            serialPort.open(connection)
            // The port is stored before setParameters, so the catch block's close() also releases
            // it if configuration throws.
            port = serialPort
            serialPort.setParameters(
                baudRate,
                UsbSerialPort.DATABITS_8,
                UsbSerialPort.STOPBITS_1,
                UsbSerialPort.PARITY_NONE
            )
            currentDevice = device
            connected = true
            startReadThread()
            onStateChange?.invoke(true, null)
            return true
        } catch (e: Exception) {
            close()
            onStateChange?.invoke(false, e.message ?: "打开串口失败")
            return false
        }
    }

    /**
     * Returns false when no port is open or on IOException; other exceptions propagate to the
     * caller.
     */
    fun write(data: ByteArray): Boolean {
        val p = port ?: return false
        if (!connected) return false
        return try {
            p.write(data, WRITE_TIMEOUT)
            true
        } catch (_: IOException) {
            false
        }
    }

    fun isConnected(): Boolean = connected && port != null

    fun close() {
        connected = false
        readThread?.interrupt()
        readThread = null
        try {
            port?.close()
        } catch (_: Exception) { }
        port = null
        currentDevice = null
    }

    private fun startReadThread() {
        val p = port ?: return
        readThread = Thread({
            val buf = ByteArray(READ_BUFFER_SIZE)
            // The identity check ends this thread once close() or a later open() replaces the
            // port.
            while (connected && port === p) {
                try {
                    // Blocks for up to READ_TIMEOUT ms; a timeout that returns zero bytes simply
                    // loops again.
                    val n = p.read(buf, READ_TIMEOUT)
                    if (n > 0) {
                        // Copied because buf is reused by the next read.
                        val copy = buf.copyOf(n)
                        onData?.invoke(copy)
                    }
                } catch (e: Exception) {
                    // 读取出错时关闭串口并通知断开
                    if (!connected || port !== p) break
                    // An error after close() or a reopen is ignored above; otherwise this thread
                    // closes the port itself and reports the disconnect.
                    close()
                    onStateChange?.invoke(false, e.message ?: "USB 设备已断开")
                    break
                }
            }
        }, "UsbSerialRead").apply {
            // Daemon so a running reader does not keep the process alive.
            isDaemon = true
            start()
        }
    }
}
