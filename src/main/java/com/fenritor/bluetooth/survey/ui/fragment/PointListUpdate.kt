/*
 * Shows the given points in the adapter and puts their count in the counter view.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import com.fenritor.bluetooth.survey.model.SurveyPoint

fun updatePointList(fragment: PointSurveyFragment, points: List<SurveyPoint>) {
    fragment.pointAdapter.submitList(points)
    fragment.binding.tvPointCount.text = points.size.toString()
}
