/*
 * Produces the next point name by stepping the trailing digit run or trailing letter run of the
 * current name. It also derives a free name by adding or bumping a "(n)" suffix. getNextName
 * splits the name into a prefix and a tail. Digit tails go through int2String to keep their width,
 * and letter tails go through nextAlphabetical. generateNoDuplicateName loops against a
 * caller-supplied existence check, and any exception in getNextName yields "1".
 */
package com.fenritor.bluetooth.survey.util

/**
 * 点名自动递增工具。
 * 批量采集时，每采一个点名称自动递增 step。
 * 支持纯数字 (1001→1002→...)、字母 (A→B→...)、复杂前缀。
 *
 * 示例：
 *   NameFormatter.getNextName("1001", 1)  → "1002"
 *   NameFormatter.getNextName("V1", 1)   → "V2"
 *   NameFormatter.getNextName("A", 1)    → "B"
 *   NameFormatter.getNextName("CP10", 5) → "CP15"
 */
object NameFormatter {

    /**
     * 计算下一个点名。
     * @param name 当前点名（为空时返回 "1"）
     * @param step 递增步长
     * @return 递增后的名称
     */
    fun getNextName(name: String?, step: Int): String {
        if (name.isNullOrEmpty()) return "1"
        return try {
            val lastChar = name.last()
            if (lastChar.isDigit()) {
                // 以数字结尾 — 提取末尾数字部分递增
                val digitStart = name.indexOfLast { !it.isDigit() }
                val prefix = if (digitStart >= 0) name.substring(0, digitStart + 1) else ""
                val digits = name.substring(digitStart + 1)
                if (digits.isEmpty()) {
                    if (step >= 0) name + "1" else name + "10000"
                } else {
                    // A digit run too long for Int fails toIntOrNull, and "1" is appended to the
                    // whole name instead.
                    val num = digits.toIntOrNull() ?: return name + "1"
                    val next = num + step
                    // When a negative step goes below zero, only the prefix is returned, or
                    // "10000" for an all-digit name. For example, "A3" with step -5 gives "A".
                    if (next < 0) prefix.ifEmpty { "10000" }
                    else prefix + int2String(next, digits.length)
                }
            } else {
                // 以字母结尾 — 找到末尾连续字母部分递增
                val suffixStart = name.indexOfLast { !it.isLetter() }
                val prefix = if (suffixStart >= 0) name.substring(0, suffixStart + 1) else ""
                val suffix = name.substring(suffixStart + 1)
                if (suffix.isEmpty()) {
                    // 末尾既非数字也非字母 — 直接追加编号
                    if (step >= 0) name + "1" else name + "10000"
                } else prefix + nextAlphabetical(suffix, step)
            }
        } catch (_: Exception) {
            "1"
        }
    }

    fun int2String(value: Int, width: Int): String {
        // padStart only widens, never truncates: "007" plus 1 keeps its zeros as "008", and "99"
        // plus 1 becomes "100".
        return value.toString().padStart(width, '0')
    }

    fun nextAlphabetical(suffix: String, step: Int): String {
        if (step == 0 || suffix.isEmpty()) return suffix
        // The case of the last character picks the alphabet, so in "aB" only "B" is stepped and
        // "a" stays in head.
        val isUpper = suffix.last() in 'A'..'Z'
        val base = if (isUpper) 'A' else 'a'
        val head = suffix.dropLastWhile { it in base..base + 25 }
        if (head.length == suffix.length) return if (step >= 0) suffix + "1" else suffix + "10000"
        // 计算每个字符的偏移 (0-based: A→0, B→1)
        val indices = suffix.substring(head.length).map { it - base }.toMutableList()
        var carry = step
        var i = indices.size - 1
        while (carry != 0 && i >= 0) {
            val sum = indices[i] + carry
            // Adding 26 before the second modulo keeps each offset in 0..25 for negative sums, and
            // floorDiv then gives a carry of -1. For example, "B" with step -1 gives "A".
            indices[i] = ((sum % 26) + 26) % 26
            carry = Math.floorDiv(sum, 26)
            i--
        }
        // Only a positive carry adds leading letters, counted like spreadsheet columns: "Z"+1
        // gives "AA", "AZ"+1 gives "BA".
        while (carry > 0) {
            // 进位，前面插入 base 字符
            carry--
            indices.add(0, carry % 26)
            carry /= 26
        }
        // A negative carry left over after the first letter is dropped, so "A" with step -1 wraps
        // to "Z" rather than shortening.
        return head + indices.joinToString("") { base.plus(it).toString() }
    }

    /**
     * 检查名称是否与已有名称重复。
     * @return true 如果重复
     */
    fun isExistsName(name: String, names: Collection<String>): Boolean {
        // This is an exact, case-sensitive match using the collection's own contains.
        return names.contains(name)
    }

    /**
     * 通过添加 (1) 后缀生成不重复名称。
     * 用于保存时自动避免重名。
     */
    fun generateNoDuplicateName(name: String, existing: (String) -> Boolean): String {
        var result = name
        // Loops until the predicate reports the name as free. With "P" and "P(1)" both taken, the
        // result is "P(2)".
        while (existing(result)) {
            val paren = result.lastIndexOf("(")
            val paren2 = result.lastIndexOf(")")
            val num = if (paren > -1 && paren2 == result.length - 1 && paren < paren2) {
                val inner = result.substring(paren + 1, paren2)
                // An empty "()" passes the all-digit check but fails toIntOrNull, so it counts as
                // 1 and "P()" becomes "P(2)". Non-digit content is not bumped: "P(x)" gets "(1)"
                // appended, giving "P(x)(1)".
                if (inner.all { it.isDigit() }) inner.toIntOrNull() ?: 1 else null
            } else null
            if (num != null) {
                result = result.substring(0, paren) + "(${num + 1})"
            } else {
                result += "(1)"
            }
        }
        return result
    }
}
