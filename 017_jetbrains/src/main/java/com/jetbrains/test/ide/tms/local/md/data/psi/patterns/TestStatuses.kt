/*
 * Marks a Markdown short reference link as a test status when it is the first child of its parent
 * and sits two levels below a list item. The matched element's text is then reduced to one range,
 * named STATUS, taken from its first bracketed span.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.patterns

import com.intellij.patterns.PlatformPatterns
import com.intellij.util.text.PlaceholderTextRanges
import com.jetbrains.test.ide.psi.patterns.PsiRangePattern
import com.jetbrains.test.ide.psi.patterns.getTextBy
import com.jetbrains.test.ide.psi.patterns.named
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownListItem
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownShortReferenceLink

/**
 * Key given to the single range that the status pattern extracts from the link text.
 */
const val STATUS: String = "STATUS"

// A status is a short reference link that opens a list item, e.g. "- [ok] ...".
val MD_LOCAL_TMS_TEST_STATUS_PATTERN: PsiRangePattern<MarkdownShortReferenceLink> =
        PlatformPatterns.psiElement(MarkdownShortReferenceLink::class.java)
            .withSuperParent(2, PlatformPatterns.psiElement(MarkdownListItem::class.java))
            .with(IsFirstChild)
    .getTextBy(MarkdownShortReferenceLink::getText)
        .getSingleValueRangeBy { elementText ->
            val ranges = PlaceholderTextRanges.getPlaceholderRanges(elementText, "[", "]", false, true)
            // Only the first bracketed span found in the link text is used; later bracket pairs in
            // the same text are ignored.
            val range = ranges.first()
            range.named(STATUS)
        }
