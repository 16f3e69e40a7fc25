/*
 * Edits the base-shift ΔN, ΔE and ΔH of the TransformConfig held by the activity-scoped
 * CoordSystemParamsViewModel, so other pages of the same activity share the values. Typing flows
 * out through bindConfigDouble, and while the view is STARTED the collected config flows back
 * through setConfigText.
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
import com.fenritor.bluetooth.databinding.FragmentCoordCorrectionBinding
import com.fenritor.bluetooth.survey.ui.CoordSystemParamsViewModel
import kotlinx.coroutines.launch

/** 校正参数页：基站平移 ΔN、ΔE、ΔH（survey tab's base shift writes the same fields). */
class CorrectionFragment : Fragment() {

    private var _binding: FragmentCoordCorrectionBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws, so
     * all view work is tied to viewLifecycleOwner.
     */
    private val binding get() = _binding!!
    internal val viewModel: CoordSystemParamsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCoordCorrectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindConfigDouble(binding.etBaseShiftN, viewModel) { cfg, v -> cfg.copy(baseShiftN = v) }
        bindConfigDouble(binding.etBaseShiftE, viewModel) { cfg, v -> cfg.copy(baseShiftE = v) }
        bindConfigDouble(binding.etBaseShiftH, viewModel) { cfg, v -> cfg.copy(baseShiftH = v) }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, refreshing fields whose
            // values changed elsewhere while this page was stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.config.collect { cfg ->
                    setConfigText(binding.etBaseShiftN, cfg.baseShiftN)
                    setConfigText(binding.etBaseShiftE, cfg.baseShiftE)
                    setConfigText(binding.etBaseShiftH, cfg.baseShiftH)
                }
            }
        }
    }

    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
