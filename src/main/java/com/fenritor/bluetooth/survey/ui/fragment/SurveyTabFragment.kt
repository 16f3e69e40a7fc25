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
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.NmeaPosition
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.ui.ArStakeoutActivity
import com.fenritor.bluetooth.survey.ui.AreaMeasureActivity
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
import com.fenritor.bluetooth.survey.ui.industry.IndustryActivity
import com.fenritor.bluetooth.viewmodel.RtkViewModel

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
                startActivity(Intent(ctx, IndustryActivity::class.java))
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
        // onClick lambda.
        rv.adapter = FunctionGridAdapter(functionItems) { item -> item.onClick() }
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

}
