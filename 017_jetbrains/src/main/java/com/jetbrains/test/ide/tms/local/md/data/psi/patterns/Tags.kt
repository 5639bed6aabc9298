/*
 * Finds TAGS: lines in a Markdown paragraph and turns every comma-separated entry after the marker
 * into a range named TAG, with the whitespace around it cut off. The regex locates the lines,
 * splitToTextRanges cuts each captured list, and the loop below trims each piece against the
 * paragraph text.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.patterns

import com.intellij.openapi.util.TextRange
import com.intellij.patterns.PlatformPatterns.psiElement
import com.jetbrains.test.ide.psi.patterns.PsiRangePattern
import com.jetbrains.test.ide.psi.patterns.getMultiValueRangesBy
import com.jetbrains.test.ide.psi.patterns.named
import com.jetbrains.test.ide.psi.patterns.plus
import com.jetbrains.test.ide.psi.patterns.splitToTextRanges
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph
import java.util.regex.Pattern

const val tagsMetaPrefix: String = "TAGS:"

/**
 * The marker is matched case-insensitively at each line start after optional whitespace, and TAGS
 * runs only to the line end, since . does not cross newlines here.
 */
private val tagsPattern: Pattern =
    Pattern.compile(
        "^\\s*$tagsMetaPrefix(?<TAGS>.*)",
        Pattern.MULTILINE or Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE or Pattern.UNICODE_CHARACTER_CLASS
    )

val MD_LOCAL_TMS_TAGS_LIST_PATTERN: PsiRangePattern<MarkdownParagraph> =
    psiElement(MarkdownParagraph::class.java).getMultiValueRangesBy { text ->
        val matcher = tagsPattern.matcher(text)

        // if the entire text matches, it is the only result
        (if (matcher.matches()) listOf(matcher.toMatchResult()) else matcher.results().toList()).flatMap {
            val tagsStart = it.start(1)
            val tags = it.group(1)

            // Pieces are combined with the group's start offset, and the trimming below reads the
            // paragraph text at their offsets.
            tagsStart + tags.splitToTextRanges(",")
        }.map { range ->
            // predication with string (text) trimming
            var s = range.startOffset
            var e = range.startOffset + range.length - 1
            var st = false
            // First moves s past leading whitespace, then, once a non-space is seen, moves e back
            // past trailing whitespace; a piece at 10 with text " a b " ends with s=11, e=13,
            // giving range 11 of length 3. An all-whitespace piece leaves an empty range at its
            // end.
            while (s <= e) {
                val ch = if (!st) s else e
                val match = text[ch].isWhitespace()
                if (!st) {
                    if (!match) {
                        st = true
                    }
                    else {
                        s++
                    }
                }
                else {
                    if (!match) {
                        break
                    }
                    else {
                        e--
                    }
                }
            }

            val r = TextRange.from(s, e + 1 - s)

            r.named("TAG")
        }
    }
