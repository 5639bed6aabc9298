/*
 * Chooses how a test specification element in the TMS view reacts to navigation, based on whether
 * a project is present, the element's kind and whether it is also a PsiSourcedTmsElement. Test
 * cases and runs get a preview navigatable, plus source navigation when they are PSI-sourced.
 * Other PSI-sourced elements get source navigation only, and everything else gets
 * EmptyNavigatable.
 */
package com.jetbrains.test.ide.tms.view

import com.intellij.navigation.EmptyNavigatable
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.jetbrains.test.ide.tms.data.local.PsiSourcedTmsElement
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestRun

class TmsElementNavigatableFactory(val project: Project?) {

  /**
   * This is a member extension, so callers must bring the factory into scope, for example with
   * with(factory). Branch order matters: a null project beats every element kind.
   */
  fun IdentifiableTestSpecificationElement.toNavigatable(): Navigatable = let { tmsElement ->
    when {
      this@TmsElementNavigatableFactory.project == null -> EmptyNavigatable.INSTANCE
      tmsElement is TestCase || tmsElement is TestRun -> {
        if (tmsElement is PsiSourcedTmsElement)
          // The project is smart-cast to non-null here only because the first branch already
          // returned for null.
          PreviewAndSourceNavigatable(this@TmsElementNavigatableFactory.project,
                                      tmsElement,
                                      tmsElement,
          )
        else
          JustElementPreviewNavigatable(this@TmsElementNavigatableFactory.project,
                                        tmsElement,
          )
      }
      tmsElement is PsiSourcedTmsElement -> JustPsiSourceNavigatable(tmsElement)
      else -> EmptyNavigatable.INSTANCE
    }
  }

  private class PreviewAndSourceNavigatable(
    override val project: Project,
    override val elementToPreview: IdentifiableTestSpecificationElement,
    override val psiSourcedTmsElement: PsiSourcedTmsElement,
  ) : ElementPreviewNavigatable, PsiSourceNavigatable {

    override fun canNavigate(): Boolean = true
    override fun canNavigateToSource(): Boolean = true

    /**
     * Navigating always goes to the PSI source, even though this navigatable also carries the
     * element to preview.
     */
    override fun navigate(requestFocus: Boolean) {
      navigateToPsiSource()
    }
  }

  private class JustElementPreviewNavigatable(override val project: Project, override val elementToPreview: IdentifiableTestSpecificationElement): ElementPreviewNavigatable

  private class JustPsiSourceNavigatable(override val psiSourcedTmsElement: PsiSourcedTmsElement): PsiSourceNavigatable
}
