package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

import com.fenritor.bluetooth.survey.model.RoadData

/**
 * Confirm listener of the road stakeout dialog in ProjectFragment.
 */

class ProjectFragmentStakeoutConfirmClickListener(private val carStart: EditText, private val carEnd: EditText, private val roadData: RoadData, private val fragment: ProjectFragment, private val sideStart: EditText, private val sideEnd: EditText, private val context: Context) : DialogInterface.OnClickListener {
    /**
     * The dialog is kept open only through the DialogInterface passed here; the listener stores no
     * reference to it.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
