/*
 * Runs a FunctionItem by calling its action, so it can be passed as a (FunctionItem) -> Unit
 * value.
 */
package com.fenritor.bluetooth.survey.ui.fragment

object FunctionItemRunner : (FunctionItem) -> Unit {
    override fun invoke(item: FunctionItem) {
        item.action()
    }
}
