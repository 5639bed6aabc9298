/*
 * Builds a connection descriptor from settings, choosing a project-level connection id when the
 * settings' service factory is local and an app-level one otherwise; the JvmName makes Java
 * callers see these functions in TmsConnectionDescriptorKt.
 */
@file:JvmName("TmsConnectionDescriptorKt")

package com.jetbrains.test.ide.tms.settings

import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.TmsConnectionId
import com.jetbrains.test.ide.tms.data.TmsIntegrationServices
import com.jetbrains.test.ide.tms.data.isLocal
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
fun UnifiedTmsConnectionSettings.createDescriptor(project: Project): TmsConnectionDescriptor {
  return TmsIntegrationServices.getAll()[serviceId]?.let { factory ->
    if (factory.isLocal()) {
      projectLevelDescriptor(this, project)
    }
    else {
      appLevelDescriptor(this)
    }
  }?: appLevelDescriptor(this)
}

private fun projectLevelDescriptor(settings: UnifiedTmsConnectionSettings, project: Project): TmsConnectionDescriptor {
  return TmsConnectionDescriptor(TmsConnectionId.projectLevel(project, settings.id), settings.serviceId, settings.projectId, settings.projectName)
}

private fun appLevelDescriptor(settings: UnifiedTmsConnectionSettings): TmsConnectionDescriptor {
  return TmsConnectionDescriptor(TmsConnectionId.appLevel(settings.id), settings.serviceId, settings.projectId, settings.projectName)
}
