/*
 * Shows each picked north/east pair to four decimals and stores it in activity.pickCache for later
 * use.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.TextView

/**
 * 地图选点回调：把 N/E 写进 tvPick 文案，并缓存到 activity.pickCache。
 */
internal class MapPickCallback(
    private val tvPick: TextView,
    private val activity: PointLibraryActivity,
) : (Double, Double) -> Unit {
    override fun invoke(n: Double, e: Double) {
        tvPick.text = "已选：N %.4f   E %.4f".format(n, e)
        activity.pickCache = n to e
    }
}
