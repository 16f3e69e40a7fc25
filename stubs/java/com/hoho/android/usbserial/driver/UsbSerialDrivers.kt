/*
 * Stand-in for the usb-serial-for-android library (package com.hoho.android.usbserial), which no
 * registry here serves. Only the members that usb/UsbSerialManager calls, written from those
 * calls: a CDC-ACM serial port over the framework's UsbDeviceConnection (bulk in/out endpoints,
 * SET_LINE_CODING for the line parameters). Vendor chips (FTDI, CP210x, CH34x, PL2303) are not
 * driven.
 */
package com.hoho.android.usbserial.driver

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import java.io.IOException

/**
 * Serial port over one claimed USB interface: open claims the first interface with bulk IN and OUT
 * endpoints and keeps the connection, which setParameters, write and read need until close.
 */
interface UsbSerialPort {
    fun open(connection: UsbDeviceConnection)
    fun setParameters(baudRate: Int, dataBits: Int, stopBits: Int, parity: Int)
    fun write(src: ByteArray, timeout: Int)
    fun read(dest: ByteArray, timeout: Int): Int
    fun close()

    companion object {
        const val DATABITS_8 = 8
        const val STOPBITS_1 = 1
        const val PARITY_NONE = 0
    }
}

interface UsbSerialDriver {
    val device: UsbDevice
    val ports: List<UsbSerialPort>
}

/** A device with a bulk IN and a bulk OUT endpoint on one interface (CDC data class or vendor). */
class CdcAcmSerialDriver(override val device: UsbDevice) : UsbSerialDriver {
    override val ports: List<UsbSerialPort> = listOf(CdcAcmSerialPort(device))

    companion object {
        fun dataInterface(device: UsbDevice): UsbInterface? =
            (0 until device.interfaceCount).map { device.getInterface(it) }.firstOrNull { intf ->
                val eps = (0 until intf.endpointCount).map { intf.getEndpoint(it) }
                    .filter { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK }
                eps.any { it.direction == UsbConstants.USB_DIR_IN } && eps.any { it.direction == UsbConstants.USB_DIR_OUT }
            }
    }
}

class CdcAcmSerialPort(private val device: UsbDevice) : UsbSerialPort {
    private var connection: UsbDeviceConnection? = null
    private var intf: UsbInterface? = null
    private var inEp: UsbEndpoint? = null
    private var outEp: UsbEndpoint? = null

    override fun open(connection: UsbDeviceConnection) {
        val data = CdcAcmSerialDriver.dataInterface(device) ?: throw IOException("no bulk interface")
        if (!connection.claimInterface(data, true)) throw IOException("could not claim interface")
        val eps = (0 until data.endpointCount).map { data.getEndpoint(it) }
        inEp = eps.first { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == UsbConstants.USB_DIR_IN }
        outEp = eps.first { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == UsbConstants.USB_DIR_OUT }
        intf = data
        this.connection = connection
    }

    override fun setParameters(baudRate: Int, dataBits: Int, stopBits: Int, parity: Int) {
        val c = connection ?: throw IOException("not open")
        // CDC SET_LINE_CODING: dwDTERate (LE), bCharFormat (0 = 1 stop bit), bParityType, bDataBits
        val coding = byteArrayOf(
            (baudRate and 0xff).toByte(), (baudRate shr 8 and 0xff).toByte(),
            (baudRate shr 16 and 0xff).toByte(), (baudRate shr 24 and 0xff).toByte(),
            (if (stopBits == 1) 0 else 2).toByte(), parity.toByte(), dataBits.toByte()
        )
        // Unlike the library, which throws IOException when this control transfer fails, this stub
        // ignores its result.
        c.controlTransfer(0x21, 0x20, 0, intf?.id ?: 0, coding, coding.size, 1000)
    }

    override fun write(src: ByteArray, timeout: Int) {
        val c = connection ?: throw IOException("not open")
        var offset = 0
        while (offset < src.size) {
            val n = c.bulkTransfer(outEp, src, offset, src.size - offset, timeout)
            if (n <= 0) throw IOException("write failed")
            offset += n
        }
    }

    override fun read(dest: ByteArray, timeout: Int): Int {
        val c = connection ?: throw IOException("not open")
        return c.bulkTransfer(inEp, dest, dest.size, timeout).coerceAtLeast(0)
    }

    override fun close() {
        connection?.let { c -> intf?.let { c.releaseInterface(it) }; c.close() }
        connection = null
    }
}

class UsbSerialProber {
    /**
     * Unlike the library, which matches devices to per-chip drivers, this stub treats every device
     * with a bulk IN/OUT interface as CDC-ACM.
     */
    fun findAllDrivers(usbManager: UsbManager): List<UsbSerialDriver> =
        usbManager.deviceList.values.filter { CdcAcmSerialDriver.dataInterface(it) != null }.map { CdcAcmSerialDriver(it) }

    companion object {
        @JvmStatic
        fun getDefaultProber(): UsbSerialProber = UsbSerialProber()
    }
}
