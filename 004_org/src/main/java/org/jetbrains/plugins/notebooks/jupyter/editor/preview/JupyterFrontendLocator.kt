package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.util.PathUtil
import java.io.File
import java.net.URL

/**
 * Finds resources via the class loader or, failing that, in the directory above the plugin jar
 */
internal class JupyterFrontendLocator {
  companion object {
    fun getResource(path: String): URL {
      val clazz = JupyterFrontendLocator::class.java
      clazz.classLoader.getResource(path)?.let { return it }
      val myPath = PathUtil.getJarPathForClass(clazz)
      // Resolves path against the parent of the jar's directory, two levels above the jar file.
      val file = File(myPath).let { File(it.parentFile.parentFile, path) }
      // Checked only when JVM assertions are enabled.
      assert(file.exists()) { "Can't find $file" }
      return file.toURI().toURL()
    }
  }
}
