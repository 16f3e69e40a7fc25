/*
 * Shows a DXF drawing in a CadView and turns picked drawing geometry into survey stakeout targets,
 * using a four-parameter correction (east/north shift, rotation, scale) that maps drawing X, Y to
 * survey E, N and back. A file chosen in the system picker is read and parsed on the IO dispatcher
 * and becomes `document`. `document` is replaced as a whole by explode and the point-layer toggle,
 * and every replacement is pushed to the view. Picks set `pickedPoint` and `pickedEntity`, which
 * the menu actions (generate along line, save vertices, align) read later. RTK state flows into a
 * collector given this activity, while `target` holds survey N, E, H and is re-projected whenever
 * the correction changes. The top-level functions after the class read dialog and panel fields and
 * call back into the activity's internal methods; the AR camera opens only while `arMode` is on,
 * the screen is resumed and the TextureView surface exists.
 */
package com.fenritor.bluetooth.survey.ui

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.InputType
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.fenritor.bluetooth.databinding.ActivityCadStakeoutBinding
import com.fenritor.bluetooth.databinding.DialogCadSettingsBinding
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.NmeaPosition
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.model.RtkStatus
import com.fenritor.bluetooth.survey.cad.CadSettings
import com.fenritor.bluetooth.survey.cad.CadSettingsManager
import com.fenritor.bluetooth.survey.cad.DxfArc
import com.fenritor.bluetooth.survey.cad.DxfCircle
import com.fenritor.bluetooth.survey.cad.DxfDocument
import com.fenritor.bluetooth.survey.cad.DxfEntity
import com.fenritor.bluetooth.survey.cad.DxfLine
import com.fenritor.bluetooth.survey.cad.DxfLwPolyline
import com.fenritor.bluetooth.survey.cad.DxfPoint
import com.fenritor.bluetooth.survey.cad.DxfText
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * CAD放样：打开 DXF 底图（系统文件选择器），在 CadView 上显示图层、捕捉、炸开、全图，
 * 拾取节点放样或沿线生成放样点，节点入库、实测线入库，底图校正（四参数：东/北平移、旋转、比例），
 * 以及相机 AR 画面。
 */
class CadStakeoutActivity : AppCompatActivity() {

    /**
     * Internal rather than private because the top-level handler functions below reach the panel
     * container and the target-name view through it.
     */
    internal lateinit var binding: ActivityCadStakeoutBinding
    /**
     * A shared view-model instance obtained from the application, so RTK state is not tied to this
     * screen's lifetime.
     */
    private val viewModel: RtkViewModel by lazy { RtkViewModel.getInstance(application) }
    internal val database by lazy { SurveyDatabase.getInstance(this) }
    private val prefs by lazy { getSharedPreferences("rtk_settings", Context.MODE_PRIVATE) }
    /**
     * Read from preferences on every access, so a project switched elsewhere is used by the next
     * save; a missing value falls back to "默认工程".
     */
    internal val currentProject: String
        get() = prefs.getString("current_project", "默认工程") ?: "默认工程"

    /**
     * Stays null until the coroutine in onCreate loads the active configuration; wgs84ToPlane
     * passes it as it is, and collectPoint then records WGS84 as the coordinate system.
     */
    internal var transformConfig: TransformConfig? = null
    /** 当前位置的平面坐标 N, E, H */
    internal var currentPlaneCoords: DoubleArray? = null
    /**
     * Toggled by btnCenter and mirrored into CadView, which does the actual following.
     */
    internal var followEnabled = false

    private lateinit var settingsManager: CadSettingsManager
    /**
     * Replaced from CadSettingsManager in onCreate; afterwards only applySettings changes it, and
     * applySettings also persists it and pushes it to the view.
     */
    internal var cadSettings = CadSettings()

    /**
     * Never mutated in place: explode and togglePointLayer build a copy with a new entity list and
     * hand it to CadView again.
     */
    private var document = DxfDocument()
    /**
     * Drawing coordinates (X, Y) of the last pick, not survey coordinates; alignToLibraryPoint
     * converts it with the correction in force when it runs.
     */
    private var pickedPoint: Pair<Double, Double>? = null
    /**
     * Read by explode, the generate panel, generateTargets and saveVertices; cleared when a new
     * file loads and after explode, because the old entity is no longer in the document.
     */
    private var pickedEntity: DxfEntity? = null
    /** 放样目标 N, E, H */
    private var target: DoubleArray? = null
    /**
     * True while library points have been injected under POINTS_LAYER; reset on file load because
     * the new document does not contain them.
     */
    private var pointsShown = false
    /**
     * Survey N, E, H of the first end of a measured line; non-null only between the first "实测线"
     * action and a confirmed save.
     */
    private var measuredLineStart: DoubleArray? = null

    // 底图校正：测量坐标 (E, N) = 比例 × 旋转(图上 X, Y) + 平移
    private var shiftE = 0.0
    /**
     * Together with rotationDeg and scale these start as the identity (shift 0, rotation 0, scale
     * 1), so drawing X, Y equal survey E, N until a correction is applied.
     */
    private var shiftN = 0.0
    private var rotationDeg = 0.0
    /**
     * Also multiplies CadView's per-pixel value before the scale bar shows it.
     */
    private var scale = 1.0

    // AR
    private var arMode = false
    /**
     * Created once, on the first startAr, and reused on later AR sessions; its listener stays
     * attached.
     */
    private var textureView: TextureView? = null
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null

