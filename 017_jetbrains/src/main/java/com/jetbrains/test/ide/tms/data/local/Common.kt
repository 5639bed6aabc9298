/*
 * Parses a line that starts with a given prefix (case-insensitive) into trimmed comma-separated
 * values or key=value pairs and passes them to a callback. The trimmed line is returned either
 * way.
 */
package com.jetbrains.test.ide.tms.data.local

internal fun String.parseCommaSeparatedValues(prefix: String, block: (List<String>) -> Unit): String {
  val trimmed = trim()
  if (trimmed.startsWith(prefix, ignoreCase = true)) {
    var remainder = trimmed.substring(prefix.length).trim()
    // Strip surrounding square brackets
    if (remainder.first() == '[' && remainder.last() == ']') {
      remainder = remainder.subSequence(1, remainder.length.dec()).toString()
    }
    block(remainder.split(",").map { it.trim() })
  }
  return trimmed
}

internal fun String.parseCommaSeparatedExpressions(prefix: String, block: (List<Pair<String, String>>) -> Unit): String =
  parseCommaSeparatedValues(prefix) { values ->
    block(values.mapNotNull { value ->
      val parts = value.split("=", limit = 2)
      // A value without '=' becomes a key with an empty value, and limit 2 keeps any later '='
      // inside the value.
      when (parts.size) {
        1 -> parts[0] to ""
        2 -> parts[0] to parts[1]
        else -> null
      }
    })
  }
