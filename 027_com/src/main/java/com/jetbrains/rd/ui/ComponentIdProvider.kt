package com.jetbrains.rd.ui

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.ComponentId
import java.awt.Component

/**
 * Finds the component that a component id of its kind names in a client's session (registered per id class as
 * com.intellij.rd.ui.componentIdProvider); null when it does not know the id.
 */
interface ComponentIdProvider<TComponentId : ComponentId> {
    fun tryGetComponent(componentId: ComponentId, session: ClientAppSession, parentComponent: Component?): Component?
}
