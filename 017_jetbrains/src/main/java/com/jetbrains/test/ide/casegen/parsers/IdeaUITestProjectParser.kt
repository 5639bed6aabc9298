/*
 * Builds test-case data for TestFactory methods by scanning the method's source text with regexes.
 * The title comes from a scenario call, a DisplayName annotation or the function name, and is
 * prefixed with the class's display name or cleaned class name. Steps come from every quoted call
 * ending in est, and issues come from the first issue call.
 */
package com.jetbrains.test.ide.casegen.parsers

import com.intellij.psi.PsiElement
import java.util.Locale
import org.jetbrains.uast.sourcePsiElement

class IdeaUITestProjectParser : AutotestParser {
    private val scenarioNameRegex = "scenario\\(\"(.*)\"\\)".toRegex()
    private val functionNameRegex = "fun (.*)\\(\\)".toRegex()
    private val displayNameRegex = "@DisplayName\\(\"(.*)\"\\)".toRegex()
    /**
     * Matches any call ending in est, such as test("..."), and each quoted argument becomes one
     * step line.
     */
    private val stepsNameRegex = "est\\(\"(.*)\"\\)".toRegex()
    private val issueRegex = "issue\\(\"(.*)\"\\)".toRegex()

    companion object {
        // Adds spaces at case and letter/non-letter boundaries, capitalises the first character
        // and collapses runs of spaces, so "openProjectV2" becomes "Open Project V 2".
        private fun String.splitCamelCase() = this
            .replace(
                "(?<=[A-Z])(?=[A-Z][a-z])|(?<=[^A-Z])(?=[A-Z])|(?<=[A-Za-z])(?=[^A-Za-z])".toRegex(),
                " "
            )
            .trim()
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
            .replace("\\s+".toRegex(), " ")
    }

    override fun canParse(element: PsiElement): Boolean {
        val itsUMethod = element.findItsUMethod() ?: return false
        // A null annotation list counts as not parseable.
        return itsUMethod.uAnnotations?.any { it.qualifiedName == "org.junit.jupiter.api.TestFactory" } ?: return false
    }

    override fun parse(element: PsiElement): TmsCaseData {
        // Depends on canParse having found a method, otherwise the !! throws.
        val itsUMethod = element.findItsUMethod()!!
        val testCode = itsUMethod.sourcePsiElement?.text ?: ""
        // Falls back to the function name with backticks and every case-insensitive "test"
        // removed, so `testOpenFile` becomes "Open File".
        var testName =
            scenarioNameRegex.find(testCode)?.groupValues?.get(1)
                ?: displayNameRegex.find(testCode)?.groupValues?.get(1)
                ?: functionNameRegex.find(testCode)?.groupValues?.get(1)
                    ?.replace("`", "")?.replace("test", "", true)?.splitCamelCase()
                ?: ""

        // Each step ends with a newline, and no matches give an empty string.
        val steps = stepsNameRegex.findAll(testCode).fold("") { acc, item -> acc + item.groupValues[1] + "\n" }
        val clazz = element.findItsUClass()!!

        // The DisplayName value is raw source text, so a string literal keeps its quotes.
        var className = clazz.uAnnotations.firstOrNull { it.qualifiedName == "org.junit.jupiter.api.DisplayName" }
            ?.findAttributeValue("value")?.sourcePsi?.text
            ?: clazz.javaPsi.name?.replace("`", "")?.replace("test", "", true)?.splitCamelCase()

        // A null class name leaves the title unprefixed, otherwise it becomes something like
        // "Editor. Open File".
        className?.let {
            testName = "$it. $testName"
        }
        // The greedy group turns issue("A", "B") into A", "B, and the replace gives "A, B".
        val issue = issueRegex.find(testCode)?.groupValues?.get(1)?.replace("\", \"", ", ") ?: ""

        return TmsCaseData(testName, steps, issue)
    }
}
