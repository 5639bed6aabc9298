/*
 * Helpers for generating code: splitting a package name into file-path segments, swapping
 * characters that are illegal in path names, normalizing CRLF line endings, and escaping dollar
 * signs for raw strings.
 */
package com.jetbrains.integrations.core.imports.codegen

import com.jetbrains.collections.toUnmodifiableList
import java.io.File
import java.util.Collections
import java.util.regex.Pattern

// Head element (plain or backquoted), followed by the dot-separated rest
private val PACKAGE_NAME_PATTERN =
    Pattern.compile("(?:([^.`]+)|`([^`]+)`)((?:\\.(?:[^.`]+|`[^`]+`))*)")

/**
 * Recursive: the pattern takes one head element, then the call repeats on the tail without its
 * leading dot. For example, "com.`my pkg`.x" gives ["com", "my pkg", "x"]. An empty input gives an
 * empty list.
 */
fun split(packageName: CharSequence): List<String> {
    if (packageName.isEmpty()) {
        return Collections.emptyList()
    }
    val m = PACKAGE_NAME_PATTERN.matcher(packageName)
    require(m.matches()) { "\"$packageName\" is not a valid package name" }
    val groupCount = m.groupCount()
    if (groupCount != 3) {
        throw InternalError("\"$packageName\": group count is $groupCount")
    }
    // Group 2 holds a backquoted element without its backquotes.
    val head = m.group(1) ?: m.group(2)
    if (head.isNullOrEmpty()) {
        throw InternalError("\"$packageName\": head is \"$head\"")
    }
    // Backquoting does not allow these characters: "a.`b.c`" fails here because of the dot inside
    // "b.c".
    if (head.any { ILLEGAL_KOTLIN_IDENTIFIER_PART_CHARS.indexOf(it) != -1 }) {
        throw IllegalArgumentException(
            "\"$packageName\": head: \"$head\" contains an illegal character"
        )
    }
    val packageNameElements = ArrayList<String>()
    packageNameElements.add(head.toPathName())
    val tail = m.group(3)
    if (tail.isNotEmpty()) {
        if (tail.get(0) != '.') {
            throw InternalError("\"$packageName\": tail is \"$tail\"")
        }
        val joinedRest = tail.substring(1)
        packageNameElements.addAll(split(joinedRest))
    }
    return packageNameElements.toUnmodifiableList()
}

const val ILLEGAL_KOTLIN_IDENTIFIER_PART_CHARS = "`:[]/\\.\""
private val ILLEGAL_PATHNAME_PART_CHARS =
    String(charArrayOf(Character.MIN_VALUE, '\"', '/', '\\', File.separatorChar))
private const val DEFAULT_REPLACEMENT_CHAR = '_'
/**
 * Read once, on first use. If the property is empty, '_' is used.
 */
val REPLACEMENT_CHAR by lazy {
    System.getProperty("com.jetbrains.tide.codegen.replacementChar",
        DEFAULT_REPLACEMENT_CHAR.toString()).firstOrNull() ?: DEFAULT_REPLACEMENT_CHAR
}

/**
 * Replaces NUL, double quote, slash, backslash and the platform separator. For example, "a/b"
 * becomes "a_b".
 */
fun String.toPathName(replacementChar: Char = REPLACEMENT_CHAR): String {
    var r = this
    ILLEGAL_PATHNAME_PART_CHARS.forEach {
        r = r.replace(it, replacementChar)
    }
    return r
}

val NEW_LINE = System.getProperty("line.separator", "\n")
private val NEW_LINE_WINDOWS = Pattern.compile("\\r\\n")
/**
 * Only CRLF pairs change. A lone CR stays, and null stays null.
 */
val CharSequence?.withNormalNewlines: String?
    get() = this?.let { NEW_LINE_WINDOWS.matcher(it).replaceAll(NEW_LINE) }
private val DOLLAR_SYMBOL = Pattern.compile("\\$")
private const val DOLLAR_SYMBOL_ESCAPED = "\\\${'\\$'}"
/**
 * In the replacement string, "\$" means a literal dollar, so each $ becomes ${'$'}. For example,
 * "a$b" becomes "a${'$'}b", which a raw string evaluates back to "a$b".
 */
fun CharSequence?.escapeForRawStrings(): String? {
    return this?.let { DOLLAR_SYMBOL.matcher(it).replaceAll(DOLLAR_SYMBOL_ESCAPED) }
}
