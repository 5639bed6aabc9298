/*
 * Reads test cases and test results from Markdown. A paragraph that opens an item of a list with
 * no list ancestor is matched, and its text is cut by a regex into named ranges: the result
 * pattern yields the title after an optional marker, status and assignee, and the case pattern
 * yields an optional numeric ID and a title. Both use the same placement rule, so one paragraph
 * can satisfy both.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.patterns

import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.jetbrains.test.ide.psi.patterns.NamedTextRange
import com.jetbrains.test.ide.psi.patterns.PsiRangePattern
import com.jetbrains.test.ide.psi.patterns.getMultiValueRangesBy
import com.jetbrains.test.ide.psi.patterns.getSingleValueRangeBy
import com.jetbrains.test.ide.psi.patterns.groupRange
import com.jetbrains.test.ide.psi.patterns.named
import com.jetbrains.test.ide.psi.patterns.textRange
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownList
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownListItem
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph
import java.util.regex.MatchResult
import java.util.regex.Matcher
import java.util.regex.Pattern

const val ASSIGNEE = "ASSIGNEE"

val testResultPattern: Pattern = Pattern.compile(
    "(?<SYMBOL>[\\*\\+\\-\\!])?\\s*(?<STATUS>\\[.*\\])*\\s*(@(?<$ASSIGNEE>\\w+))*\\s*(?<TITLE>.*)",
    Pattern.CASE_INSENSITIVE or Pattern.DOTALL or Pattern.UNICODE_CASE
)
/**
 * "42 Open settings" gives ID "42" and TITLE "Open settings"; the possessive \d++ keeps every
 * leading digit in ID.
 */
val testCasePattern: Pattern = Pattern.compile(
    "^\\s*(?<ID>\\d++)?\\s*(?<TITLE>.*)",
    Pattern.MULTILINE or Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
)

/**
 * inside(true, ...) is strict, so a list is not counted as inside itself; top-level lists are
 * those with no list ancestor.
 */
val MarkdownNonTopLevelList: PsiElementPattern.Capture<MarkdownList> =
    psiElement(MarkdownList::class.java)
        .inside(true, psiElement(MarkdownList::class.java))
val MarkdownTopLevelList: PsiElementPattern.Capture<MarkdownList> = psiElement(MarkdownList::class.java)
    .andNot(MarkdownNonTopLevelList)

val MD_LOCAL_TMS_TEST_RESULT_PATTERN: PsiRangePattern<MarkdownParagraph> =
        psiElement(MarkdownParagraph::class.java)
            .isFirstAcceptedChild(psiElement())
            .withParent(psiElement(MarkdownListItem::class.java)
                            .withParent(MarkdownTopLevelList))
    .getSingleValueRangeBy {
        val matcher: Matcher = testResultPattern.matcher(it)
        val r: NamedTextRange = matcher.groupRange("TITLE")

        r
    }

val MD_LOCAL_TMS_TEST_CASE_WITH_ID_PATTERN: PsiRangePattern<MarkdownParagraph> =
        psiElement(MarkdownParagraph::class.java)
            .isFirstAcceptedChild(psiElement())
            .withParent(psiElement(MarkdownListItem::class.java)
                            .withParent(MarkdownTopLevelList))
    .getMultiValueRangesBy { text ->
        val matcher: Matcher = testCasePattern.matcher(text)
        // Only the first line matched is read.
        val r = matcher.results().findFirst()
        if (r.isEmpty) {
            listOf()
        }
        else {
            val me: MatchResult = r.get()
            val id: NamedTextRange = me.textRange(1).named("ID")
            val title: NamedTextRange = me.textRange(2).named("TITLE")

            // An empty title drops the ID as well, so a paragraph holding just "42" yields no
            // ranges.
            if (title.isEmpty()) {
                listOf()
            }
            else {
                arrayListOf(id, title)
            }
        }
    }
