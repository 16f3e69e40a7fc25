/*
 * Restores settings, NTRIP settings and, if present, database records from one JSON backup string.
 * Top-level keys other than two reserved ones go into prefs. The __ntrip_config__ object goes into
 * the "ntrip_config" preferences. The __database__ object is passed to restoreDatabaseData on the
 * IO dispatcher. Any exception is caught and shown as a toast on the main thread.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun ProjectFragment.restoreFromJsonContent(content: String, ctx: Context) {
    try {
        val json = JSONObject(content)
        val editor = prefs.edit()
        // Clearing first drops keys that are missing from the backup. The NTRIP clear only takes
        // effect when the backup has an NTRIP object, because its apply runs inside that branch.
        editor.clear()
        val ntripEditor = ctx.getSharedPreferences("ntrip_config", 0).edit()
        ntripEditor.clear()

        val ntripJson = json.optJSONObject("__ntrip_config__")

        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // The reserved keys are restored by their own steps below.
            if (key == "__ntrip_config__" || key == "__database__") continue
            // Double is narrowed to Float, so extra precision is lost. A JSONArray becomes a
            // string set with duplicates merged, and null or nested values match no branch and are
            // dropped.
            when (val value = json.get(key)) {
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Double -> editor.putFloat(key, value.toFloat())
                is Boolean -> editor.putBoolean(key, value)
                is JSONArray -> editor.putStringSet(key, (0 until value.length()).map { value.getString(it) }.toSet())
            }
        }
        editor.apply()

        ntripJson?.let { n ->
            val nKeys = n.keys()
            while (nKeys.hasNext()) {
                val key = nKeys.next()
                // This when has no Double branch, so fractional numbers in the NTRIP object are
                // not written.
                when (val value = n.get(key)) {
                    is String -> ntripEditor.putString(key, value)
                    is Int -> ntripEditor.putInt(key, value)
                    is Long -> ntripEditor.putLong(key, value)
                    is Float -> ntripEditor.putFloat(key, value)
                    is Boolean -> ntripEditor.putBoolean(key, value)
                    is JSONArray -> ntripEditor.putStringSet(key, (0 until value.length()).map { value.getString(it) }.toSet())
                }
            }
            ntripEditor.apply()
        }

        // Both preference stores are applied before this step, so a database failure rolls back
        // the tables but keeps the new settings.
        json.optJSONObject("__database__")?.let { db ->
            withContext(Dispatchers.IO) {
                restoreDatabaseData(db)
            }
        }
    } catch (e: Exception) {
        // The exception may come from the IO block, so the toast is posted on the main dispatcher.
        withContext(Dispatchers.Main) {
            showRestoreError(ctx, e)
        }
    }
}
