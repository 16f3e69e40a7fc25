/*
 * Checks KeepAliveGuide's two entry points on a Robolectric activity. Opened from the menu (true),
 * the guide hides its don't-show-again button, and its positive button starts the
 * battery-optimisation settings list. Opened at startup (false), it offers that neutral button,
 * and pressing it turns shouldShowOnStartup off for good. A second test shows that nothing is
 * offered at startup when the power manager already exempts the package.
 */
package com.fenritor.bluetooth.util

import android.content.DialogInterface
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class KeepAliveGuideTest {
    /**
     * Looks up the newest dialog on every call, so after a second showGuide it refers to the new
     * one.
     */
    private fun latest() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun menuGuideOpensSettingsAndStartupGuideCanBeSilenced() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertTrue(KeepAliveGuide.shouldShowOnStartup(activity))

        // 菜单"保活": no "don't show again"; 去设置 opens the battery optimisation list
        KeepAliveGuide.showGuide(activity, true)
        assertEquals(View.GONE, latest().getButton(DialogInterface.BUTTON_NEUTRAL).visibility)
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the work posted by the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // at startup: 不再提示 is remembered
        KeepAliveGuide.showGuide(activity, false)
        latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Idling lets the click's handler finish before the stored preference is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(KeepAliveGuide.shouldShowOnStartup(activity))
    }

    @Test
    fun noStartupGuideWhenBatteryOptimisationIsAlreadyOff() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        shadowOf(activity.getSystemService(PowerManager::class.java))
            .setIgnoringBatteryOptimizations(activity.packageName, true)
        assertFalse(KeepAliveGuide.shouldShowOnStartup(activity))
    }
}
