/*
 * Shows one road's design data in tabs, and each tab swaps a new list fragment into the container.
 * The road ID comes from the launch intent, and the activity closes if it is missing or not
 * positive. Tabs are built from the tabs list, so a tab's position indexes its title and factory.
 * Every fragment created gets the road ID in its arguments. The selected tab index is saved on
 * recreation and restored before the selection listener is attached.
 */
package com.fenritor.bluetooth.survey.ui.road

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.ui.road.fragment.HorizontalElementListFragment
import com.fenritor.bluetooth.survey.ui.road.fragment.IntersectionListFragment
import com.fenritor.bluetooth.survey.ui.road.fragment.VerticalElementListFragment
import com.fenritor.bluetooth.survey.ui.road.fragment.StationEquationListFragment
import com.fenritor.bluetooth.survey.ui.road.fragment.StandardCrossSectionListFragment
import com.fenritor.bluetooth.survey.ui.road.fragment.SlopeTemplateListFragment
import com.fenritor.bluetooth.survey.ui.road.fragment.SuperElevationListFragment
import com.fenritor.bluetooth.survey.ui.road.fragment.WideningListFragment

/**
 * 道路设计详情 Activity。
 * Tab 导航，按 Tab 切换对应 Fragment。
 * EXTRA_ROAD_ID: 传入要编辑的道路 ID。
 */
class RoadDesignActivity : AppCompatActivity() {

    private lateinit var tabLayout: TabLayout
    /**
     * -1 means no ID was passed, and onCreate rejects it.
     */
    private var roadId: Long = -1L

    /**
     * Order matters: tab positions index this list, so index 0 is the default tab. Each lambda
     * builds a fresh fragment on every call.
     */
    private val tabs = listOf(
        "平曲线(线元)" to { HorizontalElementListFragment() },
        "交点法" to { IntersectionListFragment() },
        "竖曲线" to { VerticalElementListFragment() },
        "断链" to { StationEquationListFragment() },
        "横断面模板" to { StandardCrossSectionListFragment() },
        "边坡库" to { SlopeTemplateListFragment() },
        "超高" to { SuperElevationListFragment() },
        "加宽" to { WideningListFragment() },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_road_design)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        tabLayout = findViewById(R.id.tab_layout)

        // Reads EXTRA_ROAD_ID. Any value of 0 or below, including a missing extra, ends the
        // activity before the toolbar or tabs are set up.
        roadId = intent.getLongExtra(EXTRA_ROAD_ID, -1L)
        if (roadId <= 0) {
            finish()
            return
        }

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "道路设计 #$roadId"
        }
        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // 构建 Tabs
        tabs.forEach { (title, _) ->
            tabLayout.addTab(tabLayout.newTab().setText(title))
        }
        // Runs before the listener is added, so restoring, say, index 3 only highlights that tab.
        // No replace runs here, and the fragment manager restores the shown fragment itself.
        savedInstanceState?.let { state ->
            tabLayout.getTabAt(state.getInt(KEY_SELECTED_TAB, 0))?.select()
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // tab.position matches the list index only because tabs were added in list order.
                val fragment = tabs[tab.position].second()
                fragment.arguments = Bundle().apply {
                    // The same string as EXTRA_ROAD_ID. Each list fragment gets the road ID under
                    // this key.
                    putLong("road_id", roadId)
                }
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit()
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            // Tapping the current tab again keeps the existing fragment.
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // 默认显示第一个 tab
        if (savedInstanceState == null) {
            val firstFragment = tabs[0].second()
            firstFragment.arguments = Bundle().apply {
                putLong("road_id", roadId)
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, firstFragment)
                .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Later read at the restore step, where getTabAt returns null for an out-of-range index
        // and no tab is selected.
        outState.putInt(KEY_SELECTED_TAB, tabLayout.selectedTabPosition)
    }

    companion object {
        const val EXTRA_ROAD_ID = "road_id"
        private const val KEY_SELECTED_TAB = "selected_tab"
    }
}
