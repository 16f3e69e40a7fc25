/*
 * Looks up survey points by name through the fragment's point DAO.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

suspend fun existingNameLookup(fragment: PointSurveyFragment, name: String): List<SurveyPoint> {
    return fragment.surveyPointDao.getByName(name)
}
