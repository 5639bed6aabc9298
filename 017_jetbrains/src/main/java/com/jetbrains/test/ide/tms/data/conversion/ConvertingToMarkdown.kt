/*
 * Renders a tree of test specification elements (suites, runs, cases, steps and execution results)
 * as Markdown text. The element overload of toMarkdownString walks the tree depth-first with an
 * explicit stack. It uses reversedChildren to push children so that they pop in their stored
 * order, and appendMarkdown writes each visited element's title line plus optional tag and
 * metadata lines. Suites and runs become headers whose level is the top level plus depth, while
 * cases, steps and results become list items indented by accumulated indent size. The snapshot
 * overload concatenates the renderings of top-level suites, plans and runs.
 */
package com.jetbrains.test.ide.tms.data.conversion

import com.intellij.util.containers.Stack
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.test.ide.tms.data.TmsDataSnapshot
import com.jetbrains.test.ide.tms.data.numericTmsId
import com.jetbrains.tests.specification.IdentifiableTestSpecificationAreaElement
import com.jetbrains.tests.specification.MetadataProvider
import com.jetbrains.tests.specification.TagProvider
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestCaseContainer
import com.jetbrains.tests.specification.TestExecutionResult
import com.jetbrains.tests.specification.TestExecutionResultContainer
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestRunContainer
import com.jetbrains.tests.specification.TestSpecificationElement
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.TestSuiteContainer
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.TestStepsContainer
import com.jetbrains.tests.specification.steps.manual.InstructionTestCaseStep

const val doubleSpace = "  "
const val starSpace = "* "
const val hashSign = "#"

/**
 * Repeats the receiver i times by concatenation; zero yields an empty string and a negative count
 * fails the require, so "  " * 3 gives six spaces.
 */
private operator fun String.times(i: Int): String {
    require(i >= 0) { "Value should be a natural number." }

    var res = ""
    if (i != 0) for (j in 1 .. i) {
        res += this
    }
    return res
}

/**
 * StarSpace writes one level fewer of double spaces before "* ", so size 1 gives "* " and size 2
 * gives "  * ". HtmlLineBreak writes "<br/>" followed by the full indent, and any other type
 * writes only spaces.
 */
fun StringBuilder.indent(indentSize: Int, prefix: IndentType = IndentType.SpacesOnly) {
    when (prefix) {
        IndentType.StarSpace -> {
            // A list item needs at least the marker level, since indentSize - 1 must not be
            // negative for the repeat operator.
            require(indentSize > 0) { "Failed to append indentation. Indent size should be greater then zero when list item is requested" }
            append("$doubleSpace".times(indentSize - 1))
            append(starSpace)
        }
        IndentType.HtmlLineBreak -> {
            append("<br/>")
            append("$doubleSpace".times(indentSize))
        }
        else -> append("$doubleSpace".times(indentSize))
    }
}

fun StringBuilder.indentedLine(indentSize: Int, indentType: IndentType, text: String) {
    // blank plain lines are skipped, list items and line breaks are always written
    if (text.isBlank() && indentType == IndentType.SpacesOnly) return

    indent(indentSize, indentType)
    append(text).appendLine()
}

/**
 * Writes level hash signs, a space, then the id and title, so level 2, id 17 and title "Login"
 * give "## 17 Login"; a null id leaves only the title.
 */
private fun StringBuilder.headerLine(level: Int = 1, id: Int?, title: String) {
    append(hashSign.times(level))
    append(" ")
    if (id != null) {
        append("$id $title").appendLine()
    } else {
        append(title).appendLine()
    }
}

private fun StringBuilder.appendMarkdownTitleLine(
    element: TestSpecificationElement,
    headerLevel: Int = 1,
    indentSize: Int,
    generateDebugComments: Boolean
) {
    // The HTML comment precedes the title and is emitted only for identifiable elements, even when
    // the when below writes nothing for that type.
    if (generateDebugComments && element is IdentifiableTestSpecificationAreaElement)
        appendLine("<!-- ${element.elementName} ${element.id} -->")
    // Suites and runs become headers with their description at indent 0. Cases and results are
    // fixed at indent 1 regardless of indentSize, and only steps use the indent computed by the
    // traversal. Other element types produce no title.
    when (element) {
        is TestSuite -> {
            headerLine(level = headerLevel, id = element.numericTmsId, element.title)
            indentedLine(0, IndentType.SpacesOnly, element.description)
        }
        is TestRun -> {
            headerLine(level = headerLevel, id = element.numericTmsId, element.title)
            indentedLine(0, IndentType.SpacesOnly, element.description)
        }
        is TestCase -> {
            // Prefixes the numeric id when present, so id 42 and title "Open" render as "* 42
            // Open".
            val titleOfCase = element.numericTmsId?.let { "${it} ${element.title}" } ?: element.title
            indentedLine(1, IndentType.StarSpace, titleOfCase)
            indentedLine(1, IndentType.SpacesOnly, element.description)
        }
        is TestCaseStep -> {
            indentedLine(indentSize, IndentType.StarSpace, element.title)
            // Only instruction steps carry a description line, which sits under the step marker at
            // the same indent.
            if (element is InstructionTestCaseStep) {
                indentedLine(indentSize, IndentType.SpacesOnly,  element.description)
            }
        }
        is TestExecutionResult -> indentedLine(1, IndentType.StarSpace, "[${element.status}] @${element.agent} ${element.title}")
        else -> return
    }
}
/**
 * Emits nothing unless the element provides at least one tag; otherwise tags are comma-joined
 * after a line break, for example "<br/>  **Tags:** smoke, ui" at indent 1.
 */
