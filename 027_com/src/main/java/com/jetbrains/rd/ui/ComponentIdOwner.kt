package com.jetbrains.rd.ui

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.jetbrains.ide.model.uiautomation.ComponentId

/**
 * A component that can name itself with a component id.
 */
interface ComponentIdOwner {
    fun createComponentId(): ComponentId?

    companion object {
        /**
         * The id of the nearest owner among the context component and its parents; null when none owns an id.
         */
        fun createComponentId(dataContext: DataContext): ComponentId? {
            var component = PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(dataContext)
            while (component != null) {
                if (component is ComponentIdOwner) return component.createComponentId()
                component = component.parent
            }
            return null
        }
    }
}
