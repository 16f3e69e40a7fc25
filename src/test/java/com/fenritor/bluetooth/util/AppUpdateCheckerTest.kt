/*
 * Runs AppUpdateChecker.checkManually end to end against a local UpdateServer, which the checker
 * is pointed at through a JVM-wide system property. One test goes through three outcomes in order.
 * First, versionCode 13 is reported as the latest version in a toast. Next, the same JSON file is
 * rewritten to versionCode 14 with an apkUrl, which gives a new-version dialog; its positive
 * button downloads the APK and starts an install intent. Finally, the server is stopped and a
 * failure toast appears. The checker's results arrive asynchronously, so each step polls with
 * idleUntil.
 */
package com.fenritor.bluetooth.util

import UpdateServer
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppUpdateCheckerTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Runs queued main-looper tasks and sleeps 20 ms, in turn, until done() holds or 10 s pass. On
     * timeout it simply returns, so the assertion that follows is what fails. The sleeps give the
     * checker's background network work time to progress between idles.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun manualCheckReportsLatestOrNewVersionFromServerJson() {
        val info = tmp.newFile("info.json")
        info.writeText("""{"versionCode":13,"versionName":"2.0.6"}""")
        val apk = tmp.newFile("app.apk").apply { writeBytes(ByteArray(20_000) { it.toByte() }) }
        // Port 0 is passed, and the URL is built from the port the server reports, so the test
        // never fixes a port number.
        val server = UpdateServer.start(0, info.toPath(), apk.toPath())
        System.setProperty(AppUpdateChecker.SERVER_PROPERTY, "http://127.0.0.1:${server.address.port}")
        try {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            // the served APK is signed like the installed app
            val sig = arrayOf(Signature("0a0b0c"))
            shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).signatures = sig
            // The archive info is keyed by absolute path, so this must be exactly the file the
            // download writes; the byte comparison at the end reads the same path.
            shadowOf(activity.packageManager).setPackageArchiveInfo(File(activity.getExternalFilesDir(null), "downloads/app-update.apk").absolutePath,
                PackageInfo().apply { packageName = activity.packageName; signatures = sig })

            AppUpdateChecker.checkManually(activity, activity)
            // The first toast is the "checking for updates" progress text, so any other text means
            // the check's result has arrived.
            idleUntil { ShadowToast.getTextOfLatestToast() != "正在检查更新..." }
            assertEquals("已是最新版本 v2.0.6", ShadowToast.getTextOfLatestToast())

            // The check after this expects v2.0.7, which holds only if the rewritten contents are
            // what the server hands out; apkUrl is a path on the same server.
            info.writeText("""{"versionCode":14,"versionName":"2.0.7","apkUrl":"/update/app.apk"}""")
            AppUpdateChecker.checkManually(activity, activity)
            idleUntil { ShadowDialog.getLatestDialog() != null }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val message = dialog.findViewById<TextView>(android.R.id.message)!!.text
            assertTrue(message.toString(), message.startsWith("发现新版本 v2.0.7"))

            // 立即更新: the APK is downloaded to downloads/ and handed to the installer through the FileProvider
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
            val install = shadowOf(activity).nextStartedActivity
            // The installer gets a content URI rather than a file path. The byte comparison next
            // proves that the whole 20 000-byte APK arrived unchanged.
            assertEquals("content://com.fenritor.bluetooth.fileprovider/downloads/app-update.apk", install.data.toString())
            assertArrayEquals(apk.readBytes(), File(activity.getExternalFilesDir(null), "downloads/app-update.apk").readBytes())

            // With the server gone, the next check cannot connect and must end in the failure
            // toast.
            server.stop(0)
            AppUpdateChecker.checkManually(activity, activity)
            idleUntil { ShadowToast.getTextOfLatestToast() != "正在检查更新..." }
            assertEquals("检查更新失败，请检查网络或服务器", ShadowToast.getTextOfLatestToast())
        } finally {
            // Runs even when an assertion fails, so the server is released and the property does
            // not leak into later tests in the same JVM.
            server.stop(0)
            System.clearProperty(AppUpdateChecker.SERVER_PROPERTY)
        }
    }
}
