/*
 * Shows each string emitted into this collector as a short toast on the given activity.
 */
package com.fenritor.bluetooth.ui

import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

private class ToastCollector(private val activity: MainActivity) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(activity, value, Toast.LENGTH_SHORT).show()
    }
}
