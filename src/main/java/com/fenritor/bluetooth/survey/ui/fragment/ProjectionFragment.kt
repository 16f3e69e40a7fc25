/*
 * Shows and edits the map-projection part of a coordinate-transform config that lives in a
 * ViewModel shared at activity scope. Data moves in a loop. The config flow feeds loadConfig,
 * which writes values into the views. Listeners and text watchers parse what the user types and
 * push new copies back through viewModel.updateConfig. The loop stays stable because each field is
 * skipped while it has focus or already shows the same text, and because the meridian field mutes
 * its watcher during echoes. A location button derives the central meridian and zone number from
 * the device's last known longitude.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.fenritor.bluetooth.databinding.FragmentCoordProjectionBinding
import com.fenritor.bluetooth.survey.coord.AngleUtils
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.model.ProjectionType
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.CoordSystemParamsViewModel

import kotlinx.coroutines.launch

class ProjectionFragment : Fragment() {

    private var _binding: FragmentCoordProjectionBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, since _binding is null then.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so other fragments of the same activity see the same config.
     */
    internal val viewModel: CoordSystemParamsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCoordProjectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDropdowns()
        setupListeners()
        // Collection runs only while the view is at least STARTED and restarts on return, so
        // loadConfig is rerun with the latest config each time.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.config.collect { loadConfig(it) }
            }
        }
    }

    private fun setupDropdowns() {
        val ctx = requireContext()
        binding.actvProjectionType.setAdapter(
            ArrayAdapter(ctx, android.R.layout.simple_dropdown_item_1line, ProjectionType.values().map { it.displayName })
        )
    }

    /**
     * Every binding writes a new config through updateConfig. An edit to the central meridian also
     * turns autoCentralMeridian off.
     */
    private fun setupListeners() {
        binding.actvProjectionType.setOnItemClickListener { _, _, pos, _ ->
            val type = ProjectionType.values()[pos]
            // The new type is set first so that the defaults are chosen for it. The resulting
            // emission then refreshes the fields through loadConfig.
            viewModel.updateConfig { applyDefaultsForProjectionType(it.copy(projectionType = type)) }
            updateVisibility(type)
        }
        binding.btnAutoMeridian.setOnClickListener { fetchCurrentLocationAndSetMeridian() }
        binding.switchAutoCentralMeridian.setOnCheckedChangeListener { _, isChecked ->
            viewModel.updateConfig { it.copy(autoCentralMeridian = isChecked) }
            // Manual meridian entry is locked while the automatic meridian is on.
            binding.etCentralMeridian.isEnabled = !isChecked
        }

        // 中央子午线：DMS（123°26'54"）和十进制度（123.448333）均可输入
        bindDmsEditText(binding.etCentralMeridian) { cfg, v -> cfg.copy(centralMeridian = v, autoCentralMeridian = false) }
        bindDoubleEditText(binding.etLatitudeOrigin) { cfg, v -> cfg.copy(latitudeOrigin = v) }
        bindDoubleEditText(binding.etScaleFactor) { cfg, v -> cfg.copy(scaleFactor = v) }
        bindDoubleEditText(binding.etFalseEasting) { cfg, v -> cfg.copy(falseEasting = v) }
        bindDoubleEditText(binding.etFalseNorthing) { cfg, v -> cfg.copy(falseNorthing = v) }
        bindDoubleEditText(binding.etAverageLatitude) { cfg, v -> cfg.copy(averageLatitude = v) }
        bindDoubleEditText(binding.etProjectionHeight) { cfg, v -> cfg.copy(projectionHeight = v) }
        bindIntEditText(binding.etZoneNumber) { cfg, v -> cfg.copy(zoneNumber = v) }
    }

    /**
     * 切换投影类型时使用默认参数
     *
     * UTM：比例尺 K0 = 0.9996（原值为 1.0 时），假东 500000m，假北 0
     * 3°高斯：比例尺 K0 = 1.0，假东 500000m，假北 0
     * 6°高斯：比例尺 K0 = 1.0，假东 500000m，假北 0
     */
    internal fun applyDefaultsForProjectionType(cfg: TransformConfig): TransformConfig {
        // UTM keeps a custom scale factor and replaces only exactly 1.0. For example, 0.9999
        // stays, while 1.0 becomes 0.9996. Types not listed come back unchanged.
        return when (cfg.projectionType) {
            ProjectionType.UTM -> cfg.copy(
                scaleFactor   = if (cfg.scaleFactor == 1.0) 0.9996 else cfg.scaleFactor,
                falseEasting  = 500000.0,
                falseNorthing = 0.0
            )
            ProjectionType.GAUSS_3DEG -> cfg.copy(
                scaleFactor   = 1.0,
                falseEasting  = 500000.0,
                falseNorthing = 0.0
            )
            ProjectionType.GAUSS_6DEG -> cfg.copy(
                scaleFactor   = 1.0,
                falseEasting  = 500000.0,
                falseNorthing = 0.0
            )
            else -> cfg
        }
    }

    private fun updateVisibility(type: ProjectionType) {
        // This only enables or disables fields. UTM locks scale and false origin because they are
        // fixed by its defaults. Types not listed keep whatever state the previous type left.
        when (type) {
            ProjectionType.UTM -> {
                binding.etScaleFactor.isEnabled = false
                binding.etFalseEasting.isEnabled = false
                binding.etFalseNorthing.isEnabled = false
            }
            ProjectionType.GAUSS_3DEG -> {
                binding.etScaleFactor.isEnabled = true
                binding.etFalseEasting.isEnabled = true
                binding.etFalseNorthing.isEnabled = true
            }
            ProjectionType.GAUSS_6DEG,
            ProjectionType.GAUSS,
            ProjectionType.MERCATOR,
            ProjectionType.TRANSVERSE_MERCATOR -> {
                binding.etScaleFactor.isEnabled = true
                binding.etFalseEasting.isEnabled = true
                binding.etFalseNorthing.isEnabled = true
            }
            else -> Unit
        }
    }

    private fun fetchCurrentLocationAndSetMeridian() {
        // The permission is only checked here and never requested. Without it the user just gets a
        // toast.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(requireContext(), "需要位置权限以获取当前经度", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // If the service is missing or not a LocationManager, lm is null and the chain falls
            // through to the "no location" toast.
            val lm = requireContext().getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            // The GPS fix is tried first and the network fix second. Either can be null when that
            // provider has no cached location.
            @Suppress("MissingPermission")
            val loc = lm?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: lm?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            val lon = loc?.longitude
            if (lon != null) {
                val cfg = viewModel.config.value
                // Projection types without their own rule fall back to 3-degree zoning.
                val meridian = when (cfg.projectionType) {
                    ProjectionType.UTM        -> CoordinateTransformer.calcUtmCentralMeridian(lon)
                    ProjectionType.GAUSS_3DEG,
                    ProjectionType.GAUSS      -> CoordinateTransformer.calcCentralMeridian3(lon)
                    ProjectionType.GAUSS_6DEG -> CoordinateTransformer.calcCentralMeridian6(lon)
                    else                      -> CoordinateTransformer.calcCentralMeridian3(lon)
                }
                val zoneNum = when (cfg.projectionType) {
                    // Worked examples for a meridian of 117: UTM gives (117+183)/6 = 50, 6-degree
                    // Gauss gives (117+3)/6 = 20, and 3-degree Gauss gives 117/3 = 39.
                    ProjectionType.UTM        -> ((meridian + 183) / 6.0).toInt()
                    ProjectionType.GAUSS_3DEG,
                    ProjectionType.GAUSS      -> (meridian / 3.0).toInt()
                    ProjectionType.GAUSS_6DEG -> ((meridian + 3) / 6.0).toInt()
                    else                      -> (meridian / 3.0).toInt()
                }
                // An explicit meridian from location switches the automatic mode off.
                viewModel.updateConfig { it.copy(centralMeridian = meridian, autoCentralMeridian = false, zoneNumber = zoneNum) }
                // A whole-degree meridian shows as an integer, so 117.0 becomes "117". Any other
                // value is shown as a DMS string.
                val displayMeridian = if (meridian == meridian.toLong().toDouble())
                    "${meridian.toLong()}" else AngleUtils.decimalToDmsString(meridian)
                Toast.makeText(requireContext(), "已获取中央子午线 ${displayMeridian}°（带号 $zoneNum）", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), "无法获取当前位置，请确认已定位", Toast.LENGTH_SHORT).show()
            }
        } catch (e: SecurityException) {
            // Covers the permission being revoked between the check and the location call.
            Toast.makeText(requireContext(), "位置权限不足", Toast.LENGTH_SHORT).show()
        }
    }

    /** 加载配置到 UI，对用户正在输入的字段不覆盖（避免游标跳动/内容消失） */
    internal fun loadConfig(cfg: TransformConfig) {
        // Passing false as the filter flag sets the text without filtering or opening the
        // dropdown.
        binding.actvProjectionType.setText(cfg.projectionType.displayName, false)
        setMeridianText(binding.etCentralMeridian, cfg.centralMeridian)
        binding.etCentralMeridian.isEnabled = !cfg.autoCentralMeridian
        // Setting isChecked fires the checked-change listener only when the state actually
        // changes. That listener writes the same value back.
        binding.switchAutoCentralMeridian.isChecked = cfg.autoCentralMeridian

        setTextIfNotFocused(binding.etLatitudeOrigin, formatDouble(cfg.latitudeOrigin))
        setTextIfNotFocused(binding.etScaleFactor, formatDouble(cfg.scaleFactor))
        setTextIfNotFocused(binding.etFalseEasting, formatDouble(cfg.falseEasting))
        setTextIfNotFocused(binding.etFalseNorthing, formatDouble(cfg.falseNorthing))
        setTextIfNotFocused(binding.etAverageLatitude, formatDouble(cfg.averageLatitude))
        setTextIfNotFocused(binding.etProjectionHeight, formatDouble(cfg.projectionHeight))
        setTextIfNotFocused(binding.etZoneNumber, cfg.zoneNumber.toString())

        updateVisibility(cfg.projectionType)
    }

    /** 只在 EditText 没有焦点且文本不同时才更新，避免覆盖用户正在输入的内容 */
    private fun setTextIfNotFocused(et: EditText, newText: String) {
        // A field being typed in is never overwritten. This keeps the cursor in place and keeps
        // partial input.
        if (et.hasFocus()) return
        // Writing identical text would retrigger the watcher for nothing, so that case is skipped.
        if (et.text?.toString() == newText) return
        et.setText(newText)
    }

    /** 数值格式化：避免整数显示为 "0.0" 或 "500000.0" */
    private fun formatDouble(v: Double): String =
        if (v == v.toLong().toDouble()) v.toLong().toString() else v.toString()

    /**
     * 绑定只支持十进制数字输入的 EditText
     * 输入解析失败时忽略，不更新 ViewModel
     */
    private fun bindDoubleEditText(et: EditText, transform: (TransformConfig, Double) -> TransformConfig) {
        val watcher = object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
            override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Empty or partial input such as "-" or "1e" fails to parse and is ignored. The
                // config keeps the last valid value.
                val v = s?.toString()?.toDoubleOrNull() ?: return
                viewModel.updateConfig { cfg -> transform(cfg, v) }
            }
        }
        et.addTextChangedListener(watcher)
    }

    /**
     * 绑定支持 DMS（123°26'54"）和十进制度（123.448333）双格式输入的中央子午线 EditText。
     *
     * 自动识别规则：
     *   - 含 ° / '/" 符号 → DMS 格式，调用 AngleUtils.parseDmsString
     *   - 否则先按 DD.MMSS 读（回显的 114.3000 = 114°30'），不是合法度分秒时按十进制度读
     * tag 上的 setProgrammatic 用于程序回显时暂停 watcher。
     */
    private fun bindDmsEditText(et: EditText, transform: (TransformConfig, Double) -> TransformConfig) {
        // A one-element array gives the watcher and the tag object one shared, mutable flag.
        val flag = kotlin.booleanArrayOf(false)
        val watcher = object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
            override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The flag is set only while setMeridianText writes its echo, so the echo is not
                // parsed back into the config.
                if (flag[0]) return
                val raw = s?.toString()?.trim() ?: return
                if (raw.isEmpty()) return
                // Any degree, prime or quote character sends the text to the DMS parser.
                val isDms = raw.any { it == '°' || it == '\u00b0' || it == '\u2019' || it == '\u2032' || it == '\'' || it == '"' }
                // The null fallback to plain decimal parsing applies only to the non-DMS branch. A
                // DMS string that fails to parse ends the update.
                val dec = (if (isDms) AngleUtils.parseDmsString(raw) else AngleUtils.dmsStringToDecimal(raw) ?: raw.toDoubleOrNull()) ?: return
                viewModel.updateConfig { cfg -> transform(cfg, dec) }
            }
        }
        et.addTextChangedListener(watcher)
        // The tag holds an object with no named type, so setMeridianText must reach
        // setProgrammatic by reflection. This replaces any earlier tag on the view.
        et.tag = object { fun setProgrammatic(v: Boolean) { flag[0] = v } }
    }

    /**
     * 以 DD.MMSS 字符串（123.2654 = 123°26'54"）或整数度回显中央子午线。
     */
    private fun setMeridianText(et: EditText, value: Double) {
        if (et.hasFocus()) return
        // Whole degrees are shown as an integer and anything else as a DMS string from AngleUtils.
        val dms = if (value == value.toLong().toDouble()) value.toLong().toString()
        else AngleUtils.decimalToDmsString(value)
        if (et.text?.toString() == dms) return
        val tag = et.tag
        if (tag != null) {
            try {
                // The watcher is muted around setText and unmuted afterwards. If reflection
                // throws, the text is set unmuted and the watcher parses the echo.
                tag.javaClass.getDeclaredMethod("setProgrammatic", Boolean::class.javaPrimitiveType)
                    .invoke(tag, true)
                et.setText(dms)
                tag.javaClass.getDeclaredMethod("setProgrammatic", Boolean::class.javaPrimitiveType)
                    .invoke(tag, false)
            } catch (_: Exception) { et.setText(dms) }
        } else {
            et.setText(dms)
        }
    }

    /**
     * 绑定只支持整数输入的 EditText
     */
    private fun bindIntEditText(et: EditText, transform: (TransformConfig, Int) -> TransformConfig) {
        val watcher = object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
            override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text that is not an integer, including empty input, leaves the zone number
                // unchanged.
                val v = s?.toString()?.toIntOrNull() ?: return
                viewModel.updateConfig { cfg -> transform(cfg, v) }
            }
        }
        et.addTextChangedListener(watcher)
    }

    internal fun abs(v: Double): Double = Math.abs(v)

    /**
     * The binding is dropped because the fragment can outlive its view.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
