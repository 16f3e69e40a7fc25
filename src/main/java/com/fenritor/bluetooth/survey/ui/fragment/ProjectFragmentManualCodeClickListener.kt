package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner

/**
 * Confirm listener of the manual survey code input dialog in ProjectFragment.
 */

class ProjectFragmentManualCodeClickListener(private val etDesiredCode: EditText, private val context: Context, private val fragment: ProjectFragment, private val etSecondCodeDesc: EditText, private val etSecondCodeNum: Spinner, private val etFirstCode: Spinner) : DialogInterface.OnClickListener {
    /**
     * It keeps the two code Spinners and the description field so they can be read together when
     * confirming.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
