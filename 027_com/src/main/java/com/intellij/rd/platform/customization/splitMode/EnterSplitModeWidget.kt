/*
 * Adds a status bar icon that starts the split mode restart when clicked. The factory answers its
 * availability, status bar and configurability questions through isRunSplitAvailable. It is
 * enabled by default only when, in addition, an open project is an IntelliJ Platform project.
 * createPresentation builds a widget bound to the given context, and on click that context's
 * project is passed to EnterSplitModeManager.
 */
package com.intellij.rd.platform.customization.splitMode

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.IntelliJProjectUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.IconWidgetPresentation
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.WidgetPresentation
import com.intellij.openapi.wm.WidgetPresentationDataContext
import com.intellij.openapi.wm.WidgetPresentationFactory
import com.jetbrains.rd.RdPlatformBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.jetbrains.annotations.ApiStatus
import java.awt.event.MouseEvent
import javax.swing.Icon

private const val ID = "EnterSplitModeWidget"

private class EnterSplitModeWidget(
  private val context: WidgetPresentationDataContext,
) : IconWidgetPresentation {
  /**
   * The flow emits one fixed icon and then completes, so the icon never changes.
   */
  override fun icon(): Flow<Icon> = flow { emit(AllIcons.Modules.Split) }

  /**
   * The getter builds a new lambda on each access, and the project is read from the context when
   * the click happens.
   */
  override val clickConsumer: (MouseEvent) -> Unit
    get() = { EnterSplitModeManager.runAppInSplitMode(context.project) }

  override suspend fun getTooltipText(): String {
    return RdPlatformBundle.message("widget.EnterSplitMode.text")
  }
}

@ApiStatus.Internal
class EnterSplitModeWidgetFactory : StatusBarWidgetFactory, WidgetPresentationFactory {
  override fun getId(): String = ID

  override fun getDisplayName(): String {
    return RdPlatformBundle.message("widget.EnterSplitMode.text")
  }

  override fun isEnabledByDefault(): Boolean {
    // Both conditions must hold, and any single open IntelliJ Platform project is enough to
    // satisfy the second.
    return isRunSplitAvailable() && ProjectManager.getInstance().openProjects.any { IntelliJProjectUtil.isIntelliJPlatformProject(it) }
  }

  override fun isAvailable(project: Project): Boolean = isRunSplitAvailable()

  override fun canBeEnabledOn(statusBar: StatusBar): Boolean = isRunSplitAvailable()

  override fun isConfigurable(): Boolean = isRunSplitAvailable()

  override fun createPresentation(context: WidgetPresentationDataContext, scope: CoroutineScope): WidgetPresentation {
    return EnterSplitModeWidget(context)
  }
}
