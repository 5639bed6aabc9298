/*
 * Runs a batch inspection over the whole project with only the unresolved-TMS-link inspections.
 * actionPerformed builds a profile from the tools found and enables each one in it. It stores the
 * profile as myExternalProfile before calling analyze, so the inherited analysis runs with it. If
 * no listed tool is found, nothing runs.
 */
package com.jetbrains.test.ide.tms.analysis.actions

import com.intellij.analysis.AnalysisScope
import com.intellij.codeInspection.actions.CodeInspectionAction
import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.codeInspection.ex.InspectionToolsSupplier
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.test.ide.TmsBundle

class FindUnresolvedTmsLinksAction : CodeInspectionAction(TmsBundle.message("action.UnresolvedTmsLinkInspectionRunAction.text"), null) {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return

    val inspectionWrappers = INSPECTIONS_SHORT_NAMES.mapNotNull {
      LocalInspectionToolWrapper.findTool2RunInBatch(project, null, it)
    }

    if (inspectionWrappers.isNotEmpty()) {
      myExternalProfile = InspectionProfileImpl(
        TmsBundle.message("action.run.tms.inspections.profile.name"), InspectionToolsSupplier.Simple(inspectionWrappers), null
      ).also { profile ->
        inspectionWrappers.forEach { profile.enableTool(it.shortName, project) }
      }
      super.analyze(project, AnalysisScope(project))
    }
  }

  companion object {
    /**
     * mapNotNull drops any of these short names for which findTool2RunInBatch returns null.
     */
    val INSPECTIONS_SHORT_NAMES = listOf("JvmUnresolvedTmsLinkInspection", "PyUnresolvedTmsLinkInspection")
  }

}
