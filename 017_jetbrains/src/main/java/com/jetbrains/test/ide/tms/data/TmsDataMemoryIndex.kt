/*
 * Keeps an in-memory index of the test suites, cases, plans and runs imported from one TMS
 * connection. commitImportResult stores the metadata description and replaces or merges the
 * top-level roots. It then bumps the version, resets the lazy ID generators, and walks each
 * imported tree to refresh the flat id maps and report new, updated and removed elements. Readers
 * use snapshot for the roots, find for any indexed element and the generators for numeric ids
 * already in use.
 */
package com.jetbrains.test.ide.tms.data

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.util.ResettableLazy
import com.intellij.util.resettableLazy
import com.intellij.util.containers.Stack
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.integrations.core.TmsIntegrationResult
import com.jetbrains.test.ide.tms.TmsConnectionId
import com.jetbrains.test.ide.tms.analysis.inspections.SequentialIdGenerator
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.IdentifiableTestSpecificationAreaElement
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.properties.Delegates

/**
 * Provides all TMS data for a single integration server.
 * The class is thread-safe for read operations.
 * [commitImportResult] must be called from a thread-safe context.
 */
class TmsDataMemoryIndex(val connectionDescriptor: TmsConnectionDescriptor) {
  /**
   * Starts at 1 and grows by one per commit, so snapshots taken before and after an import can be
   * told apart.
   */
  private val version = AtomicInteger(1)
  /**
   * Flat maps keyed by id.toString() hold nested elements as well as roots, and suites and test
   * cases share one map.
   */
  private val indexedSuitesAndCases = ConcurrentCollectionFactory.createConcurrentMap<String, IdentifiableTestSpecificationElement>()
  private val indexedRuns = ConcurrentCollectionFactory.createConcurrentMap<String, TestRun>()
  private val indexedPlans = ConcurrentCollectionFactory.createConcurrentMap<String, TestPlan>()

  /**
   * Root hierarchy nodes
   */
  private val topLevelSuites = ConcurrentCollectionFactory.createConcurrentMap<String, TestSuite>()
  private val topLevelRuns = ConcurrentCollectionFactory.createConcurrentMap<String, TestRun>()
  private val topLevelPlans = ConcurrentCollectionFactory.createConcurrentMap<String, TestPlan>()

  /**
   * Reading this before the first commitImportResult throws, and the ID generators read it when
   * they are built.
   */
  var lastMetadataDescription: MetadataDescription by Delegates.notNull()
    private set

  /**
   * Each access builds a new snapshot holding lists of the roots copied at that moment.
   */
  val snapshot: TmsDataSnapshot
    get() = TmsDataSnapshot(
      version.get(),
      connectionDescriptor,
      topLevelSuites.values.toList(),
      topLevelRuns.values.toList(),
      topLevelPlans.values.toList()
    )

  /**
   * Looks in suites and cases first, then runs, then plans, so the first match wins if an id
   * occurs in more than one map.
   */
  fun find(path: String): IdentifiableTestSpecificationElement? {
    return indexedSuitesAndCases[path] ?: indexedRuns[path] ?: indexedPlans[path]
  }

  /**
   * Each generator is built from the current roots on first access and built again after a reset,
   * marking the numeric ids already taken.
   */
  val testSuiteIdGenerator: ResettableLazy<SequentialIdGenerator> =
    resettableLazy {
      idGeneratorFor<TestSuite>(topLevelSuites.values)
    }
  val testRunIdGenerator: ResettableLazy<SequentialIdGenerator> =
    resettableLazy {
      idGeneratorFor<TestRun>(topLevelRuns.values)
    }
  val testCaseIdGenerator: ResettableLazy<SequentialIdGenerator> =
    resettableLazy {
      // Test case ids are collected from the suite roots, which is the same source as the suite
      // generator, filtered by type.
      idGeneratorFor<TestCase>(topLevelSuites.values)
    }