    /**
     * Registered as a field initialiser so it exists before the activity starts; a null uri
     * (picker cancelled) is ignored.
     */
    private val openDxfLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { openDxf(it) }
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to tell the camera request from others.
         */
        private const val REQUEST_CAMERA_PERMISSION = 1201
        /**
         * Library points are injected under this layer name; togglePointLayer removes every entity
         * with this layer, including any such layer from the opened file.
         */
        private const val POINTS_LAYER = "点库"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCadStakeoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        settingsManager = CadSettingsManager(this)
        // Loaded before setSettings so the view draws with the stored options from the first
        // frame.
        cadSettings = settingsManager.load()
        binding.cadView.setSettings(cadSettings)
        // The view's per-pixel value is scaled by the correction factor, e.g. 0.02 per pixel with
        // scale 1.5 shows 0.03 m per pixel.
        binding.cadView.onScaleChangedListener = { binding.scaleBar.setMetersPerPixel(it * scale) }
        binding.cadView.onPickListener = { x, y, entity -> onPicked(x, y, entity) }

        binding.btnBack.setOnClickListener { finish() }
        // Any MIME type is offered; openDxf rejects content that does not parse or yields no
        // entities.
        binding.btnOpenDxf.setOnClickListener { openDxfLauncher.launch(arrayOf("*/*")) }
        binding.btnFitExtent.setOnClickListener { binding.cadView.fitExtent() }
        binding.btnLayerSelect.setOnClickListener { showLayerDialog() }
        binding.btnSnap.setOnClickListener {
            binding.cadView.snapEnabled = !binding.cadView.snapEnabled
            // The button's selected state follows the view's flag, so the toggle and its icon
            // cannot drift apart.
            binding.btnSnap.isSelected = binding.cadView.snapEnabled
            Toast.makeText(this, if (binding.cadView.snapEnabled) "捕捉开" else "捕捉关", Toast.LENGTH_SHORT).show()
        }
        binding.btnRedraw.setOnClickListener { binding.cadView.invalidate() }
        binding.btnExplode.setOnClickListener { explode() }
        binding.btnCenter.setOnClickListener {
            followEnabled = !followEnabled
            binding.cadView.setFollowPosition(followEnabled)
        }
        binding.btnMenu.setOnClickListener { showMenu() }
        binding.ivSetting.setOnClickListener { showSettingsDialog() }
        binding.tvSelectPoint.setOnClickListener { selectLibraryTarget() }
        binding.ivPointMapVisible.setOnClickListener { togglePointLayer() }
        binding.ivCompassToggle.setOnClickListener {
            // The big compass and the small navigation compass are shown exclusively; toggling
            // swaps which one is visible.
            val big = binding.bigCompass.visibility != View.VISIBLE
            binding.bigCompass.visibility = if (big) View.VISIBLE else View.GONE
            binding.navCompassView.visibility = if (big) View.GONE else View.VISIBLE
        }
        binding.btnBottomBarToggle.setOnClickListener {
            binding.llActivityBottomBar.visibility =
                if (binding.llActivityBottomBar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        binding.iBtnSurvey.setOnClickListener { collectPoint() }
        // Ignored while already in AR, so a second press does not add another TextureView or
        // reopen the camera.
        binding.btnAr.setOnClickListener { if (!arMode) startAr() }
        binding.btnExitAr.setOnClickListener { stopAr() }

        // The active transform configuration is loaded before collection starts, so
        // transformConfig is set before any RTK state reaches the collector; collect suspends for
        // the scope's lifetime, so nothing may follow it in this block.
        lifecycleScope.launch {
            // -1 marks "no active configuration", and then transformConfig stays null.
            val configId = getSharedPreferences("transform_config", Context.MODE_PRIVATE).getLong("active_config_id", -1L)
            if (configId >= 0) transformConfig = withContext(Dispatchers.IO) { fetchTransformConfig(configId) }
            viewModel.rtkState.collect(CadStakeoutActivityPositionCollector<RtkState>(this@CadStakeoutActivity))
        }
    }

    override fun onPause() {
        super.onPause()
        // The camera is released on every pause; arMode is kept so onResume can reopen it.
        closeCamera()
    }

    override fun onResume() {
        super.onResume()
        // Reopens only when AR is still on and the surface already exists; otherwise
        // onSurfaceTextureAvailable opens it once the surface is ready.
        if (arMode && textureView?.isAvailable == true) openCamera()
    }

    // ==================== DXF ====================

    private fun openDxf(uri: Uri) {
        // Reading and parsing run on the IO dispatcher; any exception becomes null and is reported
        // the same way as a file with no entities.
        lifecycleScope.launch {
            val doc = withContext(Dispatchers.IO) {
                try {
                    readDxfContent(uri)?.let { parseDxf(it) }
                } catch (e: Exception) {
                    null
                }
            }
            // On failure the previously loaded document, picks and view stay untouched.
            if (doc == null || doc.entities.isEmpty()) {
                binding.tvStatus.text = "不是有效的DXF文件"
                Toast.makeText(this@CadStakeoutActivity, "不是有效的DXF文件", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Picks refer to entities of the old document and the new one has no injected point
            // layer, so all three are reset before the view is given the new document.
            document = doc
            pickedEntity = null
            pickedPoint = null
            pointsShown = false
            binding.cadView.setDocument(doc)
            binding.tvFileName.text = displayName(uri)
            binding.tvStatus.text = "实体 ${doc.entities.size} 个，图层 ${doc.layers.size} 个"
        }
    }

    /**
     * Uses the provider's display name when the query returns a row, then the URI's last path
     * segment, then an empty string.
     */
    private fun displayName(uri: Uri): String =
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: ""

    private fun showLayerDialog() {
        // Sorted for display; every open starts with all layers checked, whatever CadView
        // currently hides, and only "确定" applies the choice.
        val layers = document.layers.sorted()
        if (layers.isEmpty()) return
        val checked = BooleanArray(layers.size) { true }
        AlertDialog.Builder(this)
            .setTitle("图层")
            .setMultiChoiceItems(layers.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton("确定") { _, _ ->
                binding.cadView.setVisibleLayers(layers.filterIndexed { i, _ -> checked[i] }.toSet())
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /** 炸开：选中的多段线（未选中时全部多段线）拆成直线段。 */
    private fun explode() {
        // A pick that is not a polyline (or no pick) gives null, and then every polyline in the
        // document is exploded.
        val selected = pickedEntity as? DxfLwPolyline
        val entities = document.entities.flatMap { e ->
            if (e is DxfLwPolyline && (selected == null || e === selected)) {
                val v = e.vertices
                // Consecutive vertex pairs give the open segments; a closing segment is added only
                // for closed polylines with more than two vertices, e.g. a closed square of 4
                // vertices gives 3 + 1 = 4 lines; a polyline with fewer than two vertices yields
                // no lines and is dropped.
                val segs = v.zipWithNext() + if (e.isClosed && v.size > 2) listOf(Pair(v.last(), v.first())) else emptyList()
                // Each line keeps the polyline's layer, color, line weight and line type, so layer
                // filtering and styling are unchanged.
                segs.map { (a, b) -> DxfLine(e.layer, e.color, a.first, a.second, b.first, b.second, e.lineWeight, e.lineType) }
            } else listOf(e)
        }
        // pickedEntity is cleared because the exploded polyline no longer exists; pickedPoint is
        // kept since it is only a coordinate.
        document = document.copy(entities = entities)
        pickedEntity = null
        binding.cadView.setDocument(document)
    }

    /**
     * The pick becomes the target at once, in survey coordinates and with elevation 0; the
     * entity's layer is shown as the code that collectPoint later stores.
     */
    private fun onPicked(x: Double, y: Double, entity: DxfEntity) {
        pickedPoint = Pair(x, y)
        pickedEntity = entity
        binding.tvCode.text = entity.layer
        val (e, n) = dxfToSurvey(x, y)
        binding.etTargetPointName.text = "CAD点"
        setStakeoutTarget(n, e, 0.0)
    }

    // ==================== 坐标 ====================

    internal fun wgs84ToPlane(latitude: Double, longitude: Double, altitude: Double): DoubleArray =
        viewModel.getShiftedPlanePosition(latitude, longitude, altitude, transformConfig)

    /** 图上 (X, Y) → 测量 (E, N) */
    internal fun dxfToSurvey(x: Double, y: Double): Pair<Double, Double> {
        // Scales and rotates counter-clockwise, then shifts; e.g. rotation 90°, scale 2, shift
        // E100 N200 maps drawing (1, 0) to E 100, N 202.
        val r = Math.toRadians(rotationDeg)
        val e = scale * (x * cos(r) - y * sin(r)) + shiftE
        val n = scale * (x * sin(r) + y * cos(r)) + shiftN
        return Pair(e, n)
    }

    /** 测量 (E, N) → 图上坐标，按测量习惯北在前：(Y, X) */
    internal fun surveyToDxf(e: Double, n: Double): Pair<Double, Double> {
        // Undoes dxfToSurvey: subtract the shift, divide by the scale (so scale must not be zero),
        // rotate by the negative angle; E100 N202 with the same parameters gives x = 1, y = 0,
        // returned as (0, 1), which callers destructure as (y, x).
        val r = Math.toRadians(rotationDeg)
        val de = (e - shiftE) / scale
        val dn = (n - shiftN) / scale
        val x = de * cos(r) + dn * sin(r)
        val y = -de * sin(r) + dn * cos(r)
        return Pair(y, x)
    }

    /**
     * The parameter `scale` shadows the field, hence `this.scale`; the stored target keeps its
     * survey coordinates and is only re-projected, so its marker moves onto the corrected drawing.
     */
    internal fun setDrawingTransform(e: Double, n: Double, rotation: Double, scale: Double) {
        shiftE = e
        shiftN = n
        rotationDeg = rotation
        this.scale = scale
        target?.let { setStakeoutTarget(it[0], it[1], it[2]) }
        Toast.makeText(this, "底图校正已应用", Toast.LENGTH_SHORT).show()
    }

    // ==================== 状态与放样 ====================

    internal fun updateRtkStatusBar(position: NmeaPosition?, rtkStatus: RtkStatus?) {
        val fixType = position?.fixType ?: FixType.NO_FIX
        // The satellite count prefers the RTK status and falls back to the position's own;
        // accuracy shows 0.0 when no RTK status exists.
        binding.tvStatus.text = if (position == null) fixType.displayName else
            String.format("%s  卫星:%d  精度:%.3fm", fixType.displayName, rtkStatus?.satellitesUsed ?: position.satellitesUsed, rtkStatus?.accuracy ?: 0.0)
        binding.tvStatus.setTextColor(android.graphics.Color.parseColor(fixType.color))
    }

    /**
     * The target is stored in survey coordinates; only its drawing marker depends on the current
     * correction.
     */
    internal fun setStakeoutTarget(north: Double, east: Double, elevation: Double) {
        target = doubleArrayOf(north, east, elevation)
        binding.tvTargetN.text = String.format("N: %.3f", north)
        binding.tvTargetE.text = String.format("E: %.3f", east)
        binding.tvTargetH.text = String.format("H: %.3f", elevation)
        val (y, x) = surveyToDxf(east, north)
        // surveyToDxf returns (Y, X), so the pair is rebuilt as (x, y) for the view.
        binding.cadView.setTarget(Pair(x, y))
        updateOffsetDisplay()
    }

    /**
     * Does nothing until both a target and a current plane position exist; labels take direction
     * from the sign and values show the magnitude, so a zero difference reads as north, east or
     * fill.
     */
    internal fun updateOffsetDisplay() {
        val t = target ?: return
        val cur = currentPlaneCoords ?: return
        val offset = CoordinateTransformer.calculateStakeoutOffset(cur[0], cur[1], cur[2], t[0], t[1], t[2])
        binding.tvNavLabel1.text = if (offset.deltaNorth >= 0) "向北" else "向南"
        binding.tvNavValue1.text = String.format("%.3f m", abs(offset.deltaNorth))
        binding.tvNavLabel2.text = if (offset.deltaEast >= 0) "向东" else "向西"
        binding.tvNavValue2.text = String.format("%.3f m", abs(offset.deltaEast))
        binding.tvDistNav.text = String.format("%.3f m", offset.horizontalDist)
        binding.tvNavDesignElev.text = String.format("%.3f m", t[2])
        binding.tvNavFillOrCutLabel.text = if (offset.deltaElevation >= 0) "填" else "挖"
        binding.tvNavFillOrCut.text = String.format("%.3f m", abs(offset.deltaElevation))
        // The azimuth is treated as degrees and converted, as both compass views take radians.
        val azimuthRad = Math.toRadians(offset.azimuth)
        binding.navCompassView.updateAngle(0.0, azimuthRad)
        binding.bigCompass.updateDir(azimuthRad, 0.0)
    }

    private fun selectLibraryTarget() {
        lifecycleScope.launch {
            // Points are loaded on the IO dispatcher; the dialog lists them by name and the chosen
            // index maps back into the same list.
            val points = withContext(Dispatchers.IO) { loadStakeoutPoints() }
            if (points.isEmpty()) {
                Toast.makeText(this@CadStakeoutActivity, "点库中没有点", Toast.LENGTH_SHORT).show()
                return@launch
            }
            AlertDialog.Builder(this@CadStakeoutActivity)
                .setTitle("选择放样点")
                .setItems(points.map { it.name }.toTypedArray()) { _, which ->
                    val p = points[which]
                    binding.etTargetPointName.text = p.name
                    setStakeoutTarget(p.north, p.east, p.elevation)
                }
                .show()
        }
    }

    /** 点库点显示在底图上（单独图层），再点一次移除。 */
    private fun togglePointLayer() {
        // Existing POINTS_LAYER entities are always removed first; when turning on, each library
        // point is converted with the correction in force now, so later corrections do not move
        // them until the layer is toggled off and on.
        lifecycleScope.launch {
            val others = document.entities.filter { it.layer != POINTS_LAYER }
            val added = if (pointsShown) emptyList() else withContext(Dispatchers.IO) { loadProjectPoints() }.flatMap { p ->
                val (y, x) = surveyToDxf(p.east, p.north)
                // Each library point becomes two entities at the same drawing position, a point
                // and its name as text.
                listOf(DxfPoint(POINTS_LAYER, 1, x, y), DxfText(POINTS_LAYER, 1, x, y, p.name, 1.0))
            }
            pointsShown = !pointsShown
            document = document.copy(entities = others + added,
                layers = if (pointsShown) document.layers + POINTS_LAYER else document.layers - POINTS_LAYER)
            binding.cadView.setDocument(document)
        }
    }

    /**
     * Needs both the converted plane coordinates and the raw position, as the saved point stores
     * both sets of coordinates.
     */
    private fun collectPoint() {
        val xyz = currentPlaneCoords
        val pos = viewModel.rtkState.value.position
        if (xyz == null || pos == null) {
            Toast.makeText(this, "无有效定位", Toast.LENGTH_SHORT).show()
            return
        }
        // An empty or non-numeric antenna height counts as 0, and the height is subtracted only
        // from the plane elevation, not from the raw altitude.
        val antHeight = binding.etAntHeight.text.toString().toDoubleOrNull() ?: 0.0
        // A blank name becomes "P" plus the last five digits of the millisecond clock, e.g.
        // 1700000012345 gives "P12345"; these names repeat every 100000 ms.
        val name = binding.etPointName.text.toString().ifBlank { "P${System.currentTimeMillis() % 100000}" }
        val point = SurveyPoint(
            projectId = currentProject, name = name, code = binding.tvCode.text.toString(),
            latitude = pos.latitude, longitude = pos.longitude, altitude = pos.altitude,
            north = xyz[0], east = xyz[1], elevation = xyz[2] - antHeight,
            coordSystem = transformConfig?.targetSystem ?: CoordSystem.WGS84,
            fixType = pos.fixType.displayName, satellites = pos.satellitesUsed, hdop = pos.hdop,
        )
        // The insert runs on the IO dispatcher and the toast appears only after it returns.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { insertPoint(point) }
            Toast.makeText(this@CadStakeoutActivity, "已保存: $name", Toast.LENGTH_SHORT).show()
        }
    }

    // ==================== 菜单与面板 ====================

    private fun showMenu() {
        val popup = PopupMenu(this, binding.btnMenu)
        val items = listOf("手动输入放样点", "沿线生成放样点", "节点入库", "实测线", "底图校正", "点对齐")
        // Each item's id is its index in `items`, which the `when` below relies on; reordering the
        // list must reorder the branches.
        items.forEachIndexed { i, title -> popup.menu.add(0, i, i, title) }
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                0 -> showTargetInputPanel()
                1 -> showGeneratePanel()
                2 -> saveVertices()
                3 -> recordMeasuredLine()
                4 -> showCorrectionDialog()
                5 -> alignToLibraryPoint()
            }
            true
        }
        popup.show()
    }

    /**
     * Wraps a signed decimal input in a TextInputLayout added to `parent`; callers needing free
     * text override inputType afterwards.
     */
    private fun field(parent: LinearLayout, hint: String, value: String = ""): EditText {
        // The TextInputLayout keeps the hint as a label above the field once it holds text.
        val til = TextInputLayout(this).apply { this.hint = hint }
        parent.addView(til)
        return TextInputEditText(til.context).apply {
            setText(value)
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            til.addView(this)
        }
    }

    private fun showPanel(panel: LinearLayout) {
        // Only one panel is shown at a time; opening another replaces the current one.
        binding.indicatesPanelContainer.removeAllViews()
        binding.indicatesPanelContainer.addView(panel)
        binding.indicatesPanelContainer.visibility = View.VISIBLE
    }

    private fun showTargetInputPanel() {
        val panel = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Switched back to plain text because `field` always sets a numeric input type.
        val etName = field(panel, "点名").apply { inputType = InputType.TYPE_CLASS_TEXT }
        val etN = field(panel, "N")
        val etE = field(panel, "E")
        // Elevation defaults to "0"; the other fields start empty.
        val etH = field(panel, "H", "0")
        panel.addView(Button(this).apply {
            text = "放样"
            // The four fields and the activity are passed to the listener, which reads them only
            // when the button is pressed.
            setOnClickListener(CadStakeoutActivityTargetInputListener(this@CadStakeoutActivity, etName, etN, etE, etH))
        })
        showPanel(panel)
    }

    private fun showGeneratePanel() {
        // Fewer than two vertices means the pick is not a line or polyline (points, text, circles
        // and arcs give one vertex), so there is nothing to walk along.
        val vertices = entityVertices(pickedEntity)
        if (vertices.size < 2) {
            Toast.makeText(this, "请先选择直线或多段线", Toast.LENGTH_SHORT).show()
            return
        }
        val survey = vertices.map { dxfToSurvey(it.first, it.second) }
        // Length is measured after conversion, so it includes the correction scale, e.g. a drawing
        // length of 10 at scale 2 reads 20 m.
        val length = survey.zipWithNext().sumOf { (a, b) -> hypot(b.first - a.first, b.second - a.second) }
        val panel = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Fields are prefilled from the saved defaults, which the generate handler overwrites with
        // whatever values it accepts.
        val etStart = field(panel, "起始里程", cadSettings.defaultStartMileage.toString())
        val etSpacing = field(panel, "桩号间隔", cadSettings.defaultPileSpacing.toString())
        val etOffset = field(panel, "偏距(右正)", cadSettings.defaultOffset.toString())
        val tvResult = TextView(this).apply { text = String.format("线长 %.3f m", length) }
        panel.addView(tvResult)
        panel.addView(Button(this).apply {
            text = "生成"
            setOnClickListener(CadStakeoutActivityGenerateListener(etStart, etSpacing, length, etOffset, this@CadStakeoutActivity, panel, tvResult))
        })
        showPanel(panel)
    }

    /** 沿选中的线按里程间隔生成放样点（测量坐标），偏距向右为正。 */
    internal fun generateTargets(startMileage: Double, spacing: Double, length: Double, offset: Double): List<StakeoutTarget> {
        // Stations run 0, spacing, 2·spacing… while below the length, and the length itself is
        // always appended: length 25 with spacing 10 gives 0, 10, 20, 25; length 20 gives 0, 10,
        // 20; length 0 gives just 0. spacing must be positive or the sequence never ends.
        val line = entityVertices(pickedEntity).map { dxfToSurvey(it.first, it.second) }
        val stations = generateSequence(0.0) { it + spacing }.takeWhile { it < length }.toList() + length
        return stations.mapIndexed { i, along ->
            var rest = along
            var k = 0
            // Subtracts whole segment lengths while the remaining distance exceeds the current
            // segment, but never moves past the last segment; e.g. segments 10 and 15 with along =
            // 25 stop on the second segment with rest 15, its end.
            while (k < line.size - 2 && rest > hypot(line[k + 1].first - line[k].first, line[k + 1].second - line[k].second)) {
                rest -= hypot(line[k + 1].first - line[k].first, line[k + 1].second - line[k].second)
                k++
            }
            val (e0, n0) = line[k]
            val (e1, n1) = line[k + 1]
            val segLen = hypot(e1 - e0, n1 - n0)
            // A zero-length segment gives a zero direction, placing the station at the segment's
            // start with no offset applied.
            val ue = if (segLen > 0) (e1 - e0) / segLen else 0.0
            val un = if (segLen > 0) (n1 - n0) / segLen else 0.0
            // Rounded to the millimetre so accumulated steps such as 19.9999999 name the station
            // 20.000.
            val mileage = Math.round((startMileage + along) * 1000) / 1000.0
            // The name is K plus whole kilometres and the remainder padded to 7 characters, e.g.
            // 1234.5 gives K1+234.500 and 25 gives K0+025.000; the offset moves along the
            // right-hand normal (un, −ue), so on a line heading north an offset of 2 adds 2 m to
            // east.
            StakeoutTarget(
                projectId = currentProject,
                name = String.format("K%d+%07.3f", (mileage / 1000).toInt(), mileage % 1000),
                north = n0 + un * rest - ue * offset,
                east = e0 + ue * rest + un * offset,
                designCode = "CAD",
                sortIndex = i,
            )
        }
    }

    /**
     * A closed polyline with more than two vertices repeats its first vertex at the end, so length
     * and station walking include the closing segment; single-location entities give one vertex
     * (circle and arc give their centre).
     */
    private fun entityVertices(entity: DxfEntity?): List<Pair<Double, Double>> = when (entity) {
        is DxfLine -> listOf(Pair(entity.startX, entity.startY), Pair(entity.endX, entity.endY))
        is DxfLwPolyline -> if (entity.isClosed && entity.vertices.size > 2) entity.vertices + entity.vertices.first() else entity.vertices
        is DxfPoint -> listOf(Pair(entity.x, entity.y))
        is DxfText -> listOf(Pair(entity.x, entity.y))
        is DxfCircle -> listOf(Pair(entity.centerX, entity.centerY))
        is DxfArc -> listOf(Pair(entity.centerX, entity.centerY))
        // No selection gives an empty list, which showGeneratePanel reports as nothing selected.
        null -> emptyList()
    }

    private fun saveVertices() {
        val entity = pickedEntity
        if (entity == null) {
            Toast.makeText(this, "请先选择图形", Toast.LENGTH_SHORT).show()
            return
        }
        // A closed polyline's first vertex is saved once.
        val vertices = if (entity is DxfLwPolyline) entity.vertices else entityVertices(entity)
        // The vertices are handed over in drawing coordinates, as taken from the entity.
        lifecycleScope.launch { saveVerticesToPointLib(vertices) }
    }

    /** 第一次记录起点，第二次记录终点并输入线名保存。 */
    private fun recordMeasuredLine() {
        // A two-step action: the first call stores the start, the second opens a naming dialog
        // with the position captured now, not when "保存" is pressed.
        val xyz = currentPlaneCoords
        if (xyz == null) {
            Toast.makeText(this, "无有效定位", Toast.LENGTH_SHORT).show()
            return
        }
        val start = measuredLineStart
        if (start == null) {
            // A copy is stored, so the saved start does not depend on the array later held in
            // currentPlaneCoords.
            measuredLineStart = xyz.copyOf()
            Toast.makeText(this, "已记录起点，到终点后再选“实测线”", Toast.LENGTH_SHORT).show()
            return
        }
        val etName = EditText(this).apply { setText("实测线") }
        AlertDialog.Builder(this)
            .setTitle("保存实测线")
            .setView(etName)
            .setPositiveButton("保存") { _, _ ->
                measuredLineStart = null
                // Only north and east of both ends are passed; the elevations are not saved.
                lifecycleScope.launch { saveMeasuredLine(etName.text.toString(), start[0], start[1], xyz[0], xyz[1]) }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showCorrectionDialog() {
        // Prefilled with the parameters in force, so confirming without edits reapplies the same
        // correction.
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 24, 48, 0) }
        val etE = field(layout, "东向平移 (m)", shiftE.toString())
        val etN = field(layout, "北向平移 (m)", shiftN.toString())
        val etRot = field(layout, "旋转 (°)", rotationDeg.toString())
        val etScale = field(layout, "比例", scale.toString())
        AlertDialog.Builder(this)
            .setTitle("底图校正")
            .setView(layout)
            .setPositiveButton("确定", CadStakeoutActivityCorrectionListener(etE, etN, etRot, etScale, this))
            .setNegativeButton("取消", null)
            .show()
    }

    /** 选中的图上点平移到点库中的一点（保持旋转与比例）。 */
    private fun alignToLibraryPoint() {
        // Only the shift changes: the picked drawing point is converted with the current
        // correction and the difference to the library point is added, e.g. picked maps to E100
        // N200 and the library point is E103 N198, so shiftE grows by 3 and shiftN drops by 2.
        val (x, y) = pickedPoint ?: run {
            Toast.makeText(this, "请先在图上选择对齐点", Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            val points = withContext(Dispatchers.IO) { loadAlignmentPoints() }
            if (points.isEmpty()) {
                Toast.makeText(this@CadStakeoutActivity, "点库中没有点", Toast.LENGTH_SHORT).show()
                return@launch
            }
            AlertDialog.Builder(this@CadStakeoutActivity)
                .setTitle("对齐到点库点")
                .setItems(points.map { it.name }.toTypedArray()) { _, which ->
                    val p = points[which]
                    val (e, n) = dxfToSurvey(x, y)
                    setDrawingTransform(shiftE + p.east - e, shiftN + p.north - n, rotationDeg, scale)
                }
                .show()
        }
    }

    private fun showSettingsDialog() {
        // The three mileage default fields are filled but not passed to the listener, so only the
        // generate panel changes those defaults.
        val s = cadSettings
        val d = DialogCadSettingsBinding.inflate(layoutInflater)
        d.etStationInterval.setText(s.stationInterval.toString())
        d.etStartStation.setText(s.startStation.toString())
        d.etAngle.setText(s.angle.toString())
        d.switchStakeoutNodes.isChecked = s.stakeoutNodes
        d.cbSnapEndpoint.isChecked = s.snapEndpoint
        d.cbSnapMidpoint.isChecked = s.snapMidpoint
        d.cbSnapCenter.isChecked = s.snapCenter
        d.cbSnapPerpendicular.isChecked = s.snapPerpendicular
        d.cbSnapNearest.isChecked = s.snapNearest
        d.cbSnapIntersection.isChecked = s.snapIntersection
        d.cbShowLineNodes.isChecked = s.showLineNodes
        d.cbShowLineWidth.isChecked = s.showLineWidth
        d.cbShowLineType.isChecked = s.showLineType
        d.cbFillClosedPolylines.isChecked = s.fillClosedPolylines
        d.etDefaultStartMileage.setText(s.defaultStartMileage.toString())
        d.etDefaultPileSpacing.setText(s.defaultPileSpacing.toString())
        d.etDefaultOffset.setText(s.defaultOffset.toString())
        AlertDialog.Builder(this)
            .setTitle("CAD设置")
            .setView(d.root)
            .setPositiveButton("确定", CadStakeoutActivitySettingsListener(
                d.etStationInterval, d.etStartStation, d.etAngle, this, d.switchStakeoutNodes,
                d.cbSnapEndpoint, d.cbSnapMidpoint, d.cbSnapCenter, d.cbSnapPerpendicular, d.cbSnapNearest,
                d.cbSnapIntersection, d.cbShowLineNodes, d.cbShowLineWidth, d.cbShowLineType, d.cbFillClosedPolylines))
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Both persists and applies the new settings, so callers pass a complete copy rather than
     * editing fields.
     */
    internal fun applySettings(settings: CadSettings) {
        cadSettings = settings
        settingsManager.save(settings)
        binding.cadView.setSettings(settings)
    }

    // ==================== AR ====================

    private fun startAr() {
        // Without permission the request is sent and AR stays off; onRequestPermissionsResult
        // calls startAr again once permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            return
        }
        arMode = true
        // The surface listener opens the camera when the surface appears, but only while AR is on,
        // and closes it when the surface is destroyed; returning true lets the TextureView release
        // the SurfaceTexture.
        val tv = textureView ?: TextureView(this).also {
            textureView = it
            binding.flArViewContainer.addView(it)
            it.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) { if (arMode) openCamera() }
                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean { closeCamera(); return true }
                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
            }
        }
        binding.flArViewContainer.visibility = View.VISIBLE
        binding.flArOverlayContainer.visibility = View.VISIBLE
        binding.btnExitAr.visibility = View.VISIBLE
        // When the surface already exists (a later AR session), its availability callback will not
        // fire again, so the camera is opened here.
        if (tv.isAvailable) openCamera()
    }

    private fun stopAr() {
        // arMode goes false first, so a camera that finishes opening afterwards is closed in
        // onOpened.
        arMode = false
        closeCamera()
        binding.flArViewContainer.visibility = View.GONE
        binding.flArOverlayContainer.visibility = View.GONE
        binding.btnExitAr.visibility = View.GONE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CAMERA_PERMISSION) return
        // An empty result array is treated as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) startAr()
        else Toast.makeText(this, "需要相机权限才能使用AR放样", Toast.LENGTH_LONG).show()
    }

    private fun openCamera() {
        // Skips when a device is already held; cameraDevice is set only in onOpened, not when the
        // open request is made.
        if (cameraDevice != null) return
        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // Prefers a back-facing lens and otherwise uses the first listed camera.
            val id = manager.cameraIdList.firstOrNull {
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
            } ?: manager.cameraIdList.firstOrNull()
            if (id == null) {
                Toast.makeText(this, "未找到可用相机", Toast.LENGTH_SHORT).show()
                return
            }
            // Permission can be revoked between startAr and here, and the open call requires it,
            // so the method returns without a message.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
            // A null handler delivers the callbacks on the calling thread's looper, here the main
            // thread, so they may touch views and fields directly.
            manager.openCamera(id, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    // AR turned off or the screen paused while the camera was opening
                    if (!arMode || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) { camera.close(); return }
                    cameraDevice = camera
                    startPreview(camera)
                }
                // Clearing the reference lets a later openCamera open the device again.
                override fun onDisconnected(camera: CameraDevice) { camera.close(); cameraDevice = null }
                override fun onError(camera: CameraDevice, error: Int) { camera.close(); cameraDevice = null }
            }, null)
        } catch (e: Exception) {
            Toast.makeText(this, "打开相机失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun startPreview(camera: CameraDevice) {
        // Without a surface texture no preview starts, although the device stays open.
        val texture = textureView?.surfaceTexture ?: return
        val surface = Surface(texture)
        val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply { addTarget(surface) }
        @Suppress("DEPRECATION")
        camera.createCaptureSession(listOf(surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                // The device was closed before configuration finished, so the session is not
                // stored or started.
                if (cameraDevice == null) return
                captureSession = session
                // Continuous autofocus is set on the builder just before the repeating preview
                // request is built.
                request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                session.setRepeatingRequest(request.build(), null, null)
            }
            override fun onConfigureFailed(session: CameraCaptureSession) {
                Toast.makeText(this@CadStakeoutActivity, "相机预览失败", Toast.LENGTH_SHORT).show()
            }
        }, null)
    }

    private fun closeCamera() {
        // The session is closed before its device, and both references are cleared so openCamera
        // can run again.
        captureSession?.close()
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
    }
}

