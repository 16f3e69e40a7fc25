package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView

/**
 * mainTabs is star-projected, so this class cannot know its element type; dispatchLambda1 receives
 * it as a plain List.
 */
class SurveyTabFragmentExternalSyntheticLambda1(val mainTabs: List<*>, val fragment: SurveyTabFragment, val stakeLayout: LinearLayout, val context: Context, val scrollView: ScrollView) : View.OnClickListener {
    /**
     * Every field is forwarded unchanged, along with the view that was clicked.
     */
    override fun onClick(view: View) {
        SurveyTabFragment.dispatchLambda1(
            mainTabs = this.mainTabs,
            fragment = this.fragment,
            stakeLayout = this.stakeLayout,
            context = this.context,
            scrollView = this.scrollView,
            v = view
        )
    }
}
