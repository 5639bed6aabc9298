package org.jetbrains.plugins.notebooks.jupyter.remote.modules

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/**
 * The modules made for the files of remote Jupyter servers; they are no modules of the user's, so run configurations
 * do not offer them.
 */
@Service(Service.Level.PROJECT)
class JupyterRemoteEphemeralModuleManager {
  private val modules: MutableSet<Module> = ConcurrentHashMap.newKeySet()

  fun isModuleRegistered(module: Module): Boolean = module in modules

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterRemoteEphemeralModuleManager = project.service()
  }
}
