/*
 * Checks an HTTP endpoint for a newer build, offers it in a dialog, downloads the APK, accepts it
 * only if its signatures match the installed app, and then hands it to the system installer. The
 * companion entry points build a fresh instance for each check. check() applies a 24-hour throttle
 * and a Wi-Fi gate, then runs fetchUpdateInfo, hasNewVersion and a per-version prompt filter.
 * checkManual() skips those gates and reports every outcome in a toast. Network and file work runs
 * on Dispatchers.IO inside the owner's lifecycleScope, UI work is posted to the main looper, and
 * the only state that persists between instances is two SharedPreferences keys.
 */
package com.fenritor.bluetooth.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 应用更新检查器
 *
 * 使用方式：
 *   // App 启动时自动检查（节流 + 非阻塞）
 *   AppUpdateChecker.checkForUpdate(activity, lifecycleOwner)
 *
 *   // 手动检查（带 loading 提示）
 *   AppUpdateChecker.checkManually(activity, lifecycleOwner)
 *
 * 检查节流：WiFi 环境下若距上次检查超过 24 小时则自动检查，避免频繁打扰。
 * 版本忽略：用户点"稍后"后不再对同一版本重复弹窗。
 */
class AppUpdateChecker private constructor(
    private val activity: Activity,
    private val lifecycleOwner: LifecycleOwner
) {
    companion object {
        private const val TAG = "AppUpdateChecker"
        private const val PREF_NAME = "app_update_prefs"
        private const val KEY_LAST_CHECK_TIME = "last_check_time"
        private const val KEY_LAST_PROMPT_VERSION = "last_prompt_version"
        private const val SERVER_HOST = "updates.example"
        private const val SERVER_PORT = 8080
        private const val UPDATE_INFO_PATH = "/update/info"
        // 更新服务器地址（含协议，如 http://127.0.0.1:8080），可用系统属性覆盖（自建/本机服务器），默认 https://SERVER_HOST:SERVER_PORT
        const val SERVER_PROPERTY = "com.fenritor.bluetooth.update.server"
        /**
         * This is a getter, so the system property is read again on every access. The value must
         * include the scheme and must not end in a slash, because paths are appended to it
         * directly.
         */
        private val serverAddress: String
            get() = System.getProperty(SERVER_PROPERTY) ?: "https://$SERVER_HOST:$SERVER_PORT"
        /**
         * Equal to 86,400,000 ms.
         */
        private val CHECK_INTERVAL_MS = TimeUnit.HOURS.toMillis(24)

        /**
         * 自动检查更新（含节流 + 仅 WiFi）
         */
        fun checkForUpdate(activity: Activity, lifecycleOwner: LifecycleOwner) {
            // Nothing is carried between calls except the preference values, because each call
            // gets a new instance.
            AppUpdateChecker(activity, lifecycleOwner).check()
        }

        /**
         * 手动检查更新（跳过节流，显示 loading）
         */
        fun checkManually(activity: Activity, lifecycleOwner: LifecycleOwner) {
            AppUpdateChecker(activity, lifecycleOwner).checkManual()
        }
    }

    /**
     * Opened lazily, so a call that never reaches a preference lookup never opens the file.
     */
    private val prefs: SharedPreferences by lazy {
        activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    private val gson = Gson()
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread, whichever thread
     * posts it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson can
     * use. JSON keys that are absent keep these defaults.
     */
    data class UpdateInfo(
        val versionCode: Int = 0,
        val versionName: String = "",
        val changelog: String = "",
        val forceUpdate: Boolean = false,
        val minSupportVersionCode: Int = 1,
        val apkUrl: String = "",
        val apkSize: Long = 0L,
        val serverTime: String = ""
    )

    // ------------------------------------------------------------------
    // 自动检查：节流 + WiFi 环境 + 仅一次弹窗
    // ------------------------------------------------------------------

    fun check() {
        // With no stored value this reads 0, so the very first check always passes the throttle.
        val lastCheck = prefs.getLong(KEY_LAST_CHECK_TIME, 0L)
        val now = System.currentTimeMillis()
        // Example: a last check at 10:00 and now 09:00 the next day gives 23 h, which is below 24
        // h, so the check is skipped. A clock set backwards gives a negative difference, which is
        // also skipped.
        if (now - lastCheck < CHECK_INTERVAL_MS) {
            Log.d(TAG, "距上次检查不足 24 小时，跳过")
            return
        }

        // 仅 WiFi 环境自动检查
        if (!isWifiConnected()) {
            Log.d(TAG, "当前非 WiFi，跳过自动检查")
            return
        }

        // 先更新检查时间（即使检查失败也不再重试）
        prefs.edit().putLong(KEY_LAST_CHECK_TIME, now).apply()

        lifecycleOwner.lifecycleScope.launch {
            // A null result covers network, HTTP and parse failures. The automatic path stays
            // silent about all of them.
            val info = fetchUpdateInfo() ?: return@launch
            if (!hasNewVersion(info)) {
                Log.d(TAG, "已是最新版本 2.0.6")
                return@launch
            }

            // 非强制更新时，跳过已提示过的版本
            if (!info.forceUpdate) {
                // Reads -1 when nothing is stored. The match is on equality only, so dismissing
                // code 14 still lets a later offer of code 15 prompt again.
                val lastPromptedVersion = prefs.getInt(KEY_LAST_PROMPT_VERSION, -1)
                if (lastPromptedVersion == info.versionCode) {
                    Log.d(TAG, "版本 ${info.versionName} 已提示过，不再弹窗")
                    return@launch
                }
            }

            // The dialog is built through mainHandler so that it is always created on the UI
            // thread.
            mainHandler.post { showUpdateDialog(info) }
        }
    }

    // ------------------------------------------------------------------
    // 手动检查：跳过节流，总是显示结果
    // ------------------------------------------------------------------

    fun checkManual() {
        Toast.makeText(activity, "正在检查更新...", Toast.LENGTH_SHORT).show()
        lifecycleOwner.lifecycleScope.launch {
            // None of the automatic gates apply here: no throttle, no Wi-Fi test, no
            // prompted-version filter, and the stored check time is not updated.
            val info = fetchUpdateInfo()
            if (info == null) {
                mainHandler.post {
                    Toast.makeText(activity, "检查更新失败，请检查网络或服务器", Toast.LENGTH_LONG).show()
                }
                return@launch
            }
            if (!hasNewVersion(info)) {
                mainHandler.post {
                    Toast.makeText(activity, "已是最新版本 v2.0.6", Toast.LENGTH_SHORT).show()
                }
                return@launch
            }
            mainHandler.post { showUpdateDialog(info) }
        }
    }

    // ------------------------------------------------------------------
    // 网络请求
    // ------------------------------------------------------------------

    /**
     * 从服务器获取最新版本信息
     */
    private suspend fun fetchUpdateInfo(): UpdateInfo? = withContext(Dispatchers.IO) {
        val url = URL("$serverAddress$UPDATE_INFO_PATH")

        var conn: HttpURLConnection? = null
        try {
            conn = url.openConnection() as HttpURLConnection
            // 8 seconds each, or 8000 ms, for both connecting and reading.
            conn.connectTimeout = TimeUnit.SECONDS.toMillis(8).toInt()
            conn.readTimeout = TimeUnit.SECONDS.toMillis(8).toInt()
            conn.useCaches = false
            conn.setRequestProperty("Cache-Control", "no-cache")

            // Reading responseCode sends the request. Any status other than 200 is treated as "no
            // info".
            val responseCode = conn.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "服务器返回 $responseCode")
                return@withContext null
            }

            // use() closes the stream after the whole body has been read as UTF-8.
            val json = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            // Malformed JSON throws here, and the catch below turns that into null.
            val info = gson.fromJson(json, UpdateInfo::class.java)
            Log.i(TAG, "服务器版本: ${info.versionName} (code=${info.versionCode}), 本机: 2.0.6 (code=13)")
            info
        } catch (e: Exception) {
            Log.w(TAG, "检查更新失败: ${e.message}")
            null
        } finally {
            // Runs on every exit, including the early returns inside the try.
            conn?.disconnect()
        }
    }

    /**
     * Compares against the fixed code 13. For example, a server code of 13 gives false and 14
     * gives true.
     */
    private fun hasNewVersion(info: UpdateInfo): Boolean {
        return info.versionCode > 13
    }

    // ------------------------------------------------------------------
    // 弹窗 UI
    // ------------------------------------------------------------------

    private fun showUpdateDialog(info: UpdateInfo) {
        // A size of zero or less, which includes a missing field, shows the "unknown" text instead
        // of a number.
        val sizeText = if (info.apkSize > 0) formatSize(info.apkSize) else "未知"
        val message = buildString {
            appendLine("发现新版本 v${info.versionName}")
            appendLine("大小：$sizeText")
            appendLine("")
            appendLine("更新内容：")
            append(info.changelog)
        }

        val builder = AlertDialog.Builder(activity)
            .setTitle("应用更新")
            .setMessage(message)
            .setCancelable(!info.forceUpdate)

        if (info.forceUpdate) {
            builder.setPositiveButton("立即更新") { _, _ -> downloadAndInstall(info) }
        } else {
            builder.setPositiveButton("立即更新") { _, _ ->
                downloadAndInstall(info)
            }
            // Only the automatic check reads the stored version. Manual checks prompt regardless
            // of it.
            builder.setNegativeButton("稍后") { dialog, _ ->
                dialog.dismiss()
                // 记住不再提示该版本
                prefs.edit().putInt(KEY_LAST_PROMPT_VERSION, info.versionCode).apply()
            }
        }

        builder.show()
    }

    // ------------------------------------------------------------------
    // 下载 + 安装
    // ------------------------------------------------------------------

    private fun downloadAndInstall(info: UpdateInfo) {
        // Any value beginning with "http" (https included) is used as is. Anything else is treated
        // as a path, so "/apk/x.apk" becomes the server address followed by that path.
        val apkUrl = if (info.apkUrl.startsWith("http")) {
            info.apkUrl
        } else {
            "$serverAddress${info.apkUrl}"
        }

        // Not cancelable, so the user waits until the download either finishes or fails.
        val progressDlg = AlertDialog.Builder(activity)
            .setTitle("正在下载更新")
            .setMessage("准备中...")
            .setCancelable(false)
            .create()
        progressDlg.show()

        lifecycleOwner.lifecycleScope.launch {
            // The callback fires on the IO thread, so the message update is posted to the main
            // thread.
            val apk = downloadApk(apkUrl) { percent ->
                mainHandler.post {
                    progressDlg.setMessage("下载中 $percent%")
                }
            }
            // Dismissed before the result is inspected, so it closes on both success and failure.
            progressDlg.dismiss()
            if (apk == null) {
                showFailDialog("下载失败，请检查网络或稍后再试")
                return@launch
            }
            // Runs on IO because parsing the archive reads the whole file from disk.
            if (!withContext(Dispatchers.IO) { isSignedLikeThisApp(apk) }) {
                // A rejected package is removed, so it is not left in the download folder.
                apk.delete()
                showFailDialog("安装包校验失败，请稍后再试")
                return@launch
            }
            installApk(apk)
        }
    }

    private suspend fun downloadApk(
        urlStr: String,
        onProgress: (Int) -> Unit
    ): File? = withContext(Dispatchers.IO) {
        var conn: HttpURLConnection? = null

        try {
            conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.connectTimeout = TimeUnit.SECONDS.toMillis(15).toInt()
            conn.readTimeout = TimeUnit.SECONDS.toMillis(60).toInt()

            val responseCode = conn.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "下载失败: HTTP $responseCode")
                return@withContext null
            }

            // This is -1 when the server sends no Content-Length (for example, a chunked
            // response). Such downloads are rejected, because the percentage below needs the
            // total.
            val totalBytes = conn.contentLengthLong
            if (totalBytes <= 0) {
                Log.e(TAG, "下载失败: 无法获取文件大小")
                return@withContext null
            }

            // 创建下载目录
            val downloadDir = File(activity.getExternalFilesDir(null), "downloads")
            if (!downloadDir.exists()) downloadDir.mkdirs()

            val fileName = "app-update.apk"
            val outFile = File(downloadDir, fileName)
            // Fixed name: each new download replaces the previous file rather than adding another.
            if (outFile.exists()) outFile.delete()

            FileOutputStream(outFile).use { fos ->
                conn.inputStream.use { ins ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    var totalRead = 0L
                    var lastProgressTime = 0L

                    // also() assigns the count before it is compared. read() returns -1 at end of
                    // stream, which ends the loop.
                    while (ins.read(buffer).also { bytesRead = it } > 0) {
                        fos.write(buffer, 0, bytesRead)
                        totalRead += bytesRead

                        val now = System.currentTimeMillis()
                        // Progress is reported at most once every 200 ms. Because lastProgressTime
                        // starts at 0, the first chunk always reports.
                        if (now - lastProgressTime > 200) {
                            lastProgressTime = now
                            // The multiplication is done in Long before dividing, so small
                            // fractions are not lost to truncation. Example: 3,000,000 of
                            // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                            val percent = (100 * totalRead / totalBytes).toInt()
                            onProgress(percent)
                        }
                    }
                    fos.flush()
                }
            }

            Log.i(TAG, "APK 下载完成: ${outFile.absolutePath}, ${formatSize(outFile.length())}")
            outFile
        } catch (e: Exception) {
            Log.e(TAG, "下载 APK 异常: ${e.message}", e)
            null
        } finally {
            conn?.disconnect()
        }
    }

    private fun installApk(apkFile: File) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // NEW_TASK lets the installer start as its own task. The read grant lets it open the
            // content URI produced by FileProvider.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            setDataAndType(
                FileProvider.getUriForFile(activity, "com.fenritor.bluetooth.fileprovider", apkFile),
                "application/vnd.android.package-archive"
            )
        }
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "无法启动安装器: ${e.message}", e)
            showFailDialog("无法启动安装器，请检查是否允许安装未知应用")
        }
    }

    /**
     * GET_SIGNATURES and the signatures field are deprecated, which is why this warning is
     * suppressed.
     */
    @Suppress("DEPRECATION")
    private fun isSignedLikeThisApp(apkFile: File): Boolean = try {
        val pm = activity.packageManager
        // Returns null if the file cannot be parsed as a package. That makes the package-name test
        // below false.
        val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES)
        val installed = pm.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
        // Signatures are compared as sets of hex strings, so the order does not matter but every
        // signature must match.
        val apkSigs = archive?.signatures?.map { it.toCharsString() }?.toSet().orEmpty()
        val appSigs = installed.signatures?.map { it.toCharsString() }?.toSet().orEmpty()
        // Three conditions must all hold: the package name matches, the archive has at least one
        // signature, and both signature sets are equal. An empty set never passes.
        archive?.packageName == activity.packageName && apkSigs.isNotEmpty() && apkSigs == appSigs
    } catch (e: Exception) {
        Log.e(TAG, "安装包校验异常: ${e.message}", e)
        false
    }

    private fun showFailDialog(message: String) {
        // Posted so that callers on any thread can use it.
        mainHandler.post {
            AlertDialog.Builder(activity)
                .setTitle("更新失败")
                .setMessage(message)
                .setPositiveButton("知道了", null)
                .show()
        }
    }

    // ------------------------------------------------------------------
    // 工具方法
    // ------------------------------------------------------------------

    private fun isWifiConnected(): Boolean {
        // Returns false when the service is unavailable or is not a ConnectivityManager.
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE)
                as? ConnectivityManager ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        // Only the active network is inspected. Another network that is Wi-Fi but not active does
        // not count.
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    private fun formatSize(bytes: Long): String {
        // Example: 1,572,864 bytes is 1536 KB, which is 1.5 MB and prints as "1.5 MB". 512,000
        // bytes is 0.49 MB, below 1, so it prints as "500 KB". format() uses the default locale,
        // so the decimal separator can vary.
        val kb = bytes / 1024.0
        val mb = kb / 1024.0
        return if (mb >= 1) "%.1f MB".format(mb) else "%.0f KB".format(kb)
    }
}
