/*
 * Drives the photogrammetry capture flow under Robolectric, with the camera permission granted and
 * one shadow camera. gga injects GNSS fixes: it frames an NMEA sentence with its checksum and
 * passes it through the view model's Bluetooth manager. The tests then press the shutter and hand
 * onJpegCaptured a generated JPEG in place of a camera frame. Results are checked on disk under
 * photogrammetry/默认工程 in the app's external files directory: photo EXIF, photo_log.csv, gcp.csv
 * and the file explorer's listing. tearDown sets RtkViewModel's static INSTANCE field back to null
 * by reflection.
 */
package com.fenritor.bluetooth.survey.ui

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.bluetooth.emitRawData
import com.fenritor.bluetooth.photogrammetry.CoverageOverlayView
import com.fenritor.bluetooth.ui.fragment.PhotogrammetryFragment
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PhotogrammetryActivityTest {
    private lateinit var app: Application
    private lateinit var vm: RtkViewModel

    @Before fun setUp() {
        app = RuntimeEnvironment.getApplication()
        vm = RtkViewModel.getInstance(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The shadow camera service reports one camera, id "0", with default characteristics.
        shadowOf(app.getSystemService(CameraManager::class.java))
            .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    }

    @After fun tearDown() {
        RtkViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A GGA line arriving on the receiver link, as in RtkViewModelTest. */
    private fun gga(body: String) = runBlocking {
        // NMEA framing: the checksum is the XOR of every character between $ and *, printed as two
        // upper-case hex digits, and the line ends with CRLF.
        val line = "$%s*%02X\r\n".format(body, body.fold(0) { acc, c -> acc xor c.code }).toByteArray()
        vm.lastUiUpdateTime = 0L
        vm.bluetoothManager.emitRawData(line)
        // The same bytes are then parsed with fresh line and binary buffers, so no partial data
        // from an earlier call is mixed in.
        vm.bluetoothManager.processRawData(line, StringBuilder(), ByteArrayOutputStream())
        idle()
    }

    /** The fragment as MainActivity hosts it, in a plain AppCompatActivity. */
    private fun hostFragment(): AppCompatActivity {
        val ctl = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup runs onCreate, so the fragment's views inflate under the
        // app theme.
        ctl.get().setTheme(R.style.Theme_RTKBluetooth)
        val host = ctl.setup().get()
        // commitNow attaches the fragment synchronously, so its buttons can be found as soon as
        // this returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, PhotogrammetryFragment()).commitNow()
        return host
    }

    /** Opens the capture screen from the fragment's button; the camera preview surface comes up. */
    private fun openCapture(): PhotogrammetryActivity {
        val host = hostFragment()
        host.findViewById<TextView>(R.id.btn_start_capture).performClick()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PhotogrammetryActivity::class.java.name, intent.component!!.className)
        val act = Robolectric.buildActivity(PhotogrammetryActivity::class.java, intent).setup().get()
        idle()
        // Robolectric gives the TextureView no real surface, so the listener is called by hand
        // with a 1440×1080 texture.
        act.findViewById<TextureView>(R.id.texture_camera).surfaceTextureListener!!
            .onSurfaceTextureAvailable(SurfaceTexture(0), 1440, 1080)
        idle()
        return act
    }

    /**
     * A 64×48 all-black JPEG, encoded with javax.imageio on the test JVM.
     */
    private fun jpeg(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }.toByteArray()

    @Test fun twoShotsAtTwoFixesAreTaggedLoggedAndCovered() {
        val act = openCapture()
        // GGA gives latitude as ddmm.mmmm: 3110.4861 is 31° + 10.4861′ = 31 + 10.4861/60 degrees.
        val lats = listOf(31 + 10.4861 / 60, 31 + 10.4961 / 60)
        for (ddmm in listOf("3110.4861", "3110.4961")) {
            // Fix quality 4 (RTK fixed) with 14 satellites; the altitude is 15.230 m with a geoid
            // separation of 9.870 m.
            gga("GNGGA,023130.00,$ddmm,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001")
            act.findViewById<TextView>(R.id.btn_shutter).performClick()
            act.onJpegCaptured(jpeg()) // the still the camera hands to the ImageReader
        }
        assertReadable(act)

        val root = File(app.getExternalFilesDir(null), "photogrammetry/默认工程")
        val task = root.listFiles()!!.single { it.name.startsWith("task_") }
        listOf("IMG_0001.JPG", "IMG_0002.JPG").zip(lats).forEach { (name, lat) ->
            val ll = ExifInterface(File(task, name).absolutePath).latLong!!
            assertEquals(lat, ll[0], 1e-6)
            assertEquals(121 + 23.0456 / 60, ll[1], 1e-6)
            // The EXIF altitude must be 15.23 + 9.87 = 25.10 m, the GGA altitude plus the geoid
            // separation.
            assertEquals(15.23 + 9.87, ExifInterface(File(task, name).absolutePath).getAltitude(0.0), 1e-3)
        }
        // The header row is dropped; column 0 is the file name, column 5 the latitude to seven
        // decimals and column 11 the fix status.
        val rows = File(task, "photo_log.csv").readLines().drop(1).map { it.split(",") }
        assertEquals(listOf("IMG_0001.JPG", "IMG_0002.JPG"), rows.map { it[0] })
        assertEquals(lats.map { "%.7f".format(it) }, rows.map { it[5] })
        assertEquals(listOf("RTK_FIXED", "RTK_FIXED"), rows.map { it[11] })
        val overlay = act.findViewById<CoverageOverlayView>(R.id.coverage_map)
        // footprints is private, so it is read by reflection; one entry is expected per shot.
        val footprints = CoverageOverlayView::class.java.getDeclaredField("footprints").apply { isAccessible = true }
        assertEquals(2, (footprints.get(overlay) as List<*>).size)

        // "打开文件" opens the explorer at the task root; the task folder holds the log and README
        val host = hostFragment()
        // A second host is built to reach the open-files button; the explorer intent it starts
        // must carry the project folder as start_dir.
        host.findViewById<TextView>(R.id.btn_open_files).performClick()
        val open: Intent = shadowOf(host).nextStartedActivity
        assertEquals(root.absolutePath, open.getStringExtra("start_dir"))
        val explorer = Robolectric.buildActivity(FileExplorerActivity::class.java, open).setup().get()
        // Idles, lays the list out at 1080×2000 so rows are bound, then reads each row's name.
        fun names(): List<String> = explorer.findViewById<RecyclerView>(R.id.rv_files).let { rv ->
            idle()
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 2000)
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
        }
        assertEquals(listOf(task.name), names())
        // Clicking the task row enters that folder, whose listing must hold only the log and the
        // README.
        explorer.findViewById<RecyclerView>(R.id.rv_files).getChildAt(0).performClick()
        assertEquals(listOf("photo_log.csv", "README.txt"), names())
    }

    @Test fun distanceModeShootsOnlyAfterTheSetDistance() {
        val act = openCapture()
        act.findViewById<TextView>(R.id.mode_dist).performClick()
        act.findViewById<TextView>(R.id.btn_shutter).performClick() // start
        // 0 m (first shot), then 1.9 m and 18.5 m further north; the default step is 5 m
        for (ddmm in listOf("3110.4861", "3110.4871", "3110.4961")) {
            // 1′ of latitude is about 1852 m: the 0.001′ step (≈1.85 m) is under the 5 m step and
            // must be skipped, while 0.01′ (≈18.5 m) gives IMG_0002.
            gga("GNGGA,023130.00,$ddmm,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001")
            act.onJpegCaptured(jpeg())
        }
        val task = File(app.getExternalFilesDir(null), "photogrammetry/默认工程").listFiles()!!.single()
        // Sorting makes the check independent of the directory listing order.
        assertEquals(listOf("IMG_0001.JPG", "IMG_0002.JPG"), task.list()!!.filter { it.endsWith(".JPG") }.sorted())
        assertEquals(31 + 10.4961 / 60, ExifInterface(File(task, "IMG_0002.JPG").absolutePath).latLong!![0], 1e-6)
    }

    @Test fun noFixRefusesTheShot() {
        val act = openCapture()
        // Fix quality 0, no satellites and an HDOP of 99 mean there is no position fix.
        gga("GNGGA,023130.00,3110.4861,N,12123.0456,E,0,00,99.0,15.230,M,9.870,M,,")
        act.findViewById<TextView>(R.id.btn_shutter).performClick()
        act.onJpegCaptured(jpeg())

        assertEquals("无有效 RTK 定位，不能拍照", ShadowToast.getTextOfLatestToast())
        // The task folder is still expected as the single entry, yet it must hold no JPG.
        val task = File(app.getExternalFilesDir(null), "photogrammetry/默认工程").listFiles()!!.single()
        assertTrue(task.listFiles()!!.none { it.name.endsWith(".JPG") })
    }

    @Test fun shotStoresGpsTimeAndUtf8Xmp() {
        val act = openCapture()
        gga("GNGGA,023130.00,3110.4861,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001")
        act.findViewById<TextView>(R.id.btn_shutter).performClick()
        act.onJpegCaptured(jpeg())
        val task = File(app.getExternalFilesDir(null), "photogrammetry/默认工程").listFiles()!!.single()
        // Decoding as ISO-8859-1 maps each byte to the char of the same value, so the UTF-8 bytes
        // EF BB BF of U+FEFF show up as these three chars.
        val photo = File(task, "IMG_0001.JPG")
        // The GGA time 023130.00 must be stored as the EXIF GPS timestamp 02:31:30.
        assertEquals("02:31:30", ExifInterface(photo.absolutePath).getAttribute(ExifInterface.TAG_GPS_TIMESTAMP))
        // The XMP packet's byte-order mark is stored as UTF-8.
        assertTrue(String(photo.readBytes(), Charsets.ISO_8859_1).contains("begin=\"\u00EF\u00BB\u00BF\""))
    }

    @Test fun gcpExportGivesTheControlPointsGgaHeight() {
        // a control point surveyed in a coordinate system whose plane height is 25.100 at 15.230 m above sea level
        val calculator = com.fenritor.bluetooth.survey.road.ControlPointCalculator()
        calculator.addEpoch(com.fenritor.bluetooth.survey.model.ControlPointRecord.Epoch(31.17, 121.38, 15.23, 3450000.0, 500000.0, 25.1, "固定解", 14, 0.8, 0L))
        try {
            // The record goes into the shared test database, and the finally block resets
            // SurveyTestSupport even when an assert fails.
            runBlocking { SurveyTestSupport.db.controlPointDao().insert(calculator.buildRecord("G1", "快速静态", "s", "默认工程", 1, 1, 15, 0L)) }
            val act = openCapture()
            act.findViewById<View>(R.id.btn_more).performClick(); idle()
            dialog().pick(1)                                         // 导出像控点 (gcp.csv)
            // The export runs asynchronously; this toast, with its count of 1, marks its end.
            runUntil { ShadowToast.getTextOfLatestToast() == "已导出 1 个像控点" }
            val task = File(app.getExternalFilesDir(null), "photogrammetry/默认工程").listFiles()!!.single()
            // Columns 3 and 4 of the first data row must both be 15.230, the epoch's 15.23 height,
            // not the plane height 25.1.
            assertEquals(listOf("15.230", "15.230"), File(task, "gcp.csv").readLines()[1].split(",").subList(3, 5))
        } finally {
            SurveyTestSupport.reset()
        }
    }
}
