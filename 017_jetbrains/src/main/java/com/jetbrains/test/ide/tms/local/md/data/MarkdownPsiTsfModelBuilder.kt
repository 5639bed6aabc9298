/*
 * Walks a Markdown PSI tree and turns it into imported test suites holding test cases with nested
 * steps, or into test runs holding execution results. parseTsfItemsSafely picks a visitor from the
 * file name's suffix, runs it over the file, and returns that same visitor as ParsedTsfItems,
 * whose lists come from its TsfModelBuilder. Both visitors share paragraph, table and HTML-marker
 * handling through StateBasedVisitor, so tags, meta and descriptions reach the builder in document
 * order. Headers open suites or runs at their level, and lists yield cases or results. setUpId
 * gives every suite, run and case its displayed id.
 */
package com.jetbrains.test.ide.tms.local.md.data

import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.descendants
import com.intellij.psi.util.descendantsOfType
import com.intellij.psi.util.elementType
import com.intellij.refactoring.suggested.createSmartPointer
import com.intellij.util.SmartList
import com.jetbrains.integrations.core.ImportedTestExecutionResult
import com.jetbrains.integrations.core.ImportedTestRun
import com.jetbrains.integrations.core.ImportedTestSuite
import com.jetbrains.test.ide.psi.patterns.ElementWithTextAndRange
import com.jetbrains.test.ide.psi.patterns.getValueOrEmpty
import com.jetbrains.test.ide.psi.patterns.getValueOrNull
import com.jetbrains.test.ide.tms.data.local.PsiSourcedTestCase
import com.jetbrains.test.ide.tms.data.local.PsiSourcedTestRun
import com.jetbrains.test.ide.tms.data.local.PsiSourcedTestSuite
import com.jetbrains.test.ide.tms.data.local.TsfModelBuilder
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_ELEMENT_HEADER_WITH_ID_PATTERN
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_META_KEY_VALUE_PATTERN
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_TAGS_LIST_PATTERN
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_TEST_ASSIGNEE_PATTERN
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_TEST_CASE_WITH_ID_PATTERN
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_TEST_RESULT_PATTERN
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_TEST_STATUS_PATTERN
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.dynamic.TestExecutionAgent
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.manual.InstructionTestCaseStep
import com.jetbrains.tests.specification.steps.manual.TestCaseAction
import com.jetbrains.tests.specification.steps.manual.TestCaseArrangement
import com.jetbrains.tests.specification.steps.manual.TestCaseAssertion
import org.intellij.plugins.markdown.lang.MarkdownElementType
import org.intellij.plugins.markdown.lang.MarkdownElementTypes
import org.intellij.plugins.markdown.lang.psi.MarkdownPsiElement
import org.intellij.plugins.markdown.lang.psi.MarkdownRecursiveElementVisitor
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownList
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownListItem
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownShortReferenceLink
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownTable
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownTableRow
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownTableSeparatorRow

@Suppress("HasPlatformType")
class MarkdownPsiTsfModelBuilder {
    // caches of top level test suites/test runs built so far, keyed by "id / title"
    private val topLevelTestSuitesCache = mutableMapOf<String, ImportedTestSuite>()
    /**
     * Both caches live as long as this builder instance, so a later parse with the same instance
     * returns the earlier object for a matching level-1 header instead of creating a new one.
     */
    private val topLevelTestRunsCache = mutableMapOf<String, ImportedTestRun>()

    /**
     * Shared by all run visitors; it gets the raw status text, or "unknown" when a result has no
     * status link.
     */
    private val statusProvider = MdLocalTmsTestExecutionStatusProvider()

