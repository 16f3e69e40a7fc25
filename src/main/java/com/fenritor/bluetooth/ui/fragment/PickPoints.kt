/*
 * Loads every stored survey point as one list, through the point DAO of the app's SurveyDatabase.
 */
package com.fenritor.bluetooth.ui.fragment

import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.SurveyPoint

internal suspend fun YilianFragment.pick4gPoints(): List<SurveyPoint> {
    // requireContext throws if the fragment is not attached, so call this only while attached.
    val dao = SurveyDatabase.getInstance(requireContext()).surveyPointDao()
    return dao.getAllList()
}
