package com.fenritor.bluetooth.ui

import android.content.Context
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase
import org.osmdroid.tileprovider.tilesource.XYTileSource

/**
 * The map sources MapActivity switches between, as osmdroid tile sources whose base URL is a setting
 * (preferences "map_tiles", key = source name) that defaults to the real server.
 */
object MapTileSources {
    const val PREFS = "map_tiles"

    /** name → (real base URL, max zoom) */
    private val real = linkedMapOf(
        "标准地图" to ("https://tile.openstreetmap.org/" to 19),
        "地形图" to ("https://tile.opentopomap.org/" to 17)
    )

    val names: List<String> get() = real.keys.toList()

    fun all(context: Context): List<OnlineTileSourceBase> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return real.map { (name, src) ->
            XYTileSource(name, 0, src.second, 256, ".png", arrayOf(prefs.getString(name, src.first)))
        }
    }
}
