@file:JvmName("TmsViewPanels")

package com.jetbrains.test.ide.tms.view

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.BorderLayout
import javax.swing.JComponent

/**
 * The component in a scroll pane, inside a panel that shows a loading indicator over it while loading.
 */
fun JComponent.wrapToPanelWithLoadingIndicator(parentDisposable: Disposable): JBLoadingPanel =
  JBLoadingPanel(BorderLayout(), parentDisposable).also {
    it.add(ScrollPaneFactory.createScrollPane(this, true), BorderLayout.CENTER)
  }

/**
 * This component above the other one, the line between them movable.
 */
fun JComponent.splitWith(other: JComponent): JComponent =
  OnePixelSplitter(true, 0.5f).also {
    it.firstComponent = this
    it.secondComponent = other
  }

/**
 * The component with the toolbar's component above it.
 */
fun JComponent.wrapToPanelWithActionToolbar(toolbar: ActionToolbar): BorderLayoutPanel =
  BorderLayoutPanel().also {
    it.addToTop(toolbar.component)
    it.addToCenter(this)
  }
