package com.jetbrains.test.ide.tms.view.model

import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import javax.swing.Icon

/**
 * A node of an element imported from one TMS connection: shown with its kind's icon and its title.
 */
sealed class ImportedIdentifiableTmsTreeNode<T : IdentifiableTestSpecificationElement>(
  project: Project?,
  val connectionDescriptor: TmsConnectionDescriptor,
  item: T,
) : IdentifiableTmsTreeNode<T>(project, item) {
  abstract val defaultIcon: Icon

  override fun update(presentation: PresentationData) {
    presentation.setIcon(defaultIcon)
    presentation.setPresentableText(item.title)
  }
}
