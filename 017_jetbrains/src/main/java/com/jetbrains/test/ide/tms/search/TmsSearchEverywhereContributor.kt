/*
 * Supplies TMS test runs, test plans and test cases to Search Everywhere. The search strips the
 * command prefix, builds a name matcher and walks the snapshot of each available in-memory index:
 * its top-level runs, its top-level plans, and the test cases of every suite reached from its
 * top-level suites. Each hit is wrapped in a freshly updated tree node and reported with a weight.
 * The weight is a base per kind (cases 400, runs 200, plans 100) plus a bonus for how the item
 * matched. Picking a result navigates to the node when it can navigate.
 */
package com.jetbrains.test.ide.tms.search

import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereCommandInfo
import com.intellij.ide.actions.searcheverywhere.WeightedSearchEverywhereContributor
import com.intellij.ide.util.NavigationItemListCellRenderer
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.codeStyle.MinusculeMatcher
import com.intellij.psi.codeStyle.NameUtil
import com.intellij.util.Processor
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.TmsDataMemoryIndex
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink
import com.jetbrains.test.ide.tms.view.model.TestCaseTreeNode
import com.jetbrains.test.ide.tms.view.model.TestPlanTreeNode
import com.jetbrains.test.ide.tms.view.model.TestRunTreeNode
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.traverseSuites
import org.jetbrains.annotations.NonNls
import javax.swing.ListCellRenderer

/**
 * This class is responsible for showing Test-run, Test-plan or Test-case in
 * Search everywhere popup.
 */
class TmsSearchEverywhereContributor(
        private val project: Project?
) : WeightedSearchEverywhereContributor<Any> {

    /**
     * The provider id is the class's simple name.
     */
    override fun getSearchProviderId(): String = javaClass.simpleName
    override fun getGroupName(): String = TmsBundle.message("search.everywhere.group.tms.name")
    override fun getSortWeight(): Int = 1
    override fun showInFindResults(): Boolean = true
    /**
     * Registers the single "tms" command, so the popup can scope a search to this contributor.
     */
    override fun getSupportedCommands(): MutableList<SearchEverywhereCommandInfo> = arrayListOf(
            SearchEverywhereCommandInfo(command, TmsBundle.message("search.everywhere.group.tms.description"), this)
    )

    /**
     * Returns false without action when the selection is not a NavigationItem or cannot navigate.
     * Otherwise it opens the item with focus and returns true.
     */
    override fun processSelectedItem(selected: Any, modifiers: Int, searchText: String): Boolean {
        val navigationItem = (selected as? NavigationItem) ?: return false
        if (!navigationItem.canNavigate()) return false
        navigationItem.navigate(true)
        return true
    }

    override fun getElementsRenderer(): ListCellRenderer<Any> = NavigationItemListCellRenderer()
    /**
     * Items carry no extra data for the popup.
     */
    override fun getDataForItem(element: Any, dataId: String): Any? = null

    override fun fetchWeightedElements(pattern: String, progressIndicator: ProgressIndicator, consumer: Processor<in FoundItemDescriptor<Any>>) {
        // Matching is case-insensitive and needs no word boundary. For example "/tms login"
        // becomes " login" with its space kept, "/TMS x" becomes " x", and "/tmsfoo" becomes
        // "foo".
        val filteredPattern = filterCommand(pattern)
        val matcher = NameUtil.buildMatcher(filteredPattern).build()
        // Each index reports its matches to the same consumer, so results from all connections are
        // merged in one list.
        TmsDataStorage.instance.availableIndices.forEach {
            it.fetchWeightedElements(matcher, progressIndicator, consumer)
        }
    }

    private fun filterCommand(pattern: String): String {
        return if (pattern.startsWith(commandPrefix, ignoreCase = true)) {
            pattern.substring(commandPrefixLength)
        } else {
            pattern
        }
    }

    private fun TmsDataMemoryIndex.fetchWeightedElements(
            matcher: MinusculeMatcher,
            progressIndicator: ProgressIndicator,
            consumer: Processor<in FoundItemDescriptor<Any>>
    ) {
        if (progressIndicator.isCanceled) return
        // Runs match with base 200: a run whose title matches scores 200 + 8 = 208.
        this.snapshot.topLevelRuns
            .filter(matcher, progressIndicator) { run: TestRun, weight ->
                val treeNode = TestRunTreeNode(project, this.connectionDescriptor, listOf(), run).apply { update() }
                consumer.process(FoundItemDescriptor(treeNode, 200 + weight))
            }
        // Plans use the lowest base, 100.
        this.snapshot.topLevelPlans
            .filter(matcher, progressIndicator) { plan: TestPlan, weight ->
                val treeNode = TestPlanTreeNode(project, this.connectionDescriptor, listOf(), plan).apply { update() }
                consumer.process(FoundItemDescriptor(treeNode, 100 + weight))
            }
        // Test cases get the highest base, 400, so a case whose link matches scores 416 and
        // outranks any run or plan.
        this.snapshot.topLevelSuites.forEach { suite ->
            suite.traverseSuites { nextSuite ->
                if (progressIndicator.isCanceled) return@traverseSuites
                nextSuite.testCases
                    .filter(matcher, progressIndicator) { testCase: TestCase, weight ->
                        val treeNode = TestCaseTreeNode(project, this.connectionDescriptor, testCase).apply { update() }
                        consumer.process(FoundItemDescriptor(treeNode, 400 + weight))
                    }
            }
        }
    }

    /**
     * Only the first rule that holds applies, so each element is reported at most once. The
     * bonuses are 16 for a matching element link, 8 for a fuzzy title match, 4 for a tag equal to
     * the pattern, and 2 for a metadata key equal to the pattern. Tags and keys are compared
     * exactly, not fuzzily.
     */
    private fun <T : IdentifiableTestSpecificationElement> List<T>.filter(
            matcher: MinusculeMatcher,
            progressIndicator: ProgressIndicator,
            block: (T, Int) -> Unit
    ) {
        forEach { specificationElement ->
            val elementLink = TmsElementLink.elementLinkOrNull(specificationElement)
            // This return exits the whole function, since forEach is inline, so cancellation stops
            // the rest of the list.
            if (progressIndicator.isCanceled) return
            when {
                elementLink != null && matcher.matches(elementLink.toString()) -> block(specificationElement, 16)
                matcher.matches(specificationElement.title) -> block(specificationElement, 8)
                matcher.pattern in specificationElement.tags -> block(specificationElement, 4)
                matcher.pattern in specificationElement.metadata.keys -> block(specificationElement, 2)
                else -> Unit
            }
        }
    }
}

@NonNls
private const val command = "tms"

/**
 * Public so the action can prefill the search field with it.
 */
@NonNls
const val commandPrefix = "/$command"

/**
 * Four characters, the number that filterCommand cuts from a prefixed pattern.
 */
private const val commandPrefixLength = commandPrefix.length