private fun StringBuilder.appendMarkdownTagsLine(element: TestSpecificationElement, indentSize: Int) {
    if (element is TagProvider && element.tags.isNotEmpty())
    {
        return indentedLine(indentSize, IndentType.HtmlLineBreak, "**Tags:** " + element.tags.joinToString())
    }
}

/**
 * Hidden keys from the metadata description are filtered out first, and if nothing remains no line
 * is written. Keys are shown through getCaseFieldLabel rather than raw.
 */
private fun StringBuilder.appendMarkdownMetaLine(metadataDescription: MetadataDescription, element: TestSpecificationElement, indentSize: Int, singleValuePerLine: Boolean = false) {
    if (element !is MetadataProvider) return

    val hiddenKeys = metadataDescription.tmsHiddenMetadataKeys

    val metaEntries = element.metadata
        .filterKeys { !hiddenKeys.contains(it) }
        .toList()

    if (metaEntries.isEmpty()) return

    // One line per entry with the value in italics, such as "**Priority:** _High_"; the early
    // return prevents the combined line below from also being written.
    if (singleValuePerLine) {
        metaEntries.forEach { (key, value) ->
            indentedLine(
                indentSize = indentSize,
                indentType = IndentType.HtmlLineBreak,
                text = "**${metadataDescription.getCaseFieldLabel(key)}:** _${value}_",
            )
        }
        return
    }
    // Combined form puts every visible entry on one line as label=value pairs joined by commas.
    indentedLine(indentSize, IndentType.HtmlLineBreak, "**Meta:** " + metaEntries.joinToString { (t, u) -> "${metadataDescription.getCaseFieldLabel(t)}=$u" })
}

/**
 * Title first, then tags, then metadata, all at the same indent; tags and metadata are skipped
 * together when includeTagsAndMeta is false.
 */
private fun StringBuilder.appendMarkdown(
    element: TestSpecificationElement,
    headerLevel: Int,
    indentSize: Int,
    includeTagsAndMeta: Boolean,
    metadataDescription: MetadataDescription,
    singleMetaValuePerLine: Boolean,
    generateDebugComments: Boolean
) {
    appendMarkdownTitleLine(element, headerLevel, indentSize, generateDebugComments)
    if (includeTagsAndMeta) {
        appendMarkdownTagsLine(element, indentSize)
        appendMarkdownMetaLine(metadataDescription, element, indentSize, singleMetaValuePerLine)
    }
}


/**
 * Returns sequence of children in reverse order, with depth and indent
 */
private fun reversedChildren(
    element: TestSpecificationElement,
    depth: Int,
    indentSize: Int,
): Sequence<Triple<TestSpecificationElement, Int, Int>> =
    sequence {
        // Every child is one level deeper. Suites and runs keep the parent's indent, while cases,
        // steps and results indent one more. Within each kind the stack later restores stored
        // order, but the kinds yielded last pop first, so an element's test cases render before
        // its child suites.
        val childrenDepth = depth + 1
        if (element is TestSuiteContainer) for (i in element.suites.reversed()) { yield(Triple(i, childrenDepth, indentSize)) }
        if (element is TestRunContainer) for (i in element.runs.reversed()) { yield(Triple(i, childrenDepth, indentSize)) }
        if (element is TestCaseContainer) for (i in element.testCases.reversed()) { yield(Triple(i, childrenDepth, indentSize + 1)) }
        if (element is TestStepsContainer) for (i in element.steps.reversed()) { yield(Triple(i, childrenDepth, indentSize + 1)) }
        if (element is TestExecutionResultContainer) for (i in element.tests.reversed()) { yield(Triple(i, childrenDepth, indentSize + 1)) }
    }

/**
 * Visits this element method with each descendant with their depth and indent size, including starting element
 */
