/*
 * Converts CAD polyline vertices from drawing X/Y into survey north/east through dxfToSurvey,
 * inserts each one as a SurveyPoint of the current project, then toasts the count.
 */
package com.fenritor.bluetooth.survey.ui

import android.widget.Toast
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.SurveyPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 将给定的CAD多段线顶点保存为测量点库中的点。
 *
 * @param vertices 需要保存的CAD节点列表 (X, Y 坐标对)
 */
internal suspend fun CadStakeoutActivity.saveVerticesToPointLib(vertices: List<Pair<Double, Double>>) {
    // 将 (X,Y) 转换为测量坐标并构建 SurveyPoint 对象
    val points = vertices.mapIndexed { index, (x, y) ->
        val (e, n) = dxfToSurvey(x, y)
        // dxfToSurvey returns east first, then north. Latitude, longitude, altitude and elevation
        // are set to 0.0, so only north and east carry the position. Names count from 1, so the
        // third vertex becomes CAD节点3. The coordinate system falls back to LOCAL when no transform
        // config is set.
        SurveyPoint(
            projectId = currentProject,
            name = "CAD节点${index + 1}",
            code = "CAD",
            latitude = 0.0,
            longitude = 0.0,
            altitude = 0.0,
            north = n,
            east = e,
            elevation = 0.0,
            coordSystem = transformConfig?.targetSystem ?: CoordSystem.LOCAL,
        )
    }

    // 保存到数据库
    withContext(Dispatchers.IO) {
        // Each point is a separate insert; an empty vertex list inserts nothing, and the toast
        // then reports 0.
        points.forEach { point ->
            database.surveyPointDao().insert(point)
        }
    }

    Toast.makeText(this@saveVerticesToPointLib, "已保存 ${points.size} 个节点到点库", Toast.LENGTH_SHORT).show()
}
