/*
 * Answers data-context lookups for one TMS element: its navigatable, the selected test cases, its
 * URL and a copy provider. Keys it does not handle return null.
 */
package com.jetbrains.test.ide.tms.view

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.data.TmsDataKeys
import com.jetbrains.test.ide.tms.view.copypaste.TmsElementsCopyProvider
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestCase

internal class TmsElementViewDataProvider(private val element: IdentifiableTestSpecificationElement, private val project: Project?): DataProvider {

  /**
   * Built once, so a null project makes every navigatable here empty.
   */
  private val navigatableFactory = TmsElementNavigatableFactory(project)

  override fun getData(dataId: String): Any? {
    return when {
      CommonDataKeys.NAVIGATABLE.`is`(dataId) -> with(navigatableFactory) { element.toNavigatable() }
      // Non-test-case elements give an empty list, not null.
      TmsDataKeys.TMS_SELECTED_TEST_CASES.`is`(dataId) -> if (element is TestCase) listOf(element) else emptyList<TestCase>()
      TmsDataKeys.TMS_ELEMENT_URL.`is`(dataId) -> element.metadata["url"]
      // A new copy provider is created for each lookup.
      PlatformDataKeys.COPY_PROVIDER.`is`(dataId) -> TmsElementsCopyProvider()

      else -> null
    }
  }
}
