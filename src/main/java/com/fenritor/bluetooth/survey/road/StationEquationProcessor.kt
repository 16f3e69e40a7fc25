/*
 * Converts chainages between the continuous distance along the line and the displayed stationing
 * that station equations shift, and formats and parses the "K km+metres" text form.
 */
package com.fenritor.bluetooth.survey.road

import com.fenritor.bluetooth.survey.model.road.StationEquationEntity

object StationEquationProcessor {

    fun toDisplayChainage(continuousChainage: Double, equations: List<StationEquationEntity>): Double {
        if (equations.isEmpty()) return continuousChainage
        var result = continuousChainage
        val sorted = equations.sortedBy { it.chainageBefore }
        // Equations are scanned in ascending order, so the last one at or below the chainage sets
        // the offset, and only that one equation's jump is applied. Example: an equation from 1500
        // to 1600 turns 2000 into 2100, while 1400 stays the same.
        for (eq in sorted) {
            if (continuousChainage >= eq.chainageBefore) {
                result = continuousChainage + (eq.chainageAfter - eq.chainageBefore)
            }
        }
        return result
    }

    fun toContinuousChainage(displayChainage: Double, equations: List<StationEquationEntity>): Double {
        if (equations.isEmpty()) return displayChainage
        var result = displayChainage
        val sorted = equations.sortedBy { it.chainageAfter }
        for (eq in sorted) {
            if (displayChainage >= eq.chainageAfter) {
                result = displayChainage - (eq.chainageAfter - eq.chainageBefore)
            }
        }
        return result
    }

    fun formatChainage(chainage: Double, prefix: String = "K", decimals: Int = 3): String {
        // NaN prints as a placeholder instead of a number.
        if (chainage.isNaN()) return "--"
        val scale = Math.pow(10.0, decimals.toDouble())
        // Rounding before the split stops 999.9996 from printing as K0+1000.000; it becomes
        // K1+000.000. Example: 1005.5 gives K1+005.500, with the metres padded to three digits.
        val rounded = Math.round(chainage * scale) / scale
        val km = (rounded / 1000.0).toInt()
        val rem = rounded - km * 1000.0
        val remStr = "%.${decimals}f".format(rem).let { fmt ->
            val parts = fmt.split(".")
            val intPart = parts[0].padStart(3, '0')
            val decPart = if (parts.size > 1) ".${parts[1]}" else ""
            "$intPart$decPart"
        }
        return "$prefix$km+$remStr"
    }

    fun parseChainage(chainageStr: String): Double? {
        val trimmed = chainageStr.trim().replace(Regex("^[Kk]"), "")
        // Accepts the K1+005.5 form or plain metres. A string with more than one plus sign, or a
        // part that is not a number, gives null.
        if (trimmed.contains("+")) {
            val parts = trimmed.split("+")
            if (parts.size == 2) {
                val km = parts[0].toDoubleOrNull() ?: return null
                val rem = parts[1].toDoubleOrNull() ?: return null
                return km * 1000.0 + rem
            }
            return null
        }
        return trimmed.toDoubleOrNull()
    }
}
