/*
 * Launches SurveyActivity under Robolectric and checks that its bottom navigation puts the right
 * fragment in the container and the right action-bar title for each of its three items. The @After
 * hook clears SurveyDatabase's static INSTANCE by reflection, so a database singleton from one
 * test is not reused in the next.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Intent
import android.os.Looper
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.ui.fragment.ProjectFragment
import com.fenritor.bluetooth.survey.ui.fragment.SurveyTabFragment
import com.fenritor.bluetooth.survey.ui.fragment.ToolsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SurveyActivityTest {
    @After
    fun resetSingleton() {
        // The field is static, so a null receiver is passed to set; without this, getInstance in a
        // later test would return this test's database.
        SurveyDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun bottomNavSwitchesTheThreeSections() {
        val app = RuntimeEnvironment.getApplication()
        // As MainActivity's 测量 tab opens it: a plain Intent, no extras.
        val activity = Robolectric.buildActivity(SurveyActivity::class.java, Intent(app, SurveyActivity::class.java)).setup().get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        fun shown() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        // Fragment transactions are posted to the main looper; idling commits them before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle()
        // With no extras the activity starts on the survey tab.
        assertTrue(shown() is SurveyTabFragment)
        assertEquals(3, nav.menu.size())
        // The survey item comes last, so the loop also proves that switching back to the starting
        // tab works after the other two.
        for ((item, type, title) in listOf(
            Triple(R.id.action_project, ProjectFragment::class.java, "工程"),
            Triple(R.id.action_tools, ToolsFragment::class.java, "工具"),
            Triple(R.id.action_survey, SurveyTabFragment::class.java, "测量")
        )) {
            nav.selectedItemId = item
            // Each selection queues a new transaction, so the looper is idled again before the
            // check.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(type.isInstance(shown()))
            assertEquals(title, activity.supportActionBar!!.title)
        }
    }
}
