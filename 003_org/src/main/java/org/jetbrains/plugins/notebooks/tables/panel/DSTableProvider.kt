/*
 * Factory contract for building a DSTable for a project and DataId; panelInfo may be null, and
 * hierarchical display stays off unless requested.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.api.DSPanelInfo

interface DSTableProvider {
    fun createTable(
        project: Project,
        dataId: DataId,
        panelInfo: DSPanelInfo?,
        enableHierarchicalSupport: Boolean = false,
    ): DSTable
}
