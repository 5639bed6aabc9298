package com.jetbrains.test.ide.tms.settings

import com.intellij.ui.table.JBTable
import com.jetbrains.test.ide.tms.data.TmsIntegrationServiceFactory
import com.jetbrains.test.ide.tms.data.TmsIntegrationServices
import com.jetbrains.test.ide.tms.data.isLocal

/**
 * Local and remote lists split on isLocal(), so together they cover every registered factory.
 */
private fun getLocalTmsFactoriesProvided(): List<TmsIntegrationServiceFactory> = TmsIntegrationServices.all.values.filter { it.isLocal() }

private fun getRemoteTmsFactoriesProvided(): List<TmsIntegrationServiceFactory> = TmsIntegrationServices.all.values.filter { !it.isLocal() }

/**
 * Null when no registered factory has this serviceId.
 */
private fun UnifiedTmsConnectionSettings.getFactory(): TmsIntegrationServiceFactory? = TmsIntegrationServices.all[serviceId]

private fun TmsIntegrationServiceFactory.createActiveUnifiedSettings(): UnifiedTmsConnectionSettings = UnifiedTmsConnectionSettings().apply {
  serviceId = this@createActiveUnifiedSettings.id
  isActive = true
}

/**
 * Field-by-field copy, so edits don't touch the stored object. The change flag is reset, so a
 * fresh copy counts as unchanged.
 */
private fun UnifiedTmsConnectionSettings.copy(): UnifiedTmsConnectionSettings = UnifiedTmsConnectionSettings().apply {
  id = this@copy.id
  serviceId = this@copy.serviceId
  url = this@copy.url
  projectName = this@copy.projectName
  projectId = this@copy.projectId
  isActive = this@copy.isActive
  credentialsToSave = this@copy.credentialsToSave
  resetIsChanged()
}

private fun JBTable.selectFirstRow() {
  // Does nothing on an empty table.
  if (0 < model.rowCount) setRowSelectionInterval(0, 0)
}

private fun JBTable.selectLastRow() {
  if (0 < model.rowCount) {
    val lastRowIndex = model.rowCount - 1
    setRowSelectionInterval(lastRowIndex, lastRowIndex)
  }
}
