/*
 * Supplies a project's name as the progress label for its import.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Project

private class ProjectNameLabel(private val projectToImport: Project) : () -> CharSequence? {
  override fun invoke() = projectToImport.name
}
