/*
 * Orders stakeout targets by ascending id via compareValues on their id fields.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.StakeoutTarget

private class StakeoutTargetIdComparator : Comparator<StakeoutTarget> {
    override fun compare(a: StakeoutTarget, b: StakeoutTarget): Int {
        return compareValues(a.id, b.id)
    }
}
