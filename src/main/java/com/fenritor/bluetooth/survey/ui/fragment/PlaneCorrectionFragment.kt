/*
 * Edits the plane-correction part of a TransformConfig held by a view model shared with the
 * activity. The method dropdown and four number fields each write back through
 * viewModel.updateConfig with a copied config. While the view is at least STARTED, a collector
 * refills the views from viewModel.config. So data runs field → view model → config flow →
 * loadConfig.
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
import com.fenritor.bluetooth.databinding.FragmentCoordPlaneBinding
import com.fenritor.bluetooth.survey.model.PlaneMethod
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.CoordSystemParamsViewModel
import kotlinx.coroutines.launch

/**
 * 平面校正页：四参数（ΔX、ΔY、旋转角、尺度）。
 * The rotation is typed in degrees (et4RotationDeg) and stored in radians, as
 * CoordinateTransformer.transform4 reads it.
 */
class PlaneCorrectionFragment : Fragment() {

    private var _binding: FragmentCoordPlaneBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    internal val viewModel: CoordSystemParamsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCoordPlaneBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupConfigDropdown(binding.actvPlaneMethod, PlaneMethod.values(), { it.displayName }) { m ->
            viewModel.updateConfig { it.copy(planeMethod = m) }
        }
        bindConfigDouble(binding.et4Dx, viewModel) { cfg, v -> cfg.copy(params4Dx = v) }
        bindConfigDouble(binding.et4Dy, viewModel) { cfg, v -> cfg.copy(params4Dy = v) }
        // Degrees become radians on the way in; typing 90 stores about 1.5708.
        bindConfigDouble(binding.et4RotationDeg, viewModel) { cfg, v -> cfg.copy(params4Rotation = Math.toRadians(v)) }
        bindConfigDouble(binding.et4Scale, viewModel) { cfg, v -> cfg.copy(params4Scale = v) }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so the latest config is
            // applied again then.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.config.collect { loadConfig(it) }
            }
        }
    }

    private fun loadConfig(cfg: TransformConfig) {
        binding.actvPlaneMethod.setText(cfg.planeMethod.displayName, false)
        // The four-parameter fields show only for FOUR_PARAM; every other method hides them.
        binding.layoutFourParam.visibility = if (cfg.planeMethod == PlaneMethod.FOUR_PARAM) View.VISIBLE else View.GONE
        // The transformer has no grid correction, so choosing it only shows the hint.
        binding.tvGridHint.visibility = if (cfg.planeMethod == PlaneMethod.GRID_CORRECTION) View.VISIBLE else View.GONE
        setConfigText(binding.et4Dx, cfg.params4Dx)
        setConfigText(binding.et4Dy, cfg.params4Dy)
        // Shown back in degrees, so a stored 1.5708 appears as about 90.
        setConfigText(binding.et4RotationDeg, Math.toDegrees(cfg.params4Rotation))
        setConfigText(binding.et4Scale, cfg.params4Scale)
    }

    /**
     * The fragment can outlive its view, so the binding is dropped to release the view hierarchy.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
