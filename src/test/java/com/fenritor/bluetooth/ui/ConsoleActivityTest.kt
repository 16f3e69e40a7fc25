package com.fenritor.bluetooth.ui

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.standin.ReceiverLink
import com.fenritor.bluetooth.standin.ReceiverStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The receiver console against the receiver stand-in, opened as MainActivity's menu opens it. */
@RunWith(RobolectricTestRunner::class)
class ConsoleActivityTest {
    @After fun tearDown() = ReceiverLink.close()

    private fun open(receiver: ReceiverStandIn): ConsoleActivity {
        val vm = ReceiverLink.connect(receiver)
        ReceiverLink.runUntil("mode reply") { vm.gnssMode.value == "rover" }
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(ConsoleActivity::class.java, Intent(app, ConsoleActivity::class.java)).setup().get()
    }

    private fun ConsoleActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ConsoleActivity.apply() {
        findViewById<android.view.View>(R.id.btn_apply).performClick()
        ReceiverLink.runUntil("settings sent") { "==== 设置完成 ====" in text(R.id.tv_console_log) }
    }

    @Test fun setsMaskThenSavesAndQueryShowsReceiverValue() {
        val receiver = ReceiverStandIn(maskDeg = "10.0")
        val console = open(receiver)
        ReceiverLink.runUntil("mask query") { console.text(R.id.tv_current_mask) == "当前：10°" }
        assertEquals("10", console.text(R.id.et_elevation_mask))

        console.findViewById<EditText>(R.id.et_elevation_mask).setText("15")
        console.apply()
        val sent = receiver.received.dropWhile { it != "mask GPS" }
        assertEquals(listOf("mask GPS", "mask BDS", "mask GLO", "mask GAL", "mask QZSS", "unmask IRNSS",
            "mask 15", "CONFIG MMP ENABLE", "saveconfig"), sent)
        assertTrue(console.text(R.id.tv_console_log).contains("> saveconfig\n  ← \$command,saveconfig,response: OK*"))

        val again = Robolectric.buildActivity(ConsoleActivity::class.java).setup().get()
        ReceiverLink.runUntil("mask query after set") { again.text(R.id.tv_current_mask) == "当前：15°" }
    }

    @Test fun unansweredCommandIsLoggedAsTimeout() {
        val console = open(ReceiverStandIn(ignored = setOf("CONFIG")))
        console.findViewById<EditText>(R.id.et_dgps_timeout).setText("30")
        console.apply()
        val log = console.text(R.id.tv_console_log)
        assertTrue(log, log.contains("> CONFIG DGPS TIMEOUT 30\n  ← (无响应/超时)\n"))
        assertTrue(log, log.contains("> saveconfig\n  ← \$command,saveconfig,response: OK*"))
    }
}
