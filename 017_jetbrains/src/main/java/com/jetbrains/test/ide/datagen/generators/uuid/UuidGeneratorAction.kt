/*
 * Test data generator action that produces a random UUID string each time it generates.
 */
package com.jetbrains.test.ide.datagen.generators.uuid

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorAction
import java.util.UUID

class UuidGeneratorAction : TestDataGeneratorAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override val name: String = "UUID"

  override val velocityVariableName: String = "uuid"

  /**
   * randomUUID gives a version 4 UUID, formatted as 36 characters with hyphens.
   */
  override fun generate(): String = UUID.randomUUID().toString()
}
