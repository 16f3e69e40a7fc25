/*
 * Reference direction by which both compass views choose their reference image or marker.
 */
package com.fenritor.bluetooth.survey.ui.view

enum class RefDir {
    NORTH, POINT, SUN
}
