package com.fenritor.bluetooth.standin

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothSocket
import android.bluetooth.le.ScanResult
import android.os.Looper
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.model.BluetoothDeviceInfo
import com.fenritor.bluetooth.model.ConnectionMode
import com.fenritor.bluetooth.model.ConnectionState
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import java.io.IOException
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The receiver as a paired device on Robolectric's Bluetooth adapter, its SPP socket served by a [ReceiverStandIn]. */
object ReceiverLink {
    const val ADDRESS = "00:11:22:33:44:66"

    /** Runs the main looper (and its clock) until [done], while the IO threads and the stand-in work. */
    fun runUntil(what: String, done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    /** Pairs a device named [name] and lets a [BluetoothManager] reach it; the app needs these permissions. */
    fun pair(name: String): Application {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION
        )
        val adapter = app.getSystemService(android.bluetooth.BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(ADDRESS)
        shadowOf(device).setName(name)
        shadowOf(adapter).setBondedDevices(setOf(device))
        return app
    }

    /** Lets a BLE scan find the receiver as [name] (unpaired); [receiver] serves each GATT link the app opens to it. */
    fun advertise(receiver: ReceiverStandIn, name: String) {
        val adapter = pair(name).getSystemService(android.bluetooth.BluetoothManager::class.java).adapter
        shadowOf(adapter).setBondedDevices(emptySet())
        val device = adapter.getRemoteDevice(ADDRESS)
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, -60, 0L))
        shadowOf(device).setGattConnectionInterceptor { gatt -> serveGatt(gatt, receiver) }
    }

    /** The device's side of a GATT link: the app's writes reach [receiver], its notifications reach the app's callback. */
    private fun serveGatt(gatt: BluetoothGatt, receiver: ReceiverStandIn) {
        val shadow = shadowOf(gatt)
        val app = shadow.gattCallback
        val service = receiver.gattService()
        shadow.addDiscoverableService(service)
        shadow.setRssi(-60)
        val write = receiver.serveGatt { uuid, value ->
            if (shadow.isClosed) throw IOException("GATT closed")
            val c = service.getCharacteristic(uuid)
            synchronized(c) { c.value = value; app.onCharacteristicChanged(gatt, c, value) }
        }
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = write(c.uuid, c.value)
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) = app.onConnectionStateChange(g, status, state)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, status)
            override fun onReadRemoteRssi(g: BluetoothGatt, rssi: Int, status: Int) = app.onReadRemoteRssi(g, rssi, status)
        })
        // the device answers the connection a moment later, on its own thread, as the Bluetooth stack does
        Thread { Thread.sleep(50); shadow.notifyConnection(ADDRESS) }.apply { isDaemon = true }.start()
    }

    /** Once [bt] has opened its SPP socket, [receiver] serves it on its own thread. */
    fun serve(bt: BluetoothManager, receiver: ReceiverStandIn) {
        val socket = shadowOf(ReflectionHelpers.getField<BluetoothSocket>(bt, "bluetoothSocket"))
        Thread { receiver.serve(socket.outputStreamSink, socket.inputStreamFeeder) }.apply { isDaemon = true }.start()
    }

    /** Connects the app's RtkViewModel to [receiver] as MainActivity's device list does (SPP). */
    fun connect(receiver: ReceiverStandIn, name: String = "RTK-STANDIN"): RtkViewModel {
        val vm = RtkViewModel.getInstance(pair(name))
        vm.connect(BluetoothDeviceInfo(name, ADDRESS, isPaired = true), ConnectionMode.SPP)
        runUntil("SPP link") { vm.bluetoothManager.connectionState.value == com.fenritor.bluetooth.bluetooth.ConnectionState.CONNECTED }
        serve(vm.bluetoothManager, receiver)
        runUntil("connected state") { vm.rtkState.value.connectionState == ConnectionState.CONNECTED }
        return vm
    }

    /** Disconnects as the app does (releasing the foreground service), ends the stand-in's link and drops the process-wide view model. */
    fun close() {
        val instance = RtkViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as RtkViewModel?)?.let { vm ->
            vm.disconnect()
            runUntil("disconnected") { vm.rtkState.value.connectionState == ConnectionState.DISCONNECTED }
            vm.bluetoothManager.release()
        }
        instance.set(null, null)
    }
}