  fun commitImportResult(
    importResult: TmsIntegrationResult,
    rebuildIndex: Boolean,
    metadataDescription: MetadataDescription
  ): TmsDataUpdateResult{
    // Set first so that generators built after the resets below read the new description.
    lastMetadataDescription = metadataDescription
    updateTopLevelItems(importResult, rebuildIndex)
    version.incrementAndGet()
    // now update indexes and keep the result
    testSuiteIdGenerator.reset()
    testCaseIdGenerator.reset()
    testRunIdGenerator.reset()
    // Each map is diffed on its own, and the three results are then joined with plus.
    val suitesResult = updateBy(indexedSuitesAndCases, connectionDescriptor.id, importResult.suites, rebuildIndex)
    val plansResult = updateBy(indexedPlans, connectionDescriptor.id, importResult.plans, rebuildIndex)
    val runsResult = updateBy(indexedRuns, connectionDescriptor.id, importResult.runs, rebuildIndex)

    return suitesResult + plansResult + runsResult
  }

  /**
   * With fromScratch the roots are replaced. Otherwise imported roots are added or overwrite roots
   * with the same id, and the other old roots stay.
   */
  private fun updateTopLevelItems(importResult: TmsIntegrationResult, fromScratch: Boolean){
    if (fromScratch) {
      topLevelSuites.clear()
      topLevelRuns.clear()
      topLevelPlans.clear()
    }

    importResult.suites.forEach { topLevelSuites[it.id.toString()] = it}
    importResult.runs.forEach { topLevelRuns[it.id.toString()] = it }
    importResult.plans.forEach { topLevelPlans[it.id.toString()] = it }
  }

  private inline fun <reified T: IdentifiableTestSpecificationElement> updateBy(
    elementsById: MutableMap<String, T>,
    tmsConnectionId: TmsConnectionId,
    topLevelElements: List<T>,
    rebuildIndex: Boolean
  ): TmsDataUpdateResult {
    // With no roots the map is left as it is, and when rebuilding, every indexed element is
    // reported as removed.
    if (topLevelElements.isEmpty()) return TmsDataUpdateResult(removed = if(rebuildIndex) elementsById.values.toList() else listOf())

    val itemsToVisit = Stack<IdentifiableTestSpecificationElement>()
    // Holds a copy of the current entries, and each id met during the walk is taken out. For
    // example, if A and B are indexed and the walk visits A and C, the result is A updated and C
    // new, with B removed only when rebuilding.
    val notTouched = elementsById.toMap(LinkedHashMap<String, T>())
    val updated = mutableMapOf<String, IdentifiableTestSpecificationElement>()
    val added = mutableMapOf<String, IdentifiableTestSpecificationElement>()
    // Cleared after the copy so that the walk refills it with only the visited elements.
    if (rebuildIndex) {
      elementsById.clear()
    }

    // Deep traverse and take all nested elements
    itemsToVisit.addAll(topLevelElements)
    while (itemsToVisit.isNotEmpty()) {
      val current = itemsToVisit.pop()
      // visit current node
      val id = current.id
      val idStr = id.toString()
      // An id found in the earlier entries counts as updated, and any other id counts as new.
      if (notTouched.remove(idStr) != null){
        updated[idStr] = current
      } else {
        added[idStr] = current
      }

      // The cast holds because suite children go into the map of the base element type, and runs
      // push only sub-runs.
      elementsById[idStr] = current as T

      // Tags every visited element with this connection's id unless it already carries one.
      current.connectionIdMetadata(tmsConnectionId)

      // Only suites and runs are descended into, so plans and test cases end their branch.
      if (current is TestSuite) {
        // visit current node children
        for (child in current.suites) {
          itemsToVisit.add(child)
        }
        for (child in current.testCases) {
          itemsToVisit.add(child)
        }
      } else if (current is TestRun) {
        for (subRun in current.runs) {
          itemsToVisit.add(subRun)
        }
      }
    }

    return TmsDataUpdateResult(
      new = added.values.toList(),
      updated = updated.values.toList(),
      removed = if (rebuildIndex) notTouched.values.toList() else listOf()
    )
  }

  /**
   * Marks as used each numeric id that traverse finds on elements of type TElement, and skips
   * elements that have no numeric id.
   */
  private inline fun <reified TElement: IdentifiableTestSpecificationElement> idGeneratorFor(elements: Iterable<IdentifiableTestSpecificationAreaElement>): SequentialIdGenerator {
    val generator = SequentialIdGenerator()
    elements.traverse {
      if (it is TElement) {
        val numericTmsId = lastMetadataDescription.getNumericTmsId(it)
        if (numericTmsId != null) {
          generator.markUsed(numericTmsId.toLong(), false)
        }
      }
    }
    return generator
  }
}
