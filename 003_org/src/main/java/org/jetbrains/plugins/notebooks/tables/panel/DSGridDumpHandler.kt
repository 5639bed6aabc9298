package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.dump.DumpHandler
import com.intellij.database.dump.ExtractionHelper
import com.intellij.database.extractors.DataExtractorFactory
import com.intellij.database.extractors.ExtractionConfig
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.tables.dump.DSDataGridSource

/**
 * Dumps a table's rows, read from its viewer, under the name the source gives.
 */
class DSGridDumpHandler(manager: ExtractionHelper,
                        factory: DataExtractorFactory,
                        config: ExtractionConfig,
                        source: DSDataGridSource,
                        project: Project,
                        val grid: DataGrid,
                        val nameProvider: () -> String) : DumpHandler<DSDataGridSource>(project, source, manager, factory, config)