fun TestSpecificationElement.thisAndDescendants(visit: (element: TestSpecificationElement, depth: Int, indentSize: Int) -> Unit) {
    descendants(root = this, includeRoot = true, visit = visit)
}

/**
 * Visits only descendants of this element, with their depth and indent size
 */
fun TestSpecificationElement.descendants(visit: (element: TestSpecificationElement, depth: Int, indentSize: Int) -> Unit) {
    // The root itself is not visited, so its children start at depth 1 because reversedChildren
    // adds one to depth 0.
    descendants(root = this, includeRoot = false, visit = visit)
}

private fun descendants(
    root: TestSpecificationElement,
    // true: root and descendants, false: only descendants
    includeRoot: Boolean,
    visit: (element: TestSpecificationElement, depth: Int, indentSize: Int) -> Unit
) {
    // Each entry holds an element with its depth and indent size; an explicit stack replaces
    // recursion.
    val elementsToVisit = Stack<Triple<TestSpecificationElement, Int, Int>>()
    if (includeRoot) {
        elementsToVisit.push(Triple(root, 0, 0))
    } else {
        for (i in reversedChildren(root, 0, 0)) {
            elementsToVisit.push(i)
        }
    }

    // Preorder: an element is visited before its children are pushed, and its children sit on top
    // of the stack. Its whole subtree is therefore emitted before its next sibling. For example,
    // suite > case > step renders as "# suite", "* case", "  * step".
    while (elementsToVisit.isNotEmpty()) {
        val (element, depth, indentSize) = elementsToVisit.pop()

        visit(element, depth, indentSize)
        for (i in reversedChildren(element, depth, indentSize)) {
            elementsToVisit.push(i)
        }
    }
}

/**
 * MdConversionOptions decides whether the root and its descendants are written. A descendant's
 * header level is topMarkdownHeaderLevel plus depth, so a child suite under a level-1 root becomes
 * "##".
 */
fun TestSpecificationElement.toMarkdownString(
    metadataDescription: MetadataDescription,
    options: MdConversionOptions,
    topMarkdownHeaderLevel: Int = 1,
    includeTagsAndMeta: Boolean = false,
    singleMetaValuePerLine: Boolean = false,
    generateDebugComments: Boolean = false
): String {
    val builder = StringBuilder()

    val hiddenKeys = metadataDescription.tmsHiddenMetadataKeys

    // The root is always written at indent 0 and depth 0.
    if (options.includeThis) {
        builder.appendMarkdown(this, topMarkdownHeaderLevel, 0, includeTagsAndMeta, metadataDescription, singleMetaValuePerLine, generateDebugComments)
    }

    if (options.includeDescendants) {
        descendants { element, depth, indentSize ->
            builder.appendMarkdown(element, topMarkdownHeaderLevel + depth, indentSize, includeTagsAndMeta, metadataDescription, singleMetaValuePerLine, generateDebugComments)
        }
    }
    return builder.toString()
}

/**
 * Writes all top-level suites, then plans, then runs, each with its descendants starting at header
 * level 1. Unlike the element overload, it defaults to one metadata value per line.
 */
fun TmsDataSnapshot.toMarkdownString(
    metadataDescription: MetadataDescription,
    includeTagsAndMeta: Boolean = false,
    singleMetaValuePerLine: Boolean = true,
    generateDebugComments: Boolean = false
): String {
    val builder = StringBuilder()
    for (i in topLevelSuites) {
        builder.append(i.toMarkdownString(
            metadataDescription,
            options = MdConversionOptions.ThisAndDescendants,
            topMarkdownHeaderLevel = 1,
            includeTagsAndMeta = includeTagsAndMeta,
            singleMetaValuePerLine = singleMetaValuePerLine,
            generateDebugComments = generateDebugComments
        ))
        // A blank line separates consecutive top-level trees.
        builder.appendLine()
    }
    for (i in topLevelPlans) {
        builder.append(i.toMarkdownString(
            metadataDescription,
            options = MdConversionOptions.ThisAndDescendants,
            topMarkdownHeaderLevel = 1,
            includeTagsAndMeta = includeTagsAndMeta,
            singleMetaValuePerLine = singleMetaValuePerLine,
            generateDebugComments = generateDebugComments
        ))
        builder.appendLine()
    }
    for (i in topLevelRuns) {
        builder.append(i.toMarkdownString(
            metadataDescription,
            options = MdConversionOptions.ThisAndDescendants,
            topMarkdownHeaderLevel = 1,
            includeTagsAndMeta = includeTagsAndMeta,
            singleMetaValuePerLine = singleMetaValuePerLine,
            generateDebugComments = generateDebugComments
        ))
        builder.appendLine()
    }
    return builder.toString()
}
