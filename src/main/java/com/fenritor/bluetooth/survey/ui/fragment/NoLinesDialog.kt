package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.fenritor.bluetooth.survey.ui.LineManageActivity

/**
 * Shows a simple dialog telling the user they need to define stakeout lines first.
 */
internal fun SurveyTabFragment.showNoLinesDialog(ctx: Context) {
    // The click listener is attached after show(), which replaces the button's built-in handler,
    // so tapping it opens line management without dismissing the dialog.
    AlertDialog.Builder(ctx)
        .setTitle("基坑开挖线放样")
        .setMessage("当前数据库中没有可用线路。\n请先在「项目→线管理」中定义开挖边界线。")
        .setPositiveButton("去线管理", null)
        .setNegativeButton("取消", null)
        .show().getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            startActivity(Intent(ctx, LineManageActivity::class.java))
        }
}
