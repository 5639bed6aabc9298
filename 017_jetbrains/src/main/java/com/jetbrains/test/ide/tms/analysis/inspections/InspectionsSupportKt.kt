/*
 * Shared check for the unresolved-link inspections. It climbs from an element, counting the
 * element itself, to the nearest external reference host. It then resolves all of that host's
 * symbol references and keeps only the TMS specification symbols.
 */
@file:JvmName("InspectionsSupportKt")

package com.jetbrains.test.ide.tms.analysis.inspections

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.test.ide.tms.psi.symbols.IdentifiableTestSpecificationElementSymbol
import com.jetbrains.test.ide.tms.psi.symbols.existsInTms

/**
 * True when the enclosing reference host resolves to TMS symbols and none of them exists in TMS.
 */
fun PsiElement.hasUnresolvedTmsReference(): Boolean {
  val referenceHost = PsiTreeUtil.getParentOfType(this, PsiExternalReferenceHost::class.java, false)
                      ?: return false

  val tmsRefs = PsiSymbolReferenceService.getService().getReferences(referenceHost).flatMap { it.resolveReference() }
    .filterIsInstance<IdentifiableTestSpecificationElementSymbol>()
  // An empty list gives false, so hosts without TMS references are never reported, and one symbol
  // that exists in TMS clears the host.
  if (tmsRefs.isNotEmpty() && tmsRefs.none { it.existsInTms(this.project) }) {
    return true
  }

  return false
}
