/*
 * A single shared function object that runs the action of whichever FunctionItem it is given.
 */
package com.fenritor.bluetooth.survey.ui.fragment

object SetupGridItemAction : (FunctionItem) -> Unit {
    override fun invoke(it: FunctionItem) {
        it.action()
    }
}
