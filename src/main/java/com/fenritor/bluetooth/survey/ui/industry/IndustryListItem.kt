package com.fenritor.bluetooth.survey.ui.industry

/**
 * One row of the industry lists (lines, towers, arrays, piles, sections, railways): the entity id,
 * an icon, a title and up to two lines of secondary text.
 */
data class IndustryListItem(
    val id: Long,
    val iconRes: Int,
    val title: String,
    val subtitle: String = "",
    val detail: String = ""
)
