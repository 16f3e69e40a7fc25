package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

/**
 * Confirm listener of the point insertion dialog in ProjectFragment.
 */

class ProjectFragmentInsertPoiClickListener(private val etName: EditText, private val etDesc: EditText, private val fragment: ProjectFragment, private val lastNum: EditText, private val radius: EditText, private val context: Context) : DialogInterface.OnClickListener {
    /**
     * The dialog fields are captured at construction and read later, when a button press delivers
     * its ID.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
