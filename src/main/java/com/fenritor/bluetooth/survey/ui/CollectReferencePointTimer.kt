/*
 * Counts down a reference-point collection, sampling the view model's RTK position once per whole
 * second and adding each usable fix to the list while updating the progress ring, count label and
 * hint. When time runs out it closes the dialog and passes the list to the activity's
 * finishReferenceCollection. The caller owns the list and the IntRef, which keeps the last handled
 * second between ticks.
 */
package com.fenritor.bluetooth.survey.ui

import android.os.CountDownTimer
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.fenritor.bluetooth.model.RtkState

import kotlin.jvm.internal.Ref

internal class CollectReferencePointTimer(
    private val lastSecond: Ref.IntRef,
    private val countText: TextView,
    private val activity: LaserCalibrationActivity,
    private val collectedPoints: MutableList<Triple<Double, Double, Double>>,
    private val progressIndicator: CircularProgressIndicator,
    private val hintView: TextView,
    private val totalSeconds: Int,
    private val dialog: AlertDialog,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // Round to the nearest second so each second is handled once
        val secondsLeft = (millisUntilFinished + 500).div(1000).toInt()
        if (secondsLeft != lastSecond.element && secondsLeft > 0) {
            lastSecond.element = secondsLeft
            countText.setText(secondsLeft.toString())
            val pos = (activity.viewModel.rtkState.value as RtkState).position
            // A zero latitude or longitude counts as no fix, so that second adds no point and the
            // final count can end below totalSeconds.
            if (pos != null && pos.latitude != 0.0 && pos.longitude != 0.0) {
                collectedPoints.add(
                    Triple(
                        pos.latitude,
                        pos.longitude,
                        pos.altitude
                    )
                )
                progressIndicator.setProgress(collectedPoints.size)
                hintView.setText("已采集 ${collectedPoints.size}/$totalSeconds 个点")
            }
        }
    }

    override fun onFinish() {
        dialog.dismiss()
        activity.finishReferenceCollection(collectedPoints)
    }
}
