/*
 * Bundles entities, layer names and extents; all defaults describe an empty document.
 */
package com.fenritor.bluetooth.survey.cad

data class DxfDocument(
    val entities: List<DxfEntity> = emptyList(),
    val layers: Set<String> = emptySet(),
    val bounds: DxfBounds = DxfBounds()
)
