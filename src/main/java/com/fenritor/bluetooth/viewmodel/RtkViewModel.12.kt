package com.fenritor.bluetooth.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.fenritor.bluetooth.model.ConnectionMode
import com.fenritor.bluetooth.model.ConstellationInfo
import com.fenritor.bluetooth.model.ConstellationType
import com.fenritor.bluetooth.model.SatelliteInfo
import com.fenritor.bluetooth.nmea.ConstellationStats
import com.fenritor.bluetooth.nmea.GsvSatellite
import java.io.IOException

/**
 * 主要状态与业务协调 ViewModel。
 */
class RtkViewModel(application: Application) : AndroidViewModel(application) {

    @Throws(IOException::class)
    private fun GsvSatellite.toModelSatelliteInfo(
        usedPrns: Set<String>
    ): SatelliteInfo {
        // PRN 以字母开头时按前缀判断星座，否则按星座名称
        val prefixChar = prn.firstOrNull()
        // A leading letter takes precedence over the constellation name. Names must match exactly,
        // case included, or UNKNOWN results.
        val constellationType = if (prefixChar != null && prefixChar.isLetter()) {
            ConstellationType.fromPrnPrefix(prefixChar)
        } else {
            when (constellation) {
                "GPS" -> ConstellationType.GPS
                "GLONASS" -> ConstellationType.GLONASS
                "Galileo" -> ConstellationType.GALILEO
                "Beidou" -> ConstellationType.BEIDOU
                "QZSS" -> ConstellationType.QZSS
                "SBAS" -> ConstellationType.SBAS
                else -> ConstellationType.UNKNOWN
            }
        }

        // Keeps only the digits of the PRN, so "G05" gives 5. A PRN with no digits gives 0.
        val prnNum = prn.filter { it.isDigit() }.toIntOrNull() ?: 0
        // A satellite counts as used if flagged active or if usedPrns holds either the raw PRN or
        // its digits-only form. "G05" matches "G05" or "5", since the digits drop leading zeros.
        val isUsed = active || usedPrns.contains(prn) || usedPrns.contains(prnNum.toString())

        return SatelliteInfo(
            constellation = constellationType,
            prn = prnNum,
            elevation = elevation,
            azimuth = azimuth,
            signal = snr,
            isUsed = isUsed
        )
    }

    private fun ConstellationStats.toModelConstellationInfo(): ConstellationInfo {
        return ConstellationInfo(
            name = name,
            total = total,
            used = used,
            avgSnr = avgSnr,
            maxSnr = maxSnr
        )
    }

    data class CasterConfig(
        val host: String,
        val port: Int,
        val mountpoint: String,
        val password: String
    )

    // ---------- 差分上传通道 ----------

    enum class DifferentialChannel { PHONE, DEVICE }

    // ---------- 硬件设备状态 ----------

    /**
     * 硬件 RTK 设备推送的完整状态对象。
     */
    data class EspDeviceState(
        // WiFi / AP
        val wifiConnected: Boolean = false,
        val wifiSsid: String = "",
        val ip: String = "",
        val apOn: Boolean = false,
        val apIp: String = "",
        val apClients: Int = 0,
        // NTRIP（设备侧）
        val ntripMode: String = "",
        val ntripDetail: String = "",
        // BLE
        val bleConnected: Boolean = true,
        // GPS
        val gpsOk: Boolean = false,
        // 其他
        val version: String = "",
        val sn: String = "",
        val uptimeSec: Long = 0,
        val freeMemKb: Int = 0,
        // 控制
        val pwrOn: Boolean = true,
        // 时间戳
        val lastUpdatedMs: Long = 0
    )

    // ---------- 伴生对象 ----------
    companion object {
        @Volatile
        private var INSTANCE: RtkViewModel? = null

        fun getInstance(application: Application): RtkViewModel {
            // Double-checked locking. @Volatile makes the instance set inside the lock visible to
            // the unlocked first read. The application from the first call is kept, and later
            // arguments are ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: RtkViewModel(application).also { INSTANCE = it }
            }
        }

        data class SavedBtDevice(
            val address: String,
            val name: String,
            val mode: ConnectionMode
        )
    }

    // 设备 WiFi 配置
    data class EspWifiConfig(val ssid: String = "", val psk: String = "")

}
