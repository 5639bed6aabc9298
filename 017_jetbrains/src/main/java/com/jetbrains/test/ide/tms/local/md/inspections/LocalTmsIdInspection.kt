/*
 * Reports missing and duplicated numeric IDs in local TMS Markdown files and offers fixes that
 * write new IDs into the document. The inspection picks a visitor by file suffix. When a visitor
 * is built, it scans the whole index snapshot once to collect IDs used more than once. It then
 * matches ID patterns in headers or list paragraphs and passes each match to the shared
 * checkElement. A missing required ID gets a generate fix and a duplicated one gets a replace fix;
 * both draw IDs from the index's sequential generator and differ only in how they edit the text.
 */
package com.jetbrains.test.ide.tms.local.md.inspections

import com.intellij.codeInspection.BatchQuickFix
import com.intellij.codeInspection.CommonProblemDescriptor
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.util.descendants
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.psi.patterns.ElementWithTextAndRange
import com.jetbrains.test.ide.psi.patterns.getValueOrNull
import com.jetbrains.test.ide.psi.patterns.plus
import com.jetbrains.test.ide.tms.analysis.inspections.SequentialIdGenerator
import com.jetbrains.test.ide.tms.analysis.inspections.nextIntId
import com.jetbrains.test.ide.tms.analysis.inspections.nextIntIdAsString
import com.jetbrains.test.ide.tms.data.TmsDataMemoryIndex
import com.jetbrains.test.ide.tms.data.getNumericTmsId
import com.jetbrains.test.ide.tms.data.traverse
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_ELEMENT_HEADER_WITH_ID_PATTERN
import com.jetbrains.test.ide.tms.local.md.data.psi.patterns.MD_LOCAL_TMS_TEST_CASE_WITH_ID_PATTERN
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownList
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph

