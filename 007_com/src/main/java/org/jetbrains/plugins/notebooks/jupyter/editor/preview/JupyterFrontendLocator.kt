package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.util.PathUtil
import java.io.File
import java.net.URL

class JupyterFrontendLocator {
  companion object {
    fun getResource(path: String) : URL {
      val javaClass = JupyterFrontendLocator::class.java

      // If resource is available at the classpath, use it
      javaClass.classLoader.getResource(path)?.let {
        return it
      }

      // In other case recalculate its location relative to the jar of this class
      val myPath = PathUtil.getJarPathForClass(javaClass)
      // Resolves two levels above this class's jar. For a jar at /x/lib/p.jar, buildPath is /x/lib
      // and path resolves under /x.
      val buildPath = File(myPath).parentFile
      val parent = buildPath.parentFile
      val index = File(parent, path)
      assert(index.exists())  {"Can't find $index"}
      return index.toURI().toURL()
    }
  }
}
