/*
 * Declares the data keys through which the TMS connection and its settings, pending changes,
 * selected or copied test cases, the metadata description and an element URL are passed between UI
 * components and actions.
 */
package com.jetbrains.test.ide.tms.data

import com.intellij.openapi.actionSystem.DataKey
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.test.ide.tms.TmsConnectionId
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings
import com.jetbrains.tests.specification.TestCase

internal object TmsDataKeys {
internal val TMS_CONNECTION_ID: DataKey<TmsConnectionId> = DataKey.create("TmsConnectionId")
internal val TMS_CONNECTION_SETTINGS: DataKey<UnifiedTmsConnectionSettings> = DataKey.create("TmsConnectionSettings")
/**
 * The key carries the collector object itself, so every reader works on the same pending elements.
 */
internal val TMS_PENDING_CHANGES: DataKey<PendingTmsElementsCollector> = DataKey.create("TmsPendingChanges")
internal val TMS_SELECTED_TEST_CASES: DataKey<List<TestCase>> = DataKey.create("TmsSelectedTestCases")
internal val TMS_METADATA_DESCRIPTION: DataKey<MetadataDescription> = DataKey.create("TmsSelectedMetadataDescription")
internal val TMS_COPIED_TEST_CASES: DataKey<List<TestCase>> = DataKey.create("TmsCopiedTestCases")
internal val TMS_ELEMENT_URL: DataKey<String> = DataKey.create("TmsElementUrl")
}
