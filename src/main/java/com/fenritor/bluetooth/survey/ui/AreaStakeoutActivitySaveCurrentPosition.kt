/*
 * Saves a survey point on the IO dispatcher through the id-returning helper, then shows a short
 * toast back on the caller's context.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.Toast

import com.fenritor.bluetooth.survey.model.SurveyPoint

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AreaStakeoutActivitySaveCurrentPosition(
    private val activity: AreaStakeoutActivity,
    private val name: String,
    private val point: SurveyPoint
) {
    suspend operator fun invoke() {
        val id = withContext(Dispatchers.IO) {
            AreaStakeoutActivitySaveCurrentPositionId(activity, point).invoke()
        }

        // Ids above zero count as saved and show the name; any other id shows the failure message.
        Toast.makeText(
            activity,
            if (id > 0) "已保存: $name" else "保存失败",
            Toast.LENGTH_SHORT
        ).show()
    }
}
