// Stand-in for the IDE host: navigates to requests: opens each source file in the project's editors (at the offset, when one is given).
package com.intellij.platform.ide.navigation

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.navigation.NavigationRequest
import com.intellij.platform.backend.navigation.NavigationRequests

class NavigationService(private val project: Project) {
  suspend fun navigate(request: NavigationRequest, options: NavigationOptions) = navigate(listOf(request), options)

  suspend fun navigate(requests: List<NavigationRequest>, options: NavigationOptions) {
    for (request in requests.filterIsInstance<NavigationRequests.Source>()) {
      val editors = FileEditorManager.getInstance(project)
      if (request.offset >= 0) editors.openTextEditor(OpenFileDescriptor(project, request.file, request.offset), options.requestFocus)
      else editors.openFile(request.file, options.requestFocus)
    }
  }
}
