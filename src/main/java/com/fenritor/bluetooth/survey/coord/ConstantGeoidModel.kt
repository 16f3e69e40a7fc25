package com.fenritor.bluetooth.survey.coord

/**
 * A geoid model with one undulation everywhere (the value that a model file gives).
 */
class ConstantGeoidModel(override val name: String, private val undulation: Double) : GeoidModel {
    override fun getUndulation(latitude: Double, longitude: Double): Double? = undulation
}
