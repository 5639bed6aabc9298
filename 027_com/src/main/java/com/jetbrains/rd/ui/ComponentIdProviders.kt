/*
 * Finds the Swing component for a ComponentId by asking providers registered under the id's
 * runtime class, and builds ids from a data context by delegating to ComponentIdOwner.
 */
package com.jetbrains.rd.ui

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.ClassExtension
import com.jetbrains.ide.model.uiautomation.ComponentId
import java.awt.Component

object ComponentIdProviders : ClassExtension<ComponentIdProvider<*>>("com.intellij.rd.ui.componentIdProvider") {
    fun createComponentId(dataContext: DataContext): ComponentId? = ComponentIdOwner.createComponentId(dataContext)

    /**
     * Providers are asked in the order forKey returns them, and the first non-null component wins;
     * null means no provider matched.
     */
    fun <TComponentId : ComponentId> tryGetComponentById(componentId: TComponentId, session: ClientAppSession, parentComponent: Component? = null): Component? {
        forKey(componentId::class.java).forEach {
            val component = it.tryGetComponent(componentId, session, parentComponent)
            if (component != null)
                return component
        }

        return null
    }

    /**
     * Throws IllegalStateException naming both the id and the session when no provider finds a
     * component.
     */
    fun <TComponentId : ComponentId> getComponentById(componentId: TComponentId, session: ClientAppSession, parentComponent: Component? = null): Component
            = tryGetComponentById(componentId, session, parentComponent) ?: error("No component for $componentId, session: $session")
}
