/*
 * Fills the fragment's boundary-point input rows with points ticked in a point-library list. On
 * confirm, ticks in checkedItems select allPoints by index; every row is cleared, rows are added
 * when picks outnumber rows, and the view scrolls down.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.fenritor.bluetooth.survey.model.SurveyPoint

/**
 * Shows a multi-choice dialog for selecting boundary points from the survey point library.
 */
internal fun SurveyTabFragment.showPointLibraryDialog(
    ctx: Context,
    pointNames: Array<String>,
    checkedItems: BooleanArray,
    allPoints: List<SurveyPoint>,
    pointInputs: MutableList<Triple<EditText, EditText, EditText>>,
    layout: LinearLayout,
    scrollView: ScrollView
) {
    // The empty tick listener suffices because the dialog writes each tick straight into
    // checkedItems.
    AlertDialog.Builder(ctx)
        .setTitle("从点库选择边界点")
        .setMultiChoiceItems(pointNames, checkedItems) { _, _, _ ->
        }
        .setPositiveButton("确定") { _, _ ->
            val selectedPoints = allPoints.filterIndexed { index, _ ->
                checkedItems[index]
            }
            if (selectedPoints.isEmpty()) {
                Toast.makeText(ctx, "未选择任何点", Toast.LENGTH_SHORT).show()
                return@setPositiveButton
            }
            for ((north, east, elevation) in pointInputs) {
                north.setText("")
                east.setText("")
                elevation.setText("")
            }
            // Zero becomes an empty field; 12.3 shows as 12.3000.
            fun format(value: Double): String = if (value == 0.0) "" else String.format("%.4f", value)
            for ((i, point) in selectedPoints.withIndex()) {
                // Rows fill in order, so picking three points with two rows adds a third with
                // number 3.
                if (i >= pointInputs.size) {
                    addBoundaryPointInput(layout, ctx, i + 1, pointInputs)
                }
                val (northInput, eastInput, elevInput) = pointInputs[i]
                northInput.setText(format(point.north))
                eastInput.setText(format(point.east))
                elevInput.setText(format(point.elevation))
            }
            // Posting waits until the new rows are laid out before scrolling to the end.
            scrollView.post { scrollView.fullScroll(ScrollView.FOCUS_DOWN) }
        }
        .setNegativeButton("取消", null)
        .show()
}
