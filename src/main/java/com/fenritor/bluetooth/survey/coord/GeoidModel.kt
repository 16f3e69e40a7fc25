package com.fenritor.bluetooth.survey.coord

/**
 * A geoid model: the undulation N (metres) at a position, null where the model has no value.
 */
interface GeoidModel {
    val name: String
    fun getUndulation(latitude: Double, longitude: Double): Double?
}
