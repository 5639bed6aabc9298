/*
 * Mirrors a project's status bar widgets into a protocol model for a remote client session and
 * routes the client's clicks back to the real Swing widgets. At startup, on the UI thread, it
 * checks the session's status bar permission, publishes the widgets already present, then listens
 * for added, updated and removed widgets, keyed by widget ID in id2Widgets. Predefined widgets
 * become presentation models whose text, tooltip and icon fields are copied from the widget's
 * presentation. Custom widgets become component stubs whose visibility and enabled state follow
 * the Swing component. Client clicks are either replayed as synthetic mouse events or handed to
 * the presentation's click consumer.
 */
package com.jetbrains.rdserver.status

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarListener
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ide.model.CustomWidgetModel
import com.jetbrains.rd.ide.model.IconWidgetPresentationModel
import com.jetbrains.rd.ide.model.MouseEventModel
import com.jetbrains.rd.ide.model.MultipleTextValuesWidgetPresentationModel
import com.jetbrains.rd.ide.model.PredefinedWidgetModel
import com.jetbrains.rd.ide.model.ScreenPoint
import com.jetbrains.rd.ide.model.StatusBarModel
import com.jetbrains.rd.ide.model.TextWidgetPresentationModel
import com.jetbrains.rd.ide.model.WidgetModel
import com.jetbrains.rd.ide.model.WidgetPresentationModel
import com.jetbrains.rd.ide.model.statusBarModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.fileEditors.GuestFileEditorManager
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.ui.BackendClientComponentHost
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.awt.event.MouseEvent
import javax.swing.JComponent

internal class BackendStatusBarHost(private val session: ClientProjectSession) : LifetimedService()  {
  /**
   * Assigned only after the permission check passes, so updateWidget and the listener can rely on
   * it only once the UI task in init has run that far.
   */
  private lateinit var statusBarModel: StatusBarModel

  init {
    serviceLifetime.launchOnUi {
      val permissionManager = ClientPermissionManager.getInstance(session)
      // Without access nothing is published, and no listener or editor provider is installed.
      if (!permissionManager.hasStatusBarWidgetAccess()) {
        return@launchOnUi
      }
      statusBarModel = session.protocolModel.statusBarModel
      val statusBar = WindowManager.getInstance().getStatusBar(session.project) ?: return@launchOnUi
      if (statusBar is IdeStatusBarImpl) {
        val fileEditorManager = GuestFileEditorManager.getInstance(session)
        // Widgets that depend on the current editor resolve against the guest's selected editor;
        // the provider is reset to null when the service lifetime ends.
        statusBar.setEditorProvider { fileEditorManager.getSelectedEditor() }
        serviceLifetime.onTermination { statusBar.setEditorProvider { null } }
      }
      val listener = object : StatusBarListener {
        override fun widgetAdded(widget: StatusBarWidget, anchor: String?) {
          val component = getWidgetComponent(widget, statusBar) ?: return
          // Widgets with no component or no supported presentation are skipped; a later add with
          // the same ID replaces the previous entry.
          val widgetModel = toProtocol(widget, anchor.orEmpty(), component) ?: return
          statusBarModel.id2Widgets[widget.ID()] = widgetModel
        }

        override fun widgetUpdated(id: String) {
          val widget = statusBar.getWidget(id) ?: return
          updateWidget(id, widget)
        }

        override fun widgetRemoved(id: String) {
          statusBarModel.id2Widgets.remove(id)
        }
      }
      // Publishes the widgets present before registration through the same listener code, so they
      // also appear in the model; passing the service as disposable ties the listener's removal to
      // it.
      statusBar.allWidgets.forEach {
        listener.widgetAdded(it, statusBar.getWidgetAnchor(it.ID()))
      }
      statusBar.addListener(listener, this@BackendStatusBarHost)
    }
  }

  /**
   * Prefers the component the IdeStatusBarImpl holds for the ID and falls back to a custom
   * widget's own component; a predefined widget on any other status bar yields null.
   */
  internal fun getWidgetComponent(widget: StatusBarWidget, statusBar: StatusBar): JComponent? {
    if (statusBar is IdeStatusBarImpl) {
      statusBar.getWidgetComponent(widget.ID())?.let { return it }
    }
    if (widget is CustomStatusBarWidget) {
      return widget.component
    }
    return null
  }


  internal fun updateWidget(widgetId: String, widget: StatusBarWidget) {
    // Custom widgets are not updated through the presentation model
    if (widget is CustomStatusBarWidget) {
      return
    }
    // Unknown IDs or custom entries are ignored; updated fires only after all fields are
    // refreshed, so the client reads the new values.
    val widgetModel = statusBarModel.id2Widgets[widgetId] as? PredefinedWidgetModel ?: return
    updateFrom(widgetModel.presentation, widget.presentation)
    widgetModel.updated.fire()
  }

  /**
   * Returns null when the widget has no presentation or one of an unsupported type.
   */
  internal fun toProtocol(statusBarWidget: StatusBarWidget, anchor: String, component: JComponent): WidgetModel? {
    if (statusBarWidget is CustomStatusBarWidget) {
      return customStatusBarWidgetToProtocol(anchor, component)
    }

    val widgetPresentation = statusBarWidget.presentation ?: return null
    return PredefinedWidgetModel(
      toProtocol(widgetPresentation, component) ?: return null,
      anchor
    )
  }

