/*
 * Edits the reference ellipsoid and axis order of the shared TransformConfig. A listed ellipsoid
 * type fills in its own semi-major axis and inverse flattening, while CUSTOM lets the two fields
 * be typed; each redraw of the collected config relabels both dropdowns and rewrites the number
 * fields unless one has focus.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fenritor.bluetooth.databinding.FragmentCoordEllipsoidBinding
import com.fenritor.bluetooth.survey.model.AxisOrientation
import com.fenritor.bluetooth.survey.model.EllipsoidType
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.CoordSystemParamsViewModel
import kotlinx.coroutines.launch

/** 椭球参数页：椭球类型、长半轴、扁率倒数、坐标轴顺序 */
class EllipsoidFragment : Fragment() {

    private var _binding: FragmentCoordEllipsoidBinding? = null
    private val binding get() = _binding!!
    internal val viewModel: CoordSystemParamsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCoordEllipsoidBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A listed ellipsoid brings its own axis and flattening; CUSTOM keeps the typed values.
        setupConfigDropdown(binding.actvEllipsoidType, EllipsoidType.values(), { it.displayName }) { type ->
            viewModel.updateConfig {
                // Picking a listed type after CUSTOM replaces any typed axis and flattening, e.g.
                // a typed 6378000 gives way to the type's own semiMajorAxis.
                if (type == EllipsoidType.CUSTOM) it.copy(ellipsoidType = type)
                else it.copy(ellipsoidType = type, semiMajorAxis = type.semiMajorAxis, inverseFlattening = type.inverseFlattening)
            }
        }
        setupConfigDropdown(binding.actvAxisOrientation, AxisOrientation.values(), { it.displayName }) { axis ->
            viewModel.updateConfig { it.copy(axisOrientation = axis) }
        }
        // These write whatever parses; the fields are disabled unless the type is CUSTOM, so only
        // custom values are typed here.
        bindConfigDouble(binding.etSemiMajorAxis, viewModel) { cfg, v -> cfg.copy(semiMajorAxis = v) }
        bindConfigDouble(binding.etInverseFlattening, viewModel) { cfg, v -> cfg.copy(inverseFlattening = v) }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.config.collect { loadConfig(it) }
            }
        }
    }

    private fun loadConfig(cfg: TransformConfig) {
        // filter = false keeps the dropdown from filtering or opening when its label is set.
        binding.actvEllipsoidType.setText(cfg.ellipsoidType.displayName, false)
        binding.actvAxisOrientation.setText(cfg.axisOrientation.displayName, false)
        // A whole number shows without a trailing .0: 6378137.0 shows as 6378137, while
        // 298.257223563 stays as it is.
        setConfigText(binding.etSemiMajorAxis, cfg.semiMajorAxis)
        setConfigText(binding.etInverseFlattening, cfg.inverseFlattening)
        // Axis and flattening are typed only for a custom ellipsoid.
        binding.etSemiMajorAxis.isEnabled = cfg.ellipsoidType == EllipsoidType.CUSTOM
        binding.etInverseFlattening.isEnabled = cfg.ellipsoidType == EllipsoidType.CUSTOM
    }

    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
