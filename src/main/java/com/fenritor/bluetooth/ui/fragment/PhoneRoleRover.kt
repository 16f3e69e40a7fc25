/*
 * Puts the receiver in rover mode by sending the view model's rover configuration commands.
 */
package com.fenritor.bluetooth.ui.fragment

/**
 * 下发移动站配置指令
 */
internal suspend fun NtripFragment.phoneRoleRover() {
    viewModel.sendRoverConfigCommands()
}
