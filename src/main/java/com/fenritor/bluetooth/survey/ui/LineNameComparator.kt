/*
 * Sorts lines by name in the name's natural order.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutLine

import java.util.Comparator

import kotlin.comparisons.compareValues

class LineNameComparator : Comparator<StakeoutLine> {
    /**
     * compareValues uses compareTo and places a null before any non-null value.
     */
    override fun compare(a: StakeoutLine, b: StakeoutLine): Int = compareValues(a.name, b.name)
}
