/*
 * Builds a pattern over Markdown paragraph elements that collects metadata as alternating ranges
 * named META_KEY and META_VALUE. The paragraph text is walked line by line with separators kept,
 * while a running offset records where each line begins. A line whose trimmed start begins with
 * META:, ignoring case, is cut into comma-separated key=value pieces, each trimmed and shifted to
 * paragraph offsets. Any other line is tested against a single key: value regex. All ranges go
 * into one list returned for the whole paragraph.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.patterns

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.patterns.PlatformPatterns
import com.intellij.util.SmartList
import com.jetbrains.test.ide.psi.patterns.NamedTextRange
import com.jetbrains.test.ide.psi.patterns.PsiRangePattern
import com.jetbrains.test.ide.psi.patterns.getMultiValueRangesBy
import com.jetbrains.test.ide.psi.patterns.groupRange
import com.jetbrains.test.ide.psi.patterns.named
import com.jetbrains.test.ide.psi.patterns.range
import com.jetbrains.test.ide.psi.patterns.splitToTextRanges
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph
import java.util.regex.Matcher
import java.util.regex.Pattern.CASE_INSENSITIVE
import java.util.regex.Pattern.UNICODE_CASE
import java.util.regex.Pattern.UNICODE_CHARACTER_CLASS
import java.util.regex.Pattern.compile

/**
 * Names given to the ranges and also used as the regex group names, so groupRange can fetch them
 * by the same string.
 */
const val META_KEY = "METAKEY"
const val META_VALUE = "METAVALUE"

/**
 * Matched with ignoreCase, so meta: or Meta: qualify too; they share this length, which is skipped
 * after the trimmed line start.
 */
const val lineMetaPrefix = "META:"
const val lineMetaPrefixLength = lineMetaPrefix.length

/**
 * Each named group captures exactly one non-whitespace character, with optional whitespace around
 * the colon; UNICODE_CHARACTER_CLASS makes \s follow Unicode whitespace.
 */
private val singleLineKeyValuePattern = compile("(?<KV>(?<$META_KEY>[^\\s])\\s*:\\s*(?<$META_VALUE>[^\\s]))", CASE_INSENSITIVE or UNICODE_CASE or UNICODE_CHARACTER_CLASS)

/**
 * Represents meta as : `META: t=1,b=2,a=3`
 * or as key-value pairs  on separate lines
 */
val MD_LOCAL_TMS_META_KEY_VALUE_PATTERN: PsiRangePattern<MarkdownParagraph> = PlatformPatterns.psiElement(MarkdownParagraph::class.java)
        .getMultiValueRangesBy { nodeText: String ->
            val ranges = SmartList<NamedTextRange>()
            // Offset of the current line's first character within nodeText; line-relative ranges
            // from the META: branch are shifted by it.
            var indexOfCurrentLine = 0
            StringUtil.splitByLinesKeepSeparators(nodeText)
                    .forEach { lineInMarkdown ->
                        //line starting with the meta prefix
                        if (lineInMarkdown.trimStart().toString().startsWith(lineMetaPrefix, true)) {
                            //comma separated `key=value` pairs like `day=Friday,hour=10`
                            val lineRange = lineInMarkdown.range()
                            // Same two-ended trim as for keys and values: the start advances over
                            // whitespace to the first non-space, then the end retreats over
                            // whitespace, so the line separator kept by the split is dropped too.
                            var lineStart = lineRange.startOffset
                            var lineEnd = lineRange.startOffset + lineRange.length - 1
                            var lineStartFound = false
                            while (lineStart <= lineEnd) {
                                val match = lineInMarkdown[if (!lineStartFound) lineStart else lineEnd].isWhitespace()
                                if (!lineStartFound) {
                                    if (!match) lineStartFound = true else lineStart++
                                } else {
                                    if (!match) break
                                    lineEnd--
                                }
                            }
                            val lineTrimmedTextRange = TextRange.from(lineStart, lineEnd + 1 - lineStart)
                            // The prefix check above was made on the trimmed start, so the prefix
                            // begins at lineTrimmedTextRange.startOffset and the remaining range
                            // covers only the pairs after it.
                            TextRange(lineTrimmedTextRange.startOffset + lineMetaPrefixLength, lineTrimmedTextRange.endOffset)
                                    .splitToTextRanges(lineInMarkdown, ",")
                                    //split into key-values
                                    .forEach { range ->
                                        range
                                                .splitToTextRanges(lineInMarkdown, "=")
                                                .toList()
                                                .run {
                                                    // A piece that does not split into exactly two
                                                    // ranges adds neither a key nor a value, so the list
                                                    // keeps keys and values in pairs.
                                                    if (this.size == 2) {
                                                        //split only into two ranges and ignore everything else
                                                        val (keyRangeInLine, valueRangeInLine) = this
                                                        //trim before add because values can be like `meta    =   value`
                                                        var keyStart = keyRangeInLine.startOffset
                                                        // For a key piece " day " spanning line offsets
                                                        // [5,10), keyStart moves to 6 and keyEnd back to 8,
                                                        // giving [6,9); with the line starting at paragraph
                                                        // offset 30 the stored range is [36,39). An
                                                        // all-whitespace piece yields an empty range.
                                                        var keyEnd = keyRangeInLine.startOffset + keyRangeInLine.length - 1
                                                        var keyStartFound = false
                                                        while (keyStart <= keyEnd) {
                                                            val match = lineInMarkdown[if (!keyStartFound) keyStart else keyEnd].isWhitespace()
                                                            if (!keyStartFound) {
                                                                if (!match) keyStartFound = true else keyStart++
                                                            } else {
                                                                if (!match) break
                                                                keyEnd--
                                                            }
                                                        }
                                                        TextRange.from(keyStart, keyEnd + 1 - keyStart)
                                                                .shiftRight(indexOfCurrentLine)
                                                                .run { ranges.add(this.named(META_KEY)) }

                                                        // Values are trimmed the same way, so a value piece
                                                        // " 10 " stores only the 10.
                                                        var valueStart = valueRangeInLine.startOffset
                                                        var valueEnd = valueRangeInLine.startOffset + valueRangeInLine.length - 1
                                                        var valueStartFound = false
                                                        while (valueStart <= valueEnd) {
                                                            val match = lineInMarkdown[if (!valueStartFound) valueStart else valueEnd].isWhitespace()
                                                            if (!valueStartFound) {
                                                                if (!match) valueStartFound = true else valueStart++
                                                            } else {
                                                                if (!match) break
                                                                valueEnd--
                                                            }
                                                        }
                                                        TextRange.from(valueStart, valueEnd + 1 - valueStart)
                                                                .shiftRight(indexOfCurrentLine)
                                                                .run { ranges.add(this.named(META_VALUE)) }
                                                    }
                                                }
                                    }
                            //end of inline meta processing

                        } else {
                            //otherwise try a single `key: value` pair
                            val mat: Matcher = singleLineKeyValuePattern.matcher(lineInMarkdown)
                            // matches() requires the entire line, including any kept separator, to
                            // fit the pattern, not just a part of it.
                            if (mat.matches()) {
                                ranges.add(mat.groupRange(META_KEY))
                                ranges.add(mat.groupRange(META_VALUE))
                            }
                        }
                        // Runs for every line whichever branch was taken; since separators were
                        // kept, a first line "a: b\n" of length 5 puts the next line at offset 5.
                        indexOfCurrentLine += lineInMarkdown.length
                    }
            // An empty paragraph, or one without meta lines, gives an empty list.
            ranges
        }
