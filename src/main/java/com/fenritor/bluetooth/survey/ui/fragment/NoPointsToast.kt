package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast

/**
 * Shows a toast telling the user the point library is empty.
 */
internal fun SurveyTabFragment.showNoPointsToast(ctx: Context) {
    // Only informs the user; no navigation to point measurement happens here.
    Toast.makeText(ctx, "点库中没有可用点，请先进行点测量", Toast.LENGTH_SHORT).show()
}
