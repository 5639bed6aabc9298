/*
 * Registers the Gauge spec integration, giving its id, name, icon and a localized description. It
 * tracks the Gauge Specification language instead of a file extension and creates the service for
 * a project.
 */
package com.jetbrains.test.ide.tms.data.local.gauge

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.jetbrains.integrations.core.TmsIntegrationService
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.LocalTmsIntegrationServiceFactory
import com.thoughtworks.gauge.language.Specification
import icons.GaugeIcons
import javax.swing.Icon

internal class GaugeSpecTmsIntegrationServiceFactory : LocalTmsIntegrationServiceFactory {
  override val id: String = GaugeSpecTmsIntegrationServiceId
  override val name: String = "Gauge Spec"
  override val icon: Icon = GaugeIcons.Gauge
  override val description: String = TmsBundle.message("tms.factory.gauge.description")
  override val fileExtensionToTrack: String? = null
  override val languageToTrack: Language get() = Specification.INSTANCE

  /**
   * The service reads the project's index and PSI, so without a project nothing is created.
   */
  override fun createIntegrationService(project: Project?): TmsIntegrationService? {
    if (project == null) return null
    return GaugeSpecTmsIntegrationService(project)
  }
}
