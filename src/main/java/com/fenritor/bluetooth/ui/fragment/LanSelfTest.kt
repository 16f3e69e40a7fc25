/*
 * Runs the view model's local caster self-test and shows its result text in a main-thread dialog.
 * The port is only used in the dialog title.
 */
package com.fenritor.bluetooth.ui.fragment

import androidx.appcompat.app.AlertDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 手机本机服务自测
 */
internal suspend fun NtripFragment.lanSelfTest(port: Int) {
    val result = viewModel.selfTestLanCaster()
    withContext(Dispatchers.Main) {
        AlertDialog.Builder(requireContext())
            .setTitle("本机服务自测结果（端口 $port）")
            .setMessage(result)
            .setPositiveButton("知道了", null)
            .show()
    }
}
