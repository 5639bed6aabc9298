/*
 * Looks up factories from an extension point and tells whether a given factory type backs an
 * active connection.
 */
package com.jetbrains.test.ide.tms.data

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
object TmsIntegrationServices {
    @JvmStatic
    private val extensionPointName: ExtensionPointName<TmsIntegrationServiceFactory> =
        ExtensionPointName.create("com.intellij.tide.tms.integrationService")

    @JvmStatic
    fun getAll(): Map<String, TmsIntegrationServiceFactory> {
        // When factories share an id, associateBy keeps only the last one, so earlier ones are
        // dropped from the map.
        return extensionPointName.extensionList.associateBy { it.id }
    }

    inline fun <reified TServiceFactory : TmsIntegrationServiceFactory> isActive(): Boolean {
        val store = TmsSettingsStore.getInstance()
        val activeServices = store.state.activeConnectionSettings().map { it.serviceId }.toSet()
        val all = getAll()
        // Both checks must hold for the same factory; an active id whose factory is of another
        // type does not count.
        return all.values.any { activeServices.contains(it.id) && it is TServiceFactory }
    }
}
