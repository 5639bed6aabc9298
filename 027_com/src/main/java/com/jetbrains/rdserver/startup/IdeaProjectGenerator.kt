/*
 * Ensures an IDEA project exists for a solution directory and returns the directory to open as the
 * project. A virtual solution with an existing root .idea returns the root itself. Otherwise a
 * content root under .idea/.idea-backend is reused when both its .iml and modules.xml exist. If
 * not, it is generated with a single-module .iml and a modules.xml that points at it.
 */
package com.jetbrains.rdserver.startup

import com.intellij.openapi.diagnostic.Logger
import java.io.File

private val LOG = Logger.getInstance("com.jetbrains.rdserver.startup")

/**
 * Generate `.idea` directory for an arbitrary project
 * @return path of a project directory (aka content root)
 */
fun generateIdeaProject(solutionDirectory: String, virtualSolution: Boolean): String {
  LOG.info("Requested IDEA project in directory $solutionDirectory, virtual solution=$virtualSolution")

  val solutionFile = File(solutionDirectory)

  // Virtual solutions reuse an existing `.idea` in the root
  if (virtualSolution) {
    val dotIdea = File(solutionFile, ".idea")
    if (dotIdea.exists()) {
      LOG.info("Found existing .idea in $solutionFile")
      return solutionFile.absolutePath
    }
  }

  // We have a given project root with actual files, create .idea or reuse existing
  val contentRoot = File(solutionFile, ".idea/.idea-backend")
  // nameWithoutExtension drops text after the last dot, so directory app.v2 yields app.iml.
  val imlFileName = "${solutionFile.nameWithoutExtension}.iml"
  val imlPath = File(contentRoot, imlFileName)
  val dotIdea = File(contentRoot, ".idea")
  val modulesXmlPath = File(dotIdea, "modules.xml")

  // Both files must exist for reuse; if either is missing, both are rewritten.
  if (imlPath.exists() && modulesXmlPath.exists()) {
    LOG.info("Found existing .idea in $contentRoot")
    return contentRoot.absolutePath
  }

  LOG.info("Generating new .idea in $contentRoot")
  // writeText does not create parent folders, so directories are made before each file is written.
  contentRoot.mkdirs()
  generateImlFile(imlPath, solutionDirectory)

  dotIdea.mkdirs()
  generateModulesXml(modulesXmlPath, imlFileName)

  return contentRoot.absolutePath
}

private fun generateImlFile(file: File, contentRoot: String) {
  file.writeText("""<?xml version="1.0" encoding="UTF-8"?>
<module type="JAVA_MODULE" version="4">
  <component name="NewModuleRootManager" inherit-compiler-output="true">
    <exclude-output />
    <content url="file:///$contentRoot">
      <sourceFolder url="file:///$contentRoot" isTestSource="false" />
    </content>
    <orderEntry type="inheritedJdk" />
    <orderEntry type="sourceFolder" forTests="false" />
  </component>
</module>""")
}

private fun generateModulesXml(file: File, imlFile: String) {
  file.writeText("""<?xml version="1.0" encoding="UTF-8"?>
<project version="4">
  <component name="ProjectModuleManager">
    <modules>
      <module fileurl="file://${"$"}PROJECT_DIR${"$"}/${imlFile}" filepath="${"$"}PROJECT_DIR${"$"}/${imlFile}" />
    </modules>
  </component>
</project>""")
}
