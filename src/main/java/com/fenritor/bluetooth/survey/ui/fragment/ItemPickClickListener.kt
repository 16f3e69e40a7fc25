/*
 * Forwards a dialog item tap to onItemPickClick with the two stake lists, the target EditText, the
 * request code, the fragment, the context and the tapped index.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

class ItemPickClickListener(
    val stakeCodeList: List<String>,
    val stakeNameList: List<String>,
    val etPoint: EditText,
    val requestCode: Int,
    val fragment: ToolsFragment,
    val ctx: Context
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        onItemPickClick(stakeCodeList, stakeNameList, etPoint, requestCode, fragment, ctx, dialog, which)
    }
}
