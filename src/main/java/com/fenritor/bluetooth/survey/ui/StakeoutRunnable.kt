/*
 * As a Runnable, switches the AR activity into stakeout mode: it sets the flag, starts the
 * sensors, hands the four constructor values in order to the marker view's setStakeoutMode, marks
 * the stakeout button active, and then hides the bottom panel.
 */
package com.fenritor.bluetooth.survey.ui

import androidx.core.content.ContextCompat

import com.fenritor.bluetooth.R

internal class StakeoutRunnable(
    private val activity: ArStakeoutActivity,
    private val value1: Double,
    private val value2: Double,
    private val value3: Double,
    private val value4: Double
) : Runnable {
    override fun run() {
        runStakeoutLambda(value1, value2, value3, value4)
    }

    private fun runStakeoutLambda(arg1: Double, arg2: Double, arg3: Double, arg4: Double) {
        activity.stakeoutMode = true
        activity.initSensors()
        activity.arMarkerView.setStakeoutMode(arg1, arg2, arg3, arg4)
        activity.btnStakeout.text = "● 放样中"
        activity.btnStakeout.setTextColor(ContextCompat.getColor(activity, R.color.ar_stakeout_active))
        activity.hideBottomPanel()
    }
}
