/*
 * Top-level entry point, reachable from Java as static methods of the named class, that hands
 * view-provider creation to a registered factory.
 */
@file:JvmName("TestSpecificationElementViewProviderFactoryKt")

package com.jetbrains.test.ide.tms.view.elements

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.data.PendingTmsElementsCollector
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

public fun <T : IdentifiableTestSpecificationElement> T.getViewProvider(
  project: Project?,
  parentDisposable: Disposable,
  changeCollector: PendingTmsElementsCollector = PendingTmsElementsCollector()
): TestSpecificationElementViewProvider {
     // Only the last factory in the extension list is asked, and with none registered the result
     // is EmptyViewProvider; run puts the factory's member extension in scope.
     return TestSpecificationElementViewProviderFactory.extensionPointName.extensionList.lastOrNull()?.let { viewProviderFactory ->
         viewProviderFactory.run { getViewProvider(project, parentDisposable, changeCollector) } 
     } ?: EmptyViewProvider
}
