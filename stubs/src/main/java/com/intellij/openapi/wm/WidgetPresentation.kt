// Stand-in for the IDE host: status-bar widgets described by their presentation (icon, text, tooltip, click).
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import java.awt.event.MouseEvent
import javax.swing.Icon

interface WidgetPresentation {
  suspend fun getTooltipText(): String? = null

  val clickConsumer: ((MouseEvent) -> Unit)?
    get() = null
}

interface IconWidgetPresentation : WidgetPresentation {
  fun icon(): Flow<Icon?>
}

interface TextWidgetPresentation : WidgetPresentation {
  val alignment: Float

  fun text(): Flow<String?>
}

interface WidgetPresentationDataContext {
  val project: Project
}

interface WidgetPresentationFactory {
  fun createPresentation(context: WidgetPresentationDataContext, scope: CoroutineScope): WidgetPresentation
}
