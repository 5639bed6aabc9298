/*
 * Finds every project file with a tracked extension, which is only "spec" here, through the
 * filename index. It keeps the files whose PSI is a Gauge SpecFile and turns each one into
 * imported test suites. All index and PSI work runs inside smartReadAction, so it waits until
 * indexing finishes and then runs under a read lock.
 */
package com.jetbrains.test.ide.tms.data.local.gauge

import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.jetbrains.integrations.core.ProgressListener
import com.jetbrains.integrations.core.TmsIntegrationResult
import com.jetbrains.integrations.core.settings.IntegrationSettings
import com.jetbrains.integrations.core.settings.TmsIntegrationServiceSettingsFactory
import com.jetbrains.test.ide.tms.data.local.LocalTmsIntegrationService
import com.jetbrains.test.ide.tms.data.local.LocalTmsSettingsFactory
import com.thoughtworks.gauge.language.SpecFile

class GaugeSpecTmsIntegrationService(project: Project) : LocalTmsIntegrationService(project) {
  override val id: String get() = GaugeSpecTmsIntegrationServiceId
  override val name: String get() = "Gauge Spec"
  override val tmsFileExtensions: List<String> = arrayListOf("spec")
  override val settingsFactory: TmsIntegrationServiceSettingsFactory = LocalTmsSettingsFactory(
    GaugeSpecTmsIntegrationServiceId
  )

  override suspend fun import(
    settings: IntegrationSettings,
    progressListener: ProgressListener
  ): TmsIntegrationResult {
    val result = smartReadAction(project) {
      val psiManager = PsiManager.getInstance(project)

      // Joins the file lists from each extension into one collection. reduce needs at least one
      // extension, and the one-entry list supplies it.
      val virtualFiles = tmsFileExtensions.map { ext ->
        FilenameIndex.getAllFilesByExt(project, ext)
      }.reduce { acc, list -> acc + list }

      // Files whose PSI is not a SpecFile map to null and are dropped, so the cast below cannot
      // fail.
      val specFiles = virtualFiles.associateWith { psiManager.findFile(it) as? SpecFile }
        .filterValues { it != null }

      // Returning early here keeps the reduce below from running on an empty map.
      if (specFiles.isEmpty()) {
        return@smartReadAction BasicTmsIntegrationResult()
      }

      // One builder serves every file, so its suite cache merges spec headings that share a name
      // across files.
      val builder = SpecPsiTsfModelBuilder()

      val testSuites = specFiles.map {
        builder.buildFromPsi(it.value as SpecFile)
      }.reduce { acc, list -> acc + list }

      return@smartReadAction BasicTmsIntegrationResult(testSuites.toMutableList())
    }
    return result
  }
}
