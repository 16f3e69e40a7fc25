/*
 * Swaps in a generated point name, shows it, then collects the point under that name.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun applyNewName(fragment: PointSurveyFragment, name: String) {
    val newName: String = withContext(Dispatchers.IO) {
        generateNewName(fragment, name)
    }
    // withContext resumes on the caller's context, so the caller must be on the main thread.
    fragment.binding.etPointName.setText(newName)
    fragment.doCollectPoint(newName)
}
