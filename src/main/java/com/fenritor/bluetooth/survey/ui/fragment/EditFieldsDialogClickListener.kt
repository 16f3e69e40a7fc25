/*
 * Forwards a dialog button press to onEditFieldsDialogClick. It holds the eight EditText fields,
 * the context and the ToolsFragment so they reach the handler with the dialog.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

class EditFieldsDialogClickListener(
    val editA: EditText,
    val editB: EditText,
    val editF: EditText,
    val editMedianLon: EditText,
    val editK0: EditText,
    val editFalseNorth: EditText,
    val editFalseEast: EditText,
    val editDatumH: EditText,
    val ctx: Context,
    val fragment: ToolsFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Passes every stored field, the dialog and which through unchanged; this listener reads
        // no input itself.
        onEditFieldsDialogClick(editA, editB, editF, editMedianLon, editK0, editFalseNorth, editFalseEast, editDatumH, ctx, fragment, dialog, which)
    }
}
