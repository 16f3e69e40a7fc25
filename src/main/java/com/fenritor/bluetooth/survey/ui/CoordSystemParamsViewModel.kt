package com.fenritor.bluetooth.survey.ui

import androidx.lifecycle.ViewModel
import com.fenritor.bluetooth.survey.model.TransformConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the config being edited on the coordinate-system parameter screen; the activity saves it
 * and the six tab pages read and change it.
 */
class CoordSystemParamsViewModel : ViewModel() {
    private val _config = MutableStateFlow(TransformConfig())
    val config: StateFlow<TransformConfig> = _config.asStateFlow()

    fun setConfig(config: TransformConfig) {
        _config.value = config
    }

    fun updateConfig(transform: (TransformConfig) -> TransformConfig) {
        _config.update(transform)
    }
}
