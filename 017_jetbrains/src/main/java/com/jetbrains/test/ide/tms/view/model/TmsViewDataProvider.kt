/*
 * Answers IDE data-context lookups for one TMS connection's view. Each recognised key maps to the
 * connection id, its settings from the settings store, or the stored metadata descriptions for
 * that id, and any other key yields null.
 */
package com.jetbrains.test.ide.tms.view.model

import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.data.TmsDataKeys
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore

class TmsViewDataProvider(
    private val project: Project,
    private val connectionDescriptor: TmsConnectionDescriptor,
    val dataModel: TmsTreeStructure
) : DataProvider {

  override fun getData(dataId: String): Any? =
      when {
        TmsDataKeys.TMS_CONNECTION_ID.`is`(dataId) -> connectionDescriptor.id
        TmsDataKeys.TMS_CONNECTION_SETTINGS.`is`(dataId) ->
            TmsSettingsStore.getInstance().getConnectionSettings(connectionDescriptor)

        TmsDataKeys.TMS_METADATA_DESCRIPTION.`is`(dataId) ->
            TmsDataStorage.instance.getMetadataDescriptions(connectionDescriptor.id)

        // A new TmsIdeView is built on every lookup for this key; nothing is cached.
        LangDataKeys.IDE_VIEW.`is`(dataId) -> TmsIdeView(project)
        else -> null
      }
}
