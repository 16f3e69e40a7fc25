package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner

/**
 * Confirm listener of the survey code selection dialog in ProjectFragment.
 */

class ProjectFragmentSelectCodeClickListener(private val currentCodeDisplay: EditText, private val context: Context, private val menu: List<ProjectFragment.SurveyCode>, private val separator: Int, private val firstCode: ProjectFragment.SurveyCode, private val etFirstCodeDesc: Spinner, private val fragment: ProjectFragment) : DialogInterface.OnClickListener {
    /**
     * The menu, separator and firstCode values are fixed when the dialog is built. They are held
     * here for use when the user confirms.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
