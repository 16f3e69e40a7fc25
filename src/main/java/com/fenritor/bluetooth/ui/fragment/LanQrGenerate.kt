/*
 * Builds a WiFi QR bitmap on the caller's dispatcher, then switches to the main thread. There it
 * re-enables the QR button and shows the code in a dialog with the SSID and, when one is set, the
 * password.
 */
package com.fenritor.bluetooth.ui.fragment

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 生成 WiFi 热点二维码
 */
internal suspend fun NtripFragment.lanQrGenerate(content: String, pwd: String?, ssid: String) {
    // Requests a 640-pixel bitmap; a null result is handled below as a failed generation.
    val bmp = generateQrBitmap(content, 640)
    withContext(Dispatchers.Main) {
        // Re-enabled before the null check, so the button becomes usable again even when
        // generation fails.
        binding.btnLanWifiQr.isEnabled = true
        if (bmp == null) {
            Toast.makeText(requireContext(), "二维码生成失败", Toast.LENGTH_SHORT).show()
            return@withContext
        }
        val img = ImageView(requireContext()).apply {
            setImageBitmap(bmp)
            // Sized to 260 dp; on a screen with density 2.0 this gives 520 by 520 pixels.
            layoutParams = LinearLayout.LayoutParams(
                (260 * resources.displayMetrics.density).toInt(),
                (260 * resources.displayMetrics.density).toInt()
            )
        }
        // A null password selects the open-network text.
        val info = if (pwd == null) "开放网络（无密码）\nSSID：$ssid" else "SSID：$ssid\n密码：$pwd"
        AlertDialog.Builder(requireContext())
            .setTitle("热点连接二维码")
            .setMessage("用另一台手机相机或「设置→WLAN→扫码」扫描即可连接\n\n$info")
            .setView(img)
            .setPositiveButton("关闭", null)
            .show()
    }
}
