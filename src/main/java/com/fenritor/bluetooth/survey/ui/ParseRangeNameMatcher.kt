/*
 * Tests a survey point's name against a list of pattern parts and succeeds if any part matches, so
 * an empty list matches nothing. Text comparisons ignore case.
 */
package com.fenritor.bluetooth.survey.ui

import com.fenritor.bluetooth.survey.model.SurveyPoint

private class ParseRangeNameMatcher(private val parts: List<String>) : (SurveyPoint) -> Boolean {
    override fun invoke(point: SurveyPoint): Boolean {
        val n = point.name
        return parts.any { part ->
            when {
                // A lone star matches everything, "A*" tests a prefix, "*A" a suffix, and other
                // star forms test a substring with the stars removed.
                part.contains("*") -> when {
                    part == "*" -> true
                    part.startsWith("*") && part.endsWith("*") -> n.contains(part.replace("*", ""), ignoreCase = true)
                    part.endsWith("*") -> n.startsWith(part.removeSuffix("*"), ignoreCase = true)
                    part.startsWith("*") -> n.endsWith(part.removePrefix("*"), ignoreCase = true)
                    else -> n.contains(part.replace("*", ""), ignoreCase = true)
                }
                // A dash gives an inclusive range. If both ends are integers, the trailing digits
                // are compared, so "3-7" matches P5. Otherwise the name is compared alphabetically
                // against both ends.
                part.contains("-") -> {
                    val (a, b) = part.split("-", limit = 2).map { it.trim() }
                    val aI = a.toIntOrNull()
                    val bI = b.toIntOrNull()
                    if (aI != null && bI != null) {
                        // A name with no trailing digits fails the range.
                        n.takeLastWhile { it.isDigit() }.toIntOrNull()?.let { it in aI..bI } ?: false
                    } else n.compareTo(a, true) >= 0 && n.compareTo(b, true) <= 0
                }
                else -> {
                    // A bare number compares as an integer, so 12 matches K012, because the
                    // leading zero is lost when parsed.
                    val num = part.toIntOrNull()
                    if (num != null) n.takeLastWhile { it.isDigit() }.toIntOrNull() == num
                    else n.equals(part, true)
                }
            }
        }
    }
}
