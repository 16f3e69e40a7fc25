/*
 * Shows an osmdroid map with the current GNSS fix, an optional stakeout target passed in by
 * intent, and the current project's points read from SurveyDatabase. onCreate configures osmdroid
 * before inflating the map. It then seeds the position from the extras, wires the buttons, loads
 * the points on the IO dispatcher and collects RtkViewModel.rtkState while started. showFix is the
 * single path that rewrites the coordinate texts, moves one reused position marker and refreshes
 * the stakeout distance and bearing. The first centring, from the extras, a button or the first
 * live fix, sets centered, and after that live fixes no longer move the view.
 */
package com.fenritor.bluetooth.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityMapBinding
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

/**
 * 在线地图：显示当前定位（或放样目标）、当前工程的点、可切换的地图源。
 *
 * Extras (MainActivity, PointLibraryActivity): latitude, longitude, altitude, fixType
 * (FixType.name, or "STAKEOUT_TARGET"), accuracy, hdop. Without extras (ProjectFragment) the map
 * centres on the first live fix.
 */
class MapActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMapBinding
    private val viewModel: RtkViewModel by lazy { RtkViewModel.getInstance(application) }
    private val prefs by lazy { getSharedPreferences("rtk_settings", Context.MODE_PRIVATE) }
    /**
     * The getter reads preferences on every access, but points are loaded only once in onCreate,
     * so the project shown is the one current when the activity started.
     */
    private val currentProject: String
        get() = prefs.getString("current_project", "默认工程") ?: "默认工程"

    private val mapSources by lazy { MapTileSources.all(this) }
    /**
     * Index into mapSources, starting on the first source. It is held only in memory, so a
     * recreated activity opens on the first source again.
     */
    private var mapSourceIndex = 0

    private var projectPoints: List<SurveyPoint> = emptyList()
    private var currentPoint: GeoPoint? = null
    private var targetPoint: GeoPoint? = null
    private var positionMarker: Marker? = null
    /**
     * Becomes true on the first centerOn call from any caller; updatePosition checks it so only
     * the first live fix recentres the map.
     */
    private var centered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // osmdroid 的缓存路径和 User-Agent 必须在 MapView 创建之前加载
        Configuration.getInstance().load(this, getSharedPreferences("osmdroid", Context.MODE_PRIVATE))
        // The package name is used as the User-Agent that osmdroid sends with tile requests.
        Configuration.getInstance().userAgentValue = packageName
        binding = ActivityMapBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.mapView.setTileSource(mapSources[mapSourceIndex])
        binding.mapView.setMultiTouchControls(true)
        // A wide zoom of 4 is kept until centerOn switches to FOCUS_ZOOM.
        binding.mapView.controller.setZoom(DEFAULT_ZOOM)

        showIntentPosition()
        setupButtons()
        loadProjectPoints()
        observePosition()
    }

    private fun showIntentPosition() {
        val lat = intent.getDoubleExtra("latitude", 0.0)
        val lon = intent.getDoubleExtra("longitude", 0.0)
        val alt = intent.getDoubleExtra("altitude", 0.0)
        val fixType = intent.getStringExtra("fixType")
        // 0,0 为未知位置（PointLibraryActivity 无转换参数时传 0）
        val point = if (lat != 0.0 && lon != 0.0) GeoPoint(lat, lon, alt) else null

        // For a stakeout target the coordinates become targetPoint, not currentPoint. The center
        // button therefore falls back to the target until a live fix arrives.
        if (fixType == STAKEOUT_TARGET) {
            targetPoint = point
            binding.stakeoutPanel.visibility = View.VISIBLE
            binding.tvStakeoutTarget.text = "目标: %.8f, %.8f  H: %.3f m".format(lat, lon, alt)
            point?.let { addMarker(it, "放样目标") }
        } else if (point != null) {
            // The fixType extra is matched by enum name. A missing or unknown name gives null,
            // which showFix shows as "--" in the NO_FIX colour.
            showFix(point, FixType.entries.find { it.name == fixType },
                intent.getDoubleExtra("accuracy", 0.0), intent.getDoubleExtra("hdop", 0.0))
        }
        // Both a target and a known fix centre the map, which also stops auto-centring on the
        // first live fix.
        point?.let { centerOn(it) }
    }

    private fun setupButtons() {
        binding.fabZoomIn.setOnClickListener { binding.mapView.controller.zoomIn() }
        binding.fabZoomOut.setOnClickListener { binding.mapView.controller.zoomOut() }

        binding.fabCenter.setOnClickListener {
            // Prefers the live position and falls back to the stakeout target.
            val p = currentPoint ?: targetPoint
            if (p != null) centerOn(p)
            else Toast.makeText(this, "暂无有效位置", Toast.LENGTH_SHORT).show()
        }

        binding.fabMapSource.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(R.string.settings_map_source)
                .setSingleChoiceItems(mapSources.map { it.name() }.toTypedArray(), mapSourceIndex) { dialog, which ->
                    mapSourceIndex = which
                    // Swapping the tile source keeps the current centre and zoom. Only the
                    // in-memory index records the choice.
                    binding.mapView.setTileSource(mapSources[which])
                    dialog.dismiss()
                }
                .show()
        }

        binding.fabPointList.setOnClickListener {
            if (projectPoints.isEmpty()) {
                Toast.makeText(this, "当前工程没有带经纬度的点", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            AlertDialog.Builder(this)
                .setTitle("$currentProject (${projectPoints.size})")
                .setItems(projectPoints.map { it.name }.toTypedArray()) { _, which ->
                    val p = projectPoints[which]
                    // centerOn also sets centered, so picking a point keeps later fixes from
                    // pulling the view back.
                    centerOn(GeoPoint(p.latitude, p.longitude, p.altitude))
                }
                .show()
        }

        binding.btnStakeoutClose.setOnClickListener { binding.stakeoutPanel.visibility = View.GONE }
    }

    /** 当前工程的点（回收站中的点和没有经纬度的点不显示） */
    private fun loadProjectPoints() {
        lifecycleScope.launch {
            val points = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(this@MapActivity).surveyPointDao().getByProjectId(currentProject)
            }
            // A point is dropped when it is in the recycle bin or when either its latitude or its
            // longitude is exactly 0.0.
            projectPoints = points.filter { !it.isDeleted && it.latitude != 0.0 && it.longitude != 0.0 }
            projectPoints.forEach { p ->
                // 点标注放在最下层，目标和当前位置在其上
                addMarker(GeoPoint(p.latitude, p.longitude, p.altitude), p.name, 0).snippet = p.code
            }
            // Redraws once after all markers are added, not once per marker.
            binding.mapView.invalidate()
        }
    }

    private fun observePosition() {
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED and restarts each time
            // it returns, so a backgrounded map does no UI work.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.rtkState.collect { state -> updatePosition(state) }
            }
        }
    }

    private fun updatePosition(state: RtkState) {
        val pos = state.position ?: return
        // The same zero rule as for the extras: a fix with either coordinate at 0.0 is ignored.
        if (pos.latitude == 0.0 || pos.longitude == 0.0) return
        val point = GeoPoint(pos.latitude, pos.longitude, pos.altitude)
        // Fix type and accuracy come from rtkStatus when present. Without it, the position's own
        // fix type is used and accuracy shows as 0.000.
        showFix(point, state.rtkStatus?.fixType ?: pos.fixType, state.rtkStatus?.accuracy ?: 0.0, pos.hdop)
        if (!centered) centerOn(point)
    }

    private fun showFix(point: GeoPoint, fixType: FixType?, accuracy: Double, hdop: Double) {
        currentPoint = point
        binding.tvCoordinates.text = "%.8f, %.8f  H: %.3f m".format(point.latitude, point.longitude, point.altitude)
        binding.tvFixType.text = fixType?.displayName ?: "--"
        binding.tvFixType.setTextColor(Color.parseColor((fixType ?: FixType.NO_FIX).color))
        binding.tvAccuracy.text = "精度: %.3f m  HDOP: %.1f".format(accuracy, hdop)

        // The position marker is created on the first fix and reused afterwards. Appended after
        // the point markers, it draws on top of them.
        val marker = positionMarker ?: addMarker(point, "当前位置").also { positionMarker = it }
        marker.position = point
        updateStakeout()
        binding.mapView.invalidate()
    }

    private fun updateStakeout() {
        val target = targetPoint ?: return
        val current = currentPoint ?: return
        // distanceToAsDouble gives metres and bearingTo gives degrees clockwise from north,
        // measured from the current position to the target, e.g. a target due east shows about
        // 90.0°.
        binding.tvStakeoutOffset.text = "距离: %.3f m".format(current.distanceToAsDouble(target))
        binding.tvStakeoutDirection.text = "方位角: %.1f°".format(current.bearingTo(target))
    }

    private fun addMarker(point: GeoPoint, title: String, index: Int = -1): Marker {
        val marker = Marker(binding.mapView).apply {
            position = point
            this.title = title
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        }
        // A negative index appends the marker above all existing overlays; any other index inserts
        // it at that layer.
        if (index < 0) binding.mapView.overlays.add(marker) else binding.mapView.overlays.add(index, marker)
        return marker
    }

    private fun centerOn(point: GeoPoint) {
        // The flag is set before moving the camera, so any caller, including a button tap, ends
        // auto-centring.
        centered = true
        binding.mapView.controller.setZoom(FOCUS_ZOOM)
        binding.mapView.controller.setCenter(point)
    }

    override fun onResume() {
        super.onResume()
        // Forwarding the activity lifecycle lets the map view resume its tile loading.
        binding.mapView.onResume()
    }

    override fun onPause() {
        // The map is paused before the activity's own onPause runs.
        binding.mapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // onDetach releases the map view's overlays and tile provider when the activity is
        // destroyed.
        binding.mapView.onDetach()
        super.onDestroy()
    }

    private companion object {
        /**
         * A sentinel value of the fixType extra that marks the coordinates as a stakeout target
         * rather than a fix.
         */
        const val STAKEOUT_TARGET = "STAKEOUT_TARGET"
        const val DEFAULT_ZOOM = 4.0
        const val FOCUS_ZOOM = 18.0
    }
}