    /**
     * Inner so that subclasses can reach the outer caches, the status provider and setUpId; each
     * visitor instance owns a fresh TsfModelBuilder, so separate parses never share parsed items.
     */
    abstract inner class StateBasedVisitor(tsfSpecAlreadyDetected: Boolean) : MarkdownRecursiveElementVisitor(),
        ParsedTsfItems {

        // With the flag set the builder counts as detected from the start; otherwise only a
        // "<!--T-->" HTML block met in visitElement marks it.
        protected val builder = TsfModelBuilder().also { if (tsfSpecAlreadyDetected) it.tsfDetected() }

        override val parsedTestSuites: List<ImportedTestSuite>
            get() = builder.getSuites()
        override val parsedTestRuns: List<ImportedTestRun>
            get() = builder.getRuns()

        override fun visitParagraph(paragraph: MarkdownParagraph) {
            // Header text is consumed by visitHeader, so it must not also become tags, meta or
            // description; super still descends into the paragraph's children.
            if (paragraph.parent is MarkdownHeader) {
                return super.visitParagraph(paragraph)
            }

            // Each tag match whose value is null is dropped; the list is handed to the builder
            // even when empty.
            MD_LOCAL_TMS_TAGS_LIST_PATTERN.getTextAndValueRanges(paragraph)
                .map { (text, range) -> ElementWithTextAndRange(paragraph, text, range) }
                .mapNotNull { it.getValueOrNull() }
                .let { builder.addTags(it) }

            // a value is paired with the key that precedes it
            val listOfMeta = SmartList<Pair<String, String>>()
            // Example: matches KEY a, KEY b, VALUE x give only ("b", "x"), since a later key
            // overwrites an unpaired one; a VALUE with no pending key is dropped, and resetting
            // the key stops one key pairing with two values.
            var currentKey: String? = null
            for (match in MD_LOCAL_TMS_META_KEY_VALUE_PATTERN.getTextAndValueRanges(paragraph)
                .map { (text, range) -> ElementWithTextAndRange(paragraph, text, range) }) {
                when (match.valueRange.name) {
                    "METAKEY" -> currentKey = match.getValueOrNull()
                    "METAVALUE" -> {
                        val value = match.getValueOrEmpty()
                        if (currentKey != null) {
                            listOfMeta.add(currentKey to value)
                            currentKey = null
                        }
                    }
                }
            }
            builder.addMeta(listOfMeta)

            // Example: a list item paragraph "TC-1 Login", "  open page", "" becomes "open page",
            // because blank lines are removed before the first line is dropped and every kept line
            // is trimmed.
            paragraph.text.splitToSequence(System.lineSeparator())
                .filterNot { it.isBlank() }
                .drop(if (paragraph.parent is MarkdownListItem) 1 else 0) // skip the first line of a list item paragraph
                .joinToString(System.lineSeparator()) { it.trim() }
                .let { builder.addDescription(it) }

            super.visitParagraph(paragraph)
        }

        // Called for every element during the walk, and directly from the suite visitor's
        // visitList on a test case list item; only an HTML block whose text is exactly "<!--T-->",
        // with no surrounding whitespace, marks the spec.
        override fun visitElement(element: PsiElement) {
            if (element.elementType is MarkdownElementType &&
                MarkdownElementType.markdownType(element.elementType)
                == MarkdownElementTypes.HTML_BLOCK && element.text == "<!--T-->"
            ) {
                builder.tsfDetected()
            }
            super.visitElement(element)
        }

        // Rows and separator rows are joined and wrapped in line separators so the table stays
        // apart from neighbouring description text; super is not called, so the table's children
        // are never visited.
        override fun visitTable(table: MarkdownTable) {
            PsiTreeUtil.getChildrenOfAnyType(
                table,
                MarkdownTableRow::class.java,
                MarkdownTableSeparatorRow::class.java
            )
                .joinToString(System.lineSeparator()) { it.text }
                .let { builder.addDescription(System.lineSeparator() + it + System.lineSeparator()) }
        }
    }

    /**
     * Example: "login.t" ends in ".t" and gets a suite visitor already detected, "nightly.r" gets
     * a run visitor, which always starts detected, and any other name, including one shorter than
     * two characters, gets a suite visitor that needs the HTML marker.
     */
    fun parseTsfItemsSafely(markdownFile: MarkdownFile, fileNameWithoutExtension: String): ParsedTsfItems =
        when (fileNameWithoutExtension.takeLast(2)) {
            ".t" -> TestSuiteStateBasedVisitor(true)
            ".r" -> TestRunStateBasedVisitor()
            else -> TestSuiteStateBasedVisitor(false)
        }.also {
            @Suppress("TooGenericExceptionCaught")
            try {
                markdownFile.accept(it)
            } catch (uoe: UnsupportedOperationException) { // log and return whatever was parsed so far
                Logger.getInstance(MarkdownPsiTsfModelBuilder::class.java).error(uoe)
            }
        }