/** 沿线生成放样点面板的“生成”按钮。 */
internal fun onPanelConfirm(
    startView: EditText, spacingView: EditText, distance: Double, offsetView: EditText,
    activity: CadStakeoutActivity, layout: LinearLayout, resultView: TextView, view: View,
) {
    // Invalid or blank numbers, or a spacing of zero or less, keep the panel open with a message;
    // spacing must be positive for generateTargets to end.
    val start = startView.text.toString().toDoubleOrNull()
    val spacing = spacingView.text.toString().toDoubleOrNull()
    val offset = offsetView.text.toString().toDoubleOrNull()
    if (start == null || spacing == null || offset == null || spacing <= 0.0) {
        resultView.text = "请输入有效的里程、间隔（>0）和偏距"
        return
    }
    // Accepted values become the new defaults before generating, so the next panel starts with
    // them; `distance` is the length measured when the panel opened.
    activity.applySettings(activity.cadSettings.copy(defaultStartMileage = start, defaultPileSpacing = spacing, defaultOffset = offset))
    val targets = activity.generateTargets(start, spacing, distance, offset)
    resultView.text = "已生成 ${targets.size} 个放样点"
    // Only this panel is removed; the result text is set just before, on a view that then leaves
    // the screen.
    activity.binding.indicatesPanelContainer.removeView(layout)
    activity.lifecycleScope.launch { activity.showGeneratedStakeoutTargets(targets) }
}

