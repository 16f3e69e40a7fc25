/*
 * Drives ConsoleActivity under Robolectric while ReceiverLink joins the app's view model to a
 * ReceiverStandIn, which answers commands and records each one it receives. Each test first waits
 * for the receiver's mode reply and then starts the console. The settings tests fill fields, tap
 * apply and wait for the log's completion marker. They then compare the ordered list in
 * receiver.received and the request/reply pairs printed in tv_console_log. The force-reset test
 * instead answers the confirmation dialog's arithmetic question, first wrongly and then rightly.
 * ReceiverLink is closed after every test so the next one connects afresh.
 */
package com.fenritor.bluetooth.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The receiver console against the receiver stand-in, opened as MainActivity's menu opens it. */
@RunWith(RobolectricTestRunner::class)
class ConsoleActivityTest {
    /**
     * Runs even when a test fails, so a link left open by one test cannot feed commands or replies
     * into the next.
     */
    @After fun tearDown() = ReceiverLink.close()

    /**
     * Connects before the activity exists and blocks until gnssMode reads "rover", so the console
     * starts against a receiver that has already answered the mode query.
     */
    private fun open(receiver: ReceiverStandIn): ConsoleActivity {
        val vm = ReceiverLink.connect(receiver)
        ReceiverLink.runUntil("mode reply") { vm.gnssMode.value == "rover" }
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(ConsoleActivity::class.java, Intent(app, ConsoleActivity::class.java)).setup().get()
    }

    private fun ConsoleActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Apply sends its commands asynchronously. runUntil keeps pumping until the completion marker
     * line appears in the log, so callers read receiver.received and the log in their final state.
     */
    private fun ConsoleActivity.apply() {
        findViewById<android.view.View>(R.id.btn_apply).performClick()
        ReceiverLink.runUntil("settings sent") { "==== 设置完成 ====" in text(R.id.tv_console_log) }
    }

    @Test fun setsMaskThenSavesAndQueryShowsReceiverValue() {
        // The receiver reports 10.0 degrees, and the console shows it as "10" in the field and
        // "当前：10°" in the label, dropping the decimal.
        val receiver = ReceiverStandIn(maskDeg = "10.0")
        val console = open(receiver)
        ReceiverLink.runUntil("mask query") { console.text(R.id.tv_current_mask) == "当前：10°" }
        assertEquals("10", console.text(R.id.et_elevation_mask))

        console.findViewById<EditText>(R.id.et_elevation_mask).setText("15")
        console.apply()
        // dropWhile discards the queries sent while the console opened, leaving only what apply
        // sent from the first mask command on.
        val sent = receiver.received.dropWhile { it != "mask GPS" }
        // The fixed constellation lines come before the elevation value taken from the field.
        // saveconfig comes last, so the new mask is stored on the receiver.
        assertEquals(listOf("mask GPS", "mask BDS", "mask GLO", "mask GAL", "mask QZSS", "unmask IRNSS",
            "mask 15", "CONFIG MMP ENABLE", "saveconfig"), sent)
        assertTrue(console.text(R.id.tv_console_log).contains("> saveconfig\n  ← \$command,saveconfig,response: OK*"))

        // A second console built without an Intent queries the mask again. Reading "当前：15°" shows
        // that the receiver itself now holds 15, not just the first console's field.
        val again = Robolectric.buildActivity(ConsoleActivity::class.java).setup().get()
        ReceiverLink.runUntil("mask query after set") { again.text(R.id.tv_current_mask) == "当前：15°" }
    }

    @Test fun unansweredCommandIsLoggedAsTimeout() {
        // With CONFIG ignored, the DGPS timeout command gets no reply. The asserts check that it
        // is logged with the no-response marker and that apply still goes on to saveconfig.
        val console = open(ReceiverStandIn(ignored = setOf("CONFIG")))
        console.findViewById<EditText>(R.id.et_dgps_timeout).setText("30")
        console.apply()
        val log = console.text(R.id.tv_console_log)
        assertTrue(log, log.contains("> CONFIG DGPS TIMEOUT 30\n  ← (无响应/超时)\n"))
        assertTrue(log, log.contains("> saveconfig\n  ← \$command,saveconfig,response: OK*"))
    }

    /** Force reset goes out only when the arithmetic question is answered right. */
    @Test fun forceResetNeedsTheRightAnswer() {
        val receiver = ReceiverStandIn()
        val console = open(receiver)
        fun answer(right: Boolean) {
            console.findViewById<android.view.View>(R.id.btn_force_reset).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // The last line of the dialog message holds the question as three space-separated
            // tokens, e.g. "7 + 5", which give 12. Any operator other than "+" is treated as
            // subtraction.
            val (a, op, b) = dialog.findViewById<TextView>(android.R.id.message)!!.text.lines().last().split(" ")
            val result = if (op == "+") a.toInt() + b.toInt() else a.toInt() - b.toInt()
            // Walks the dialog's view tree breadth first. Each step maps a level to all children
            // of its ViewGroups, and ifEmpty(null) ends the sequence at the leaves. The first
            // EditText found is the answer field.
            val input = generateSequence(listOf(dialog.window!!.decorView)) { level ->
                level.flatMap { v -> (v as? ViewGroup)?.let { g -> List(g.childCount) { g.getChildAt(it) } } ?: emptyList() }.ifEmpty { null }
            }.flatten().filterIsInstance<EditText>().first()
            // The wrong answer is the correct result plus one, so it can never match by chance.
            input.setText((if (right) result else result + 1).toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Idling the main looper lets the click handler and any toast run before the asserts
            // read them.
            shadowOf(Looper.getMainLooper()).idle()
        }
        answer(right = false)
        assertEquals("计算错误，已取消", ShadowToast.getTextOfLatestToast())
        answer(right = true)
        ReceiverLink.runUntil("freset at the receiver") { "freset" in receiver.received }
        // Exactly one freset shows that the wrong answer sent nothing to the receiver.
        assertEquals(1, receiver.received.count { it == "freset" })
    }
}
