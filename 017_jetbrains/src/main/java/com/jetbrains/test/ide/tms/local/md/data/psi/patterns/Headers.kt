/*
 * Builds a pattern over Markdown header elements that splits the header's text into a leading
 * numeric id and a title, returned as ranges named ID and TITLE. The lambda passed to
 * getMultiValueRangesBy works in three passes. It strips runs of '#' from both ends, then finds
 * and trims the first digit run, then trims whatever follows as the title. Ranges are computed
 * inside the stripped text and moved back to whole-text offsets at the end.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.patterns

import com.intellij.openapi.util.TextRange
import com.intellij.patterns.PlatformPatterns
import com.jetbrains.test.ide.psi.patterns.PsiRangePattern
import com.jetbrains.test.ide.psi.patterns.firstMatchRange
import com.jetbrains.test.ide.psi.patterns.getMultiValueRangesBy
import com.jetbrains.test.ide.psi.patterns.named
import com.jetbrains.test.ide.psi.patterns.plus
import com.jetbrains.test.ide.psi.patterns.range
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader
import java.util.regex.Pattern.MULTILINE
import java.util.regex.Pattern.UNICODE_CASE
import java.util.regex.Pattern.compile

/**
 * With MULTILINE, ^ can match after any line break, so the digits may start a later line; leading
 * whitespace is part of the match and is trimmed afterwards.
 */
private val startsWithNumberPattern = compile("""^\s*\d+""", MULTILINE or UNICODE_CASE)

const val ID = "ID"
const val TITLE = "TITLE"

val MD_LOCAL_TMS_ELEMENT_HEADER_WITH_ID_PATTERN: PsiRangePattern<MarkdownHeader> = PlatformPatterns.psiElement(MarkdownHeader::class.java)
        .getMultiValueRangesBy { it: String ->
            //drop leading and trailing `#`
            val allRange = TextRange.allOf(it)
            // Two-ended scan: while startFound is false only startIndex moves, over '#'; after the
            // first other character only endIndex moves, back over trailing '#'. A text made only
            // of '#' leaves an empty range.
            var startIndex = allRange.startOffset
            var endIndex = allRange.startOffset + allRange.length - 1
            var startFound = false
            while (startIndex <= endIndex) {
                val match = it[if (!startFound) startIndex else endIndex] == '#'
                if (!startFound) {
                    if (!match) startFound = true else startIndex++
                } else {
                    if (!match) break
                    endIndex--
                }
            }
            // For "## 12 Login ##" the scan stops with start 2 and end 11, so headerText is " 12
            // Login ".
            val headerTextRange = TextRange.from(startIndex, 1 + endIndex - startIndex)
            val headerText = headerTextRange.substring(it)
            //find id if any, trimmed of whitespace
            val numberRange = startsWithNumberPattern.matcher(headerText).firstMatchRange()
            var idStart = numberRange.startOffset
            var idEnd = numberRange.startOffset + numberRange.length - 1
            var idStartFound = false
            while (idStart <= idEnd) {
                val match = headerText[if (!idStartFound) idStart else idEnd].isWhitespace()
                if (!idStartFound) {
                    if (!match) idStartFound = true else idStart++
                } else {
                    if (!match) break
                    idEnd--
                }
            }
            // In " 12 Login " the match " 12" covers [0,3) and trims to [1,3), the digits alone.
            val idRange = TextRange.from(idStart, idEnd + 1 - idStart)

            //the rest after the id is the title, trimmed of whitespace
            val restRange = headerText.range(idRange.endOffset)
            var titleStart = restRange.startOffset
            var titleEnd = restRange.startOffset + restRange.length - 1
            var titleStartFound = false
            while (titleStart <= titleEnd) {
                val match = headerText[if (!titleStartFound) titleStart else titleEnd].isWhitespace()
                if (!titleStartFound) {
                    if (!match) titleStartFound = true else titleStart++
                } else {
                    if (!match) break
                    titleEnd--
                }
            }
            // Continuing the example, " Login " from offset 3 trims to [4,9); adding the header
            // start 2 gives ID [3,5) "12" and TITLE [6,11) "Login" in the whole text.
            val titleRange = TextRange.from(titleStart, titleEnd + 1 - titleStart)
            //Then shift ranges to match whole string
            arrayListOf(
                    (headerTextRange.startOffset + idRange).named(ID),
                    (headerTextRange.startOffset + titleRange).named(TITLE)
            )
        }
