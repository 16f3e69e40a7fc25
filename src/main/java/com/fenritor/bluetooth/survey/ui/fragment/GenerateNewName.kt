/*
 * Hands name generation to the fragment's generateUniqueName.
 */
package com.fenritor.bluetooth.survey.ui.fragment

suspend fun generateNewName(fragment: PointSurveyFragment, name: String): String {
    return fragment.generateUniqueName(name)
}
