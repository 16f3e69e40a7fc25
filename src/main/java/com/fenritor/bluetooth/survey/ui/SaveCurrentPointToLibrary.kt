package com.fenritor.bluetooth.survey.ui

import android.widget.EditText
import android.widget.Toast

import com.fenritor.bluetooth.model.NmeaPosition
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ArStakeoutActivity.saveCurrentPointToLibrary(
        etCode: EditText,
        etRemark: EditText,
        pos: NmeaPosition,
        plane: DoubleArray?,
        config: TransformConfig?,
        name: String
    ) {
        // plane is read as [north, east, elevation]. When it is null, raw latitude,
        // longitude and altitude are stored instead. With no config the CRS becomes WGS84, and
        // with no RTK status the accuracy becomes 0.0.
        val point = SurveyPoint(
            projectId = currentProject,
            name = name,
            code = etCode.text.toString().trim(),
            latitude = pos.latitude,
            longitude = pos.longitude,
            altitude = pos.altitude,
            north = plane?.get(0) ?: pos.latitude,
            east = plane?.get(1) ?: pos.longitude,
            elevation = plane?.get(2) ?: pos.altitude,
            coordSystem = config?.targetSystem ?: CoordSystem.WGS84,
            fixType = pos.fixType.displayName,
            satellites = pos.satellitesUsed,
            hdop = pos.hdop.toDouble(),
            accuracy = (viewModel.rtkState.value.rtkStatus?.accuracy ?: 0.0).toDouble(),
            timestamp = System.currentTimeMillis(),
            remark = etRemark.text.toString().trim()
        )
        // The insert runs on the IO dispatcher. The toast appears only after it returns, and a
        // failed insert skips it.
        withContext(Dispatchers.IO) { database.surveyPointDao().insert(point) }
        Toast.makeText(this, "已保存到点库: $name", Toast.LENGTH_SHORT).show()
    }
