/*
 * Writes a JSON backup of the fragment's preferences, the ntrip_config preferences and five
 * database tables to a file under the app's external backup directory. Main preference entries
 * become top-level keys, while ntrip settings and table rows sit under __ntrip_config__ and
 * __database__. Database reads and the file write run on the IO dispatcher, and any exception is
 * shown as a short toast instead of being thrown.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast

import java.io.File
import java.io.FileWriter
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * ProjectFragment 扩展方法 backupData
 */
suspend fun ProjectFragment.backupData(ctx: Context) {
        try {
            val backupDir = File(ctx.getExternalFilesDir(null), "backup")
            backupDir.mkdirs()
            // The name embeds the current time as formatted by dateFormat, so later backups get
            // new files unless two format to the same string.
            val fileName = "backup_${dateFormat.format(Date())}.json"
            val file = File(backupDir, fileName)
            val json = JSONObject()
            // Set values become JSONArray so they are written as JSON arrays; other values are put
            // as they are.
            prefs.all.forEach { (key, value) ->
                when (value) {
                    is Set<*> -> json.put(key, JSONArray(value.toList()))
                    else -> json.put(key, value)
                }
            }
            val ntripPrefs = ctx.getSharedPreferences("ntrip_config", Context.MODE_PRIVATE)
            val ntripJson = JSONObject()
            ntripPrefs.all.forEach { (key, value) ->
                when (value) {
                    is Set<*> -> ntripJson.put(key, JSONArray(value.toList()))
                    else -> ntripJson.put(key, value)
                }
            }
            // Nesting keeps the ntrip entries apart from the main preference keys.
            json.put("__ntrip_config__", ntripJson)
            val dbData = JSONObject()
            // Each table is read in full, and every row is converted with toBackupJson into the
            // array for that table.
            withContext(Dispatchers.IO) {
                val points = database.surveyPointDao().getAllList()
                val targets = database.stakeoutTargetDao().getAllList()
                val lines = database.stakeoutLineDao().getAllList()
                val roads = database.roadDataDao().getAllList()
                val areas = database.areaMeasurementDao().getAllList()
                dbData.put("survey_points", JSONArray().apply { points.forEach { put(toBackupJson(it)) } })
                dbData.put("stakeout_targets", JSONArray().apply { targets.forEach { put(toBackupJson(it)) } })
                dbData.put("stakeout_lines", JSONArray().apply { lines.forEach { put(toBackupJson(it)) } })
                dbData.put("road_data", JSONArray().apply { roads.forEach { put(toBackupJson(it)) } })
                dbData.put("area_measurements", JSONArray().apply { areas.forEach { put(toBackupJson(it)) } })
            }
            json.put("__database__", dbData)
            withContext(Dispatchers.IO) {
                // Written with a two-space indent; use closes the writer even if the write throws.
                FileWriter(file).use { it.write(json.toString(2)) }
            }
            Toast.makeText(ctx, "数据已备份至: ${file.absolutePath}", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(ctx, "备份失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
