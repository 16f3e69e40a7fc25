/*
 * The point survey screen: collects the current RTK position under the typed point name, single
 * (collectPoint, which asks what to do with a name already in the library) or continuously every
 * rtk_settings "sample_interval" seconds (collectContinuousPoint, which renames a clash itself).
 * Points are stored in the current project with the active transform config's plane coordinates,
 * and the list below shows the library as it changes.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.DialogInterface
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import com.fenritor.bluetooth.databinding.FragmentPointSurveyBinding
import com.fenritor.bluetooth.databinding.ItemSurveyPointBinding
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.data.SurveyPointDao
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.util.showVoiceKeySettings
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PointSurveyFragment : Fragment() {

    private var _binding: FragmentPointSurveyBinding? = null
    /**
     * Throws once the view is destroyed; the coroutines below run in viewLifecycleOwner scopes,
     * which end with the view.
     */
    internal val binding get() = _binding!!

    private val viewModel: RtkViewModel by lazy { RtkViewModel.getInstance(requireActivity().application) }

    /**
     * Supplies sample_interval for continuous collection and current_project for the project id of
     * saved points.
     */
    private val prefs by lazy { requireContext().getSharedPreferences("rtk_settings", Context.MODE_PRIVATE) }

    internal val surveyPointDao: SurveyPointDao by lazy { SurveyDatabase.getInstance(requireContext()).surveyPointDao() }

    /** Name of the last point saved; collecting it again is not taken as a duplicate. */
    internal var lastPointName: String = ""

    /** Active transform config for the live coordinate display, read once when the view is made. */
    private var displayConfig: TransformConfig? = null

    /**
     * The running continuous-collection loop, or null when none runs; toggleContinuous uses null
     * to choose between starting and stopping.
     */
    private var continuousJob: Job? = null

    /**
     * Rows are matched by point id and compared with equals, so a point edited in place redraws
     * only its own row.
     */
    internal val pointAdapter = object : ListAdapter<SurveyPoint, SurveyPointViewHolder>(
        object : DiffUtil.ItemCallback<SurveyPoint>() {
            override fun areItemsTheSame(oldItem: SurveyPoint, newItem: SurveyPoint) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: SurveyPoint, newItem: SurveyPoint) = oldItem == newItem
        }
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SurveyPointViewHolder(
            ItemSurveyPointBinding.inflate(LayoutInflater.from(parent.context), parent, false).root
        )

        override fun onBindViewHolder(holder: SurveyPointViewHolder, position: Int) {
            val p = getItem(position)
            val row = ItemSurveyPointBinding.bind(holder.itemView)
            row.tvPointName.text = p.name
            row.tvCode.text = p.code
            row.tvNorth.text = "N: %.4f".format(p.north)
            row.tvEast.text = "E: %.4f".format(p.east)
            row.tvHeight.text = "H: %.4f".format(p.elevation)
            row.tvPointType.text = p.fixType
            row.tvAccuracy.text = "%.3fm".format(p.accuracy)
            row.tvPdop.text = "HDOP %.1f".format(p.hdop)
            // The timestamp is in epoch milliseconds and is shown as the local time of day.
            row.tvTimestamp.text = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(p.timestamp))
            // The listener is set on every bind, so it refers to the point now in the row;
            // returning true consumes the long press.
            holder.itemView.setOnLongClickListener { showPointActions(p); true }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPointSurveyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvSurveyPoints.layoutManager = LinearLayoutManager(requireContext())
        binding.rvSurveyPoints.adapter = pointAdapter
        // Only an empty field gets the default, so text restored into a recreated view is kept.
        if (binding.etPointName.text.isNullOrEmpty()) binding.etPointName.setText("P1")

        binding.btnCollect.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch { collectPoint(binding.etPointName.text.toString().trim()) }
        }
        binding.btnContinuous.setOnClickListener { toggleContinuous() }
        binding.btnCodePick.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch { showCodeLibraryPicker(requireContext(), this@PointSurveyFragment) }
        }
        binding.btnOffset.setOnClickListener { showOffsetDialog() }
        binding.btnSettings.setOnClickListener { showVoiceKeySettings(requireContext()) }
        binding.btnMenu.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch { exportPointsToCsv(emptyList()) }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The display config is read before collection starts, so the first position shown
            // already uses it.
            displayConfig = withContext(Dispatchers.IO) { loadActiveTransformConfig(this@PointSurveyFragment) }
            // collectLatest drops an unfinished update when a newer state arrives.
            viewModel.rtkState.collectLatest { updateRtkState(this@PointSurveyFragment, it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The list follows every change of the point table; a new emission cancels the
            // previous update.
            surveyPointDao.getAll().collectLatest { updatePointList(this@PointSurveyFragment, it) }
        }
    }

    override fun onDestroyView() {
        // The job is cancelled and cleared before the binding goes. Without this, a toggle on a
        // new view would take the dead job for a running one and only reset the button.
        continuousJob?.cancel()
        continuousJob = null
        super.onDestroyView()
        _binding = null
    }

    /** Starts or stops continuous collection; each round takes the name the field shows then. */
    private fun toggleContinuous() {
        // A non-null job means collection is running, so this press stops it and restores the
        // button text.
        continuousJob?.let {
            it.cancel()
            continuousJob = null
            binding.btnContinuous.text = "连续采集"
            return
        }
        // A stored interval of 0 or less is raised to 1 second, which is also the default.
        val intervalSec = prefs.getInt("sample_interval", 1).coerceAtLeast(1)
        binding.btnContinuous.text = "停止连续"
        continuousJob = viewLifecycleOwner.lifecycleScope.launch {
            while (isActive) {
                collectContinuousPoint(binding.etPointName.text.toString().trim())
                // The delay follows each collection, so a round lasts the interval plus the
                // collection time. With 2 s and a 0.3 s collection, a point is saved about every
                // 2.3 s.
                delay(intervalSec * 1000L)
            }
        }
    }

    /** Saves the current position as point [name] and moves the name field on to the next name. */
    internal suspend fun doCollectPoint(name: String) {
        // Without a position, currentPoint has already shown a toast; nothing is saved and the
        // name field stays as it is.
        val point = currentPoint(name) ?: return
        withContext(Dispatchers.IO) { savePoint(point) }
        // Set before updateNextPointName, which derives the next name from it; saving P7 leaves P8
        // in the field.
        lastPointName = name
        updateNextPointName()
        Toast.makeText(requireContext(), "已采集: $name", Toast.LENGTH_SHORT).show()
    }

    /** The current position as point [name] of the current project, in the active transform's plane; null without a position. */
    internal suspend fun currentPoint(name: String): SurveyPoint? {
        val state = viewModel.rtkState.value
        val pos = state.position
        if (pos == null) {
            Toast.makeText(requireContext(), "当前无定位，无法采集", Toast.LENGTH_SHORT).show()
            return null
        }
        // Loaded afresh for each collection, unlike displayConfig, so a saved point uses the
        // config active at that moment.
        val config = withContext(Dispatchers.IO) { loadActiveTransformConfig(this@PointSurveyFragment) }
        // A null config is passed on as it is, and coordSystem then falls back to WGS84 below.
        val (n, e, h) = viewModel.getShiftedPlanePosition(pos.latitude, pos.longitude, pos.altitude, config)
        // A blank or non-numeric antenna height counts as 0. With h 52.300 and an antenna of
        // 1.800, the stored elevation is 50.500.
        val antHeight = binding.etAntHeight.text.toString().toDoubleOrNull() ?: 0.0
        // Latitude, longitude and altitude are stored as received; north, east and elevation come
        // from the plane transform. Accuracy is 0.0 without an RTK status.
        val point = SurveyPoint(
            projectId = prefs.getString("current_project", "默认工程") ?: "默认工程",
            name = name,
            code = binding.etCode.text.toString().trim(),
            latitude = pos.latitude,
            longitude = pos.longitude,
            altitude = pos.altitude,
            north = n,
            east = e,
            elevation = h - antHeight,
            coordSystem = config?.targetSystem ?: CoordSystem.WGS84,
            fixType = pos.fixType.displayName,
            satellites = pos.satellitesUsed,
            hdop = pos.hdop,
            accuracy = state.rtkStatus?.accuracy ?: 0.0,
            remark = binding.etRemark.text.toString().trim()
        )
        return point
    }

    /** Offset point: a distance and azimuth (and height difference) from the current position or from a picked point. */
    private fun showOffsetDialog() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            // The points load before the dialog is built, and the name list is mapped from this
            // same list, so a row position indexes it directly.
            val points = withContext(Dispatchers.IO) { allPointsList() }
            val group = RadioGroup(ctx)
            // Generated ids let group.check and checkedRadioButtonId find these buttons. rbCurrent
            // carries no tag, and onDialogConfirm reads that as "use the current position".
            val rbCurrent = RadioButton(ctx).apply { id = View.generateViewId(); text = "参考：当前位置" }
            val rbPoint = RadioButton(ctx).apply { id = View.generateViewId(); text = "参考：点库中的点（在下方选择）" }
            group.addView(rbCurrent)
            group.addView(rbPoint)
            group.check(rbCurrent.id)
            val list = ListView(ctx).apply {
                adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_1, points.map { it.name })
                // The ObjectRef holds the row last marked and is shared with the click handler, so
                // the next tap can unmark it.
                onItemClickListener = PointSurveyItemClickListener(points, this@PointSurveyFragment, rbPoint, ctx, Ref.ObjectRef<View>())
            }
            fun input(hint: String, value: String = "") = EditText(ctx).apply { this.hint = hint; setText(value) }
            val etName = input("偏移点名", binding.etPointName.text.toString().trim())
            val etDist = input("距离 (m)")
            val etAz = input("方位角 (°)")
            // The height difference starts at 0, so leaving it alone keeps the reference's
            // heights.
            val etDh = input("高差 (m)", "0")
            val box = android.widget.LinearLayout(ctx).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                listOf(group, etName, etDist, etAz, etDh, list).forEach { addView(it) }
            }
            AlertDialog.Builder(ctx)
                .setTitle("偏移点")
                .setView(box)
                .setPositiveButton("保存", PointSurveyDialogClickListener(group, this@PointSurveyFragment, etName, etDist, etAz, etDh, ctx))
                .setNegativeButton("取消", null)
                .show()
        }
    }

    /** The name after [name]: its trailing number plus one, keeping the digit count ("P09" → "P10"). */
    private fun nextName(name: String): String {
        // Only trailing digits count, and padStart never shortens: P99 becomes P100 and 9 becomes
        // 10. A name without trailing digits gets 1 appended, so A becomes A1.
        val digits = name.takeLastWhile { it.isDigit() }
        if (digits.isEmpty()) return name + "1"
        val next = (digits.toLong() + 1).toString().padStart(digits.length, '0')
        return name.dropLast(digits.length) + next
    }

    internal fun updateNextPointName() {
        // The next name comes from lastPointName, not from the field, so a name typed since the
        // last save is replaced.
        binding.etPointName.setText(nextName(lastPointName))
    }

    /** The first name after [name] that no point in the library has. */
    internal suspend fun generateUniqueName(name: String): String {
        // The given name itself is never returned. With P3 and P4 in the library,
        // generateUniqueName("P2") tries P3, then P4, and returns P5.
        var candidate = nextName(name)
        while (surveyPointDao.isNameExist(candidate) > 0) candidate = nextName(candidate)
        return candidate
    }

    /** A single collection hit a name already in the library: rename, overwrite, or cancel. */
    internal fun handleDuplicateName(name: String) {
        AlertDialog.Builder(requireContext())
            .setTitle("点名重复")
            .setMessage("点名「$name」已存在")
            .setPositiveButton("自动重命名") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch { applyNewName(this@PointSurveyFragment, name) }
            }
            .setNeutralButton("覆盖") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // Each point that existingNameLookup returns for the name is deleted first. If
                    // doCollectPoint then finds no position, nothing is saved in their place.
                    withContext(Dispatchers.IO) {
                        existingNameLookup(this@PointSurveyFragment, name).forEach { DeletePointBlock(this@PointSurveyFragment, it)() }
                    }
                    doCollectPoint(name)
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showPointActions(point: SurveyPoint) {
        val ctx = requireContext()
        AlertDialog.Builder(ctx)
            .setTitle(point.name)
            .setItems(arrayOf("修改点名/编码", "删除")) { _, which ->
                if (which == 1) {
                    viewLifecycleOwner.lifecycleScope.launch { DeletePointAction(this@PointSurveyFragment, point).run() }
                } else {
                    val etName = EditText(ctx).apply { setText(point.name) }
                    val etCode = EditText(ctx).apply { setText(point.code) }
                    val box = android.widget.LinearLayout(ctx).apply {
                        orientation = android.widget.LinearLayout.VERTICAL
                        addView(etName)
                        addView(etCode)
                    }
                    AlertDialog.Builder(ctx)
                        .setTitle("修改点")
                        .setView(box)
                        .setPositiveButton("保存") { _, _ ->
                            val updated = point.copy(name = etName.text.toString().trim(), code = etCode.text.toString().trim())
                            viewLifecycleOwner.lifecycleScope.launch { EditPointAction(this@PointSurveyFragment, updated).run() }
                        }
                        .setNegativeButton("取消", null)
                        .show()
                }
            }
            .show()
    }

    internal fun updateRtkStatus(state: RtkState) {
        val status = state.rtkStatus
        // Without an RTK status, the fix text falls back to a placeholder and every number to
        // zero.
        binding.tvFixType.text = status?.fixType?.displayName ?: "无定位"
        binding.tvSatelliteCount.text = (status?.satellitesUsed ?: 0).toString()
        binding.tvHdop.text = "%.1f".format(status?.hdop ?: 0.0)
        binding.tvAccuracy.text = "%.3fm".format(status?.accuracy ?: 0.0)
        binding.tvAgeOfDiff.text = "%.1fs".format(status?.ageOfDiff ?: 0.0)
    }

    internal fun updateCoordinateDisplay(state: RtkState) {
        // Without a position, the previous coordinates stay on screen.
        val pos = state.position ?: return
        binding.tvWgs84Lat.text = "%.8f".format(pos.latitude)
        binding.tvWgs84Lon.text = "%.8f".format(pos.longitude)
        binding.tvWgs84Alt.text = "%.3f".format(pos.altitude)
        // displayConfig is null until the config load in onViewCreated has finished.
        val (n, e, h) = viewModel.getShiftedPlanePosition(pos.latitude, pos.longitude, pos.altitude, displayConfig)
        binding.tvNorth.text = "%.4f".format(n)
        binding.tvEast.text = "%.4f".format(e)
        binding.tvHeight.text = "%.4f".format(h)
    }
}

