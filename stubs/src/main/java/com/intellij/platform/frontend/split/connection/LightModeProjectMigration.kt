// Stand-in for the IDE host: the split-mode frontend's step that moves a light-mode project's state over to the backend's project.
package com.intellij.platform.frontend.split.connection

import com.intellij.openapi.client.ClientProjectSession

interface LightModeProjectMigration {
  suspend fun migrateProject(projectSession: ClientProjectSession)
}
