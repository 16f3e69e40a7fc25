/*
 * Checks the path from parsed NMEA to the framework's GPS test provider, and the hold setting that
 * resends the last fix. TestProviderLocationManager stores every test-provider location as the
 * last known location, so lastLocation() can read back what MockLocationService pushed. The gga
 * helper feeds a checksummed sentence through the view model's Bluetooth manager, and hold writes
 * the setting and broadcasts the refresh action. Both helpers then run the main looper so posted
 * work lands before the asserts. RtkViewModel.getInstance keeps one shared instance, which
 * tearDown clears by reflection.
 */
package com.fenritor.bluetooth.location

import android.app.AppOpsManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.Process
import com.fenritor.bluetooth.model.NmeaPosition
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import java.time.Duration
import kotlinx.coroutines.flow.update
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLocationManager

/** Robolectric leaves the framework's test-provider calls without effect: this one keeps the location. */
@Implements(LocationManager::class)
class TestProviderLocationManager : ShadowLocationManager() {
    /**
     * Without this override nothing is recorded, and every getLastKnownLocation call in the test
     * would find no location.
     */
    @Implementation
    protected fun setTestProviderLocation(provider: String, location: Location) = setLastKnownLocation(provider, location)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestProviderLocationManager::class])
class MockLocationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The field is read when the test class is constructed, so the service observes this same
     * process-wide instance until tearDown.
     */
    private val vm = RtkViewModel.getInstance(app)

    // getInstance keeps one view model per process; the next test gets its own
    @After fun tearDown() {
        // Sets the private static INSTANCE field to null. If that field is renamed, this lookup
        // throws in every test.
        RtkViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun gga(body: String) = runBlocking {
        // The checksum is the XOR of every character between '$' and '*', printed as two uppercase
        // hex digits, e.g. body "AB" gives 0x41 xor 0x42 = 0x03, so "$AB*03\r\n".
        val line = "$%s*%02X\r\n".format(body, body.fold(0) { acc, c -> acc xor c.code })
        vm.lastUiUpdateTime = 0L
        // A fresh line buffer and byte stream on each call means no partial line carries over from
        // an earlier sentence.
        vm.bluetoothManager.processRawData(line.toByteArray(), StringBuilder(), ByteArrayOutputStream())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun hold(on: Boolean) {
        MockLocationService.setHoldLastPositionEnabled(app, on)
        // setPackage limits the broadcast to this app, where the running service re-reads the
        // stored setting.
        app.sendBroadcast(Intent(MockLocationService.ACTION_REFRESH_HOLD_SETTING).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun lastLocation() =
        app.getSystemService(LocationManager::class.java).getLastKnownLocation(LocationManager.GPS_PROVIDER)!!

    @Test
    fun rtkFixReachesTheGpsTestProviderAndHoldKeepsItWhenTheFixIsLost() {
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // With the mock-location app-op set to MODE_ERRORED, start returns false, so the app can
        // report the missing permission.
        ops.setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        assertFalse(MockLocationService.start(app))
        ops.setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        assertTrue(MockLocationService.start(app))
        // Robolectric does not run services started with startService, so the service is created
        // and given a start command by hand.
        val service = Robolectric.buildService(MockLocationService::class.java).create().startCommand(0, 1)
        assertTrue(MockLocationService.isRunning())

        gga("GNGGA,023130.00,3110.4861,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001")
        // NMEA latitude is ddmm.mmmm: 3110.4861 gives 31 degrees plus 10.4861 minutes, about
        // 31.1747681.
        val fixLat = 31 + 10.4861 / 60
        assertEquals(fixLat, lastLocation().latitude, 1e-9)

        // NMEA lost (the view model clears the position): with hold the last fix is sent again every second
        hold(true)
        vm._rtkState.update { it.copy(position = null) }
        val sentAt = lastLocation().elapsedRealtimeNanos
        // Advancing the clock by 1100 ms crosses the one-second resend period once. The newer
        // elapsedRealtimeNanos shows a fresh send with the old coordinates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(fixLat, lastLocation().latitude, 1e-9)
        assertTrue(lastLocation().elapsedRealtimeNanos > sentAt)

        // without hold an invalid 0,0 position goes out as it is
        hold(false)
        // A default NmeaPosition carries latitude 0. With hold off it still reaches the provider,
        // as the 0.0 assert shows.
        vm._rtkState.update { it.copy(position = NmeaPosition()) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0.0, lastLocation().latitude, 1e-9)

        service.destroy()
        assertFalse(MockLocationService.isRunning())
    }
}
