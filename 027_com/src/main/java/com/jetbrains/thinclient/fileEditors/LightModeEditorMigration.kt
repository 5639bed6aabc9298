/*
 * Light-mode project migration hook that fetches the session project's
 * LightModeEditorMigrationService and suspends until its migrateProject completes.
 */
package com.jetbrains.thinclient.fileEditors

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.platform.frontend.split.connection.LightModeProjectMigration

class LightModeEditorMigration : LightModeProjectMigration {
  override suspend fun migrateProject(projectSession: ClientProjectSession): Unit = projectSession.project.service<LightModeEditorMigrationService>().migrateProject()
}
