/*
 * Fetches the code library list from the shared database's code library DAO. Callers run it inside
 * a coroutine.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context

import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.CodeLibrary

suspend fun loadCodeLibraries(context: Context): List<CodeLibrary> {
    return SurveyDatabase.getInstance(context).codeLibraryDao().getAllList()
}
