/*
 * Dialog button listener holding three doubles fixed at construction; each click forwards them,
 * the dialog and the button index to PointLibraryActivity.dialogClick30.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.DialogInterface

class CoordinateClickListener(
    val activity: PointLibraryActivity,
    val firstValue: Double,
    val secondValue: Double,
    val thirdValue: Double
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        PointLibraryActivity.dialogClick30(activity, firstValue, secondValue, thirdValue, dialogInterface, i)
    }
}
