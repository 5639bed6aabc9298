/*
 * Builds the payload for creating a Datalore workbook from a project. The private constructor
 * means instances come only from create. create collects the project's file map with a meta entry
 * added, the active packages that have both a name and a version, and the given sheets.
 * generateJson then wraps these in a versioned workbook and serializes it to bytes.
 */
package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.intellij.datalore.models.notebooks.DataloreWorkbook
import com.jetbrains.intellij.datalore.models.notebooks.DataloreWorkbookData
import com.jetbrains.intellij.datalore.models.notebooks.DataloreWorkbookSheet
import com.jetbrains.intellij.datalore.services.IPythonService
import com.jetbrains.intellij.datalore.services.PackageService
import com.jetbrains.intellij.datalore.services.ProjectService

class DataloreCreateWorkbookContext private constructor(val name: String,
                                                        private val myAttachments: Map<String, String>,
                                                        private val myPackages: List<DatalorePyPackageInfo>,
                                                        private val mySheets: Collection<DataloreWorkbookSheet>) {
  companion object {
    private const val DATALORE_WORKBOOK_VERSION = "1.0"
    private val LOG = Logger.getInstance(DataloreCreateWorkbookContext::class.java)
    private const val META_FILE_NAME = ".datalore_meta"

    fun create(project: Project,
               workbookName: String,
               sheets: Collection<DataloreWorkbookSheet>): DataloreCreateWorkbookContext {
      val projectService = ProjectService.getInstance(project)
      val files = projectService.getBase64Map()
      val metaFile = projectService.createProjectMeta()
      // The meta entry goes into the same map as the project files, so a project file already
      // stored under this key would be replaced.
      files.put(META_FILE_NAME, metaFile)
      // Packages missing a name or a version are dropped rather than passed to
      // DatalorePyPackageInfo.
      val packages = PackageService.getInstance(project).getActivePackages().mapNotNull { pkg ->
        if (pkg.name == null || pkg.version == null) {
          null
        } else {
          DatalorePyPackageInfo(pkg)
        }
      }
      val ipynbName = dataloreWorkbookName(workbookName)
      val finalSheets: Collection<DataloreWorkbookSheet>
      // An empty collection is replaced with one generated default sheet, so the workbook always
      // has at least one sheet.
      if (sheets.isEmpty()) {
        val iPythonService = IPythonService.getInstance()
        val defaultSheet = iPythonService.generateDefaultSheet()
        finalSheets = listOf(defaultSheet)
      } else {
        finalSheets = sheets
      }
      return DataloreCreateWorkbookContext(ipynbName, files, packages, finalSheets)
    }

    /**
     * For example, "report" becomes "report.datalore".
     */
    private fun dataloreWorkbookName(name: String) = "${name}.datalore"
  }

  fun generateJson(): ByteArray {
    val data = DataloreWorkbookData(mySheets, myAttachments, myPackages)
    val workbook = DataloreWorkbook(DATALORE_WORKBOOK_VERSION, data)
    // Kotlin's toByteArray encodes the JSON text as UTF-8.
    return workbook.toJson().toByteArray()
  }
}
