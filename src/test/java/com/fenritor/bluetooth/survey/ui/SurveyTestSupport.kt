/*
 * Lets survey screen tests act as the GNSS receiver. feedPosition builds a GGA sentence with a
 * valid checksum and passes it through the RtkViewModel's bluetooth manager, just as received
 * bytes would be, then idles the main looper so that observers see the fix. runUntil polls a
 * condition while background threads write to Room, and reset closes the database and clears both
 * singletons. Tests must call reset after each case, because app, vm and db resolve the singletons
 * again on every access.
 */
package com.fenritor.bluetooth.survey.ui

import android.app.Application
import android.content.Context
import android.os.Looper
import com.fenritor.bluetooth.bluetooth.emitRawData
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import java.io.ByteArrayOutputStream
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The receiver's side for the survey screens' tests: NMEA into RtkViewModel as RtkViewModelTest feeds it. */
object SurveyTestSupport {
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so after reset() each access returns the new instance.
     */
    val vm: RtkViewModel get() = RtkViewModel.getInstance(app)
    val db: SurveyDatabase get() = SurveyDatabase.getInstance(app)

    /**
     * The checksum is the XOR of every body character, in two hex digits, with CR LF at the end.
     */
    private fun nmea(body: String) = "$%s*%02X\r\n".format(body, body.fold(0) { acc, c -> acc xor c.code })

    /** A GGA with fix quality [quality] (4 = RTK fixed) at ddmm.mmmm [lat]/[lon], altitude [alt]. */
    fun feedPosition(lat: String, lon: String, alt: Double = 15.23, quality: Int = 4, geoidSep: Double = 0.0) = runBlocking {
        vm.lastUiUpdateTime = 0L
        // GGA fields: UTC time, latitude N, longitude E, fix quality, 14 satellites, HDOP 0.8,
        // altitude in metres, geoid separation in metres, correction age 1.0 and station id 0001.
        val bytes = nmea("GNGGA,023130.00,$lat,N,$lon,E,$quality,14,0.8,$alt,M,$geoidSep,M,1.0,0001").toByteArray()
        vm.bluetoothManager.emitRawData(bytes)
        // The same bytes go both to the raw-data stream and through the parser; the builder and
        // buffer are new for each call, so no partial sentence carries over.
        vm.bluetoothManager.processRawData(bytes, StringBuilder(), ByteArrayOutputStream())
        // Idling delivers the parsed fix to observers on the main thread before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** Runs the main looper while the IO threads work, until [done]. */
    fun runUntil(done: () -> Boolean) {
        // 300 rounds of 10 ms looper time and a 10 ms sleep give background threads about 3 s
        // before the assertion fails.
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The real sleep lets IO threads make progress, which looper idling alone does not do.
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    fun reset() {
        // The database is closed before its reference is dropped, so the next getInstance opens a
        // fresh one.
        db.close()
        SurveyDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        RtkViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }
}
