/*
 * Parses "key=value" strings into metadata pairs, and stores platforms as one comma-joined entry.
 */
package com.jetbrains.tests.specification

fun MetadataReceiver.meta(vararg metadata: String) {
    // Example: " os = linux" gives key "os" and value "linux"; "a=" gives an empty value.
    val entryPattern = Regex("\\h*([^=\\h]+)\\h*=\\h*(.*)\\h*")
    val pairs = metadata.mapNotNull {
        when {
            entryPattern.matches(it) -> {
                entryPattern.matchEntire(it)?.destructured?.let {
                    val key = it.match.destructured.component1()
                    val value = it.match.destructured.component2()
                    key to value
                }
            }

            // Strings that contain '=' but do not match, such as "=x", are dropped.
            it.contains('=') -> null
            else -> it to null
        }
    }
    this.meta(*pairs.toTypedArray())
}

fun MetadataReceiver.platform(vararg platforms: Platform) {
    // Example: Windows and Linux are stored under "OS" as "Windows,Linux".
    this.meta("OS" to platforms.joinToString(","))
}
