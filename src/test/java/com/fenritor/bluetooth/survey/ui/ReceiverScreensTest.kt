package com.fenritor.bluetooth.survey.ui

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

/** The survey tab's vendor-command and laser-calibration screens against the receiver stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReceiverScreensTest {
    @After fun tearDown() = ReceiverLink.close()

    @Test fun vendorCommandIsFramedWithItsChecksum() {
        val receiver = ReceiverStandIn()
        ReceiverLink.connect(receiver)
        val screen = Robolectric.buildActivity(ManufacturerCommandActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.etCustomCommand).setText("PRTK,VER")
        screen.findViewById<android.view.View>(R.id.btnSendCustom).performClick()
        // The typed body is framed as $, body, * and checksum; the XOR of the characters of
        // PRTK,VER works out to 0x70, giving *70.
        ReceiverLink.runUntil("command at the receiver") { "\$PRTK,VER*70" in receiver.received }
        assertTrue(screen.findViewById<TextView>(R.id.tvResponse).text.startsWith(">>> 发送: \$PRTK,VER*70\r\n"))
        assertReadable(screen)
        // label() returns the hint of the TextInputLayout around the field, or else the text of
        // the TextView just before it in its row.
        assertEquals("自定义命令", screen.findViewById<EditText>(R.id.etCustomCommand).label())
    }

    @Test fun laserCalibrationIsReadAndWritten() {
        val receiver = ReceiverStandIn(laserAz = 12345, laserPitch = -6789)
        ReceiverLink.connect(receiver)
        val screen = Robolectric.buildActivity(LaserCalibrationActivity::class.java).setup().get()
        val current = screen.findViewById<TextView>(R.id.tv_current_calib)
        ReceiverLink.runUntil("PLASERCAL shown") { current.text.toString() == "方位角: 1.23°  一阶偏差: -0.68°" }
        assertTrue(receiver.received.contains("LASERCAL?"))

        screen.findViewById<EditText>(R.id.et_manual_azimuth).setText("1.5")
        screen.findViewById<EditText>(R.id.et_manual_pitch).setText("-0.25")
        screen.findViewById<android.view.View>(R.id.btn_manual_write).performClick()
        val result = screen.findViewById<TextView>(R.id.tv_manual_result)
        ReceiverLink.runUntil("PLASERVAL shown") { result.text.toString() == "写入成功 ✓  方位角: +1.5000°  俯仰角: -0.2500°" }
        assertEquals("LASERCALI,15000,-2500", receiver.received.last())
        assertReadable(screen)
    }
}
