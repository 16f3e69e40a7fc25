package com.fenritor.bluetooth.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 前台保活服务：蓝牙连接、NTRIP 基准站和局域网差分运行时让进程留在前台，
 * 通知栏显示两行状态。按引用计数启停：每个 acquire 对应一个 release，计数归零时停止服务。
 */
class RtkForegroundService : Service() {

    companion object {
        const val CHANNEL_ID = "rtk_foreground"
        private const val NOTIFICATION_ID = 1001
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_TEXT = "text"

        private val _refCount = MutableStateFlow(0)
        val refCount: StateFlow<Int> = _refCount.asStateFlow()

        private var title = "RTK"
        private var text = ""

        @Synchronized
        fun acquire(ctx: Context, title: String) {
            // A new session starts with its own title (the device or the service) and no status line yet.
            if (_refCount.value == 0) text = ""
            _refCount.value = _refCount.value + 1
            this.title = title
            val intent = Intent(ctx, RtkForegroundService::class.java)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_TEXT, text)
            ContextCompat.startForegroundService(ctx, intent)
        }

        @Synchronized
        fun release(ctx: Context) {
            if (_refCount.value <= 0) return
            _refCount.value = _refCount.value - 1
            if (_refCount.value == 0) ctx.stopService(Intent(ctx, RtkForegroundService::class.java))
        }

        fun updateNotification(ctx: Context, title: String, text: String) {
            if (_refCount.value <= 0) return
            this.title = title
            this.text = text
            val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.notify(NOTIFICATION_ID, buildNotification(ctx, title, text))
        }

        fun buildNotification(ctx: Context, title: String, text: String): Notification {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nm.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "RTK 后台运行", NotificationManager.IMPORTANCE_LOW)
                )
            }
            val launch = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
            val pending = launch?.let {
                android.app.PendingIntent.getActivity(ctx, 0, it, android.app.PendingIntent.FLAG_IMMUTABLE)
            }
            return NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val t = intent?.getStringExtra(EXTRA_TITLE) ?: title
        val s = intent?.getStringExtra(EXTRA_TEXT) ?: text
        startForeground(NOTIFICATION_ID, buildNotification(this, t, s))
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
