/*
 * Imports geoid model files from content URIs into app storage, keeps a name-to-path registry in
 * shared preferences, and turns a stored file into a constant-offset model. importModel copies the
 * stream into a "geoid_models" subdirectory and then registers the file, loadModel reads it back,
 * and removeModel deletes both. Every save rewrites the whole registry, so each writer reads the
 * current entries first.
 */
package com.fenritor.bluetooth.survey.coord

import android.content.Context
import android.net.Uri
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GeoidModelManager {
    private const val PREFS_NAME = "geoid_models"
    private const val KEY_MODEL_LIST = "model_list"

    /**
     * Returned for any missing, unreadable or unparseable file, so callers get a 0.0 offset
     * instead of null.
     */
    val NULL_MODEL: GeoidModel = ConstantGeoidModel("未加载", 0.0)

    fun getModelEntries(context: Context): Map<String, String> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val set = prefs.getStringSet(KEY_MODEL_LIST, emptySet()) ?: emptySet()
        return set.mapNotNull {
            // Splitting only at the first bar keeps the path intact, e.g. "a.txt|/x/a|b" gives
            // ("a.txt", "/x/a|b"); entries with no bar are dropped.
            val parts = it.split("|", limit = 2)
            if (parts.size == 2) parts[0] to parts[1] else null
        }.toMap()
    }

    private fun saveModelEntries(context: Context, entries: Map<String, String>) {
        val set = entries.map { "${it.key}|${it.value}" }.toSet()
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putStringSet(KEY_MODEL_LIST, set).apply()
    }

    suspend fun importModel(context: Context, uri: Uri, customName: String? = null): String? =
        withContext(Dispatchers.IO) {
            try {
                var fileName = customName?.takeIf { it.isNotBlank() }
                    ?: uri.lastPathSegment?.substringAfterLast("/") ?: "model_${System.currentTimeMillis()}.txt"
                // Every other character becomes an underscore, e.g. "my model.txt" becomes
                // "my_model.txt", which also keeps bars out of stored names.
                fileName = fileName.replace(Regex("[^a-zA-Z0-9_.\\u4e00-\\u9fa5-]"), "_")
                val dir = File(context.getExternalFilesDir(null), "geoid_models")
                dir.mkdirs()
                val file = File(dir, fileName)
                // If the stream cannot be opened, null is returned and nothing is registered.
                context.contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(file).use { output ->
                        input.copyTo(output)
                    }
                } ?: return@withContext null

                val entries = getModelEntries(context).toMutableMap()
                // Importing a name that already exists overwrites both the file and its entry.
                entries[fileName] = file.absolutePath
                saveModelEntries(context, entries)

                file.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    fun loadModel(path: String?): GeoidModel {
        if (path.isNullOrBlank()) return NULL_MODEL
        val file = File(path)
        if (!file.exists() || !file.canRead()) return NULL_MODEL
        return try {
            BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8)).useLines { lines ->
                lines.firstOrNull()?.trim()?.toDoubleOrNull()?.let {
                    ConstantGeoidModel(file.nameWithoutExtension, it)
                } ?: NULL_MODEL
            }
        } catch (e: Exception) { NULL_MODEL }
    }

    fun removeModel(context: Context, name: String) {
        val entries = getModelEntries(context).toMutableMap()
        // A failed delete is ignored, and the entry is removed anyway.
        entries[name]?.let { path ->
            try { File(path).delete() } catch (e: Exception) {}
        }
        entries.remove(name)
        saveModelEntries(context, entries)
    }
}
