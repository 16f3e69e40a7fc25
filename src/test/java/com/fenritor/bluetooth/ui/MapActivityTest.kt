/*
 * Starts MapActivity under Robolectric with the extras its callers put, then checks the osmdroid
 * MapView, its markers and the fix and stakeout panels. MapTileStandIn serves the tiles and
 * records the paths requested. Survey points are inserted through SurveyDatabase, and a live fix
 * is pushed through RtkViewModel's bluetoothManager. waitFor polls the main looper until a
 * condition holds. After each test the tile server is closed and the database and view model
 * singletons are cleared by reflection, so the next test builds fresh ones.
 */
package com.fenritor.bluetooth.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.standin.MapTileStandIn
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.ui.assertReadable
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new test object per method, so each test gets its own tile server, which
     * tearDown closes.
     */
    private val tiles = MapTileStandIn()

    @After fun tearDown() {
        tiles.close()
        SurveyDatabase.getInstance(app).close()
        // Closing the database leaves INSTANCE pointing at it. Nulling the field makes getInstance
        // open a new one in the next test.
        SurveyDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        RtkViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        // Each round idles the main looper before checking, so posted UI updates land. 250 rounds
        // about 20 ms apart bound the wait at about 5 s plus idle time, after which the test fails
        // naming what it waited for.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    @Test fun opensCentredOnTheFixWithTheActiveProjectsPoints() {
        // Points the app's tile source at the tile server before the activity starts.
        tiles.useFor(app)
        // current_project selects 工地A. Of the three points inserted, only K1 and K2 belong to it,
        // so B1 must not appear.
        app.getSharedPreferences("rtk_settings", Context.MODE_PRIVATE).edit().putString("current_project", "工地A").commit()
        runBlocking {
            val dao = SurveyDatabase.getInstance(app).surveyPointDao()
            dao.insert(SurveyPoint(projectId = "工地A", name = "K1", latitude = 31.1747, longitude = 121.3841))
            dao.insert(SurveyPoint(projectId = "工地A", name = "K2", latitude = 31.1752, longitude = 121.3850))
            dao.insert(SurveyPoint(projectId = "工地B", name = "B1", latitude = 31.2, longitude = 121.4))
        }
        // the extras MainActivity.openMapActivity puts
        val intent = Intent(app, MapActivity::class.java)
            .putExtra("latitude", 31.174768).putExtra("longitude", 121.384093).putExtra("altitude", 15.23)
            .putExtra("fixType", "RTK_FIXED").putExtra("accuracy", 0.012).putExtra("hdop", 0.8)
        val activity = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
        val map = activity.findViewById<MapView>(R.id.mapView)
        val titles = { map.overlays.filterIsInstance<Marker>().map { it.title }.toSet() }
        waitFor("project points") { "K1" in titles() }

        // The markers are the project's points plus the current-position marker.
        assertEquals(setOf("K1", "K2", "当前位置"), titles())
        assertEquals(31.174768, map.mapCenter.latitude, 1e-5) // within a pixel at zoom 18
        assertEquals(121.384093, map.mapCenter.longitude, 1e-5)
        // The fixType extra RTK_FIXED must be shown as 固定解.
        assertEquals("固定解", activity.findViewById<TextView>(R.id.tvFixType).text.toString())

        // Drawing into an off-screen bitmap makes the map request tiles. The check then waits for
        // a request at zoom 18.
        map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
        waitFor("tiles from the stand-in") { tiles.served.any { it.startsWith("/s0/18/") } }
    }

    @Test fun stakeoutTargetPanelFollowsTheLivePosition() {
        tiles.useFor(app)
        // PointLibraryActivity.locateOnMap's extras; the target is 0.0001° (11.13 m) south of the fix below
        val intent = Intent(app, MapActivity::class.java)
            .putExtra("latitude", 31.174768333 - 0.0001).putExtra("longitude", 121.384093333).putExtra("altitude", 12.0)
            .putExtra("fixType", "STAKEOUT_TARGET").putExtra("accuracy", 0.0).putExtra("hdop", 0.0)
        // The STAKEOUT_TARGET fix type must make the stakeout panel visible at once.
        val activity = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.stakeoutPanel).visibility)

        val vm = RtkViewModel.getInstance(app)
        // The latitude 3110.4861,N gives 31 + 10.4861/60 = 31.174768333°, and the longitude
        // 12123.0456,E gives 121 + 23.0456/60 = 121.384093333°. These are the base of the target
        // above.
        val gga = "GNGGA,023130.00,3110.4861,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001"
        // The checksum is the XOR of every character between $ and *, printed as two uppercase hex
        // digits, and the line ends with CRLF, as NMEA 0183 requires.
        val bytes = "$%s*%02X\r\n".format(gga, gga.fold(0) { acc, c -> acc xor c.code }).toByteArray()
        // The bytes go straight into processRawData with fresh buffers, without any Bluetooth
        // link.
        runBlocking { vm.bluetoothManager.processRawData(bytes, StringBuilder(), ByteArrayOutputStream()) }
        val offset = activity.findViewById<TextView>(R.id.tvStakeoutOffset)
        waitFor("live fix") { offset.text.isNotEmpty() }

        // The distance is parsed back from the panel text and must match to within 1 cm. A target
        // due south gives the bearing of 180.0°.
        assertEquals(11.13, offset.text.toString().removePrefix("距离: ").removeSuffix(" m").toDouble(), 0.01)
        assertEquals("方位角: 180.0°", activity.findViewById<TextView>(R.id.tvStakeoutDirection).text.toString())
        assertReadable(activity)
        assertEquals("固定解", activity.findViewById<TextView>(R.id.tvFixType).text.toString())
    }
}
