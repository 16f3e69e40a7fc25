/*
 * Sorts lines by id from highest to lowest.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutLine

import java.util.Comparator

import kotlin.comparisons.compareValues

class LineIdDescendingComparator : Comparator<StakeoutLine> {
    /**
     * The swapped arguments reverse the order: with ids 3 and 7 the result is positive, so 7 sorts
     * first.
     */
    override fun compare(a: StakeoutLine, b: StakeoutLine): Int = compareValues(b.id, a.id)
}