/** 手动输入放样点面板的“放样”按钮。 */
internal fun onFieldSubmit(
    activity: CadStakeoutActivity, nameView: EditText, northView: EditText, eastView: EditText, heightView: EditText, view: View,
) {
    // North and east are required; a blank or invalid height becomes 0.
    val n = northView.text.toString().toDoubleOrNull()
    val e = eastView.text.toString().toDoubleOrNull()
    val h = heightView.text.toString().toDoubleOrNull() ?: 0.0
    if (n == null || e == null) {
        Toast.makeText(activity, "坐标格式错误", Toast.LENGTH_SHORT).show()
        return
    }
    // The panel is cleared and the target set in N, E, H order, the same order setStakeoutTarget
    // stores.
    activity.binding.etTargetPointName.text = nameView.text.toString()
    activity.binding.indicatesPanelContainer.removeAllViews()
    activity.setStakeoutTarget(n, e, h)
}

/** 底图校正对话框的“确定”。 */
internal fun onDialogConfirm(
    eastView: EditText, northView: EditText, rotationView: EditText, scaleView: EditText,
    activity: CadStakeoutActivity, dialog: DialogInterface, which: Int,
) {
    // Scale must be a positive number because surveyToDxf divides by it; the dialog button still
    // closes the dialog, so invalid input leaves the correction unchanged.
    val e = eastView.text.toString().toDoubleOrNull()
    val n = northView.text.toString().toDoubleOrNull()
    val rotation = rotationView.text.toString().toDoubleOrNull()
    val scale = scaleView.text.toString().toDoubleOrNull()
    if (e == null || n == null || rotation == null || scale == null || scale <= 0.0) {
        Toast.makeText(activity, "校正参数无效", Toast.LENGTH_SHORT).show()
        return
    }
    activity.setDrawingTransform(e, n, rotation, scale)
}