class LocalTmsIdInspection : LocalInspectionTool() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {
        val file = holder.file
        val fileName = file.name
        val project = holder.project
        // A null index means there is no active local TMS data, so every file falls through to the
        // no-op visitor.
        val index = project.activeMdLocalTmsIndex
        // The suffix decides which IDs are checked: "login.t.md" gets suite and case checks,
        // "run1.r.md" gets run checks, and "notes.md" gets nothing.
        return when {
            index != null && fileName.endsWith(".t.md") -> LocalTmsIdInspectionTestSuiteVisitor(holder, index)
            index != null && fileName.endsWith(".r.md") -> LocalTmsIdInspectionTestRunVisitor(holder, index)
            else -> object : MarkdownElementVisitor() {
                override fun visitFile(file: PsiFile) {
                    // nothing to check without a TMS index or in other files
                }
            }
        }
    }

    /**
     * Shared base that turns one matched ID range into at most one problem. Subclasses choose the
     * elements to match, the duplicate set, the generator, and whether an ID may be absent.
     */
    abstract class LocalTmsIdInspectionVisitor(
        private val holder: ProblemsHolder,
    ) : MarkdownElementVisitor() {
        protected fun checkElement(
            elementWithTextAndRange: ElementWithTextAndRange<out PsiElement>,
            duplicatedIDs: HashSet<Int>,
            idGenerator: SequentialIdGenerator,
            isIdOptional: Boolean,
        ) {
            val node = elementWithTextAndRange.node
            val idRange = elementWithTextAndRange.valueRange
            // An empty value range means the pattern matched the place for an ID but found no
            // value text there. The problem is then registered on idRange + 1 rather than on the
            // empty range itself.
            if (idRange.isEmpty) {
                if (!isIdOptional) {
                    holder.registerProblem(
                        node,
                        TmsBundle.message("inspection.message.missing.test.case.id"),
                        ProblemHighlightType.WEAK_WARNING,
                        idRange + 1,
                        GenerateIdQuickFix(idGenerator),
                    )
                }
            } else {
                // Duplicates are judged by value, so every occurrence of a repeated ID is flagged,
                // the first one included. A value that does not parse as an Int yields null, which
                // is never in the set, so it is not reported.
                if (elementWithTextAndRange.getValueOrNull()?.toIntOrNull() in duplicatedIDs) {
                    holder.registerProblem(
                        node,
                        TmsBundle.message("inspection.message.duplicated.test.case.id"),
                        ProblemHighlightType.ERROR,
                        idRange,
                        ReplaceIdQuickFix(idGenerator, idRange),
                    )
                }
            }
        }
    }

    class LocalTmsIdInspectionTestSuiteVisitor(
        holder: ProblemsHolder,
        index: TmsDataMemoryIndex,
    ) : LocalTmsIdInspectionVisitor(holder) {
        /**
         * Built once per visitor from the whole index snapshot, not just this file. The first
         * sighting of an ID goes into existingIDs, and a failed add means a repeat. For example,
         * case IDs 3, 5, 3 give existingIDs {3, 5} and duplicates {3}.
         */
        private val duplicatedTestCaseIds = run {
            val existingIDs = HashSet<Int>()
            val duplicates = HashSet<Int>()
            (index.snapshot.topLevelSuites + index.snapshot.topLevelPlans + index.snapshot.topLevelRuns).traverse {
                if (it is TestCase) {
                    // Cases without a numeric ID are skipped and never counted.
                    val numericTmsId = it.getNumericTmsId()
                    if (numericTmsId != null) {
                        if (!existingIDs.add(numericTmsId)) {
                            duplicates += numericTmsId
                        }
                    }
                }
            }
            duplicates
        }
        /**
         * Same scan as for cases, but over TestSuite elements. The set is kept separate, so a
         * suite and a case with the same number do not clash.
         */
        private val duplicatedTestSuiteIds = run {
            val existingIDs = HashSet<Int>()
            val duplicates = HashSet<Int>()
            (index.snapshot.topLevelSuites + index.snapshot.topLevelPlans + index.snapshot.topLevelRuns).traverse {
                if (it is TestSuite) {
                    val numericTmsId = it.getNumericTmsId()
                    if (numericTmsId != null) {
                        if (!existingIDs.add(numericTmsId)) {
                            duplicates += numericTmsId
                        }
                    }
                }
            }
            duplicates
        }
        /**
         * Generators are read once when the visitor is built and passed into every fix it creates,
         * so all fixes from one pass share them.
         */
        private val testSuiteIdGenerator = index.testSuiteIdGenerator.value
        private val testCaseIdGenerator = index.testCaseIdGenerator.value

        /**
         * Headers carry suite IDs, which are optional here, so a missing one is not reported.
         * Ranges named anything other than "ID" are matched but ignored.
         */
        override fun visitHeader(header: MarkdownHeader) {
            super.visitHeader(header)
            MD_LOCAL_TMS_ELEMENT_HEADER_WITH_ID_PATTERN
                .getTextAndValueRanges(header)
                .map { (text, range) -> ElementWithTextAndRange(header, text, range) }
                .forEach { idOrTitle ->
                    when (idOrTitle.valueRange.name) {
                        "ID" -> checkElement(idOrTitle, duplicatedTestSuiteIds, testSuiteIdGenerator, true)
                    }
                }
        }

        /**
         * Every paragraph anywhere under the list, nested ones included, is matched against the
         * test case pattern. Case IDs are required, so a match with an empty ID range yields the
         * missing-ID warning.
         */
        override fun visitList(list: MarkdownList) {
            super.visitList(list)
            MD_LOCAL_TMS_TEST_CASE_WITH_ID_PATTERN
                .let { pattern ->
                    list
                        .descendants()
                        .filterIsInstance<MarkdownParagraph>()
                        .flatMap { element ->
                            pattern.getTextAndValueRanges(element)
                                .map { (text, range) ->
                                    ElementWithTextAndRange(
                                        element,
                                        text,
                                        range,
                                    )
                                }
                        }
                }
                .forEach { testCaseIdOrTitle ->
                    when (testCaseIdOrTitle.valueRange.name) {
                        "ID" -> checkElement(testCaseIdOrTitle, duplicatedTestCaseIds, testCaseIdGenerator, false)
                    }
                }
        }
    }

    /**
     * Only headers are checked in run files. Run IDs are optional, so only repeated ones are
     * reported.
     */
    class LocalTmsIdInspectionTestRunVisitor(
        holder: ProblemsHolder,
        index: TmsDataMemoryIndex,
    ) : LocalTmsIdInspectionVisitor(holder) {
        /**
         * Same duplicate scan, restricted to TestRun elements.
         */
        private val duplicatedTestRunIds = run {
            val existingIDs = HashSet<Int>()
            val duplicates = HashSet<Int>()
            (index.snapshot.topLevelSuites + index.snapshot.topLevelPlans + index.snapshot.topLevelRuns).traverse {
                if (it is TestRun) {
                    val numericTmsId = it.getNumericTmsId()
                    if (numericTmsId != null) {
                        if (!existingIDs.add(numericTmsId)) {
                            duplicates += numericTmsId
                        }
                    }
                }
            }
            duplicates
        }
        private val testRunIdGenerator = index.testRunIdGenerator.value

        override fun visitHeader(header: MarkdownHeader) {
            super.visitHeader(header)
            MD_LOCAL_TMS_ELEMENT_HEADER_WITH_ID_PATTERN
                .getTextAndValueRanges(header)
                .map { (text, range) -> ElementWithTextAndRange(header, text, range) }
                .forEach { idOrTitle ->
                    when (idOrTitle.valueRange.name) {
                        "ID" -> checkElement(idOrTitle, duplicatedTestRunIds, testRunIdGenerator, true)
                    }
                }
        }
    }

    /**
     * Base for both fixes: it takes IDs from the generator and gives each descriptor a string,
     * leaving the text edit to the subclass. It supports both single and batch application.
     */
    abstract class IdQuickFix(
        private val idGenerator: SequentialIdGenerator,
    ) : LocalQuickFix, BatchQuickFix {
        final override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
            val psiDocumentManager = PsiDocumentManager.getInstance(project)
            // A single fix consumes exactly one ID and passes it on as text.
            val stringToInsert = idGenerator.nextIntIdAsString()
            applyFix(psiDocumentManager, descriptor, stringToInsert)
        }

        final override fun applyFix(
            project: Project,
            descriptors: Array<out CommonProblemDescriptor>,
            psiElementsToIgnore: MutableList<PsiElement>,
            refreshViews: Runnable?,
        ) {
            // Batch mode reserves one ID per descriptor before any edit. The first comes from
            // nextIntId, and each later one from getNext, marked used right after it is taken.
            val ids = ArrayList<Int>()
            // the first one is special case
            ids += idGenerator.nextIntId()
            // the remaining ids are taken from the generator and marked as used
            for (i in 1 until descriptors.size) {
                ids += idGenerator.getNext().also { id ->
                    idGenerator.markUsed(id, true)
                }.toInt()
            }
            // IDs are handed out in reverse order. With three descriptors and ids [7, 8, 9],
            // descriptor 0 gets 9, descriptor 1 gets 8 and descriptor 2 gets 7.
            val idsReversed = ids.reversed().toList()
            val psiDocumentManager = PsiDocumentManager.getInstance(project)
            descriptors.forEachIndexed { i, commonProblemDescriptor ->
                val id = idsReversed[i]
                // A negative id becomes an empty string. Each descriptor is cast to
                // ProblemDescriptor before the edit.
                applyFix(
                    psiDocumentManager = psiDocumentManager,
                    descriptor = commonProblemDescriptor as ProblemDescriptor,
                    stringToInsert = if (id >= 0) id.toString() else "",
                )
            }
        }

        abstract fun applyFix(psiDocumentManager: PsiDocumentManager, descriptor: ProblemDescriptor, stringToInsert: String)
    }

    class GenerateIdQuickFix(idGenerator: SequentialIdGenerator) : IdQuickFix(idGenerator) {
        override fun getFamilyName(): String {
            return TmsBundle.message("intention.local.tms.generate.id.name")
        }

        override fun applyFix(
            psiDocumentManager: PsiDocumentManager,
            descriptor: ProblemDescriptor,
            stringToInsert: String,
        ) {
            val element = descriptor.psiElement
            // Writes the new ID followed by a space at the element's textOffset, so "12 " ends up
            // ahead of the element's text. Nothing is written when the file has no document.
            psiDocumentManager.getDocument(element.containingFile)?.insertString(element.textOffset, "$stringToInsert ")
        }
    }

    /**
     * Fix for a duplicated ID: it keeps the ID's range from when the problem was found and
     * overwrites that text with the new ID.
     */
    class ReplaceIdQuickFix(
        idGenerator: SequentialIdGenerator,
        private val currentIdRange: TextRange,
    ) : IdQuickFix(idGenerator) {
        override fun getFamilyName(): String {
            return TmsBundle.message("intention.local.tms.fix.id.name")
        }

        override fun applyFix(
            psiDocumentManager: PsiDocumentManager,
            descriptor: ProblemDescriptor,
            stringToInsert: String,
        ) {
            val element = descriptor.psiElement
            // currentIdRange is relative to the problem element, as registered in checkElement, so
            // it is shifted by the element's current textOffset. For example, range 2..5 in an
            // element at offset 100 replaces document offsets 102..105.
            val replaceRange = currentIdRange.shiftRight(element.textOffset)
            psiDocumentManager.getDocument(element.containingFile)
                ?.replaceString(
                    replaceRange.startOffset,
                    replaceRange.endOffset,
                    stringToInsert,
                )
        }
    }
}
