package com.jetbrains.test.ide.tms.view.model

import com.intellij.openapi.project.Project
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

/**
 * A node of an element that has an identity in its TMS; the tree's selection navigates to its item.
 */
sealed class IdentifiableTmsTreeNode<T : IdentifiableTestSpecificationElement>(
  project: Project?,
  item: T,
) : TmsTreeNode<T>(project, item)