  private fun customStatusBarWidgetToProtocol(anchor: String, component: JComponent): WidgetModel {
    // The stub is tracked under the application session; initial visibility and enabled state are
    // set here, then the listeners below keep them in sync, mapping a hidden component to
    // Collapsed.
    val stubBe = component.toBeModel(TrackOptions(parentPeer = session.appSession), serviceLifetime)
    return CustomWidgetModel(stubBe, anchor).also { model ->
      stubBe.visible.set(if (component.isVisible) ControlVisibility.Visible else ControlVisibility.Collapsed)
      stubBe.enabled.set(component.isEnabled)

      model.click.advise(serviceLifetime) { point ->
        click(component, point)
      }
      component.addPropertyChangeListener("enabled") {
        stubBe.enabled.set(component.isEnabled)
      }
      // Recomputes visibility on any hierarchy change, such as the component being shown or
      // hidden.
      component.addHierarchyListener {
        stubBe.visible.set(if (component.isVisible) ControlVisibility.Visible else ControlVisibility.Collapsed)
      }
    }
  }

  private fun toProtocol(widgetPresentation: StatusBarWidget.WidgetPresentation, component: JComponent): WidgetPresentationModel? {
    val model = when (widgetPresentation) {
      is StatusBarWidget.MultipleTextValuesPresentation -> MultipleTextValuesWidgetPresentationModel().apply {
        // Opening the popup of a multi-value widget is replayed as a full synthetic click, unlike
        // click below, which goes to the click consumer.
        showPopup.advise(serviceLifetime) { point -> click(component, point) }
      }
      is StatusBarWidget.TextPresentation -> TextWidgetPresentationModel()
      is StatusBarWidget.IconPresentation -> IconWidgetPresentationModel()
      else -> return null
    }.apply {
      click.advise(serviceLifetime) { clickModel ->
        val event = clickModel.fromProtocol(component)
        // If the presentation has no click consumer, the client's click has no effect.
        widgetPresentation.clickConsumer?.consume(event)
      }
      updateFrom(this, widgetPresentation)
    }
    return model
  }

  private fun updateFrom(model: WidgetPresentationModel, presentation: StatusBarWidget.WidgetPresentation?) {
    // A null or other presentation type is a no-op; the casts assume the model was built by
    // toProtocol from the same presentation type.
    when (presentation) {
      is StatusBarWidget.MultipleTextValuesPresentation -> updateFrom(model as MultipleTextValuesWidgetPresentationModel, presentation)
      is StatusBarWidget.TextPresentation -> updateFrom(model as TextWidgetPresentationModel, presentation)
      is StatusBarWidget.IconPresentation -> updateFrom(model as IconWidgetPresentationModel, presentation)
    }
  }

  private fun updateFrom(model: MultipleTextValuesWidgetPresentationModel, presentation: StatusBarWidget.MultipleTextValuesPresentation) {
    model.shortcutText.set(presentation.shortcutText)
    model.tooltipText.set(presentation.tooltipText)
    model.selectedValue.set(presentation.selectedValue)
    // A null icon clears the client-side icon.
    model.icon.set(presentation.icon?.toModel())
  }

  private fun updateFrom(model: TextWidgetPresentationModel, presentation: StatusBarWidget.TextPresentation) {
    model.shortcutText.set(presentation.shortcutText)
    model.tooltipText.set(presentation.tooltipText)
    model.text.set(presentation.text)
    model.alignment.set(presentation.alignment)
  }

  private fun updateFrom(model: IconWidgetPresentationModel, presentation: StatusBarWidget.IconPresentation) {
    model.shortcutText.set(presentation.shortcutText)
    model.tooltipText.set(presentation.tooltipText)
    model.icon.set(presentation.icon?.toModel())
  }

  private fun click(component: JComponent, point: ScreenPoint?) {
    // Runs the replay inside withScreenPosition with the client's point, which may be null.
    BackendClientComponentHost.getInstance().withScreenPosition(component, point) {
      click(component)
    }
  }

  // Replays the mouse event sequence of a full left-button click on the component
  private fun click(component: JComponent) {
    val events = intArrayOf(
      MouseEvent.MOUSE_ENTERED,
      MouseEvent.MOUSE_PRESSED,
      MouseEvent.MOUSE_RELEASED,
      MouseEvent.MOUSE_CLICKED,
    )
    events.forEach {
      // Each event uses coordinates 0,0, no modifiers, click count 1, no popup trigger and the
      // left button.
      val event = MouseEvent(component, it, System.currentTimeMillis(), 0, 0, 0, 1, false, MouseEvent.BUTTON1)
      IdeEventQueue.getInstance().dispatchEvent(event)
    }
  }

  /**
   * Rebuilds an AWT event from the client's id, modifiers, position, click count and button, with
   * the component as source, the current time and popup trigger always false.
   */
  private fun MouseEventModel.fromProtocol(component: JComponent): MouseEvent {
    val model = this
    return model.run {
      MouseEvent(
        component,
        id,
        System.currentTimeMillis(),
        modifiers,
        x, y,
        clickCount,
        false,
        button
      )
    }
  }

}
