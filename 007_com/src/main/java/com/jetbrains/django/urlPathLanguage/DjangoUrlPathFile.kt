/*
 * Root PSI element for Django URL path files: it binds the language and file type, and it gathers
 * argument definitions and contributed references.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.psi.ContributedReferenceHost
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceService
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.django.urlPathLanguage.psi.DjangoUrlPathArgDefinition

class DjangoUrlPathFile(fileViewProvider: FileViewProvider) :
  PsiFileBase(fileViewProvider, DjangoUrlPathLanguage),
  ContributedReferenceHost {
  override fun getFileType(): DjangoUrlFileType {
    return DjangoUrlFileType
  }


  /**
   * PsiTreeUtil searches the whole subtree, not only direct children, so argument definitions
   * nested at any depth are returned.
   */
  fun getArgumentDefinitions(): Iterable<DjangoUrlPathArgDefinition> {
    return PsiTreeUtil.findChildrenOfType(this, DjangoUrlPathArgDefinition::class.java)
  }

  /**
   * References come only from contributors registered with the reference service, which this file
   * allows by being a ContributedReferenceHost.
   */
  override fun getReferences(): Array<PsiReference> {
    return PsiReferenceService.getService().getContributedReferences(this)
  }
}
