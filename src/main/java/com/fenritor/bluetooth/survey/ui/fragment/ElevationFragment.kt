/*
 * Edits the elevation part of the shared TransformConfig: a method from the dropdown plus its
 * values, which are a constant offset, the three fit coefficients, or a geoid model file. Model
 * names and paths both come from GeoidModelManager.getModelEntries, which the page reads again on
 * each list build, pick and redraw; the dropdown shows sorted names while the config stores only
 * the path. An import selects the new file and rebuilds the list.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fenritor.bluetooth.databinding.FragmentCoordElevationBinding
import com.fenritor.bluetooth.survey.coord.GeoidModelManager
import com.fenritor.bluetooth.survey.model.ElevationMethod
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.CoordSystemParamsViewModel
import kotlinx.coroutines.launch

/**
 * 高程拟合页：固定异常、参数拟合 H = A0 + A1·N + A2·E、大地水准面模型。
 * The model list is GeoidModelManager's imported files; the config keeps the chosen file's path,
 * which CoordinateTransformer.applyElevationFitting loads.
 */
class ElevationFragment : Fragment() {

    private var _binding: FragmentCoordElevationBinding? = null
    private val binding get() = _binding!!
    internal val viewModel: CoordSystemParamsViewModel by activityViewModels()

    /**
     * Registered as a property so it exists before the fragment is started, as the result API
     * requires; a cancelled picker delivers null and changes nothing.
     */
    private val pickGeoidFile = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) importGeoid(uri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCoordElevationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupConfigDropdown(binding.actvElevationMethod, ElevationMethod.values(), { it.displayName }) { m ->
            viewModel.updateConfig { it.copy(elevationMethod = m) }
        }
        binding.actvGeoidModel.setOnItemClickListener { _, _, pos, _ ->
            val path = GeoidModelManager.getModelEntries(requireContext()).toSortedMap().values.elementAt(pos)
            viewModel.updateConfig { it.copy(geoidModel = path) }
        }
        refreshModelList()
        // Any MIME type is offered; importModel returning null is the only rejection this page
        // handles.
        binding.btnImportGeoid.setOnClickListener { pickGeoidFile.launch("*/*") }
        bindConfigDouble(binding.etElevationOffset, viewModel) { cfg, v -> cfg.copy(elevationOffset = v) }
        bindConfigDouble(binding.etFitA0, viewModel) { cfg, v -> cfg.copy(elevationFitA0 = v) }
        bindConfigDouble(binding.etFitA1, viewModel) { cfg, v -> cfg.copy(elevationFitA1 = v) }
        bindConfigDouble(binding.etFitA2, viewModel) { cfg, v -> cfg.copy(elevationFitA2 = v) }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.config.collect { loadConfig(it) }
            }
        }
    }

    /** Copies the picked file into geoid_models and makes it this config's model. */
    internal fun importGeoid(uri: Uri) {
        // Runs in the view's lifecycle scope, so the coroutine is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val path = GeoidModelManager.importModel(requireContext(), uri)
            if (path == null) {
                Toast.makeText(requireContext(), "导入失败", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // Import also switches the method, so the geoid layout shows the new model without
            // another pick.
            viewModel.updateConfig { it.copy(elevationMethod = ElevationMethod.GEOID_MODEL, geoidModel = path) }
            refreshModelList()
            // The name shown is read by loading the model again from the stored path.
            Toast.makeText(requireContext(), "已导入 ${GeoidModelManager.loadModel(path).name}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun refreshModelList() {
        val names = GeoidModelManager.getModelEntries(requireContext()).toSortedMap().keys.toList()
        binding.actvGeoidModel.setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, names))
    }

    private fun loadConfig(cfg: TransformConfig) {
        binding.actvElevationMethod.setText(cfg.elevationMethod.displayName, false)
        // Exactly one of the three layouts shows for OFFSET, PARAMETRIC or GEOID_MODEL; any other
        // method hides all three.
        binding.layoutOffset.visibility = if (cfg.elevationMethod == ElevationMethod.OFFSET) View.VISIBLE else View.GONE
        binding.layoutParametric.visibility = if (cfg.elevationMethod == ElevationMethod.PARAMETRIC) View.VISIBLE else View.GONE
        binding.layoutGeoidModel.visibility = if (cfg.elevationMethod == ElevationMethod.GEOID_MODEL) View.VISIBLE else View.GONE
        // Reverse lookup from stored path to display name; a path not among the current entries
        // leaves the field empty.
        val modelName = GeoidModelManager.getModelEntries(requireContext()).entries
            .firstOrNull { it.value == cfg.geoidModel }?.key ?: ""
        binding.actvGeoidModel.setText(modelName, false)
        setConfigText(binding.etElevationOffset, cfg.elevationOffset)
        setConfigText(binding.etFitA0, cfg.elevationFitA0)
        setConfigText(binding.etFitA1, cfg.elevationFitA1)
        setConfigText(binding.etFitA2, cfg.elevationFitA2)
    }

    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
