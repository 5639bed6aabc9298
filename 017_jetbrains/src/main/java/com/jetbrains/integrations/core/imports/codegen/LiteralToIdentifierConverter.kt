/*
 * Turns arbitrary strings into identifiers in one of three ways, each a factory in the companion.
 * stripIllegal removes characters. replaceIllegalWith replaces characters one for one.
 * kotlinSpecific replaces Kotlin-illegal characters with REPLACEMENT_CHAR and adds backquotes when
 * the original would not be a valid Java identifier. All three reject an empty input.
 */
package com.jetbrains.integrations.core.imports.codegen

import java.nio.CharBuffer
import java.util.regex.Pattern

fun interface LiteralToIdentifierConverter {
    fun toIdentifier(s: String): CharSequence

    companion object {
        fun stripIllegal(): LiteralToIdentifierConverter {
            return object : LiteralToIdentifierConverter {
                override fun toIdentifier(s: String): CharSequence {
                    require(!s.isEmpty()) { "The string is empty" }
                    val identifier = StringBuilder()
                    var identifierStartSeen = false
                    // Leading characters are dropped until an identifier start appears. After
                    // that, only non-part characters are dropped. For example, "1a-b" becomes
                    // "ab".
                    for (c in s) {
                        if (identifierStartSeen) {
                            if (Character.isJavaIdentifierPart(c)) identifier.append(c)
                        } else if (Character.isJavaIdentifierStart(c)) {
                            identifier.append(c)
                            identifierStartSeen = true
                        }
                    }
                    // If no character survives, as with "123", the result is "_".
                    if (identifier.isEmpty()) identifier.append(
                        '_'
                    )
                    return identifier
                }
            }
        }

        fun replaceIllegalWith(replacementChar: Char): LiteralToIdentifierConverter {
            // Checking this means a replaced first character still yields a valid identifier
            // start.
            require(Character.isJavaIdentifierStart(replacementChar)) {
                "An identifier can't start with '$replacementChar'"
            }
            return object : LiteralToIdentifierConverter {
                override fun toIdentifier(s: String): CharSequence {
                    require(!s.isEmpty()) { "The string is empty" }
                    val identifier = StringBuilder()
                    for (i in 0 until s.length) {
                        val c = s[i]
                        // Output length equals input length. With '_', "1a-b" becomes "_a_b".
                        identifier.append(if (if (i == 0) Character.isJavaIdentifierStart(c) else Character.isJavaIdentifierPart(
                                c
                            )
                        ) c else replacementChar)
                    }
                    return identifier
                }
            }
        }

        fun kotlinSpecific(): LiteralToIdentifierConverter {
            return object : LiteralToIdentifierConverter {
                override fun toIdentifier(s: String): CharSequence {
                    require(!s.isEmpty()) { "The string is empty" }
                    var quotationNeeded = false
                    val identifier = StringBuilder()
                    val verticalWhitespacePattern = Pattern.compile("\\v")
                    val singleCharArray = CharArray(1)
                    // The buffer wraps the array, so writing to singleCharArray[0] changes what
                    // the matcher sees for each character.
                    val singleCharSequence: CharSequence = CharBuffer.wrap(singleCharArray)

                    fun isVerticalWhitespace() = verticalWhitespacePattern
                        .matcher(singleCharSequence).matches()

                    for (i in 0 until s.length) {
                        val c = s[i]
                        singleCharArray[0] = c

                        @Suppress("KotlinConstantConditions")
                        if (if (i == 0) !Character.isJavaIdentifierStart(c) else !Character.isJavaIdentifierPart(
                                c
                            )
                        ) {
                            quotationNeeded = true
                        }
                        // Characters that backquotes cannot hold, plus vertical whitespace, are
                        // replaced. For example, "a.b" becomes "`a_b`".
                        identifier.append(if (ILLEGAL_KOTLIN_IDENTIFIER_PART_CHARS.indexOf(c) == -1 && !isVerticalWhitespace()) c else REPLACEMENT_CHAR)
                    }
                    return if (quotationNeeded) "`$identifier`" else identifier
                }
            }
        }
    }
}