    /**
     * The smart pointer lets the suite find its header again after the PSI changes, while the
     * header and project hash codes are passed as plain numbers.
     */
    private fun createTestSuite(header: MarkdownHeader, id: String, title: String) =
        PsiSourcedTestSuite(
            header.createSmartPointer(),
            header.hashCode(),
            header.project.hashCode(),
            title
        ).apply { setUpId(this, id) }

    inner class TestSuiteStateBasedVisitor(tsfSpecAlreadyDetected: Boolean) :
        StateBasedVisitor(tsfSpecAlreadyDetected) {
        /**
         * A header opens a suite only when the pattern yields exactly two matches, read as id then
         * title; other headers add nothing. Level 1 suites come from the cache, deeper ones are
         * always new, and the level lets the builder nest them.
         */
        override fun visitHeader(header: MarkdownHeader) {
            MD_LOCAL_TMS_ELEMENT_HEADER_WITH_ID_PATTERN.getTextAndValueRanges(header)
                .map { (text, range) -> ElementWithTextAndRange(header, text, range) }
                .takeIf { it.size == 2 }?.let {
                    val (id, title) = it.map { elementWithTextAndRange -> elementWithTextAndRange.getValueOrEmpty() }

                    (if (header.level > 1) createTestSuite(header, id, title)
                    else topLevelTestSuitesCache.getOrPut("$id / $title") { createTestSuite(header, id, title) })
                        .let { suite -> this.builder.add(suite, header.level) }
                }

            // Descends so paragraphs inside the header reach visitParagraph, which returns early
            // for them.
            return super.visitHeader(header)
        }

        /**
         * Every paragraph under the list, nested ones included, is matched; only a paragraph with
         * exactly two matches becomes a case. super is not called, so the case's list item is
         * walked through visitElement right after the case is added, sending its tags, meta and
         * description to the builder.
         */
        override fun visitList(list: MarkdownList) {
            list.descendants()
                .filterIsInstance<MarkdownParagraph>()
                .flatMap { paragraph ->
                    MD_LOCAL_TMS_TEST_CASE_WITH_ID_PATTERN.getTextAndValueRanges(paragraph)
                        .map { (text, range) -> ElementWithTextAndRange(paragraph, text, range) }
                }
                .groupBy { it.node as MarkdownParagraph }
                .forEach { (paragraph, groupedById) ->
                    groupedById.takeIf { it.size == 2 }?.let {
                        val (id, title) = it.map { elementWithTextAndRange -> elementWithTextAndRange.getValueOrEmpty() }
                        PsiSourcedTestCase(paragraph.createSmartPointer(), title)
                            .also { pstc -> setUpId(pstc, id) }
                            .let { pstc -> this.builder.add(pstc) }

                        val testCaseListItem = paragraph.parent
                        // This check runs only when JVM assertions are enabled; the code below
                        // uses the parent either way.
                        assert(testCaseListItem is MarkdownListItem)
                        visitElement(testCaseListItem)
                        // Each list directly inside the case's item becomes a tree of steps added
                        // to the builder in order.
                        testCaseListItem.children.filterIsInstance<MarkdownList>()
                            .forEach { itemChild -> itemChild.toStepsHierarchy().forEach { builder.add(it) } }
                    }
                }
        }

        /**
         * The bullet picks the step type: "-" action, "+" arrangement, "*" assertion, anything
         * else such as "1." an action; "-" is tested first, so a bullet containing both "-" and
         * "*" yields an action.
         */
        private fun MarkdownList.toStepsHierarchy(): Collection<TestCaseStep> =
            compositeChildren.mapNotNull {
                (it as MarkdownPsiElement).takeIf { checked -> checked is MarkdownListItem }?.let { child ->
                    val markdownBullet = (child as MarkdownListItem).firstChild.text
                    // Only the first paragraph found gives the step text, and an item without one
                    // gets an empty step.
                    val text = child.descendantsOfType<MarkdownParagraph>(false).firstOrNull()?.text ?: ""
                    val currentStep: InstructionTestCaseStep = when {
                        markdownBullet.contains("-") -> TestCaseAction(text)
                        markdownBullet.contains("+") -> TestCaseArrangement(text)
                        markdownBullet.contains("*") -> TestCaseAssertion(text)
                        else -> TestCaseAction(text)
                    }
                    // Sub-steps are attached only when the item's last child is a list, and they
                    // are converted recursively in order.
                    currentStep.also { testStep ->
                        when (val subList = child.children.lastOrNull()) {
                            is MarkdownList -> subList.toStepsHierarchy().forEach { testStep.step(it) }
                        }
                    }
                }
            }
    }

