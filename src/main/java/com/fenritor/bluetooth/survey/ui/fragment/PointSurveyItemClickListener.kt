/*
 * Adapts a list item click to onItemSelected. It forwards the point list, fragment, radio button,
 * context and Ref.ObjectRef<View> fixed at construction, together with the click's own arguments.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.RadioButton
import com.fenritor.bluetooth.survey.model.SurveyPoint
import kotlin.jvm.internal.Ref

/**
 * 已采集点列表点击监听
 */
class PointSurveyItemClickListener(
    private val list: List<SurveyPoint>,
    private val fragment: PointSurveyFragment,
    private val button: RadioButton,
    private val context: Context,
    private val ref: Ref.ObjectRef<View>,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // The same Ref instance is passed on every click, so a View stored in it stays visible to
        // later clicks and to whoever created this listener.
        onItemSelected(
            list,
            fragment,
            button,
            context,
            ref,
            parent,
            view,
            position,
            id
        )
    }
}
