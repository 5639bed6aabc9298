/*
 * Base builder state for one identifiable specification element. Suites and runs are handed to the
 * previous state, while tags and metadata are applied to the held item. The same state is
 * returned, so later calls still target that item.
 */
package com.jetbrains.test.ide.tms.data.local

import com.jetbrains.integrations.core.ImportedTestRun
import com.jetbrains.integrations.core.ImportedTestSuite
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

abstract class IdentifiableTestSpecificationElementState<T : IdentifiableTestSpecificationElement>(
  override val prevState: TsfModelBuilderState,
  val item: T,
) : TsfModelBuilderState {

  override fun add(testSuite: ImportedTestSuite, depth: Int): TsfModelBuilderState =
    prevState.add(testSuite, depth)

  override fun add(testRun: ImportedTestRun, depth: Int): TsfModelBuilderState =
    prevState.add(testRun, depth)

  final override fun addTags(tags: List<String>): TsfModelBuilderState {
    item.tag(*tags.toTypedArray())
    return this
  }

  final override fun addMeta(meta: List<Pair<String, String>>): TsfModelBuilderState {
    item.meta(*meta.toTypedArray())
    return this
  }
}
