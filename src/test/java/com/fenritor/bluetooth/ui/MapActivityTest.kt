package com.fenritor.bluetooth.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.standin.MapTileStandIn
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.viewmodel.RtkViewModel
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
    private val tiles = MapTileStandIn()

    @After fun tearDown() {
        tiles.close()
        SurveyDatabase.getInstance(app).close()
        SurveyDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        RtkViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    @Test fun opensCentredOnTheFixWithTheActiveProjectsPoints() {
        tiles.useFor(app)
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

        assertEquals(setOf("K1", "K2", "当前位置"), titles())
        assertEquals(31.174768, map.mapCenter.latitude, 1e-5) // within a pixel at zoom 18
        assertEquals(121.384093, map.mapCenter.longitude, 1e-5)
        assertEquals("固定解", activity.findViewById<TextView>(R.id.tvFixType).text.toString())

        map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
        waitFor("tiles from the stand-in") { tiles.served.any { it.startsWith("/s0/18/") } }
    }
}