    /**
     * Runs always start with the spec detected, so no HTML marker is needed in ".r" files.
     */
    inner class TestRunStateBasedVisitor : StateBasedVisitor(true) {
        private fun createTestRun(
            header: MarkdownHeader,
            id: String,
            title: String
        ) =
            PsiSourcedTestRun(
                header.createSmartPointer(),
                header.hashCode(),
                header.project.hashCode(),
                title
            ).apply { setUpId(this, id) }

        /**
         * Same id/title rule as for suites: exactly two matches, level 1 runs cached by "id /
         * title", deeper ones always new.
         */
        override fun visitHeader(header: MarkdownHeader) {
            MD_LOCAL_TMS_ELEMENT_HEADER_WITH_ID_PATTERN.getTextAndValueRanges(header)
                .map { (text, range) -> ElementWithTextAndRange(header, text, range) }
                .takeIf { it.size == 2 }?.let {
                    val (id, title) = it.map { elementWithTextAndRange -> elementWithTextAndRange.getValueOrEmpty() }

                    (if (header.level > 1) createTestRun(header, id, title)
                    else topLevelTestRunsCache.getOrPut("$id / $title") { createTestRun(header, id, title) })
                        .let { run -> this.builder.add(run, header.level) }
                }

            return super.visitHeader(header)
        }

        /**
         * Each result match becomes one result. Status comes from the first short reference link
         * matching the status pattern, defaulting to "unknown"; assignee from the first paragraph
         * matching the assignee pattern, defaulting to "<undefined>". super is not called, so list
         * content here adds no tags, meta or descriptions.
         */
        override fun visitList(list: MarkdownList) {
            list.descendants()
                .filterIsInstance<MarkdownParagraph>()
                .flatMap { paragraph ->
                    MD_LOCAL_TMS_TEST_RESULT_PATTERN.getTextAndValueRanges(paragraph)
                        .map { (text, range) -> ElementWithTextAndRange(paragraph, text, range) }
                }
                .forEach { test ->
                    val status = (test.node as PsiElement).descendants(false)
                        .filterIsInstance<MarkdownShortReferenceLink>()
                        .flatMap { paragraph ->
                            MD_LOCAL_TMS_TEST_STATUS_PATTERN.getTextAndValueRanges(paragraph)
                                .map { (text, range) -> ElementWithTextAndRange(paragraph, text, range) }
                        }.firstOrNull()
                        ?.getValueOrNull()
                        ?: "unknown"

                    val assignee = (test.node as PsiElement).descendants(false)
                        .filterIsInstance<MarkdownParagraph>()
                        .flatMap { paragraph ->
                            MD_LOCAL_TMS_TEST_ASSIGNEE_PATTERN.getTextAndValueRanges(paragraph)
                                .map { (text, range) -> ElementWithTextAndRange(paragraph, text, range) }
                        }.firstOrNull()
                        ?.getValueOrNull()
                        ?: "<undefined>"

                    // The result's identity is the matched node's hash plus its project's hash,
                    // and its name is the matched value.
                    ImportedTestExecutionResult(
                        test.node.hashCode(),
                        test.node.project.hashCode(),
                        test.getValueOrEmpty(),
                        statusProvider.fromString(status),
                        object : TestExecutionAgent {
                            override val name: String = assignee
                        }
                    ).apply { builder.add(this) }
                }
        }
    }

    /**
     * Example: id "42" with title "Login" becomes "(42 Login)", while an empty id gives "(Login)";
     * the raw id, even an empty one, is still written to meta.
     */
    private fun setUpId(
        element: IdentifiableTestSpecificationElement,
        parsedId: String
    ) =
        // keeps the parsed ID in meta
        with(element) {
            meta(LOCAL_TMS_ELEMENT_ID to parsedId)
            if (parsedId.isEmpty()) id("(${title})")
            else id("($parsedId ${title})")
        }
}
