/*
 * Gives a ViewPager2 its six coordinate-system tabs. It also gives the titles, in the same order,
 * to the code that builds the tab strip.
 */
package com.fenritor.bluetooth.survey.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenritor.bluetooth.survey.ui.fragment.CorrectionFragment
import com.fenritor.bluetooth.survey.ui.fragment.DatumFragment
import com.fenritor.bluetooth.survey.ui.fragment.ElevationFragment
import com.fenritor.bluetooth.survey.ui.fragment.EllipsoidFragment
import com.fenritor.bluetooth.survey.ui.fragment.PlaneCorrectionFragment
import com.fenritor.bluetooth.survey.ui.fragment.ProjectionFragment

/**
 * 坐标系配置页 ViewPager2 适配器
 *
 * 持有六个 Tab 对应的 Fragment：椭球、投影、基准转换、平面校正、高程拟合、校正参数
 */
class CoordSystemPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * These instances are only type templates, and createFragment never hands them out.
     */
    private val fragments: List<Fragment> = listOf(
        EllipsoidFragment(),
        ProjectionFragment(),
        DatumFragment(),
        PlaneCorrectionFragment(),
        ElevationFragment(),
        CorrectionFragment()
    )

    /**
     * This list must keep the same length and order as fragments, because both are indexed by the
     * same position.
     */
    private val titles = listOf("椭球", "投影", "基准转换", "平面校正", "高程拟合", "校正参数")

    override fun getItemCount(): Int = fragments.size

    /**
     * Each call builds a new fragment through the class's no-argument constructor, so every
     * fragment class listed above needs one.
     */
    override fun createFragment(position: Int): Fragment =
        fragments[position].javaClass.getDeclaredConstructor().newInstance()

    fun getPageTitle(position: Int): CharSequence = titles[position]
}
