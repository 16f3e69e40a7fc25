/*
 * Returns surveyPointDao's count for the name; callers treat a value above zero as taken.
 */
package com.fenritor.bluetooth.survey.ui

suspend fun PointLibraryActivity.isPointNameTaken(pointName: String): Int {
    return surveyPointDao.isNameExist(pointName)
}
