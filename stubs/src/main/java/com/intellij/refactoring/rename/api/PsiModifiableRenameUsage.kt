// Stand-in for the IDE host: a rename usage at a range of a file, whose text the rename replaces.
package com.intellij.refactoring.rename.api

import com.intellij.find.usages.api.PsiUsage

interface PsiModifiableRenameUsage : RenameUsage {
  val usage: PsiUsage

  companion object {
    @JvmStatic
    fun defaultPsiModifiableRenameUsage(psiUsage: PsiUsage): PsiModifiableRenameUsage = object : PsiModifiableRenameUsage {
      override val usage: PsiUsage = psiUsage
    }
  }
}
