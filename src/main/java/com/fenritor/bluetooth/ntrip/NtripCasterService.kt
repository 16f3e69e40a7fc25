package com.fenritor.bluetooth.ntrip

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.fenritor.bluetooth.service.RtkForegroundService

/**
 * 手机端基准站 NTRIP Caster 的前台服务：上传运行期间显示通知，避免进程在后台被回收。
 */
class NtripCasterService : Service() {

    companion object {
        private const val NOTIFICATION_ID = 1002

        fun start(ctx: Context) {
            ContextCompat.startForegroundService(ctx, Intent(ctx, NtripCasterService::class.java))
        }

        fun stop(ctx: Context) {
            ctx.stopService(Intent(ctx, NtripCasterService::class.java))
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, RtkForegroundService.buildNotification(this, "NTRIP 基准站", "NTRIP基准站运行中"))
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
