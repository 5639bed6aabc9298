/*
 * Mirrors status bar widgets that the backend sends over the protocol onto the status bar of the
 * client's project frame. When the extension is created, it waits on the EDT for the project
 * frame, then watches the model's widget map, where each entry gets its own lifetime. A widget is
 * added only when the client has no widget, created widget or factory with the same ID. Predefined
 * widgets become presentations that read tooltip and shortcut text from the model and fire clicks
 * back to it. Custom widgets become a view component with a click listener on each descendant, and
 * every added widget is refreshed when its model's updated signal fires.
 */
package com.jetbrains.rdclient.status

import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager
import com.intellij.util.application
import com.intellij.util.Consumer
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.ide.model.ComponentRect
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
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toModel
import java.awt.Component
import java.awt.Rectangle
import java.awt.event.MouseEvent
import kotlinx.coroutines.Dispatchers

/**
 * Registered as a solution extension listener for StatusBarModel, so extensionCreated runs once
 * per session model with that model's lifetime.
 */
internal class FrontendStatusBarModelListener : SolutionExtListener<StatusBarModel> {
  companion object {
    internal val logger: Logger = Logger.getInstance(FrontendStatusBarModelListener::class.java)
  }

  override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: StatusBarModel) {
    // The status bar is only touched on the EDT, and launching under the lifetime ties the wait
    // for the frame to the session model.
    lifetime.launch(Dispatchers.EDT) {
      val statusBar: StatusBar? = WindowManager.getInstance().getIdeFrameDeferred(session.getProject()).await()?.statusBar
      // When the frame or its status bar is missing, nothing is bound and backend widgets never
      // show for this session.
      if (statusBar == null) {
        logger.warn("No status bar found for project ${session.getProject()}")
        return@launch
      }

      bindModel(lifetime, session, model, statusBar)
    }
  }

  /**
   * The view callback runs for each entry already in the map and for each one added later, and
   * widgetLifetime ends when that entry is removed or replaced, or when the outer lifetime ends.
   */
  internal fun bindModel(lifetime: Lifetime, session: ClientProjectSession, model: StatusBarModel, statusBar: StatusBar) {
    model.id2Widgets.view(lifetime) { widgetLifetime: Lifetime, widgetId: String, widgetModel: WidgetModel ->
      val currentWidget = statusBar.getWidget(widgetId)
      logger.debug { "Got the following current widget with ID '$widgetId': $currentWidget." }

      if (shouldAddHostWidget(session.getProject(), widgetId, statusBar)) {
        logger.debug { "Widget with ID '$widgetId' not found on a clint side. Proceed with the widget." }
        addProtocolWidgetToStatusBar(widgetLifetime, session.getProject(), widgetModel, widgetId, statusBar)
      }
    }
  }

  /**
   * The client version always wins over the backend one. For example, if the backend sends ID "X"
   * and any client factory has ID "X", the backend widget is skipped even if that factory never
   * created a widget.
   */
  private fun shouldAddHostWidget(project: Project, widgetId: String, statusBar: StatusBar): Boolean {
    val existingWidget = statusBar.getWidget(widgetId)
    if (existingWidget != null) {
      logger.debug { "Widget with ID '$widgetId' already exists on a client side. No need to add it on a status bar." }
      return false
    }

    val widgetManager: StatusBarWidgetsManager = project.service<StatusBarWidgetsManager>()
    // This catches widgets the manager already created for this ID, even when they are not
    // currently on the status bar.
    if (widgetManager.wasWidgetCreated(widgetId)) {
      logger.debug { "Widget with ID '$widgetId' have registered factory on a client side. Check if widget enabled." }
      return false
    }

    val factory = StatusBarWidgetFactory.EP_NAME.extensionList.firstOrNull { it.id == widgetId }
    if (factory != null) {
      logger.debug { "Widget with ID '$widgetId' have registered factory EP on a client side. Ignore backend widget version." }
      return false
    }

    logger.debug { "Widget with ID '$widgetId' not found on a client side. Allow to add this widget on a status bar." }
    return true
  }

  private fun addProtocolWidgetToStatusBar(lifetime: Lifetime,
                                           project: Project,
                                           model: WidgetModel,
                                           widgetId: String,
                                           statusBar: StatusBar) {
    // Model or presentation types not handled by fromProtocol yield null, so that widget is
    // skipped without a log message.
    val widget = model.fromProtocol(lifetime, widgetId, project) ?: return
    val anchor = model.anchor ?: ""

    // The disposable is nested in the widget lifetime, so the status bar's registration of the
    // widget is disposed when the entry goes away.
    val parentDisposable = lifetime.createNestedDisposable()

    logger.debug { "Add host widget with ID '$widgetId' presentation on client status bar." }
    statusBar.addWidget(widget, anchor, parentDisposable)
    // Presentations read model values on demand, so asking the status bar to update by ID is
    // enough to show new text or tooltips.
    model.updated.advise(lifetime) { statusBar.updateWidget(widgetId) }
  }

  private fun WidgetModel.fromProtocol(
    widgetLifetime: Lifetime,
    widgetId: String,
    project: Project,
  ): StatusBarWidget? {
    return when (this) {
      is PredefinedWidgetModel -> fromProtocol(widgetLifetime, widgetId, project)
      is CustomWidgetModel -> fromProtocol(widgetLifetime, widgetId)
      else -> null
    }
  }

  private fun PredefinedWidgetModel.fromProtocol(
    widgetLifetime: Lifetime,
    widgetId: String,
    project: Project,
  ): StatusBarWidget? {
    val widgetPresentation = this.presentation.fromProtocol(widgetLifetime, widgetId, project) ?: return null
    return HostStatusBarWidget(widgetId, widgetPresentation)
  }

  private fun WidgetPresentationModel.fromProtocol(
    widgetLifetime: Lifetime,
    widgetId: String,
    project: Project,
  ): StatusBarWidget.WidgetPresentation? {
    return when (this) {
      is MultipleTextValuesWidgetPresentationModel -> fromProtocol(widgetLifetime, widgetId, project)
      is IconWidgetPresentationModel -> fromProtocol(widgetLifetime)
      is TextWidgetPresentationModel -> fromProtocol(widgetLifetime)
      else -> null
    }
  }

  private fun MultipleTextValuesWidgetPresentationModel.fromProtocol(
    widgetLifetime: Lifetime,
    widgetId: String,
    project: Project,
  ): StatusBarWidget.WidgetPresentation {
    // The listener itself is passed along so the presentation can call its internal helpers, such
    // as getComponentScreenBounds.
    return MultipleTextValuesPresentation(widgetLifetime, this, project, widgetId, this@FrontendStatusBarModelListener)
  }

  private fun TextWidgetPresentationModel.fromProtocol(widgetLifetime: Lifetime): StatusBarWidget.WidgetPresentation {
    return TextWidgetPresentation(widgetLifetime, this)
  }

  private fun IconWidgetPresentationModel.fromProtocol(widgetLifetime: Lifetime): StatusBarWidget.WidgetPresentation {
    return IconWidgetPresentation(widgetLifetime, this)
  }

  private fun CustomWidgetModel.fromProtocol(
    widgetLifetime: Lifetime,
    widgetId: String
  ): StatusBarWidget {
    // The protocol content is turned into a Swing component whose bindings live as long as the
    // widget entry.
    val component = content.getView(widgetLifetime)

    // install the listener on the component and all of its descendants
    val listener = CustomWidgetListener(component, this, this@FrontendStatusBarModelListener)
    UIUtil.forEachComponentInHierarchy(component) {
      listener.installOn(it, true)
    }

    return CustomWidget(widgetId, component)
  }

  /**
   * Bounds are in screen coordinates, and AWT's locationOnScreen throws if the component is not
   * showing, so callers need a displayed component.
   */
  internal fun getComponentScreenBounds(component: Component): RectangleModel {
    return Rectangle(component.locationOnScreen, component.size).toModel()
  }

  /**
   * Shared base for the predefined presentations; it forwards tooltip, shortcut and clicks to the
   * protocol model.
   */
  abstract class DelegatingWidgetPresentation(private val widgetLifetime: Lifetime,
                                              private val presentationModel: WidgetPresentationModel
  ) : StatusBarWidget.WidgetPresentation {
    /**
     * The tooltip is read at call time rather than cached, so the value shown after an
     * updateWidget call is the current one.
     */
    override fun getTooltipText(): String? {
      return presentationModel.tooltipText.value
    }

    override fun getShortcutText(): String? {
      return presentationModel.shortcutText.value
    }

    private val mouseClickConsumer = Consumer<MouseEvent> { mouseEvent ->
      if (widgetLifetime.isAlive) {
        presentationModel.click.fire(mouseEvent.toProtocol())
      }
    }

    override fun getClickConsumer(): Consumer<MouseEvent>? = mouseClickConsumer

    private fun MouseEvent.toProtocol(): MouseEventModel {
      // No bounds are computed for these events, so both rectangle slots carry -1 in every field.
      val dummyRect = ComponentRect(-1, -1, -1, -1)
      return MouseEventModel(
        this.id,
        this.modifiersEx,
        this.x,
        this.y,
        this.clickCount,
        this.button,
        dummyRect,
        dummyRect,
        this.component?.let { ConverterStorage.getComponentId(it, ClientSessionsUtil.getCurrentSession(application)) }
      )
    }
  }
}
