package com.jetbrains.test.ide.tms.psi.symbols

import com.intellij.openapi.project.Project

/**
 * Checks if this [IdentifiableTestSpecificationElementSymbol] has a TMS link navigation target and
 * its link resolves to at least one element of an active TMS connection
 *
 * @return Whether [this] exists in at least one active TMS connection
 */
internal fun IdentifiableTestSpecificationElementSymbol.existsInTms(project: Project): Boolean {
  // Only targets whose navigatable is a TmsElementLinkNavigatable count; all others are dropped.
  val destination = getNavigationTargets(project)
      .mapNotNull { it.navigatable as? TmsElementLinkNavigatable }
  // False when no such target exists, since any() on an empty list is false.
  return destination.any { tmsElementLink.resolveCandidates(project).isNotEmpty() }
}