/** Offset dialog's point list: the tapped point becomes the reference, and its row is marked. */
internal fun onItemSelected(
    list: List<SurveyPoint>, fragment: PointSurveyFragment, button: RadioButton, ctx: Context,
    ref: Ref.ObjectRef<View>, parent: AdapterView<*>?, view: View?, position: Int, id: Long
) {
    // Unmarks the row tapped before, marks this one and remembers it for the next tap.
    ref.element?.isActivated = false
    view?.isActivated = true
    ref.element = view
    // The picked point rides on the radio button's tag, where onDialogConfirm reads it back;
    // checking the button makes it the chosen reference.
    button.tag = list[position]
    button.text = "参考：${list[position].name}"
    button.isChecked = true
}

/** Offset dialog's save: the reference point moved by distance/azimuth and height difference, saved under the typed name. */
internal fun onDialogConfirm(
    group: RadioGroup, fragment: PointSurveyFragment, text: EditText, text1: EditText, text2: EditText, text3: EditText,
    context: Context, dialog: DialogInterface, which: Int
) {
    val name = text.text.toString().trim()
    // Blank or non-numeric entries count as 0; a distance of 0 puts the offset point on the
    // reference.
    val distance = text1.text.toString().toDoubleOrNull() ?: 0.0
    val azimuth = Math.toRadians(text2.text.toString().toDoubleOrNull() ?: 0.0)
    val dh = text3.text.toString().toDoubleOrNull() ?: 0.0
    // Only the point button ever gets a tag, so with the current-position button checked, picked
    // is null.
    val picked = group.findViewById<RadioButton>(group.checkedRadioButtonId)?.tag as? SurveyPoint
    fragment.viewLifecycleOwner.lifecycleScope.launch {
        // With no picked point, the reference is the current position taken as a point named
        // [name]; with no position, the save stops here.
        val ref = picked ?: fragment.currentPoint(name) ?: return@launch
        // Azimuth runs clockwise from north. With a reference at N 1000, E 2000, a distance of 10
        // and an azimuth of 90°, north stays at about 1000 and east becomes 2010.
        val north = ref.north + distance * cos(azimuth)
        val east = ref.east + distance * sin(azimuth)
        // Latitude and longitude move by as much as the active transform puts between the two plane points.
        val config = withContext(Dispatchers.IO) { loadActiveTransformConfig(fragment) }
        // Both plane points go through the same inverse with the reference elevation; index 0 of
        // each result shifts latitude and index 1 shifts longitude. Without a config, from and to
        // are equal, so the reference's latitude and longitude are kept.
        val from = config?.let { CoordinateTransformer.fullInverseTransform(ref.north, ref.east, ref.elevation, it) } ?: doubleArrayOf(0.0, 0.0)
        val to = config?.let { CoordinateTransformer.fullInverseTransform(north, east, ref.elevation, it) } ?: from
        // The copy takes id 0, the new name and plane position, heights raised by dh, the current
        // time and a remark with reference, distance and azimuth; code and the remaining fields
        // stay the reference's.
        val offsetPoint = ref.copy(
            id = 0, name = name, north = north, east = east, latitude = ref.latitude + to[0] - from[0],
            longitude = ref.longitude + to[1] - from[1], altitude = ref.altitude + dh,
            elevation = ref.elevation + dh, timestamp = System.currentTimeMillis(),
            remark = "偏移点 参考%s 距离%.3fm 方位%.4f°".format(ref.name, distance, Math.toDegrees(azimuth))
        )
        OffsetSaveAction(fragment, name, context, offsetPoint).run()
    }
}
