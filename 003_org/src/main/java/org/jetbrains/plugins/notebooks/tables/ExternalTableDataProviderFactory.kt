/*
 * Extension point for other plugins' table providers: each factory returns a provider able to
 * parse the given serialized data, or null.
 */
package org.jetbrains.plugins.notebooks.tables

import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.plugins.notebooks.tables.api.DSTableDataProvider

interface ExternalTableDataProviderFactory {
  fun getDataProviderCapableToParseDataOrNull(serializedData: String?): DSTableDataProvider?

  companion object {
    val EP_NAME: ExtensionPointName<ExternalTableDataProviderFactory> =
      ExtensionPointName.create("org.jetbrains.plugins.notebooks.tables.externalPluginsTableDataProvider")
  }
}
