package com.fenritor.bluetooth.service

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.standin.ReceiverLink
import com.fenritor.bluetooth.standin.ReceiverStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Connected to the receiver stand-in through RtkViewModel: its NMEA becomes the fix, and the keep-alive service runs. */
@RunWith(RobolectricTestRunner::class)
class RtkForegroundServiceTest {
    @After fun tearDown() = ReceiverLink.close()

    @Test fun connectedReceiverGivesFixSatellitesAndForegroundNotification() {
        val receiver = ReceiverStandIn(ReceiverStandIn.lines(
            "GPGSV,1,1,02,05,45,120,42,12,30,200,38",
            "GPGSA,A,3,05,12,,,,,,,,,,,1.6,0.8,1.4",
            "GNGGA,023130.00,3110.4861,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001"
        ), boardStatus = "wifi=connected,ssid=field,mode=rover,gps=ok,ver=1.2.0")
        val app = RuntimeEnvironment.getApplication()
        // an earlier session left its own title behind
        RtkForegroundService.acquire(app, "RTK-OLD")
        RtkForegroundService.updateNotification(app, "RTK-OLD 未连接", "单点解")
        RtkForegroundService.release(app)
        shadowOf(app).clearStartedServices()
        // Taken as a baseline, so the +1 check holds whatever count earlier work left.
        val holders = RtkForegroundService.refCount.value
        val vm = ReceiverLink.connect(receiver)
        val started = shadowOf(app).peekNextStartedService()
        assertEquals(RtkForegroundService::class.java.name, started.component!!.className)
        assertEquals(holders + 1, RtkForegroundService.refCount.value)
        // The service is built from the intent connect sent, so it handles that same start
        // request.
        val service = Robolectric.buildService(RtkForegroundService::class.java, started).create().startCommand(0, 1).get()
        // connect names the device RTK-STANDIN by default, which must replace RTK-OLD.
        assertEquals("RTK-STANDIN", shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // the sessions die with the process, so the system must not restart the service after killing it
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(started, 0, 2))

        ReceiverLink.runUntil("fix from the stand-in") { vm.rtkState.value.rtkStatus?.fixType == FixType.RTK_FIXED }
        val status = vm.rtkState.value.rtkStatus!!
        assertEquals(14, status.satellitesUsed)
        assertEquals(listOf(5, 12), status.satellitesInView.map { it.prn }.sorted())
        assertEquals(31 + 10.4861 / 60, vm.rtkState.value.position!!.latitude, 1e-9)
        assertTrue(receiver.received.containsAll(listOf("mode", "\$ESPCMD,STATUS")))
        // The board status line reports wifi=connected, which must mark the link as an ESP device
        // with WiFi up.
        assertTrue(vm.isEspDevice.value && vm.espDeviceState.value.wifiConnected)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val text = { shadowOf(nm).getNotification(1001)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString() }
        ReceiverLink.runUntil("notification with the fix: ${text()}") {
            // 14 is GGA's satellites used and 2 matches the satellites in GSV. The text is polled
            // because the notification updates after the state does.
            text()?.run { startsWith("固定解 14/2") && endsWith(" · WiFi已连接") } == true
        }
    }
}
