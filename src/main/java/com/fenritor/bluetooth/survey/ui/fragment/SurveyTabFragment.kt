/*
 * Builds the survey tab as a four-column grid of function tiles, each pairing a label and icon
 * with a click action. onViewCreated fills functionItems first and only then hands them to the
 * grid adapter, so setupGrid depends on initFunctions having run. A tile action either starts an
 * activity directly, opens a dialog, or goes through launchFunction, which passes a fragment class
 * name and a title to a host activity. The view model, preferences and database are created lazily
 * on first use, so they must first be touched while the fragment is attached.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.NmeaPosition
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.ProjectionType
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.model.TransformParams4
import com.fenritor.bluetooth.survey.ui.ArStakeoutActivity
import com.fenritor.bluetooth.survey.ui.AreaMeasureActivity
import com.fenritor.bluetooth.survey.ui.AreaStakeoutActivity
import com.fenritor.bluetooth.survey.ui.CadStakeoutActivity
import com.fenritor.bluetooth.survey.ui.CodeLibraryActivity
import com.fenritor.bluetooth.survey.ui.CoordinateToolsActivity
import com.fenritor.bluetooth.survey.ui.DataTransferActivity
import com.fenritor.bluetooth.survey.ui.FunctionHostActivity
import com.fenritor.bluetooth.survey.ui.LaserCalibrationActivity
import com.fenritor.bluetooth.survey.ui.LineStakeoutActivity
import com.fenritor.bluetooth.survey.ui.ManufacturerCommandActivity
import com.fenritor.bluetooth.survey.ui.PointStakeoutActivity
import com.fenritor.bluetooth.survey.ui.PpkSurveyActivity
import com.fenritor.bluetooth.survey.ui.StaticSurveyActivity
import com.fenritor.bluetooth.survey.ui.WorkModeActivity
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import com.google.android.material.textfield.TextInputLayout
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SurveyTabFragment : Fragment() {

    /**
     * Resolved on first access through requireActivity, which throws if the fragment is not
     * attached at that moment; the instance comes from RtkViewModel.getInstance, not from a
     * fragment-scoped provider.
     */
    private val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(requireActivity().application)
    }

    /**
     * Opens the private "rtk_settings" preferences file; like the other lazy fields, the first
     * read needs an attached context.
     */
    private val prefs: SharedPreferences by lazy {
        requireContext().getSharedPreferences("rtk_settings", Context.MODE_PRIVATE)
    }

    /**
     * Internal rather than private, so other classes in the same module can reach the database
     * through this fragment.
     */
    internal val database: SurveyDatabase by lazy {
        SurveyDatabase.getInstance(requireContext())
    }

    /**
     * Reading this before initFunctions has run throws UninitializedPropertyAccessException.
     */
    private lateinit var functionItems: List<FunctionItem>

    // Parameters of the most recent point correction
    private var lastCorrectionDeltaX = 0.0
    private var lastCorrectionDeltaY = 0.0
    private var lastCorrectionTheta = 0.0
    /**
     * Starts at 1.0 while the three values above start at 0.0; these are the values in effect
     * until a correction overwrites them.
     */
    private var lastCorrectionK = 1.0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // container only supplies layout parameters.
        return inflater.inflate(R.layout.fragment_grid_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must precede setupGrid, which passes functionItems to the adapter.
        initFunctions()
        setupGrid()
    }

    private fun initFunctions() {
        // Captured once here; the click lambdas below use this context later, when a tile is
        // tapped.
        val ctx = requireContext()
        // List order is grid order, filled row by row across four columns: the 26 items make seven
        // rows, the last holding two tiles, and index 13, the point correction entry, lands in row
        // 4, column 2.
        functionItems = listOf(
            FunctionItem("点测量", R.drawable.ic_point_survey) {
                launchFunction(PointSurveyFragment::class.java, "点测量")
            },
            FunctionItem("控制点测量", R.drawable.ic_control_survey) {
                showControlSurveyDialog()
            },
            FunctionItem("静态测量", R.drawable.ic_control_survey) {
                startActivity(Intent(ctx, StaticSurveyActivity::class.java))
            },
            FunctionItem("PPK测量", R.drawable.ic_control_survey) {
                startActivity(Intent(ctx, PpkSurveyActivity::class.java))
            },
            FunctionItem("点放样", R.drawable.ic_point_stakeout) {
                startActivity(Intent(ctx, PointStakeoutActivity::class.java))
            },
            FunctionItem("线放样", R.drawable.ic_line_stakeout) {
                startActivity(Intent(ctx, LineStakeoutActivity::class.java))
            },
            FunctionItem("面放样", R.drawable.ic_area_stakeout) {
                showAreaStakeoutDialog()
            },
            FunctionItem("CAD放样", R.drawable.ic_cad_stakeout) {
                startActivity(Intent(ctx, CadStakeoutActivity::class.java))
            },
            FunctionItem("AR放样", R.drawable.ic_cad_stakeout) {
                startActivity(Intent(ctx, ArStakeoutActivity::class.java))
            },
            FunctionItem("道路放样", R.drawable.ic_road_stakeout) {
                launchFunction(RoadStakeoutFragment::class.java, "道路放样")
            },
            FunctionItem("面积测量", R.drawable.ic_perimeter_area) {
                startActivity(Intent(ctx, AreaMeasureActivity::class.java))
            },
            FunctionItem("边坡放样", R.drawable.ic_slope_stakeout) {
                showSlopeStakeoutDialog()
            },
            FunctionItem("基坑开挖线", R.drawable.ic_excavation) {
                showExcavationDialog()
            },
            FunctionItem("点校正", R.drawable.ic_point_correction) {
                showPointCorrectionDialog()
            },
            FunctionItem("激光校准", R.drawable.ic_laser_calibration) {
                startActivity(Intent(ctx, LaserCalibrationActivity::class.java))
            },
            FunctionItem("基站平移", R.drawable.ic_base_shift) {
                showBaseShiftDialog()
            },
            FunctionItem("CORS平移", R.drawable.ic_cors_shift) {
                showCorsShiftDialog()
            },
            FunctionItem("断面测量", R.drawable.ic_more) {
                showSectionSurveyDialog()
            },
            FunctionItem("坐标反算", R.drawable.ic_more) {
                showCoordInverseDialog()
            },
            FunctionItem("编码库", R.drawable.ic_code_manage) {
                startActivity(Intent(ctx, CodeLibraryActivity::class.java))
            },
            FunctionItem("工作模式", R.drawable.ic_rover_setting) {
                startActivity(Intent(ctx, WorkModeActivity::class.java))
            },
            FunctionItem("数据导入导出", R.drawable.ic_import_data) {
                startActivity(Intent(ctx, DataTransferActivity::class.java))
            },
            FunctionItem("行业测量", R.drawable.ic_industry) {
                startActivity(Intent(ctx, Class.forName("com.fenritor.bluetooth.survey.ui.industry.IndustryActivity")))
            },
            FunctionItem("倾斜测量", R.drawable.ic_tilt_survey) {
                launchFunction(TiltSurveyFragment::class.java, "倾斜测量")
            },
            FunctionItem("坐标工具", R.drawable.ic_coord_transform) {
                startActivity(Intent(ctx, CoordinateToolsActivity::class.java))
            },
            FunctionItem("厂商命令", R.drawable.ic_manufacturer_command) {
                startActivity(Intent(ctx, ManufacturerCommandActivity::class.java))
            },
        )
    }

    private fun setupGrid() {
        // Returns without building the grid if the fragment has no view or the layout lacks
        // recyclerView, leaving the page empty.
        val rv = view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return
        rv.layoutManager = GridLayoutManager(requireContext(), 4)
        // The adapter only reports which item was tapped; the action itself is the item's own
        // action lambda.
        rv.adapter = FunctionGridAdapter(functionItems) { item -> item.action() }
    }

    private fun launchFunction(fragmentClass: Class<out Fragment>, title: String) {
        val intent = Intent(requireContext(), FunctionHostActivity::class.java)
        // Only the fully qualified class name travels in the Intent, so renaming or moving a
        // fragment class changes this extra value.
        intent.putExtra("fragment_class", fragmentClass.name)
        intent.putExtra("title", title)
        startActivity(intent)
    }
    /** 获取当前固定解位置 */
    private fun getCurrentRtkPosition(): NmeaPosition? {
        // Reads a single snapshot of the current state; nothing here observes later updates.
        val state = viewModel.rtkState.value
        // Both a non-null position and an RTK_FIXED fix are required; a null rtkStatus makes the
        // safe call yield null, which fails the comparison, as does any other fix type, and then
        // the toast below is shown and null is returned.
        if (state.position != null && state.rtkStatus?.fixType == FixType.RTK_FIXED) return state.position
        Toast.makeText(requireContext(), "当前无固定解，无法获取位置", Toast.LENGTH_SHORT).show()
        // Callers get null after the toast has already been shown, so they only need to stop
        // without reporting the failure again.
        return null
    }

    /*
     * Solves a two-point four-parameter (similarity) correction between measured and known N/E
     * coordinates, shows the result, and saves it on request. The dialog flow is:
     * showPointCorrectionDialog collects the inputs, and calculatePointCorrection solves for scale,
     * rotation and shift. The solved values go into the lastCorrection* fields, which the save button
     * later writes to SharedPreferences and to a new active TransformConfig. syncShiftToActiveConfig
     * separately adds the summed base and CORS shifts to whatever config id
     * saveCorrectionToTransformConfig last stored.
     */
    /**
     * Opens the input dialog; its "计算" button runs the calculation and, on success, opens a second
     * dialog whose save button persists the parameters.
     */
    private fun showPointCorrectionDialog() {
        val dialogView =
            LayoutInflater.from(requireContext()).inflate(R.layout.dialog_point_correction, null)

        AlertDialog.Builder(requireContext())
            .setTitle("点校正")
            .setView(dialogView)
            .setPositiveButton("计算") { _, _ ->
                try {
                    // A null result means a validation toast has already been shown, so no result
                    // dialog opens.
                    val result = calculatePointCorrection(dialogView)
                    if (result != null) {
                        val resultDialog = AlertDialog.Builder(requireContext())
                            .setTitle("校正结果")
                            .setMessage(result)
                            .setPositiveButton("保存到参数", null)
                            .setNegativeButton("关闭", null)
                            .show()
                        // 重写按钮点击，防止自动关闭
                        resultDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                            // 保存校正参数到SharedPreferences
                            val prefs = requireContext().getSharedPreferences("point_correction", Context.MODE_PRIVATE)
                            // The parameters are stored as Float, so this copy carries fewer
                            // significant digits than the Double fields and the TransformConfig
                            // written next.
                            prefs.edit().apply {
                                putFloat("delta_x", lastCorrectionDeltaX.toFloat())
                                putFloat("delta_y", lastCorrectionDeltaY.toFloat())
                                putFloat("theta", lastCorrectionTheta.toFloat())
                                putFloat("scale", lastCorrectionK.toFloat())
                                apply()
                            }
                            // 同步写入活动转换配置（四参数）
                            saveCorrectionToTransformConfig()
                            Toast.makeText(requireContext(), "四参数已保存\nΔX=${"%.4f".format(lastCorrectionDeltaX)}m ΔY=${"%.4f".format(lastCorrectionDeltaY)}m", Toast.LENGTH_SHORT).show()
                            // The positive listener was replaced after show(), so the dialog no
                            // longer closes itself; it closes only here, after both saves have
                            // been issued.
                            resultDialog.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    // Catches exceptions thrown by the calculation and by building or wiring the
                    // result dialog, and reports the message instead of crashing.
                    Toast.makeText(requireContext(), "计算错误: ${e.message}", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 将点校正四参数写入新的 TransformConfig，并将其设为活动配置。
     */
    private fun saveCorrectionToTransformConfig() {
        // Reads the lastCorrection* fields at click time, so it saves whatever the most recent
        // successful calculation produced. Each call creates a new config, named by the current
        // millisecond time, rather than updating an existing one.
        val config = TransformConfig.fromParams(
            name = "点校正_${System.currentTimeMillis()}",
            sourceSystem = CoordSystem.WGS84,
            targetSystem = CoordSystem.LOCAL,
            projectionType = ProjectionType.GAUSS_3DEG,
            params4 = TransformParams4(
                dx = lastCorrectionDeltaX,
                dy = lastCorrectionDeltaY,
                rotation = lastCorrectionTheta,
                scale = lastCorrectionK
            )
        )
        val lifecycleScope = lifecycleScope
        lifecycleScope.launch {
            // The insert runs off the main thread. The id it returns is stored as active_config_id,
            // which is the key syncShiftToActiveConfig reads.
            val newConfigId = withContext(Dispatchers.IO) {
                insertCorrectionConfig(config)
            }
            requireContext().getSharedPreferences("transform_config", Context.MODE_PRIVATE)
                .edit()
                .putLong("active_config_id", newConfigId)
                .apply()
        }
    }

    /**
     * 使用四参数法计算点校正结果。
     * 返回含四参数ΔX/ΔY/旋转角/缩放的文本，供用户确认后保存。
     */
    private fun calculatePointCorrection(dialogView: View): String? {
        val knownN1 =
            dialogView.findViewById<android.widget.EditText>(R.id.etKnownN1).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入已知点1的N坐标", Toast.LENGTH_SHORT).show()
                return null
            }
        val knownE1 =
            dialogView.findViewById<android.widget.EditText>(R.id.etKnownE1).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入已知点1的E坐标", Toast.LENGTH_SHORT).show()
                return null
            }
        val knownN2 =
            dialogView.findViewById<android.widget.EditText>(R.id.etKnownN2).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入已知点2的N坐标", Toast.LENGTH_SHORT).show()
                return null
            }
        val knownE2 =
            dialogView.findViewById<android.widget.EditText>(R.id.etKnownE2).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入已知点2的E坐标", Toast.LENGTH_SHORT).show()
                return null
            }

        val measuredN1 =
            dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredN1).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入测量点1的N坐标", Toast.LENGTH_SHORT).show()
                return null
            }
        val measuredE1 =
            dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredE1).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入测量点1的E坐标", Toast.LENGTH_SHORT).show()
                return null
            }
        val measuredN2 =
            dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredN2).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入测量点2的N坐标", Toast.LENGTH_SHORT).show()
                return null
            }
        val measuredE2 =
            dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredE2).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入测量点2的E坐标", Toast.LENGTH_SHORT).show()
                return null
            }

        // 计算两个已知点的距离（目标）
        val dSource = sqrt((knownN2 - knownN1).pow(2) + (knownE2 - knownE1).pow(2))
        // 计算两个测量点的距离（当前）
        val dMeasured = sqrt((measuredN2 - measuredN1).pow(2) + (measuredE2 - measuredE1).pow(2))

        // Coincident points give zero length, which would make k divide by zero or leave the
        // direction undefined. The 1e-10 threshold treats near-coincident points the same way.
        if (dMeasured < 1e-10) {
            Toast.makeText(requireContext(), "两个测量点重合，无法计算", Toast.LENGTH_SHORT)
                .show()
            return null
        }
        if (dSource < 1e-10) {
            Toast.makeText(requireContext(), "两个已知点重合，无法计算", Toast.LENGTH_SHORT)
                .show()
            return null
        }

        // 四参数法：从两个控制点求解旋转角 θ 和尺度因子 k
        val k = dSource / dMeasured
        // 源方向与目标方向的夹角差（旋转角）
        val alphaSource = atan2(knownE2 - knownE1, knownN2 - knownN1)
        // atan2 takes ΔE as y and ΔN as x, so each angle is an azimuth measured from N toward E.
        val alphaMeasured = atan2(measuredE2 - measuredE1, measuredN2 - measuredN1)
        // Example: known points (100,200) and (100,210) have azimuth π/2, and measured points
        // (0,0) and (10,0) have azimuth 0, so theta = π/2 and k = 10/10 = 1.
        val theta = alphaSource - alphaMeasured

        // 由旋转和尺度求平移：
        // 源 = k*R(θ)*目标 + t  =>  t = 源1 - k*R(θ)*目标1
        val cosT = cos(theta)
        val sinT = sin(theta)
        // a and b form k·R(θ), the matrix applied to a measured point in the forward transform
        // used for the residuals.
        val a = k * cosT
        val b = k * sinT
        // The shift makes measured point 1 map exactly onto known point 1. Continuing the example,
        // a = 0 and b = 1, which gives ΔX = 100 − 0 + 1·0 = 100 and ΔY = 200 − 0 − 0 = 200.
        val deltaX = knownN1 - a * measuredN1 + b * measuredE1
        val deltaY = knownE1 - b * measuredN1 - a * measuredE1

        // 保存到成员变量（四参数字段）
        lastCorrectionDeltaX = deltaX
        // The fields are assigned only after every input check has passed, so an early return
        // never leaves a partial parameter set.
        lastCorrectionDeltaY = deltaY
        lastCorrectionTheta = theta
        lastCorrectionK = k

        // 计算残差
        val residuals = mutableListOf<Double>()
        // Two points fully determine a four-parameter fit, so the residuals for points 1 and 2 are
        // zero apart from floating-point rounding. Check with the example: measured (10,0) gives
        // N' = 100 + 0 − 0 = 100 and E' = 200 + 10 = 210.
        for (sourceIdx in 1..2) {
            val kn = if (sourceIdx == 1) knownN1 else knownN2
            val ke = if (sourceIdx == 1) knownE1 else knownE2
            val mn = if (sourceIdx == 1) measuredN1 else measuredN2
            val me = if (sourceIdx == 1) measuredE1 else measuredE2
            // 四参数变换：N' = ΔX + a*mn - b*me, E' = ΔY + b*mn + a*me
            val calculatedN = deltaX + a * mn - b * me
            val calculatedE = deltaY + b * mn + a * me
            val residual = sqrt((kn - calculatedN).pow(2) + (ke - calculatedE).pow(2))
            residuals.add(residual)
        }
        // 处理额外的测量点
        val n3 = dialogView.findViewById<android.widget.EditText>(R.id.etKnownN3).text.toString().toDoubleOrNull()
        // A check point counts only when all four of its fields parse. A partly filled point is
        // silently ignored rather than reported.
        val e3 = dialogView.findViewById<android.widget.EditText>(R.id.etKnownE3).text.toString().toDoubleOrNull()
        val mn3 = dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredN3).text.toString().toDoubleOrNull()
        val me3 = dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredE3).text.toString().toDoubleOrNull()
        if (n3 != null && e3 != null && mn3 != null && me3 != null) {
            val cn = deltaX + a * mn3 - b * me3
            val ce = deltaY + b * mn3 + a * me3
            residuals.add(sqrt((n3 - cn).pow(2) + (e3 - ce).pow(2)))
        }
        val n4 = dialogView.findViewById<android.widget.EditText>(R.id.etKnownN4).text.toString().toDoubleOrNull()
        val e4 = dialogView.findViewById<android.widget.EditText>(R.id.etKnownE4).text.toString().toDoubleOrNull()
        val mn4 = dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredN4).text.toString().toDoubleOrNull()
        val me4 = dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredE4).text.toString().toDoubleOrNull()
        if (n4 != null && e4 != null && mn4 != null && me4 != null) {
            val cn = deltaX + a * mn4 - b * me4
            val ce = deltaY + b * mn4 + a * me4
            residuals.add(sqrt((n4 - cn).pow(2) + (e4 - ce).pow(2)))
        }
        // The list always holds at least the two control-point residuals, so the 0.0 fallback is
        // not reached here.
        val maxResidual = residuals.maxOrNull() ?: 0.0

        val thetaDeg = Math.toDegrees(theta)
        // trimMargin strips everything up to the "|" on each line, which keeps the indentation out
        // of the displayed text. Angles appear in degrees, while the fields keep radians.
        return """四参数计算结果：
            |ΔX = ${"%.4f".format(deltaX)} m
            |ΔY = ${"%.4f".format(deltaY)} m
            |旋转角 = ${"%.6f".format(thetaDeg)}°
            |缩放比 = ${"%.6f".format(k)}
            |
            |残差最大值: ${"%.4f".format(maxResidual)} m""".trimMargin()
    }

    /**
     * Takes element 0 as the N shift and element 1 as the E shift from each of the baseShift and
     * corsShift arrays, and adds them together.
     */
    private fun syncShiftToActiveConfig() {
        // 将基站偏移与CORS偏移之和写入当前活动的转换配置
        lifecycleScope.launch {
            val base = viewModel.baseShift
            val cors = viewModel.corsShift
            val shiftN = base[0] + cors[0]
            val shiftE = base[1] + cors[1]
            val configId = requireContext().getSharedPreferences("transform_config", Context.MODE_PRIVATE)
                .getLong("active_config_id", -1L)
            // A stored id of -1 (the default) or any id of 0 or below means no config has been
            // made active, so nothing is applied.
            if (configId <= 0L) return@launch
            // The config update runs on the IO dispatcher.
            withContext(Dispatchers.IO) {
                syncShiftToActiveConfig(configId, shiftN, shiftE)
            }
        }
    }

    /*
     * Builds three survey dialogs for a fragment and saves their input to SharedPreferences. The
     * base-shift dialog reads any saved north/east offset from the "base_shift" store. It can derive a
     * new offset from the current RTK fix against a reference point kept in prefs. On apply it
     * writes the offset, marks it active and calls syncShiftToActiveConfig. The slope dialog stores
     * four numbers under "slope_stakeout" and opens FunctionHostActivity hosting
     * SlopeStakeoutFragment, while the excavation path loads stakeout lines off the main thread and
     * then shows either a chooser or an empty-state message.
     */
    /**
     * 设置基站对空平移量
     */
    private fun showBaseShiftDialog() {
        val ctx = requireContext()

        val dialogView = android.view.LayoutInflater.from(ctx).inflate(R.layout.dialog_base_shift, null)
        val etShiftX = dialogView.findViewById<android.widget.EditText>(R.id.etShiftX)
        val etShiftY = dialogView.findViewById<android.widget.EditText>(R.id.etShiftY)

        // 回显已有平移量
        val currentPrefs = ctx.getSharedPreferences("base_shift", android.content.Context.MODE_PRIVATE)
        val curN = currentPrefs.getFloat("delta_n", 0f)
        val curE = currentPrefs.getFloat("delta_e", 0f)
        // Fields are pre-filled only when a non-zero offset is stored; a stored 0,0 leaves both
        // blank.
        if (curN != 0f || curE != 0f) {
            etShiftX.setText("${curN}")
            etShiftY.setText("${curE}")
        }

        // Null listeners are passed here and real ones are attached after show(). A listener set
        // through getButton replaces the default handler, so a click no longer closes the dialog
        // until dismiss() is called, which lets the neutral button fill the fields while the
        // dialog stays open.
        val dialog = AlertDialog.Builder(ctx)
            .setTitle("基站平移")
            .setView(dialogView)
            .setPositiveButton("应用", null)
            .setNegativeButton("取消", null)
            .setNeutralButton("使用当前位置", null)
            .show()

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setOnClickListener {
            // With no current fix the click does nothing and the dialog stays open.
            val pos = getCurrentRtkPosition() ?: return@setOnClickListener
            val refLat = prefs.getString("base_ref_lat", null)?.toDoubleOrNull() ?: 0.0
            val refLon = prefs.getString("base_ref_lon", null)?.toDoubleOrNull() ?: 0.0

            // A reference of exactly 0,0 counts as unset. The first tap therefore stores the
            // current fix as the reference and fills nothing, and later taps compute the offset
            // from it.
            if (refLat == 0.0 && refLon == 0.0) {
                prefs.edit().apply {
                    putString("base_ref_lat", pos.latitude.toString())
                    putString("base_ref_lon", pos.longitude.toString())
                    apply()
                }
                android.widget.Toast.makeText(ctx, "已保存当前位置为基站参考点\n下次测量时将自动计算平移量", android.widget.Toast.LENGTH_SHORT).show()
            } else {
                // Example: a latitude gain of 0.00001 gives deltaN = 0.00001 × 111320 = 1.1132. At
                // a reference latitude of 60°, cos is 0.5, so a longitude gain of 0.00001 gives
                // deltaE = 0.5566; the east term shrinks with the cosine of the reference
                // latitude.
                val deltaLat = pos.latitude - refLat
                val deltaLon = pos.longitude - refLon
                val deltaN = deltaLat * 111320.0
                val deltaE = deltaLon * 111320.0 * cos(Math.toRadians(refLat))
                etShiftX.setText(String.format("%.4f", deltaN))
                etShiftY.setText(String.format("%.4f", deltaE))
                android.widget.Toast.makeText(ctx, "已自动填入平移量\nΔN=%.4fm, ΔE=%.4fm".format(deltaN, deltaE), android.widget.Toast.LENGTH_SHORT).show()
            }
        }

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            // Empty or non-numeric input becomes 0.0, and the shift is still stored and flagged
            // active, so applying blank fields writes a zero offset.
            val x = etShiftX.text.toString().toDoubleOrNull() ?: 0.0
            val y = etShiftY.text.toString().toDoubleOrNull() ?: 0.0
            val shiftPrefs = ctx.getSharedPreferences("base_shift", android.content.Context.MODE_PRIVATE)
            shiftPrefs.edit().apply {
                putFloat("delta_n", x.toFloat())
                putFloat("delta_e", y.toFloat())
                putBoolean("active", true)
                apply()
            }
            // apply() updates the in-memory preferences at once, so reads in the same process
            // already see the new offset when this runs.
            syncShiftToActiveConfig()
            android.widget.Toast.makeText(ctx, "基站平移已应用\nΔN=%.4fm, ΔE=%.4fm".format(x, y), android.widget.Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }
    }

    /**
     * 边坡放样
     */
    private fun showSlopeStakeoutDialog() {
        val ctx = requireContext()

        // 创建参数输入对话框
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        val tilSlopeRatio = TextInputLayout(ctx).apply {
            hint = "坡率 (1:m)"
        }
        // Each EditText is built with its TextInputLayout's context and added as that layout's
        // child, so the layout's hint labels it.
        val etSlopeRatio = EditText(tilSlopeRatio.context).apply {
            setText("1.5")
        }
        tilSlopeRatio.addView(etSlopeRatio)
        layout.addView(tilSlopeRatio)

        val tilRoadWidth = TextInputLayout(ctx).apply {
            hint = "路面宽度 (m)"
        }
        val etRoadWidth = EditText(tilRoadWidth.context).apply {
            setText("10")
        }
        tilRoadWidth.addView(etRoadWidth)
        layout.addView(tilRoadWidth)

        val tilRoadHeight = TextInputLayout(ctx).apply {
            hint = "路面设计高程 (m)"
        }
        val etRoadHeight = EditText(tilRoadHeight.context).apply {
            setText("0")
        }
        tilRoadHeight.addView(etRoadHeight)
        layout.addView(tilRoadHeight)

        val tilSlopeHeight = TextInputLayout(ctx).apply {
            hint = "边坡高度 (m)"
        }
        val etSlopeHeight = EditText(tilSlopeHeight.context).apply {
            setText("5")
        }
        tilSlopeHeight.addView(etSlopeHeight)
        layout.addView(tilSlopeHeight)

        val info = TextView(ctx).apply {
            text = "边坡放样：根据坡率和路面参数计算边坡桩位"
            textSize = 13f
            setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
            setPadding(0, dpToPx(12), 0, 0)
        }
        layout.addView(info)

        AlertDialog.Builder(ctx)
            .setTitle("边坡放样参数")
            .setView(layout)
            .setPositiveButton("开始放样") { _, _ ->
                val ratio = etSlopeRatio.text.toString().toDoubleOrNull() ?: 1.5
                // Unparseable input falls back to the same defaults pre-filled above (1.5, 10, 0,
                // 5), so a cleared field behaves as if left unchanged.
                val width = etRoadWidth.text.toString().toDoubleOrNull() ?: 10.0
                val roadHeight = etRoadHeight.text.toString().toDoubleOrNull() ?: 0.0
                val slopeHeight = etSlopeHeight.text.toString().toDoubleOrNull() ?: 5.0

                // 保存边坡参数
                val slopePrefs = ctx.getSharedPreferences("slope_stakeout", android.content.Context.MODE_PRIVATE)
                // The four values are stored as floats with active set to true, and the stakeout
                // screen is started right after without waiting for the asynchronous write.
                slopePrefs.edit().apply {
                    putFloat("slope_ratio", ratio.toFloat())
                    putFloat("road_width", width.toFloat())
                    putFloat("road_height", roadHeight.toFloat())
                    putFloat("slope_height", slopeHeight.toFloat())
                    putBoolean("active", true)
                    apply()
                }

                // 跳转到放样页面
                val intent = android.content.Intent(ctx, com.fenritor.bluetooth.survey.ui.FunctionHostActivity::class.java)
                // The host activity is told which fragment to show by its fully qualified class
                // name, plus a title string.
                intent.putExtra("fragment_class",
                    com.fenritor.bluetooth.survey.ui.fragment.SlopeStakeoutFragment::class.java.name)
                intent.putExtra("title", "边坡放样")
                startActivity(intent)
            }
            .setNegativeButton("取消", null)
            .show()
    }
    /**
     * 开挖方量
     */
    private fun showExcavationDialog() {
        // The context is taken before the coroutine starts, so the later steps reuse it rather
        // than asking the fragment again after resuming.
        val ctx = requireContext()

        // lifecycleScope ties this work to the fragment's lifecycle, so a pending load is
        // cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            // The line load runs on the IO dispatcher so it does not block the UI thread.
            val lines: List<StakeoutLine> = withContext(Dispatchers.IO) {
                loadStakeoutLines()
            }

            if (lines.isNotEmpty()) {
                // Labels read name then id in parentheses and keep the order of lines, so items[i]
                // matches lines[i].
                val items = lines.map { "${it.name} (${it.id})" }.toTypedArray()
                // Both dialog paths switch to the main dispatcher before touching UI.
                withContext(Dispatchers.Main) {
                    showLineChooserDialog(ctx, items, lines)
                }
            } else {
                withContext(Dispatchers.Main) {
                    showNoLinesDialog(ctx)
                }
            }
        }
    }

    /*
     * Builds, in code, the parameter dialogs that a survey fragment shows before it starts excavation
     * stakeout or control point measurement. The excavation dialog reads a depth and an optional
     * design bottom elevation. It writes them to the "excavation" shared preferences and also passes
     * them as extras when it starts LineStakeoutActivity. Control point survey takes two steps: a list
     * of modes whose choice opens a form of observation settings. That form's confirm button is handed
     * to ControlSurveyStartListener together with the form's input fields.
     */
    /**
     * 开挖参数设置对话框
     */
    fun showExcavationParamsDialog(selectedLine: StakeoutLine) {
        // requireContext throws if the fragment is not attached, so this must only be called while
        // the fragment is attached.
        val ctx = requireContext()

        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        val info = TextView(ctx).apply {
            // Elevation is shown to three decimals, e.g. 12.3456 becomes "12.346 m".
            text = "开挖线: %s\n起点高程: %.3f m".format(selectedLine.name, selectedLine.startElevation)
            textSize = 13f
            setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
        }
        layout.addView(info)

        // 开挖深度
        val tilDepth = TextInputLayout(ctx).apply { hint = "开挖深度 (m，正数)" }
        val etDepth = EditText(tilDepth.context).apply {
            setText("2.0")
            // Only decimal input is allowed, with no sign flag, so the keyboard offers no minus
            // sign for the depth.
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or
                    android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        tilDepth.addView(etDepth)
        layout.addView(tilDepth)

        // 设计底高程（可选）
        val tilBottomElev = TextInputLayout(ctx).apply { hint = "设计底高程 (m，可选，留空自动推算)" }
        val etBottomElev = EditText(tilBottomElev.context).apply {
            // The signed flag is added because a bottom elevation may be below zero.
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or
                    android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or
                    android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        tilBottomElev.addView(etBottomElev)
        layout.addView(tilBottomElev)

        AlertDialog.Builder(ctx)
            .setTitle("基坑开挖参数")
            .setView(layout)
            .setPositiveButton("开始放样") { _, _ ->
                val depth = etDepth.text.toString().toDoubleOrNull() ?: 2.0
                // A blank or unparsable entry becomes NaN, which marks the bottom elevation as
                // absent in both places it is stored below.
                val bottomElevText = etBottomElev.text.toString().trim()
                val bottomElev = bottomElevText.toDoubleOrNull() ?: Double.NaN

                // 保存开挖模式到SharedPreferences
                ctx.getSharedPreferences("excavation", Context.MODE_PRIVATE).edit().apply {
                    // The same line id, mode flag and depth are also sent as intent extras, so the
                    // preferences and the extras carry matching values.
                    putLong("selected_line_id", selectedLine.id)
                    putBoolean("excavation_mode", true)
                    // Depth is stored as a Float here but sent as a Double extra, so values with
                    // many digits can differ slightly between the two.
                    putFloat("excavation_depth", depth.toFloat())
                    if (!bottomElev.isNaN()) {
                        putFloat("design_bottom_elev", bottomElev.toFloat())
                    } else {
                        // Removing the key keeps a bottom elevation saved by an earlier run from
                        // being read again when the field is left blank.
                        remove("design_bottom_elev")
                    }
                    // apply() writes asynchronously, so the activity started next may read the
                    // preferences before this write reaches disk.
                    apply()
                }

                // 打开LineStakeoutActivity
                Intent(ctx, LineStakeoutActivity::class.java).apply {
                    putExtra("line_id", selectedLine.id)
                    putExtra("excavation_mode", true)
                    putExtra("excavation_depth", depth)
                    // When no elevation was entered the extra is left out entirely, so the
                    // activity must handle the key being missing.
                    if (!bottomElev.isNaN()) {
                        putExtra("design_bottom_elev", bottomElev)
                    }
                    // Inside this apply block, this is the Intent, and startActivity resolves to
                    // the fragment's method.
                    startActivity(this)
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * First step of control point survey: the chosen mode name goes on to the parameter form.
     */
    private fun showControlSurveyDialog() {
        val surveyModes = arrayOf("静态测量", "快速静态", "动态测量")
        AlertDialog.Builder(requireContext())
            .setTitle("控制点测量 - 选择测量模式")
            .setItems(surveyModes) { _, which ->
                val selectedMode = surveyModes[which]
                // which is the index into surveyModes, and the Chinese mode string itself is what
                // the next dialog compares against.
                showControlSurveyParamsDialog(selectedMode)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showControlSurveyParamsDialog(modeName: String) {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        val tilPointName = TextInputLayout(ctx).apply {
            hint = "控制点点名"
            isHintEnabled = true
        }
        val etPointName = EditText(tilPointName.context).apply { setText("CP01") }
        tilPointName.addView(etPointName)
        layout.addView(tilPointName)

        val tilDuration = TextInputLayout(ctx).apply {
            hint = "观测时长（分钟）"
            isHintEnabled = true
        }
        val etDuration = EditText(tilDuration.context).apply {
            // The default duration in minutes depends on the mode: 60 for static, 20 for rapid
            // static, and 5 for any other name, dynamic included.
            setText(when (modeName) { "静态测量" -> "60"; "快速静态" -> "20"; else -> "5" })
        }
        tilDuration.addView(etDuration)
        layout.addView(tilDuration)

        val tilInterval = TextInputLayout(ctx).apply {
            hint = "采样间隔（秒）"
            isHintEnabled = true
        }
        val etInterval = EditText(tilInterval.context).apply { setText("5") }
        tilInterval.addView(etInterval)
        layout.addView(tilInterval)

        val tilCutOff = TextInputLayout(ctx).apply {
            hint = "截止高度角（度）"
            isHintEnabled = true
        }
        val etCutOff = EditText(tilCutOff.context).apply { setText("15") }
        tilCutOff.addView(etCutOff)
        layout.addView(tilCutOff)

        val tilEpochCount = TextInputLayout(ctx).apply {
            hint = "历元数（0=按时长自动）"
            isHintEnabled = true
        }
        // By the hint above, 0 means the epoch count is derived from the duration.
        val etEpochCount = EditText(tilEpochCount.context).apply { setText("0") }
        tilEpochCount.addView(etEpochCount)
        layout.addView(tilEpochCount)

        val modeInfo = TextView(ctx).apply {
            // The mode is matched by exact string, so a name outside the first two cases gets the
            // short-observation text.
            text = when (modeName) {
                "静态测量" -> "当前模式：$modeName（长时间观测，精度最高）"
                "快速静态" -> "当前模式：$modeName（中等时长，精度较高）"
                else -> "当前模式：$modeName（短时间观测，效率高）"
            }
            textSize = 14f
            setTextColor(ContextCompat.getColor(ctx, R.color.primary_variant))
            setPadding(0, dpToPx(12), 0, 0)
        }
        layout.addView(modeInfo)

        val statsInfo = TextView(ctx).apply {
            text = "测量完成后将显示：历元数、均值、标准差"
            textSize = 13f
            setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
            setPadding(0, dpToPx(8), 0, 0)
        }
        layout.addView(statsInfo)

        // The listener receives the EditText views themselves rather than their current text,
        // along with the context, this fragment and the mode name.
        AlertDialog.Builder(ctx)
            .setTitle("控制点测量参数设置")
            .setView(layout)
            .setPositiveButton("开始测量") { d, w -> onControlParamsConfirmed(
                etPointName, etDuration, etInterval, etCutOff, etEpochCount, ctx, this, modeName, d, w) }
            .setNegativeButton("取消", null)
            .show()
    }

    /*
     * Collects survey parameters from the user and starts the matching screens, storing the chosen
     * values in SharedPreferences before each launch. For control point surveys, typed fields are
     * turned into strings and numbers with fallback defaults, saved under "control_survey", and passed
     * as Intent extras to FunctionHostActivity. For area stakeout, a scrollable dialog is built in
     * code from boundary point rows and mode choices. Its inputs are written under "area_stakeout"
     * only once at least three complete points exist, and then AreaStakeoutActivity is started.
     */
    /**
     * The EditText parameters are read once at the top. From then on, the same names refer to the
     * resulting strings.
     */
    private fun onControlParamsConfirmed(
        etPointName: EditText, etDuration: EditText,
        etInterval: EditText, etCutOff: EditText,
        etEpochCount: EditText, ctx: Context,
        fragment: SurveyTabFragment, modeName: String
        , dialogOnClick: DialogInterface, which: Int
    ) {
        // Blank fields fall back to text defaults here. Text that is not a number falls back again
        // in each toIntOrNull call below. For example, a duration of "abc" is stored and sent as
        // 60, and a blank one becomes "60" and then 60.
        val etPointName = etPointName.text.toString().ifEmpty { "CP01" }
        val etDuration = etDuration.text.toString().ifEmpty { "60" }
        val etInterval = etInterval.text.toString().ifEmpty { "5" }
        val etCutOff = etCutOff.text.toString().ifEmpty { "15" }
        val etEpochCount = etEpochCount.text.toString().ifEmpty { "0" }
            // Save all parameters before launching
            val ctrlPrefs = ctx.getSharedPreferences("control_survey", Context.MODE_PRIVATE)
            // The values are saved and "active" is set to true before the activity starts. apply()
            // writes asynchronously, so the Intent extras also carry the values the next screen
            // needs.
            ctrlPrefs.edit().apply {
                putString("mode", modeName)
                putString("point_name", etPointName)
                putInt("duration_min", etDuration.toIntOrNull() ?: 60)
                putInt("interval_sec", etInterval.toIntOrNull() ?: 5)
                putInt("cutoff_deg", etCutOff.toIntOrNull() ?: 15)
                putInt("epoch_count", etEpochCount.toIntOrNull() ?: 0)
                putBoolean("active", true)
                apply()
            }
            // Launch via FunctionHostActivity
            val intent = Intent(ctx, FunctionHostActivity::class.java).apply {
                // FunctionHostActivity is told which fragment to host by its class name.
                putExtra("fragment_class", ControlPointSurveyFragment::class.java.name)
                putExtra("title", "控制点测量-$modeName")
                putExtra("control_mode", modeName)
                putExtra("point_name", etPointName)
                putExtra("epoch_count", etEpochCount.toIntOrNull() ?: 0)
                putExtra("interval_sec", etInterval.toIntOrNull() ?: 5)
            }
            // The launch goes through the passed fragment rather than this instance.
            fragment.startActivity(intent)
    }

    private fun showAreaStakeoutDialog() {
        val ctx = requireContext()
        val scrollView = ScrollView(ctx)
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        // Info
        layout.addView(TextView(ctx).apply {
            text = "请输入目标面的边界点坐标（至少3个点）"
            textSize = 13f
            setTextColor(ContextCompat.getColor(ctx, com.fenritor.bluetooth.R.color.text_secondary))
        })

        // Boundary point rows
        val pointInputs = mutableListOf<Triple<EditText, EditText, EditText>>()
        // The dialog always opens with three empty rows, the minimum that the positive button
        // accepts.
        for (i in 1..3) {
            addBoundaryPointInput(layout, ctx, i, pointInputs)
        }

        // "添加" button
        val btnAddPoint = TextView(ctx).apply {
            text = "+ 添加边界点"
            textSize = 14f
            setTextColor(ContextCompat.getColor(ctx, com.fenritor.bluetooth.R.color.primary_variant))
            setPadding(0, dpToPx(12), 0, dpToPx(4))
            setOnClickListener {
                // New rows are numbered from the current list size, so a fourth row gets index 4.
                val nextIndex = pointInputs.size + 1
                addBoundaryPointInput(layout, ctx, nextIndex, pointInputs)
                // The scroll is posted so it runs after the new row has been laid out.
                scrollView.post { scrollView.fullScroll(ScrollView.FOCUS_DOWN) }
            }
        }
        layout.addView(btnAddPoint)

        // "从点库选择" button
        val btnFromLib = TextView(ctx).apply {
            text = "从点库选择边界点"
            textSize = 14f
            setTextColor(ContextCompat.getColor(ctx, com.fenritor.bluetooth.R.color.primary_variant))
            setPadding(0, dpToPx(4), 0, dpToPx(8))
            setOnClickListener {
                // The point list, layout and scroll view are passed so the selection dialog works
                // on the same rows.
                showPointLibrarySelectionDialog(pointInputs, layout, scrollView)
            }
        }
        layout.addView(btnFromLib)

        // Stake mode
        layout.addView(TextView(ctx).apply {
            text = "放样模式"
            textSize = 14f
            setTextColor(ContextCompat.getColor(ctx, com.fenritor.bluetooth.R.color.text_primary))
            setPadding(0, dpToPx(12), 0, dpToPx(4))
        })
        val modeItems = arrayOf("进入/离开判定", "偏距显示", "面积实时显示")
        // A local var captured by the click listeners. The positive button reads its value when
        // pressed, with 0 as the default.
        var checkedMode = 0
        val modeGroup = RadioGroup(ctx)
        for ((index, item) in modeItems.withIndex()) {
            modeGroup.addView(RadioButton(ctx).apply {
                text = item
                id = index
                isChecked = (index == 0)
                setOnClickListener { checkedMode = index }
            })
        }
        layout.addView(modeGroup)

        scrollView.addView(layout)

        AlertDialog.Builder(ctx)
            .setTitle("面放样设置")
            .setView(scrollView)
            .setPositiveButton("开始放样") { _, _ ->
                // Validate and collect points
                val points = mutableListOf<String>()
                val editor = ctx.getSharedPreferences("area_stakeout", Context.MODE_PRIVATE).edit()
                // Earlier area stakeout data is cleared from the editor. The clear is committed
                // only together with the new points in apply().
                editor.clear()

                pointInputs.forEachIndexed { idx, (nEt, eEt, hEt) ->
                    val n = nEt.text.toString()
                    val e = eEt.text.toString()
                    val h = hEt.text.toString()
                    // Rows missing N or E are skipped. Keys use the row index, so the saved
                    // indices can have gaps: if rows 1, 3 and 4 are filled, the keys are point_0,
                    // point_2 and point_3, and point_count is 3.
                    if (n.isNotEmpty() && e.isNotEmpty()) {
                        points.add("P${idx + 1}(N:$n, E:$e${if (h.isNotEmpty()) ", H:$h" else ""})")
                        editor.putString("point_${idx}_n", n)
                        editor.putString("point_${idx}_e", e)
                        if (h.isNotEmpty()) {
                            editor.putString("point_${idx}_h", h)
                        }
                    }
                }

                // On failure the editor is never applied, so the stored data stays unchanged. The
                // AlertDialog still closes after its button is pressed.
                if (points.size < 3) {
                    Toast.makeText(ctx, "面放样至少需要3个边界点", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                editor.putInt("point_count", points.size)
                // Stores the index into modeItems: 0 for enter/leave, 1 for offset, 2 for area.
                editor.putInt("mode", checkedMode)
                editor.putBoolean("active", true)
                editor.apply()

                startActivity(Intent(ctx, AreaStakeoutActivity::class.java))
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // The dialogs and row builders for choosing survey points, boundary point inputs, and
    // cross-section or long-section surveys.
    private fun showPointLibrarySelectionDialog(
        pointInputs: MutableList<Triple<EditText, EditText, EditText>>,
        layout: LinearLayout,
        scrollView: ScrollView
    ) {
        // The context is taken here, while the fragment is still attached, because requireContext
        // throws once it is detached; the coroutine below then uses this captured value instead of
        // asking again after the load.
        val ctx = requireContext()

        // 在IO线程加载数据，避免阻塞UI线程
        // 使用 lifecycleScope 确保 Fragment 销毁时自动取消协程
        lifecycleScope.launch {
            // withContext suspends this coroutine until the load finishes on the IO pool; the code
            // below runs only after allPoints is fully available.
            val allPoints: List<SurveyPoint> = withContext(Dispatchers.IO) {
                loadAllPoints()
            }

            if (allPoints.isNotEmpty()) {
                // Each label shows the name and the north and east values to three decimals, and
                // adds H only when elevation is not exactly 0.0. For example, name P1 with north
                // 3021.5, east 500.25 and elevation 12.3456 gives "P1 N:3021.500 E:500.250
                // H:12.346", while the same point at elevation 0.0 ends after the E value.
                val pointNames = allPoints.map { pt ->
                    val name = "${pt.name} N:${"%.3f".format(pt.north)} E:${"%.3f".format(pt.east)}" + if (pt.elevation != 0.0) " H:${"%.3f".format(pt.elevation)}" else ""
                    name
                }.toTypedArray()
                // All entries start as false, one per point, so index i in checkedItems,
                // pointNames and allPoints refers to the same point when the selection is handled.
                val checkedItems = BooleanArray(allPoints.size)

                // UI线程显示对话框
                withContext(Dispatchers.Main) {
                    showPointLibraryDialog(ctx, pointNames, checkedItems, allPoints, pointInputs, layout, scrollView)
                }
            } else {
                withContext(Dispatchers.Main) {
                    // This branch runs only when the load returns an empty list, so no selection
                    // dialog opens with zero entries.
                    showNoPointsToast(ctx)
                }
            }
        }
    }

    /**
     * Each call appends one label and one N/E/H row to layout, and one matching Triple to
     * pointInputs. The list order therefore follows the on-screen row order, while index is used
     * only in the label text and is not checked against the list size.
     */
    internal fun addBoundaryPointInput(
        layout: LinearLayout,
        ctx: Context,
        index: Int,
        pointInputs: MutableList<Triple<EditText, EditText, EditText>>
    ) {
        // Label
        val pointLabel = TextView(ctx).apply {
            text = "边界点 $index"
            textSize = 14f
            setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
            setPadding(0, dpToPx(8), 0, dpToPx(4))
        }
        layout.addView(pointLabel)

        // Horizontal layout for N, E, H inputs
        val rowLayout = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            // The row fills the width so that the three weighted fields below can split it.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        // N Input
        val tilN = TextInputLayout(ctx).apply {
            hint = "N(北坐标)"
            // A width of 0 with weight 1f, repeated for all three fields, gives each field an
            // equal third of the row.
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        // The EditText is created from the TextInputLayout's own context and added as its child,
        // so the layout uses it as its edit text and shows the hint on it.
        val etN = EditText(tilN.context)
        tilN.addView(etN)
        rowLayout.addView(tilN)

        // E Input
        val tilE = TextInputLayout(ctx).apply {
            hint = "E(东坐标)"
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        val etE = EditText(tilE.context)
        tilE.addView(etE)
        rowLayout.addView(tilE)

        // H Input
        val tilH = TextInputLayout(ctx).apply {
            hint = "H(高程)"
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        val etH = EditText(tilH.context)
        tilH.addView(etH)
        rowLayout.addView(tilH)

        layout.addView(rowLayout)
        // The Triple is always in N, E, H order. No input type is set on the fields, so any reader
        // of pointInputs must parse free text.
        pointInputs.add(Triple(etN, etE, etH))
    }

    /**
     * 显示断面测量主对话框
     */
    private fun showSectionSurveyDialog() {
        // The array order sets the indices that the when block below maps to dialogs: 0 opens the
        // cross-section dialog and 1 opens the long-section dialog.
        val items = arrayOf("横断面测量", "纵断面测量")
        val ctx = requireContext()

        // 创建自定义布局
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(24), dpToPx(16), dpToPx(24), dpToPx(8))
        }

        // descriptions[i] is read for each index of items, so the two arrays must keep the same
        // length and order.
        val descriptions = arrayOf("沿线路横截面方向测量地形起伏", "沿线路纵截面方向测量地形起伏")

        for (i in items.indices) {
            val itemLayout = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(0, dpToPx(8), 0, dpToPx(8))
            }

            val title = TextView(ctx).apply {
                text = items[i]
                textSize = 16f
                setTextColor(ContextCompat.getColor(ctx, R.color.text_primary))
            }
            itemLayout.addView(title)

            val desc = TextView(ctx).apply {
                text = descriptions[i]
                textSize = 13f
                setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
                setPadding(0, dpToPx(4), 0, 0)
            }
            itemLayout.addView(desc)

            layout.addView(itemLayout)
        }

        // setItems dismisses the dialog when an entry is tapped and passes its position as which;
        // an index outside 0 and 1 matches no branch and does nothing.
        AlertDialog.Builder(ctx)
            .setTitle("断面测量 - 选择断面类型")
            .setItems(items) { _, which ->
                when (which) {
                    0 -> showCrossSectionDialog()
                    1 -> showLongSectionDialog()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 显示横断面测量设置对话框
     */
    private fun showCrossSectionDialog() {
        // The five fields start with default text. The mileages are text such as "0+000" and are
        // not numbers, so any reading of these fields has to parse that format itself.
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        // 起点里程
        val tilStartMileage = TextInputLayout(ctx).apply {
            hint = "起点里程（m）"
        }
        val etStartMileage = EditText(tilStartMileage.context).apply {
            setText("0+000")
        }
        tilStartMileage.addView(etStartMileage)
        layout.addView(tilStartMileage)

        // 终点里程
        val tilEndMileage = TextInputLayout(ctx).apply {
            hint = "终点里程（m）"
        }
        val etEndMileage = EditText(tilEndMileage.context).apply {
            setText("1+000")
        }
        tilEndMileage.addView(etEndMileage)
        layout.addView(tilEndMileage)

        // 断面间距
        val tilInterval = TextInputLayout(ctx).apply {
            hint = "断面间距（m）"
        }
        val etInterval = EditText(tilInterval.context).apply {
            setText("20")
        }
        tilInterval.addView(etInterval)
        layout.addView(tilInterval)

        // 断面宽度
        val tilWidth = TextInputLayout(ctx).apply {
            hint = "断面宽度（m）"
        }
        val etWidth = EditText(tilWidth.context).apply {
            setText("50")
        }
        tilWidth.addView(etWidth)
        layout.addView(tilWidth)

        // 测点间距
        val tilPointInterval = TextInputLayout(ctx).apply {
            hint = "测点间距（m）"
        }
        val etPointInterval = EditText(tilPointInterval.context).apply {
            setText("5")
        }
        tilPointInterval.addView(etPointInterval)
        layout.addView(tilPointInterval)

        // 说明
        val info = TextView(ctx).apply {
            text = "横断面测量：沿线路法线方向测量地形截面"
            textSize = 13f
            setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
            setPadding(0, dpToPx(12), 0, 0)
        }
        layout.addView(info)

        // The EditText views are passed to onCrossSectionConfirmed rather than their current text,
        // so it reads whatever the user has typed by the time the start button is pressed.
        AlertDialog.Builder(ctx)
            .setTitle("横断面测量设置")
            .setView(layout)
            .setPositiveButton("开始测量") { d, w ->
                onCrossSectionConfirmed(etStartMileage, etEndMileage, etInterval, etWidth, etPointInterval, ctx, d, w) }
            .setNegativeButton("取消", null)
            .show()
    }

    /*
     * Collects settings for cross-section and longitudinal-section surveys and for a CORS position
     * shift through dialogs, then stores them and launches FunctionHostActivity. Section settings go
     * to the "section_survey" preferences with active set to true, and the same values travel as
     * intent extras. The CORS menu offers three routes. The automatic route saves a reference point on
     * its first call, and on later calls turns the latitude/longitude difference into north/east
     * metres, writes them to "cors_shift" and then calls syncShiftToActiveConfig. The manual route
     * pre-fills any stored shift and passes the fields to onManualShiftConfirmed.
     */
    companion object {
        /**
         * Keys for the CORS reference point in the prefs store, kept as Double strings.
         */
        private const val CORS_REF_LAT = "cors_ref_lat"
        private const val CORS_REF_LON = "cors_ref_lon"
    }

    // Positive-button handler of the cross-section settings dialog
    private fun onCrossSectionConfirmed(etStartMileage: EditText, etEndMileage: EditText,
                                         etInterval: EditText, etWidth: EditText,
                                         etPointInterval: EditText, ctx: android.content.Context, dialog: DialogInterface, which: Int) {
        // Blank fields fall back to fixed default strings, so no stored value or extra is ever
        // empty. The text is kept as typed and is not parsed here.
        val startMileage = etStartMileage.text.toString().ifEmpty { "0+000" }
        val endMileage = etEndMileage.text.toString().ifEmpty { "1+000" }
        val interval = etInterval.text.toString().ifEmpty { "20" }
        val width = etWidth.text.toString().ifEmpty { "50" }
        val pointInterval = etPointInterval.text.toString().ifEmpty { "5" }
        
        // Every value is stored as a string, and "type" records which survey kind wrote them. The
        // same store is used by the longitudinal dialog.
        val prefs = ctx.getSharedPreferences("section_survey", android.content.Context.MODE_PRIVATE)
        prefs.edit().apply {
            putString("type", "cross")
            putString("start_mileage", startMileage)
            putString("end_mileage", endMileage)
            putString("interval", interval)
            putString("width", width)
            putString("point_interval", pointInterval)
            putBoolean("active", true)
            apply()
        }
        
        // The host activity gets the fully qualified fragment class name and a title, plus the
        // same parameters already saved to preferences.
        val intent = Intent(ctx, FunctionHostActivity::class.java).apply {
            putExtra("fragment_class", CrossSectionSurveyFragment::class.java.name)
            putExtra("title", "横断面测量")
            putExtra("start_mileage", startMileage)
            putExtra("end_mileage", endMileage)
            putExtra("interval", interval)
            putExtra("width", width)
            putExtra("point_interval", pointInterval)
        }
        startActivity(intent)
    }
    
    private fun showLongSectionDialog() {
        val ctx = requireContext()
        // The form is built in code: each EditText sits inside a TextInputLayout, which shows the
        // hint as a floating label.
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }
        
        val tilStartMileage = TextInputLayout(ctx)
        tilStartMileage.hint = "起点里程（m）"
        // Each EditText is created from its TextInputLayout's context so it picks up that
        // wrapper's theme.
        val etStartMileage = EditText(tilStartMileage.context)
        etStartMileage.setText("0+000")
        tilStartMileage.addView(etStartMileage)
        layout.addView(tilStartMileage)
        
        val tilEndMileage = TextInputLayout(ctx)
        tilEndMileage.hint = "终点里程（m）"
        val etEndMileage = EditText(tilEndMileage.context)
        etEndMileage.setText("1+000")
        tilEndMileage.addView(etEndMileage)
        layout.addView(tilEndMileage)
        
        val tilInterval = TextInputLayout(ctx)
        tilInterval.hint = "测点间距（m）"
        val etInterval = EditText(tilInterval.context)
        etInterval.setText("10")
        tilInterval.addView(etInterval)
        layout.addView(tilInterval)
        
        val tilOffset = TextInputLayout(ctx)
        tilOffset.hint = "偏距（m，正为右侧）"
        val etOffset = EditText(tilOffset.context)
        etOffset.setText("0")
        tilOffset.addView(etOffset)
        layout.addView(tilOffset)
        
        val info = TextView(ctx)
        info.text = "纵断面测量：沿线路中线方向测量地形纵截面"
        info.textSize = 13f
        info.setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
        info.setPadding(0, dpToPx(12), 0, 0)
        layout.addView(info)
        
        AlertDialog.Builder(ctx)
            .setTitle("纵断面测量设置")
            .setView(layout)
            .setPositiveButton("开始测量") { _, _ ->
                val startMileage = etStartMileage.text.toString().ifEmpty { "0+000" }
                val endMileage = etEndMileage.text.toString().ifEmpty { "1+000" }
                val interval = etInterval.text.toString().ifEmpty { "10" }
                val offset = etOffset.text.toString().ifEmpty { "0" }
                
                val prefs = ctx.getSharedPreferences("section_survey", android.content.Context.MODE_PRIVATE)
                prefs.edit().apply {
                    putString("type", "longitudinal")
                    putString("start_mileage", startMileage)
                    putString("end_mileage", endMileage)
                    putString("interval", interval)
                    putString("offset", offset)
                    putBoolean("active", true)
                    apply()
                }
                
                val intent = Intent(ctx, FunctionHostActivity::class.java).apply {
                    putExtra("fragment_class", LongSectionSurveyFragment::class.java.name)
                    putExtra("title", "纵断面测量")
                    putExtra("start_mileage", startMileage)
                    putExtra("end_mileage", endMileage)
                    putExtra("interval", interval)
                    putExtra("offset", offset)
                }
                startActivity(intent)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ==================== CORS Shift Dialog ====================

    private fun showCorsShiftDialog() {
        // The position of each item must match a branch of the when below, so reordering the array
        // needs a matching change there.
        val items = arrayOf("自动获取CORS位置", "手动输入平移量", "查看/清除CORS参考点")
        AlertDialog.Builder(requireContext()).setTitle("CORS平移")
            .setItems(items) { _, which ->
                when (which) {
                    0 -> autoCorsShift()
                    1 -> showManualCorsShiftDialog()
                    2 -> showCorsRefPointInfo()
                }
            }.show()
    }

    private fun autoCorsShift() {
        val ctx = requireContext()
        // The method returns silently when getCurrentRtkPosition yields null.
        val pos = getCurrentRtkPosition() ?: return
        val refLat = prefs.getString(CORS_REF_LAT, null)?.toDoubleOrNull() ?: 0.0
        val refLon = prefs.getString(CORS_REF_LON, null)?.toDoubleOrNull() ?: 0.0
        // A reading of 0.0 for both coordinates counts as no reference saved, because 0.0 is the
        // default when the key is absent.
        if (refLat == 0.0 && refLon == 0.0) {
            prefs.edit().apply { putString(CORS_REF_LAT, pos.latitude.toString()); putString(CORS_REF_LON, pos.longitude.toString()); apply() }
            Toast.makeText(ctx, "已保存当前位置为CORS参考点\nLat=${"%.8f".format(pos.latitude)}\nLon=${"%.8f".format(pos.longitude)}\n下次测量时将自动计算平移量", Toast.LENGTH_LONG).show()
        } else {
            // This uses a flat approximation of about 111320 m per degree of latitude. For
            // example, a latitude change of 0.00001° gives ΔN ≈ 1.1132 m.
            val deltaN = (pos.latitude - refLat) * 111320.0
            // A degree of longitude shrinks by cos(latitude). At refLat 60° (cos = 0.5), a change
            // of 0.00001° gives ΔE ≈ 0.5566 m.
            val deltaE = (pos.longitude - refLon) * 111320.0 * cos(Math.toRadians(refLat))
            // The shift goes into its own "cors_shift" store, the same one the manual dialog
            // reads, and is flagged active.
            ctx.getSharedPreferences("cors_shift", android.content.Context.MODE_PRIVATE).edit().apply {
                putFloat("delta_n", deltaN.toFloat()); putFloat("delta_e", deltaE.toFloat()); putBoolean("active", true); apply()
            }
            // This runs only after the shift has been queued for saving, so it follows the new
            // values.
            syncShiftToActiveConfig()
            // The reported total is the horizontal distance sqrt(ΔN² + ΔE²). For example, ΔN = 3
            // and ΔE = 4 give 5.0000 m.
            AlertDialog.Builder(ctx).setTitle("CORS平移计算结果")
                .setMessage("""
                    |参考点: ${"%.8f".format(refLat)}, ${"%.8f".format(refLon)}
                    |当前点: ${"%.8f".format(pos.latitude)}, ${"%.8f".format(pos.longitude)}
                    |
                    |ΔN = ${"%.4f".format(deltaN)} m
                    |ΔE = ${"%.4f".format(deltaE)} m
                    |平移量 = ${"%.4f".format(sqrt(deltaN.pow(2) + deltaE.pow(2)))} m
                    |
                    |平移已自动应用
                """.trimMargin()).setPositiveButton("确定", null).show()
        }
    }

    private fun showManualCorsShiftDialog() {
        val ctx = requireContext()
        // The layout is inflated with no parent because AlertDialog attaches it through setView.
        val view = android.view.LayoutInflater.from(ctx).inflate(R.layout.dialog_base_shift, null)
        val etShiftX = view.findViewById<android.widget.EditText>(R.id.etShiftX)
        val etShiftY = view.findViewById<android.widget.EditText>(R.id.etShiftY)
        val prefs = ctx.getSharedPreferences("cors_shift", android.content.Context.MODE_PRIVATE)
        // These are the north/east shifts written by either the automatic or the manual route,
        // read with a default of 0f.
        val curN = prefs.getFloat("delta_n", 0f)
        val curE = prefs.getFloat("delta_e", 0f)
        // Fields are pre-filled only when some shift is non-zero, using Float's string form; for
        // example, 1.5f shows as "1.5". The X field receives ΔN and the Y field receives ΔE.
        if (curN != 0f || curE != 0f) { etShiftX.setText("$curN"); etShiftY.setText("$curE") }
        AlertDialog.Builder(ctx).setTitle("手动输入CORS平移量").setView(view)
            .setPositiveButton("应用") { di, i ->
                applyManualCorsShift(etShiftX, etShiftY, ctx, di, i)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /*
     * Builds two survey dialogs and one helper on a fragment. The coordinate inverse dialog reads two
     * N/E points, either typed, picked through showPointPickerForInverse, or filled from
     * getCurrentRtkPosition, and shows distance, azimuth, deltas and grade in a second dialog that can
     * hand the result to saveInverseAsLine. The CORS info dialog reads a reference point from
     * prefs and a shift from the "cors_shift" preferences, and can clear both.
     * applyManualCorsShift writes the shift that dialog reports. Every path that changes the shift
     * calls syncShiftToActiveConfig afterwards.
     */
    /**
     * 显示坐标反算对话框
     * 输入两个已知点N/E坐标，计算距离、方位角、坡度
     */
    private fun showCoordInverseDialog() {
        // requireContext throws if the fragment is not attached, so this dialog may only be opened
        // while the fragment is attached.
        val ctx = requireContext()

        // The whole form is built in code; dpToPx converts the padding so spacing follows screen
        // density.
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                dpToPx(20),
                dpToPx(16),
                dpToPx(20),
                dpToPx(8)
            )
        }

        // 第一点
        layout.addView(TextView(ctx).apply {
            text = "第一个点"
            textSize = 15f
            setTextColor(
                ContextCompat.getColor(ctx, R.color.text_primary)
            )
            setPadding(
                0,
                0,
                0,
                dpToPx(4)
            )
        })

        val row1 = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
        }

        // A width of 0 with weight 1 makes the N and E inputs split the row equally.
        val tilN1 = TextInputLayout(ctx).apply {
            hint = "N(北坐标)"
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        // The EditText is created from the TextInputLayout's context and then added to it, so the
        // layout wraps the field and shows the hint.
        val etN1 = EditText(tilN1.context)
        tilN1.addView(etN1)
        row1.addView(tilN1)

        val tilE1 = TextInputLayout(ctx).apply {
            hint = "E(东坐标)"
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        val etE1 = EditText(tilE1.context)
        tilE1.addView(etE1)
        row1.addView(tilE1)
        layout.addView(row1)

        // 从点库选择第一个点
        val btnSelectP1 = TextView(ctx).apply {
            text = "从点库选择"
            textSize = 13f
            setTextColor(
                ContextCompat.getColor(ctx, R.color.primary_variant)
            )
            setPadding(
                0,
                dpToPx(4),
                0,
                dpToPx(12)
            )
            // The picker reports a point through the callback, which writes both values with four
            // decimals into this point's fields.
            setOnClickListener {
                showPointPickerForInverse { pointN, pointE ->
                    etN1.setText(String.format("%.4f", pointN))
                    etE1.setText(String.format("%.4f", pointE))
                }
            }
        }
        layout.addView(btnSelectP1)

        // 第二点
        layout.addView(TextView(ctx).apply {
            text = "第二个点"
            textSize = 15f
            setTextColor(
                ContextCompat.getColor(ctx, R.color.text_primary)
            )
            setPadding(
                0,
                dpToPx(8),
                0,
                dpToPx(4)
            )
        })

        val row2 = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
        }

        val tilN2 = TextInputLayout(ctx).apply {
            hint = "N(北坐标)"
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        val etN2 = EditText(tilN2.context)
        tilN2.addView(etN2)
        row2.addView(tilN2)

        val tilE2 = TextInputLayout(ctx).apply {
            hint = "E(东坐标)"
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
        }
        val etE2 = EditText(tilE2.context)
        tilE2.addView(etE2)
        row2.addView(tilE2)
        layout.addView(row2)

        // 从点库选择第二个点
        val btnSelectP2 = TextView(ctx).apply {
            text = "从点库选择"
            textSize = 13f
            setTextColor(
                ContextCompat.getColor(ctx, R.color.primary_variant)
            )
            setPadding(
                0,
                dpToPx(4),
                0,
                dpToPx(8)
            )
            setOnClickListener {
                showPointPickerForInverse { pointN, pointE ->
                    etN2.setText(String.format("%.4f", pointN))
                    etE2.setText(String.format("%.4f", pointE))
                }
            }
        }
        layout.addView(btnSelectP2)

        // This button fills only the point-1 fields; point 2 must still be typed or picked.
        val btnCurrentPos = TextView(ctx).apply {
            text = "使用当前RTK位置作为点1"
            textSize = 13f
            setTextColor(
                ContextCompat.getColor(ctx, R.color.primary_variant)
            )
            setPadding(
                0,
                dpToPx(4),
                0,
                dpToPx(8)
            )
            setOnClickListener {
                // With no position, the tap does nothing and the fields keep their text.
                val pos = getCurrentRtkPosition() ?: return@setOnClickListener
                lifecycleScope.launch {
                    val config = withContext(Dispatchers.IO) { loadActiveTransformConfig(this@SurveyTabFragment) }
                    val (n, e) = viewModel.getShiftedPlanePosition(pos.latitude, pos.longitude, pos.altitude, config)
                    etN1.setText(String.format("%.4f", n))
                    etE1.setText(String.format("%.4f", e))
                }
            }
        }
        layout.addView(btnCurrentPos)

        AlertDialog.Builder(ctx)
            .setTitle("坐标反算")
            .setView(layout)
            .setPositiveButton("计算") { _, _ ->
                val n1 = etN1.text.toString().toDoubleOrNull()
                val e1 = etE1.text.toString().toDoubleOrNull()
                val n2 = etN2.text.toString().toDoubleOrNull()
                val e2 = etE2.text.toString().toDoubleOrNull()

                // Point 1 is checked first, so with both points missing only the point-1 message
                // appears and the dialog closes without a result.
                if (n1 == null || e1 == null) {
                    Toast.makeText(ctx, "请输入第一个点坐标", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                if (n2 == null || e2 == null) {
                    Toast.makeText(ctx, "请输入第二个点坐标", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                // 计算距离
                val dn = n2 - n1
                // Deltas run from point 1 to point 2, so swapping the points flips every sign and
                // turns the azimuth by 180°.
                val de = e2 - e1
                // Plane distance: for (100,100) to (103,104), dn=3 and de=4, so the distance is 5.
                val distance = sqrt(dn.pow(2) + de.pow(2))

                // 计算方位角
                var azimuth = Math.toDegrees(atan2(de, dn))
                // atan2(de, dn) measures the angle clockwise from north in (-180, 180]; adding 360
                // maps it to [0, 360). Example: dn=-3, de=-4 gives -126.87°, which becomes
                // 233.130102°. Equal points give 0.
                if (azimuth < 0) azimuth += 360.0

                // 坡度
                val grade = if (dn != 0.0) (de / dn) * 100 else Double.POSITIVE_INFINITY

                // The grade shown is de/dn×100, so the example above gives 133.3333%. When dn is 0
                // the grade is infinite and prints as "∞".
                val result = """
                    |坐标反算结果：
                    |
                    |距离 = ${String.format("%.4f", distance)} m
                    |方位角 = ${String.format("%.6f", azimuth)}°
                    |ΔN = ${String.format("%.4f", dn)} m
                    |ΔE = ${String.format("%.4f", de)} m
                    |坡率 = ${if (grade.isInfinite()) "∞" else String.format("%.4f", grade)}%
                """.trimMargin()

                // The values shown are rounded, but the unrounded doubles from this calculation
                // are passed on when the result is saved.
                AlertDialog.Builder(ctx)
                    .setTitle("坐标反算结果")
                    .setMessage(result)
                    .setPositiveButton("确定", null)
                    .setNeutralButton("保存为线段") { _, _ ->
                        saveInverseAsLine(ctx, n1, e1, n2, e2, distance, azimuth)
                    }
                    .show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 显示CORS参考点信息
     */
    private fun showCorsRefPointInfo() {
        val ctx = requireContext()
        val refLat = prefs.getString("cors_ref_lat", null)?.toDoubleOrNull() ?: 0.0
        val refLon = prefs.getString("cors_ref_lon", null)?.toDoubleOrNull() ?: 0.0
        // Mode 0 is MODE_PRIVATE. These shift keys are shared with applyManualCorsShift.
        val shiftPrefs = ctx.getSharedPreferences("cors_shift", 0)
        val isActive = shiftPrefs.getBoolean("active", false)
        val deltaN = shiftPrefs.getFloat("delta_n", 0f).toDouble()
        val deltaE = shiftPrefs.getFloat("delta_e", 0f).toDouble()

        // A stored 0,0, or no keys at all, counts as no reference point.
        val message = if (refLat == 0.0 && refLon == 0.0) {
            "未设置CORS参考点"
        } else {
            """
            |参考点坐标: ${String.format("%.8f", refLat)}, ${String.format("%.8f", refLon)}
            |当前平移: ΔN=${String.format("%.4f", deltaN)}m, ΔE=${String.format("%.4f", deltaE)}m
            |状态: ${if (isActive) "已启用" else "未启用"}
            """.trimMargin()
        }

        // The neutral button clears without asking for confirmation.
        AlertDialog.Builder(ctx)
            .setTitle("CORS参考点信息")
            .setMessage(message)
            .setPositiveButton("确定", null)
            .setNeutralButton("清除参考点") { _, _ ->
                prefs.edit().remove("cors_ref_lat").remove("cors_ref_lon").apply()
                // clear() removes the shift values and the active flag together, so the shift
                // reads as 0 and inactive afterwards.
                shiftPrefs.edit().clear().apply()
                // Runs after both edits, so it sees the cleared values. apply() updates the
                // in-memory preferences at once.
                syncShiftToActiveConfig()
                Toast.makeText(ctx, "CORS参考点已清除", Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    /**
     * 应用手动CORS平移
     */
    private fun applyManualCorsShift(etShiftX: EditText,etShiftY: EditText,ctx: Context,di: DialogInterface, which: Int) {
        // Empty or invalid text becomes 0.0, so a blank field applies no shift on that axis rather
        // than being rejected.
        val deltaN = etShiftX.text.toString().toDoubleOrNull() ?: 0.0
        val deltaE = etShiftY.text.toString().toDoubleOrNull() ?: 0.0
        // Same "cors_shift" store and keys that showCorsRefPointInfo reads and clears.
        val shiftPrefs = ctx.getSharedPreferences("cors_shift", 0)
        shiftPrefs.edit().apply {
            putFloat("delta_n", deltaN.toFloat())
            putFloat("delta_e", deltaE.toFloat())
            // The shift is marked active even when both deltas are 0.
            putBoolean("active", true)
            apply()
        }
        // Called after the values are written so that it reads the new shift.
        syncShiftToActiveConfig()
        Toast.makeText(ctx, "CORS平移已应用\nΔN=${String.format("%.4f", deltaN)}m, ΔE=${String.format("%.4f", deltaE)}m", Toast.LENGTH_SHORT).show()
    }

    /*
     * Supports the inverse computation on the survey tab: it lets the user pick a stored point and can
     * save the computed segment as a stakeout line. The picker loads points on the IO dispatcher, then
     * on the main thread shows either a no-points dialog or a picker, and returns the chosen
     * north/east through a callback. Saving opens a dialog with an editable name and a summary. On
     * confirm it writes a StakeoutLine for the current project, with both elevations set to zero.
     */
    // Loads all points off the main thread, then lets the user pick one; the picked point's N/E is passed on.
    private fun showPointPickerForInverse(onSelected: (Double, Double) -> Unit) {
        val ctx = requireContext()
        lifecycleScope.launch {
            val allPoints = withContext(Dispatchers.IO) { loadAllPoints() }
            // With no points, the flow stops after the notice, so the picker never opens empty.
            if (allPoints.isEmpty()) {
                withContext(Dispatchers.Main) { showNoPointsToast(ctx) }
                return@launch
            }
            // Labels are built in allPoints order and show coordinates rounded to three decimals.
            val pointNames = allPoints.map { "${it.name} N:${String.format("%.3f", it.north)} E:${String.format("%.3f", it.east)}" }.toTypedArray()
            withContext(Dispatchers.Main) { showPointPickerDialog(ctx, pointNames, allPoints, onSelected) }
        }
    }

    private fun saveInverseAsLine(ctx: Context, n1: Double, e1: Double, n2: Double, e2: Double, dist: Double, azimuth: Double) {
        // The azimuth is zero-padded to width five with one decimal, so dist 12.34 and azimuth 7.2
        // give a name ending "_12.3m_007.2".
        val defaultName = String.format("反算_%.1fm_%05.1f", dist, azimuth)
        
        val etName = EditText(ctx).apply {
            hint = "线段名称"
            setText(defaultName)
            setSingleLine()
        }
        
        val container = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
            addView(etName)
        }
        
        val info = TextView(ctx).apply {
            text = String.format("起点(%.4f, %.4f) → 终点(%.4f, %.4f)\n长度 %.4fm  方位角 %.4f°\n高程默认 0，可在「线管理」中修改", n1, e1, n2, e2, dist, azimuth)
            textSize = 12f
            setTextColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.text_secondary))
            setPadding(0, dpToPx(8), 0, 0)
        }
        container.addView(info)
        
        AlertDialog.Builder(ctx)
            .setTitle("保存为放样线段")
            .setView(container)
            .setPositiveButton("保存") { _, _ ->
                // An empty name falls back to the generated default name
                val name = etName.text.toString().trim().ifEmpty { defaultName }
                // The default project name is used both when the key is absent and when getString
                // returns null.
                val projectName = prefs.getString("current_project", "默认工程") ?: "默认工程"
                val line = StakeoutLine(
                    projectId = projectName,
                    name = name,
                    startNorth = n1,
                    startEast = e1,
                    endNorth = n2,
                    endEast = e2,
                    startElevation = 0.0,
                    endElevation = 0.0
                )
                // The save runs in the fragment's lifecycle scope, so it is cancelled if that
                // lifecycle is destroyed first.
                lifecycleScope.launch { saveInverseAsLineAndNotify(ctx, name, line) }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun dpToPx(dp: Int): Int {
        // The conversion truncates toward zero, so 20dp at density 2.625 gives 52px, not 53.
        return (dp * resources.displayMetrics.density).toInt()
    }
}
