/*
 * Finds the project's Markdown test files and turns them into a test-suite import result. `import`
 * runs inside a non-blocking read action that waits for indexing to finish. It gathers files by
 * each tracked extension, sorts them by path and resolves each to a Markdown PSI file. It then
 * parses them with `MarkdownPsiTsfModelBuilder` and joins the suites and runs into one result. The
 * metadata description reads the numeric element id from item metadata and treats every other
 * metadata key as a plain case field.
 */
package com.jetbrains.test.ide.tms.local.md.data

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.progress.ProgressManager.checkCanceled
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.connections.ConnectionId
import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.integrations.core.ProgressListener
import com.jetbrains.integrations.core.TmsIntegrationResult
import com.jetbrains.integrations.core.settings.IntegrationSettings
import com.jetbrains.integrations.core.settings.TmsIntegrationServiceSettingsFactory
import com.jetbrains.test.ide.tms.data.local.LocalTmsIntegrationService
import com.jetbrains.test.ide.tms.data.local.LocalTmsSettingsFactory
import com.jetbrains.tests.specification.MetadataProvider
import com.jetbrains.tests.specification.getValueFrom
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.jetbrains.concurrency.await

internal class MarkdownLocalTmsIntegrationService(
  project: Project
) : LocalTmsIntegrationService(project) {

  /**
   * Each entry is looked up separately in `FilenameIndex`, and the hits are joined in `import`.
   */
  override val tmsFileExtensions: List<String> = arrayListOf("t.md", "r.md")

  override val settingsFactory: TmsIntegrationServiceSettingsFactory = LocalTmsSettingsFactory(MarkdownLocalTmsIntegrationServiceId)
  override val id get() = MarkdownLocalTmsIntegrationServiceId
  override val name get() = MarkdownLocalTmsIntegrationServiceName

  override suspend fun getMetaDataDescription(connectionSettings: ConnectionSettings): MetadataDescription? {
    return object : MetadataDescription {
      override fun getNumericTmsId(metadataProvider: MetadataProvider): Int? {
        // Returns null when the key is absent or its value fails to parse as an int.
        return if (metadataProvider.metadata.containsKey(LOCAL_TMS_ELEMENT_ID.name))
          try {
            LOCAL_TMS_ELEMENT_ID.getValueFrom(metadataProvider)
          } catch (exception: NumberFormatException) {
            null
          }
        else null
      }

      /**
       * Every metadata name is shown as a case field, labelled by the name itself.
       */
      override fun isCaseField(metadataName: String): Boolean = true

      override fun getCaseFieldLabel(metadataName: String): String = metadataName

      /**
       * These keys are kept out of the visible metadata.
       */
      override val tmsHiddenMetadataKeys: Set<String>
        get() = setOf("TMS_CONNECTION_ID", LOCAL_TMS_ELEMENT_ID.name)

      override fun getExpectedResult(metadataProvider: MetadataProvider): String = ""

      override fun getPreconditions(metadataProvider: MetadataProvider): String = ""
    }
  }

  override suspend fun import(settings: IntegrationSettings, progressListener: ProgressListener): TmsIntegrationResult {
    // `inSmartMode` delays the read until indexes are ready, which `FilenameIndex` needs.
    // `coalesceBy` merges concurrent imports that share a project and connection into one
    // computation.
    return ReadAction.nonBlocking<BasicTmsIntegrationResult> {
      val psiManager = PsiManager.getInstance(project)
      // Sorting by `presentableUrl` keeps the import order stable between runs.
      val mdFiles = tmsFileExtensions
        .map { projectFileExtension -> FilenameIndex.getAllFilesByExt(project, projectFileExtension) }
        .reduce { aggregatedImages, projectResources -> aggregatedImages + projectResources }
        .sortedBy { virtualFile -> virtualFile.presentableUrl }

      // Cancellation checks let the platform abort and restart this read action, for example when
      // a write action is pending.
      checkCanceled()

      // Files whose PSI is not a `MarkdownFile` map to null and are filtered out, so the unchecked
      // cast holds.
      val mdPsiFiles: Map<VirtualFile, MarkdownFile> = mdFiles
        .associateWith { virtualFile ->
          checkCanceled()

          psiManager.findFile(virtualFile) as? MarkdownFile
        }
        .filterValues { markdownFile -> markdownFile != null } as Map<VirtualFile, MarkdownFile>

      // Returning early keeps the `reduce` below from running on an empty list, which would throw.
      if (mdPsiFiles.isEmpty()) return@nonBlocking BasicTmsIntegrationResult()

      val mdPsiTsfModelBuilder = MarkdownPsiTsfModelBuilder()

      val parsedMdItems = mdPsiFiles
        .map { (virtualFile, mdFile) ->
          checkCanceled()
          // Each file's base name is passed as the item name, so `login.t.md` yields `login.t`.
          mdPsiTsfModelBuilder.parseTsfItemsSafely(mdFile, virtualFile.nameWithoutExtension)
        }

      checkCanceled()

      // Each file contributes its suites and then its runs, concatenated in sorted file order.
      val mdItems = parsedMdItems
        .map { it.parsedTestSuites + it.parsedTestRuns }
        .reduce { aggregatedTestSuites, testSuites -> aggregatedTestSuites + testSuites }

      return@nonBlocking BasicTmsIntegrationResult(mdItems.toMutableList())

    }
      .inSmartMode(project)
      .coalesceBy(
        UniqueKey(
          project.locationHash,
          settings.connection.id
        )
      )
      .submit(AppExecutorUtil.getAppExecutorService())
      .await()
  }

  /**
   * As a data class, its value equality lets `coalesceBy` match requests that share a project and
   * connection.
   */
  private data class UniqueKey(val projectHash: String, val connectionId: ConnectionId)
}
