/*
 * Sorts files newest first by swapping the arguments passed to compareValues on lastModified.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import java.io.File

internal class LastModifiedDescComparator : Comparator<File> {
    override fun compare(a: File, b: File) = compareValues(b.lastModified(), a.lastModified())
}
