/*
 * Gives each JComponent a lazily created reactive view of its parent container, cached in a client
 * property so that repeated reads share one Property.
 */
package com.jetbrains.rd.ui

import com.intellij.openapi.util.Key
import com.intellij.ui.ComponentUtil
import com.jetbrains.rd.util.reactive.IViewable
import com.jetbrains.rd.util.reactive.Property
import java.awt.Container
import javax.swing.JComponent

private val PARENT_KEY = Key.create<IViewable<Container>>("ComponentViewable.parent")

val JComponent.viewableParent: IViewable<Container>
    get() = ComponentUtil.getClientProperty(this, PARENT_KEY) ?: createParentViewable(this).also { ComponentUtil.putClientProperty(this, PARENT_KEY, it) }

private fun createParentViewable(component: JComponent): IViewable<Container> {
    val property = Property(component.parent)
    // Swing fires "ancestor" when the component is added to or removed from a parent; on removal
    // newValue is null, so the property then holds null.
    component.addPropertyChangeListener { e ->
        if (e.propertyName == "ancestor") {
            property.value = e.newValue as Container?
        }
    }
    return property
}
