/*
 * Registers the Markdown local test-management integration, tracking `.md` files in the Markdown
 * language. It creates a `MarkdownLocalTmsIntegrationService` for a given project.
 */
package com.jetbrains.test.ide.tms.local.md.data

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.jetbrains.integrations.core.TmsIntegrationService
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.LocalTmsIntegrationServiceFactory
import javax.swing.Icon
import org.intellij.plugins.markdown.MarkdownIcons
import org.intellij.plugins.markdown.lang.MarkdownLanguage

class MarkdownLocalTmsIntegrationServiceFactory : LocalTmsIntegrationServiceFactory {
  override val id: String = MarkdownLocalTmsIntegrationServiceId
  override val name: String = MarkdownLocalTmsIntegrationServiceName
  override val icon: Icon = MarkdownIcons.MarkdownPlugin
  override val description: String = TmsBundle.message("tms.factory.markdown.description")
  override val fileExtensionToTrack: String = ".md"
  override val languageToTrack: Language = MarkdownLanguage.INSTANCE

  /**
   * Yields no service when no project is given.
   */
  override fun createIntegrationService(project: Project?): TmsIntegrationService? {
    return project?.let { MarkdownLocalTmsIntegrationService(it) }
  }
}
