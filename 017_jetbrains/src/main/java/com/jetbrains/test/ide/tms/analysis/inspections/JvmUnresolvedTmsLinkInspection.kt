/*
 * Reports JVM test methods whose TMS link annotations point to nothing in TMS. checkMethod reads
 * the annotation names enabled for JVM from the project's reference-attribute store and keeps the
 * method's annotations with those qualified names. It hands each one to inspectWith, which
 * registers problems into one shared holder whose results are returned together. An annotation
 * with a non-blank value is flagged on that value when hasUnresolvedTmsReference says so. An
 * annotation without one is flagged on its name.
 */
package com.jetbrains.test.ide.tms.analysis.inspections

import com.intellij.codeInspection.AbstractBaseUastLocalInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.testgen.ui.TestCaseSelector
import com.jetbrains.test.ide.tms.settings.code.references.TmsReferenceAttributesStore
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.getNamePsiElement

class JvmUnresolvedTmsLinkInspection : AbstractBaseUastLocalInspectionTool() {

  override fun getDisplayName(): String = TmsBundle.message("inspection.unresolved.tms.link.name.jvm")

  override fun getGroupDisplayName(): String = TmsBundle.message("group.tms.inspections")

  override fun checkMethod(method: UMethod, manager: InspectionManager, isOnTheFly: Boolean): Array<ProblemDescriptor>? {
    // During on-the-fly highlighting, nothing is reported until TMS data is available. Batch runs
    // skip this check and always inspect.
    if (isOnTheFly && !TestCaseSelector.isTmsDataAvailable()) return ProblemDescriptor.EMPTY_ARRAY

    val sourcePsi = method.sourcePsi ?: return ProblemDescriptor.EMPTY_ARRAY
    val tmsLinkAnnotations = TmsReferenceAttributesStore.getInstance(sourcePsi.project).getEnabledForLanguage("JVM")
    val problemsHolder = ProblemsHolder(manager, sourcePsi.containingFile, isOnTheFly)

    method.uAnnotations.filter { it.qualifiedName in tmsLinkAnnotations }
      .forEach { inspectWith(it, problemsHolder) }

    return problemsHolder.resultsArray
  }

  private fun inspectWith(annotation: UAnnotation, problemsHolder: ProblemsHolder) {
    val linkAttribute = annotation.findAttributeValue("value")
    // A missing attribute, or a value that doesn't evaluate to a string, becomes blank and falls
    // to the no-value branch below.
    val linkValue = linkAttribute?.evaluateString() ?: ""
    if (!linkValue.isNullOrBlank()) {
      val refPsi = linkAttribute?.sourcePsi ?: return
      if (refPsi.hasUnresolvedTmsReference()) {
        problemsHolder.registerProblem(
          refPsi, TmsBundle.message("inspection.unresolved.tms.link"), ProblemHighlightType.LIKE_UNKNOWN_SYMBOL
        )
      }
    }
    else {
      val annotationPsi = annotation.getNamePsiElement() ?: return
      problemsHolder.registerProblem(
        annotationPsi, TmsBundle.message("inspection.unresolved.tms.link.no.value.attribute"),
        ProblemHighlightType.LIKE_UNKNOWN_SYMBOL
      )
    }
  }
}
