package com.fenritor.bluetooth.survey.ui.fragment

import android.content.DialogInterface
import android.widget.EditText

import com.fenritor.bluetooth.survey.model.StakeoutLine

/**
 * Confirm listener of the stakeout line configuration dialog in ProjectFragment.
 */

class ProjectFragmentConfigureStakeoutClickListener(private val etStationE: EditText, private val etStationN: EditText, private val etStationElev: EditText, private val etDesignE: EditText, private val etDesignN: EditText, private val etDesignElev: EditText, private val etAntennaHeight: EditText, private val fragment: ProjectFragment, private val targetLine: StakeoutLine) : DialogInterface.OnClickListener {
    /**
     * Only the button ID is passed in; the seven EditText fields and targetLine are held so the
     * handler can read them when the dialog is confirmed.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
