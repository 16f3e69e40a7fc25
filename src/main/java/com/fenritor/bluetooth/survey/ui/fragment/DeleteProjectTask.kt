/*
 * Removes a project: its database rows are deleted on the IO dispatcher, then preferences drop its
 * name and per-project keys, and a toast confirms.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 删除工程（删库+清prefs） */
internal suspend fun ProjectFragment.deleteProject(name: String, ctx: Context) {
    withContext(Dispatchers.IO) {
        deleteProjectRecords(name)
    }
    // The stored set is copied first, because the set returned by getStringSet must not be
    // modified in place.
    val projects = prefs.getStringSet("project_list", emptySet())?.toMutableSet() ?: mutableSetOf()
    projects.remove(name)
    prefs.edit()
        .putStringSet("project_list", projects)
        .remove("project_coord_$name")
        .remove("project_projection_$name")
        .remove("project_meridian_$name")
        .remove("project_created_$name")
        .apply()
    Toast.makeText(ctx, "工程 '$name' 已删除", Toast.LENGTH_SHORT).show()
}
