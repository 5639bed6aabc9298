package com.jetbrains.rdserver.projectView

import com.intellij.codeWithMe.ClientId
import com.intellij.idea.Main
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.codeWithMe.model.RdProjectViewAsyncPane
import com.jetbrains.codeWithMe.model.RdProjectViewNavigation
import com.jetbrains.codeWithMe.model.projectViewModel
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.ide.model.RdSolutionOpenStrategy_Unknown
import com.jetbrains.rd.ide.model.Solution
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities

/** The host's project view mirrored to a remote client: the pane's items sent as the client expands them, and its requests served. */
class BackendProjectViewHostTest {
  private val solution = Solution(RdProjectId("project"), RdSolutionOpenStrategy_Unknown(RdId(0), ByteArray(0)), emptyList())
  private lateinit var folder: Path
  private lateinit var project: Project
  private lateinit var host: BackendProjectViewHost
  private lateinit var pane: RdProjectViewAsyncPane

  @BeforeEach
  fun connect(@TempDir folder: Path) {
    this.folder = folder
    Files.createDirectories(folder.resolve("src"))
    Files.writeString(folder.resolve("src/app.py"), "print(1)\n")
    Files.writeString(folder.resolve("README.md"), "# readme\n")
    project = Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
    SwingUtilities.invokeAndWait { host = BackendProjectViewHost(RemoteSession(project, solution)) }
    pane = solution.projectViewModel.panes.getValue("ProjectPane")
  }

  @AfterEach
  fun disconnect() = SwingUtilities.invokeAndWait { host.dispose() }

  private fun await(condition: () -> Boolean) {
    for (i in 0 until 200) {
      if (condition()) return
      Thread.sleep(50)
    }
    assertTrue(condition())
  }

  /** The id and text of each item under that parent, in the order the client sorts them. */
  private fun children(parentId: Int?): List<Pair<Int, String>> =
    pane.items.entries.filter { it.value.parentId == parentId }.sortedBy { it.value.descriptor.sortKey }
      .map { it.key to it.value.descriptor.presentation.joinToString("") { f -> f.text } }

  private fun id(parentId: Int?, text: String): Int = children(parentId).single { it.second == text }.first

  @Test
  fun theClientExpandsTheProjectFolderAndOpensAFileFromIt() {
    // the project folder's node is the root: its children are sent first, folders before files
    await { children(null).isNotEmpty() }
    assertEquals(listOf("src", "README.md"), children(null).map { it.second })
    val src = pane.items.getValue(id(null, "src")).descriptor
    assertTrue(src.isDirectory && src.hasChildren && !src.canNavigate)
    assertEquals(folder.resolve("src").toString(), src.path)

    // expanding a folder sends its children under its id
    val srcId = id(null, "src")
    pane.expand.sync(srcId)
    await { children(srcId).isNotEmpty() }
    val appId = id(srcId, "app.py")
    assertTrue(pane.items.getValue(appId).descriptor.canNavigate)

    // the client opens the file: the host's editor opens it
    pane.navigate.sync(RdProjectViewNavigation(listOf(appId), true, false))
    val app = LocalFileSystem.getInstance().findFileByPath(folder.resolve("src/app.py").toString())!!
    await { FileEditorManager.getInstance(project).openFiles.contains(app) }

    // "Select In" on the host selects the file in the client's pane
    host.select("ProjectPane", null, app, false)
    await { pane.selection.value == appId }
  }

  /** A path the client names is found among the nodes sent; a path outside the project is not. */
  @Test
  fun expandingByPathFindsTheNodeOfTheFileOrAnswersMinusOne() {
    await { children(null).isNotEmpty() }
    pane.expand.sync(id(null, "src"))
    await { children(id(null, "src")).isNotEmpty() }
    val appId = pane.expandByPath.sync(folder.resolve("src/app.py").toString())
    assertEquals("app.py", pane.items.getValue(appId).descriptor.presentation.single().text)
    assertEquals(id(null, "src"), pane.items.getValue(appId).parentId)

    assertEquals(-1, pane.expandByPath.sync(folder.resolve("missing.py").toString()))
  }

  private class RemoteSession(private val project: Project, private val solution: Solution) : ClientProjectSession, ClientAppSession {
    override fun getClientId() = ClientId("remote client")
    override fun isLocal() = false
    override fun getProject() = project
    override fun getAppSession(): ClientAppSession = this
    override fun <T> getService(serviceClass: Class<T>): T? = if (serviceClass.isInstance(solution)) serviceClass.cast(solution) else null
  }
}
