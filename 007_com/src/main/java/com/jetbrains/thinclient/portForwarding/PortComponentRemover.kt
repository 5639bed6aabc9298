/*
 * Callable that removes one port's component from the widget's suitable-ports list, then shows or
 * hides the ports panel holder based on the model's available ports.
 */
package com.jetbrains.thinclient.portForwarding

import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.codeWithMe.model.SessionPortForwarding
import javax.swing.JComponent

internal class PortComponentRemover(
  private val widget: ThinClientPortForwardingPanelWidget,
  private val portComponent: JComponent,
  private val pfModel: SessionPortForwarding
) : Function0<Unit> {
  override fun invoke() {
    widget.suitablePortsComponent.remove(portComponent)
    val panel: BorderLayoutPanel = widget.myPortsPanelHolder
    // Visibility follows the model's port list when the call runs, not how many components remain,
    // so an empty availablePorts hides the holder.
    panel.isVisible = !pfModel.availablePorts.isEmpty()
  }
}
