/*
 * Mirrors a project's IDE status bar widgets into the protocol status bar model of a remote client
 * session, and sends client clicks back into backend components. When a project session is
 * initialized, the per-project service waits on the EDT for the IDE frame. It converts each
 * existing widget, then follows added, updated and removed events, keeping model.id2Widgets keyed
 * by widget ID. Widgets take one of three routes: factory-made reactive presentations stream text
 * or icons through coroutines; custom widgets have their Swing component tracked as a control;
 * legacy presentations are copied field by field. reactiveWidgetMap links protocol models back to
 * reactive presentations so that later updates can refresh them.
 */
package com.jetbrains.rdserver.status

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.IconWidgetPresentation
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarListener
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidget.IconPresentation
import com.intellij.openapi.wm.StatusBarWidget.MultipleTextValuesPresentation
import com.intellij.openapi.wm.StatusBarWidget.TextPresentation
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.TextWidgetPresentation
import com.intellij.openapi.wm.WidgetPresentation
import com.intellij.openapi.wm.WidgetPresentationFactory
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ide.model.CustomWidgetModel
import com.jetbrains.rd.ide.model.IconWidgetPresentationModel
import com.jetbrains.rd.ide.model.MouseEventModel
import com.jetbrains.rd.ide.model.MultipleTextValuesWidgetPresentationModel
import com.jetbrains.rd.ide.model.PredefinedWidgetModel
import com.jetbrains.rd.ide.model.RectangleModel
import com.jetbrains.rd.ide.model.StatusBarModel
import com.jetbrains.rd.ide.model.TextWidgetPresentationModel
import com.jetbrains.rd.ide.model.WidgetModel
import com.jetbrains.rd.ide.model.WidgetPresentationModel
import com.jetbrains.rd.ide.model.statusBarModel
import com.jetbrains.rd.platform.codeWithMe.toolWindow.fromModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.actions.timestamps.BackendMockStatusBar
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.getProtocolModel
import com.jetbrains.rdserver.ui.BackendClientComponentHost
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.ui.converters.TrackOptions
import java.awt.event.MouseEvent
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class BackendStatusBarHost(private val session: ClientProjectSession, private val coroutineScope: CoroutineScope) : LifetimedService() {
  /**
   * Shared with every factory-made presentation and with the mock status bar; its
   * currentFileEditor flow is also handed to the IDE status bar once binding starts.
   */
  private val widgetPresentationDataContext = ClientWidgetPresentationDataContext(session)

  /**
   * Runs at session initialization, looks up the project's service and starts binding; the
   * lifetime argument is not used here.
   */
  class Initializer : RemoteClientSessionListener {
    override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {
      session.project.service<BackendStatusBarHost>().bindModel()
    }
  }

  /**
   * Runs on the EDT because it touches the frame and Swing status bar. If the awaited frame is
   * null, or its status bar is not an IdeStatusBarImpl, it only logs a warning and nothing is
   * mirrored.
   */
  fun bindModel() {
    coroutineScope.launch(Dispatchers.EDT) {
      val statusBar = WindowManager.getInstance().getIdeFrameDeferred(session.project).await()?.statusBar
      if (statusBar !is IdeStatusBarImpl) {
        LOG.warn("No status bar found for project ${session.project}")
        return@launch
      }
      bindModel(statusBar)
    }
  }

  /**
   * Keyed by protocol model rather than widget ID, so updateWidget can go from the model found in
   * id2Widgets back to the reactive presentation; only widgets from a WidgetPresentationFactory
   * are added.
   */
  private val reactiveWidgetMap = ConcurrentHashMap<PredefinedWidgetModel, WidgetPresentation>()

  /**
   * The data context is bound first so the status bar and the presentations created below see the
   * current editor flow. Widgets already present are replayed through the same listener before it
   * is registered, so none are missed. The listener is registered with this service as parent
   * disposable.
   */
  private fun bindModel(statusBar: IdeStatusBarImpl) {
    widgetPresentationDataContext.bindModel(coroutineScope)
    statusBar.setCurrentFileEditorFlow(widgetPresentationDataContext.currentFileEditor)

    val model = session.getProtocolModel().statusBarModel

    val statusBarListener = object : StatusBarListener {
      override fun widgetAdded(widget: StatusBarWidget, anchor: String?) {
        val protocol = widget.toProtocol(statusBar, anchor)
        if (protocol != null) {
          // Widgets that cannot be converted never enter the map, so later widgetUpdated events
          // for them do nothing because updateWidget finds no PredefinedWidgetModel.
          model.id2Widgets[widget.ID()] = protocol
        }
      }

      override fun widgetUpdated(widgetId: String) {
        val widget = statusBar.getWidget(widgetId)
        if (widget != null) {
          updateWidget(widgetId, widget, model)
        }
      }

      override fun widgetRemoved(widgetId: String) {
        model.id2Widgets.remove(widgetId)
      }
    }

    statusBar.allWidgets?.forEach { widget ->
      statusBarListener.widgetAdded(widget, statusBar.getWidgetAnchor(widget.ID()))
    }

    statusBar.addListener(statusBarListener, this)
  }

  /**
   * Prefers the component the IDE status bar hosts for this widget ID and falls back to a custom
   * widget's own component; any other widget yields null, which makes toProtocol skip it.
   */
  private fun getWidgetComponent(widget: StatusBarWidget, statusBar: StatusBar): JComponent? {
    if (statusBar is IdeStatusBarImpl) {
      val statusBarComponent = statusBar.getWidgetComponent(widget.ID())
      if (statusBarComponent != null) {
        return statusBarComponent
      }
    }
    return if (widget is CustomStatusBarWidget) widget.component else null
  }

  /**
   * Custom widgets are skipped here because their components are tracked live. A reactive
   * presentation refreshes only shortcut and tooltip, since text and icon already stream from
   * coroutines. A legacy presentation has all its fields copied. Either path fires updated so the
   * client redraws.
   */
  private fun updateWidget(widgetId: String, widget: StatusBarWidget, model: StatusBarModel) {
    val widgetModel = model.id2Widgets[widgetId] as? PredefinedWidgetModel ?: return
    val reactiveWidgetPresentation = reactiveWidgetMap[widgetModel]
    if (reactiveWidgetPresentation != null) {
      widgetModel.presentation.updateFrom(reactiveWidgetPresentation)
      widgetModel.updated.fire(Unit)
    } else if (widget !is CustomStatusBarWidget) {
      widgetModel.presentation.updateFrom(widget.presentation)
      widgetModel.updated.fire(Unit)
    }
  }

  /**
   * The factory check comes first: a widget whose first factory with the same ID implements
   * WidgetPresentationFactory gets a newly created reactive presentation, and its Swing component
   * is never used.
   */
  private fun StatusBarWidget.toProtocol(hostStatusBar: StatusBar, anchor: String?): WidgetModel? {
    val widgetId = ID()
    val widgetFactory = StatusBarWidgetFactory.EP_NAME.extensionList.firstOrNull { it.id == widgetId }
    if (widgetFactory is WidgetPresentationFactory) {
      val reactivePresentation = widgetFactory.createPresentation(widgetPresentationDataContext, coroutineScope)
      val protocolModel = reactivePresentation.toProtocol(widgetId, anchor)
      if (protocolModel != null) {
        reactiveWidgetMap[protocolModel] = reactivePresentation
      }
      return protocolModel
    }

    val hostComponent = getWidgetComponent(this, hostStatusBar) ?: return null
    hostComponent.setWidgetId(widgetId)
    if (this is CustomStatusBarWidget) {
      return customStatusBarWidgetToProtocol(anchor, hostComponent)
    }
    val widgetPresentation = this.presentation ?: return null
    val presentationModel = widgetPresentation.toProtocol(hostComponent) ?: return null
    return PredefinedWidgetModel(presentationModel, anchor)
  }

  /**
   * Visibility and enabled state are set once, then kept in step by the property and hierarchy
   * listeners. An invisible component is sent as Collapsed. A click from the client replays a
   * synthetic click on the real component within the bounds it sends.
   */
  private fun customStatusBarWidgetToProtocol(anchor: String?, hostComponent: JComponent): WidgetModel {
    val trackOptions = TrackOptions(
      session.appSession,
      false,
    )

    val beControl = hostComponent.toBeModel(trackOptions, serviceLifetime)
    val customWidgetModel = CustomWidgetModel(beControl, anchor)
    beControl.visible.value = if (hostComponent.isVisible) ControlVisibility.Visible else ControlVisibility.Collapsed
    beControl.enabled.value = hostComponent.isEnabled
    customWidgetModel.click.advise(serviceLifetime) { bounds -> click(hostComponent, bounds) }
    hostComponent.addPropertyChangeListener("enabled") { beControl.enabled.value = hostComponent.isEnabled }
    hostComponent.addHierarchyListener {
      beControl.visible.value = if (hostComponent.isVisible) ControlVisibility.Visible else ControlVisibility.Collapsed
    }
    return customWidgetModel
  }

  @Suppress("DEPRECATION")
  private fun com.intellij.openapi.wm.StatusBarWidget.WidgetPresentation.toProtocol(component: JComponent): WidgetPresentationModel? {
    val protocolModel = when (this) {
      is com.intellij.openapi.wm.StatusBarWidget.MultipleTextValuesPresentation -> MultipleTextValuesWidgetPresentationModel().apply {
        showPopup.advise(serviceLifetime) { bounds -> click(component, bounds) }
      }
      is com.intellij.openapi.wm.StatusBarWidget.TextPresentation -> TextWidgetPresentationModel()
      is com.intellij.openapi.wm.StatusBarWidget.IconPresentation -> IconWidgetPresentationModel()
      else -> return null
    }

    protocolModel.click.advise(serviceLifetime) { event ->
      val mouseEvent = fromProtocol(event, component)
      clickConsumer?.consume(mouseEvent)
    }

    protocolModel.updateFrom(this)
    return protocolModel
  }

  /**
   * Text and icon presentations each start a coroutine in coroutineScope that collects their flow.
   * Each emission sets the model value and fires updated. Text alignment is copied once before
   * collecting. Any other presentation returns null.
   */
  private fun WidgetPresentation.toProtocol(widgetId: String, anchor: String?): PredefinedWidgetModel? {
    val widgetModel: PredefinedWidgetModel
    val presentationModel: WidgetPresentationModel
    when (this) {
      is TextWidgetPresentation -> {
        val textModel = TextWidgetPresentationModel()
        presentationModel = textModel
        widgetModel = PredefinedWidgetModel(presentationModel, anchor)
        val textPresentation = this
        coroutineScope.launch {
          textModel.alignment.value = textPresentation.alignment
          textPresentation.text().collect {
            textModel.text.value = it
            widgetModel.updated.fire(Unit)
          }
        }
      }

      is IconWidgetPresentation -> {
        val iconModel = IconWidgetPresentationModel()
        presentationModel = iconModel
        widgetModel = PredefinedWidgetModel(presentationModel, anchor)
        val iconPresentation = this
        coroutineScope.launch {
          iconPresentation.icon().collect {
            iconModel.icon.value = it?.toModel()
            widgetModel.updated.fire(Unit)
          }
        }
      }

      else -> return null
    }

    // Click handlers need a component, so a JPanel that is never shown supplies the project and a
    // mock status bar with the current editor through UiDataProvider. It is marked as showing
    // through UIUtil, and the consumer runs inside a WriteIntentReadAction.
    val fakeComponent = object : JPanel(), UiDataProvider {
      override fun uiDataSnapshot(sink: DataSink) {
        sink.set(CommonDataKeys.PROJECT, session.project)
        sink.set(PlatformDataKeys.STATUS_BAR, BackendMockStatusBar(session.project, widgetPresentationDataContext.currentFileEditor.value))
      }
    }
    fakeComponent.setWidgetId(widgetId)
    UIUtil.markAsShowing(fakeComponent, true)
    presentationModel.click.advise(serviceLifetime) { event ->
      val mouseEvent = fromProtocol(event, fakeComponent)
      clickConsumer?.let { consumer -> WriteIntentReadAction.run { consumer.invoke(mouseEvent) } }
    }

    presentationModel.updateFrom(this)
    return widgetModel
  }

  /**
   * runBlocking holds the calling thread until the suspending getters return. It is reached both
   * from the EDT during conversion and from widgetUpdated events.
   */
  private fun WidgetPresentationModel.updateFrom(reactivePresentation: WidgetPresentation) {
    shortcutText.value = runBlocking { reactivePresentation.getShortcutText() }
    tooltipText.value = runBlocking { reactivePresentation.getTooltipText() }
  }

  @Suppress("DEPRECATION")
  private fun WidgetPresentationModel.updateFrom(presentation: com.intellij.openapi.wm.StatusBarWidget.WidgetPresentation) {
    // The casts rely on the model having been built from the same presentation kind in toProtocol;
    // a presentation of any other kind leaves the model unchanged.
    when (presentation) {
      is com.intellij.openapi.wm.StatusBarWidget.MultipleTextValuesPresentation -> (this as MultipleTextValuesWidgetPresentationModel).updateFrom(presentation)
      is com.intellij.openapi.wm.StatusBarWidget.TextPresentation -> (this as TextWidgetPresentationModel).updateFrom(presentation)
      is com.intellij.openapi.wm.StatusBarWidget.IconPresentation -> (this as IconWidgetPresentationModel).updateFrom(presentation)
    }
  }

  @Suppress("DEPRECATION")
  private fun MultipleTextValuesWidgetPresentationModel.updateFrom(presentation: MultipleTextValuesPresentation) {
    shortcutText.value = presentation.shortcutText
    tooltipText.value = presentation.tooltipText
    selectedValue.value = presentation.selectedValue
    icon.value = presentation.icon?.toModel()
  }

  private fun TextWidgetPresentationModel.updateFrom(presentation: TextPresentation) {
    shortcutText.value = presentation.shortcutText
    tooltipText.value = presentation.tooltipText
    text.value = presentation.text
    alignment.value = presentation.alignment
  }

  private fun IconWidgetPresentationModel.updateFrom(presentation: IconPresentation) {
    shortcutText.value = presentation.shortcutText
    tooltipText.value = presentation.tooltipText
    icon.value = presentation.icon?.toModel()
  }

  /**
   * A null bounds model is passed on as null; the synthetic click runs inside withScreenBounds for
   * the component.
   */
  private fun click(component: JComponent, bounds: RectangleModel?) {
    BackendClientComponentHost.getInstance().withScreenBounds(component, bounds?.fromModel()) {
      click(component)
    }
  }

  // Simulates a left-button click on the component through the IDE event queue
  private fun click(component: JComponent) {
    // Sent in order entered, pressed, released, clicked, all at coordinates 0,0 with no modifiers
    // and a click count of 1. Each is handed straight to dispatchEvent rather than posted to the
    // queue.
    val eventIds: IntArray = intArrayOf(
      MouseEvent.MOUSE_ENTERED,
      MouseEvent.MOUSE_PRESSED,
      MouseEvent.MOUSE_RELEASED,
      MouseEvent.MOUSE_CLICKED
    )
    val eventQueue = IdeEventQueue.getInstance()
    for (id in eventIds) {
      val mouseEvent = MouseEvent(
        component,
        id,
        System.currentTimeMillis(),
        0,
        0,
        0,
        1,
        false,
        MouseEvent.BUTTON1)
      eventQueue.dispatchEvent(mouseEvent)
    }
  }

  /**
   * Copies the event ID, modifiers, coordinates, click count and button from the client. The
   * timestamp is taken locally and the popup-trigger flag is always false. For example, a client
   * press at x=5, y=3 becomes a MouseEvent on the component at 5,3.
   */
  private fun fromProtocol(mouseEventModel: MouseEventModel, component: JComponent): MouseEvent {
    return MouseEvent(component, mouseEventModel.id, System.currentTimeMillis(), mouseEventModel.modifiers, mouseEventModel.x, mouseEventModel.y, mouseEventModel.clickCount, false, mouseEventModel.button)
  }
}
