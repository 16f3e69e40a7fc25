/*
 * Edits the datum-transformation part of the shared TransformConfig: a method picked from the
 * dropdown, three shifts for the three-parameter case and seven values for the Bursa case. Every
 * edit goes through updateConfig, and the collected config redraws the page, showing only the
 * layout for the current method. A field's own echo ends because setConfigText skips a focused
 * field or one whose text already matches.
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
import com.fenritor.bluetooth.databinding.FragmentCoordDatumBinding
import com.fenritor.bluetooth.survey.model.DatumMethod
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.CoordSystemParamsViewModel
import kotlinx.coroutines.launch

/**
 * 基准转换页：无参数 / 3参数 / 7参数（布尔莎）。
 * Rotations are typed in arc-seconds, as ParamCalcActivity shows them, and stored in radians,
 * which CoordinateTransformer.transform7 uses; the scale is the factor itself (1 + ppm·1e-6).
 */
class DatumFragment : Fragment() {

    private var _binding: FragmentCoordDatumBinding? = null
    private val binding get() = _binding!!
    internal val viewModel: CoordSystemParamsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCoordDatumBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Picking a method only stores it; loadConfig then switches which parameter layout is
        // visible when the new config arrives.
        setupConfigDropdown(binding.actvDatumMethod, DatumMethod.values(), { it.displayName }) { m ->
            viewModel.updateConfig { it.copy(datumMethod = m) }
        }
        bindConfigDouble(binding.etDatumDx, viewModel) { cfg, v -> cfg.copy(datumDx = v) }
        bindConfigDouble(binding.etDatumDy, viewModel) { cfg, v -> cfg.copy(datumDy = v) }
        bindConfigDouble(binding.etDatumDz, viewModel) { cfg, v -> cfg.copy(datumDz = v) }
        bindConfigDouble(binding.et7Dx, viewModel) { cfg, v -> cfg.copy(params7Dx = v) }
        bindConfigDouble(binding.et7Dy, viewModel) { cfg, v -> cfg.copy(params7Dy = v) }
        bindConfigDouble(binding.et7Dz, viewModel) { cfg, v -> cfg.copy(params7Dz = v) }
        // Conversion runs on every keystroke that parses, so this field stores radians even for
        // partial input: "1." parses as 1.0 seconds and stores about 4.848e-6 rad.
        bindConfigDouble(binding.et7Rx, viewModel) { cfg, v -> cfg.copy(params7Rx = secToRad(v)) }
        bindConfigDouble(binding.et7Ry, viewModel) { cfg, v -> cfg.copy(params7Ry = secToRad(v)) }
        bindConfigDouble(binding.et7Rz, viewModel) { cfg, v -> cfg.copy(params7Rz = secToRad(v)) }
        bindConfigDouble(binding.et7Scale, viewModel) { cfg, v -> cfg.copy(params7Scale = v) }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.config.collect { loadConfig(it) }
            }
        }
    }

    /**
     * Seconds to degrees, then to radians: 3600″ becomes 1° and then π/180 ≈ 0.017453 rad.
     */
    private fun secToRad(sec: Double): Double = Math.toRadians(sec / 3600.0)

    /**
     * Inverse of secToRad, used here only for display; 4.8481e-6 rad shows as about 1 second.
     */
    private fun radToSec(rad: Double): Double = Math.toDegrees(rad) * 3600.0

    private fun loadConfig(cfg: TransformConfig) {
        // filter = false sets the label without filtering or popping up the dropdown list.
        binding.actvDatumMethod.setText(cfg.datumMethod.displayName, false)
        // At most one layout shows: any method other than THREE_PARAM and SEVEN_PARAM hides both.
        binding.layoutThreeParam.visibility = if (cfg.datumMethod == DatumMethod.THREE_PARAM) View.VISIBLE else View.GONE
        binding.layoutSevenParam.visibility = if (cfg.datumMethod == DatumMethod.SEVEN_PARAM) View.VISIBLE else View.GONE
        setConfigText(binding.etDatumDx, cfg.datumDx)
        setConfigText(binding.etDatumDy, cfg.datumDy)
        setConfigText(binding.etDatumDz, cfg.datumDz)
        setConfigText(binding.et7Dx, cfg.params7Dx)
        setConfigText(binding.et7Dy, cfg.params7Dy)
        setConfigText(binding.et7Dz, cfg.params7Dz)
        setConfigText(binding.et7Rx, radToSec(cfg.params7Rx))
        setConfigText(binding.et7Ry, radToSec(cfg.params7Ry))
        setConfigText(binding.et7Rz, radToSec(cfg.params7Rz))
        setConfigText(binding.et7Scale, cfg.params7Scale)
    }

    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
