/*
 * Holds the tree root for the test management view and rebuilds it from a data snapshot. Refresh
 * first asks the update strategy whether a rebuild is due. A rebuild wraps the snapshot's
 * top-level suites, plans and runs in a named area with one sub-area per non-empty group. The area
 * becomes the new root node together with the connection and filters.
 */
package com.jetbrains.test.ide.tms.view.model

import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.util.treeView.AbstractTreeStructureBase
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.TmsDataSnapshot
import com.jetbrains.test.ide.tms.data.UpdateStrategy
import com.jetbrains.test.ide.tms.view.filtering.TmsElementsFilter
import com.jetbrains.test.ide.tms.view.filtering.containsPsiDependent
import com.jetbrains.tests.specification.TestManagementArea

class TmsTreeStructure(project: Project) : AbstractTreeStructureBase(project) {
  // Placeholder root until the first refresh builds the tree
  private var rootNode: Any = Unit
  /**
   * Starts at -1, so the first SMART refresh rebuilds unless the snapshot's version also equals
   * -1.
   */
  private var dataVersion: Int = -1
  override fun getRootElement(): Any = rootNode
  /**
   * No structure providers are used, so nodes reach the tree as built.
   */
  override fun getProviders(): MutableList<TreeStructureProvider> {
    return mutableListOf()
  }

  override fun hasSomethingToCommit(): Boolean {
    return false
  }

  override fun commit() = Unit

  fun refresh(importedData: TmsDataSnapshot, filters: List<TmsElementsFilter>, strategy: UpdateStrategy) {
    // When the strategy says no, both the root and the recorded version stay as they were.
    if (!shouldBeRefreshedByStrategy(importedData, filters, strategy)) {
      return
    }
    // The connection's project name is used only when a project id is set; otherwise the IDE
    // project's name labels the root.
    val projectName = if (importedData.connection.projectId != null) {
      importedData.connection.projectName
    } else {
      myProject.name
    }
    // Recording the version lets a later SMART refresh skip an unchanged snapshot.
    dataVersion = importedData.version
    val area = TestManagementArea(projectName).apply {
      // Empty groups get no sub-area, so the root shows only suites, plans or runs that exist, in
      // that order.
      if (importedData.topLevelSuites.isNotEmpty()) {
        addSubArea(TmsBundle.message("suites.and.cases")).apply {
          importedData.topLevelSuites.forEach(::include)
        }
      }
      if (importedData.topLevelPlans.isNotEmpty()) {
        addSubArea(TmsBundle.message("test.plans")).apply {
          importedData.topLevelPlans.forEach(::include)
        }
      }
      if (importedData.topLevelRuns.isNotEmpty()) {
        addSubArea(TmsBundle.message("test.runs")).apply {
          importedData.topLevelRuns.forEach(::include)
        }
      }
    }
    // The whole tree is replaced rather than patched.
    rootNode = TestManagementAreaTreeNode(myProject, importedData.connection, filters, area)
  }

  private fun shouldBeRefreshedByStrategy(
    importedData: TmsDataSnapshot,
    filters: List<TmsElementsFilter>,
    strategy: UpdateStrategy,
  ) = when (strategy) {
    UpdateStrategy.MANDATORY -> true
    // Filters that depend on PSI can change their result without any data change, so their
    // presence forces a rebuild even at the same version.
    UpdateStrategy.SMART -> dataVersion != importedData.version || filters.containsPsiDependent()
  }
}
