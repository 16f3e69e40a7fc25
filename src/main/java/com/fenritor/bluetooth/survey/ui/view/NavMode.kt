/*
 * Enumerates three navigation modes: POINT, LINE and AREA.
 */
package com.fenritor.bluetooth.survey.ui.view

enum class NavMode {
    POINT, LINE, AREA
}
