/*
 * Yields the range of the @ assignee name in a paragraph lying inside a test-result paragraph,
 * reusing the test-result regex so both patterns read the same layout.
 */
package com.jetbrains.test.ide.tms.local.md.data.psi.patterns

import com.intellij.patterns.PlatformPatterns.psiElement
import com.jetbrains.test.ide.psi.patterns.NamedTextRange
import com.jetbrains.test.ide.psi.patterns.PsiRangePattern
import com.jetbrains.test.ide.psi.patterns.getSingleValueRangeBy
import com.jetbrains.test.ide.psi.patterns.groupRange
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph
import java.util.regex.Matcher

val MD_LOCAL_TMS_TEST_ASSIGNEE_PATTERN: PsiRangePattern<MarkdownParagraph> =
    psiElement(MarkdownParagraph::class.java)
                              .inside(MD_LOCAL_TMS_TEST_RESULT_PATTERN)
    .getSingleValueRangeBy {
        val matcher: Matcher = testResultPattern.matcher(it)
        // When several @names follow, the group holds only the last one captured.
        val r: NamedTextRange = matcher.groupRange(ASSIGNEE)

        r
    }
