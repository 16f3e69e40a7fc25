/*
 * Grid entry pairing a label and drawable resource with an action.
 */
package com.fenritor.bluetooth.survey.ui.fragment

data class FunctionItem(
    val name: String,
    val iconRes: Int,
    val action: () -> Unit
)