/** CAD设置对话框的“确定”：绘图参数、捕捉、显示选项；里程桩默认值保持不变。 */
internal fun onSettingsConfirm(
    stationIntervalView: EditText, startStationView: EditText, angleView: EditText,
    activity: CadStakeoutActivity, stakeoutNodes: Switch,
    snapEndpoint: CheckBox, snapMidpoint: CheckBox, snapCenter: CheckBox, snapPerpendicular: CheckBox,
    snapNearest: CheckBox, snapIntersection: CheckBox, showLineNodes: CheckBox, showLineWidth: CheckBox,
    showLineType: CheckBox, fillClosedPolylines: CheckBox, dialog: DialogInterface, which: Int,
) {
    // Non-numeric entries keep the previous numeric value while checkboxes are taken as shown;
    // copying from the old settings keeps the mileage defaults.
    val old = activity.cadSettings
    activity.applySettings(old.copy(
        stationInterval = stationIntervalView.text.toString().toDoubleOrNull() ?: old.stationInterval,
        startStation = startStationView.text.toString().toDoubleOrNull() ?: old.startStation,
        angle = angleView.text.toString().toDoubleOrNull() ?: old.angle,
        stakeoutNodes = stakeoutNodes.isChecked,
        snapEndpoint = snapEndpoint.isChecked,
        snapMidpoint = snapMidpoint.isChecked,
        snapCenter = snapCenter.isChecked,
        snapPerpendicular = snapPerpendicular.isChecked,
        snapNearest = snapNearest.isChecked,
        snapIntersection = snapIntersection.isChecked,
        showLineNodes = showLineNodes.isChecked,
        showLineWidth = showLineWidth.isChecked,
        showLineType = showLineType.isChecked,
        fillClosedPolylines = fillClosedPolylines.isChecked,
    ))
}
