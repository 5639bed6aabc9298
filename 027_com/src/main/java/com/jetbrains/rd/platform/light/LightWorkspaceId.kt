package com.jetbrains.rd.platform.light

import com.intellij.configurationStore.ProjectStoreDescriptor
import com.intellij.configurationStore.ProjectWorkspaceId
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMUtil
import com.intellij.platform.eel.fs.EelFiles
import com.intellij.platform.eel.fs.EelOpenOption
import java.nio.charset.StandardCharsets
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.util.UUID
import org.jdom.Element
import org.jetbrains.annotations.VisibleForTesting

object LightWorkspaceId {
  private val LOG = logger<LightWorkspaceId>()

  private const val PROJECT_ID_COMPONENT = "ProjectId"
  private const val WORKSPACE_XML = "workspace.xml"

  /**
   * The workspace file for an already-loaded `descriptor`, wherever its identity file is rooted.
   */
  fun workspaceFileFor(descriptor: ProjectStoreDescriptor): Path =
    workspaceFileFor(dotIdea = descriptor.dotIdea, projectFile = descriptor.projectIdentityFile)

  /** The workspace file for a project opened from [projectRoot] with the default `.idea` layout. */
  fun defaultWorkspaceFileFor(projectRoot: Path): Path =
    projectRoot.resolve(Project.DIRECTORY_STORE_FOLDER).resolve(WORKSPACE_XML)

  /**
   * A non-null `dotIdea` wins. Otherwise `foo.ipr` maps to `foo.iws`, and a name without `.ipr`,
   * such as `foo.xml`, maps to `foo.xml.iws`.
   */
  @VisibleForTesting
  fun workspaceFileFor(dotIdea: Path?, projectFile: Path): Path =
    dotIdea?.resolve(WORKSPACE_XML)
    // for .ipr-based projects, the workspace lives in a sibling `.iws` file
    ?: projectFile.resolveSibling(projectFile.fileName.toString().removeSuffix(".ipr") + ".iws")

  /** Reads the workspace id from [workspaceFile], creating or backfilling one if it is missing. */
  @VisibleForTesting
  fun getOrCreateWorkspaceId(workspaceFile: Path): ProjectWorkspaceId? = getOrCreateWorkspaceId(workspaceFile, readWorkspaceText(workspaceFile))

  /**
   * Returns the workspace id already recorded in [workspaceFile], generating and persisting a new one if it is absent.
   *
   * [text] is the file content, or `null` when the file does not exist. Returns `null` if the file cannot be parsed,
   * has an unexpected root element, or cannot be created or rewritten.
   *
   * Note that the file is read outside any lock, so two racing processes may obtain different ids.
   * The atomic `CREATE_NEW` write turns that race into "the loser adopts the id the winner already wrote".
   * Competing rewrites of an existing `workspace.xml` are a weaker guarantee (atomic replace, last writer wins).
   */
  fun getOrCreateWorkspaceId(workspaceFile: Path, text: String?): ProjectWorkspaceId? =
    if (text == null) writeNewFile(workspaceFile) else readOrWriteIntoExitstingFile(workspaceFile, text)

  /** Reads the content of [workspaceFile], or `null` if it does not exist. */
  fun readWorkspaceText(workspaceFile: Path): String? =
    try {
      EelFiles.readString(workspaceFile, StandardCharsets.UTF_8)
    }
    catch (e: NoSuchFileException) {
      // A missing file maps to null, which selects the create path; other read failures propagate
      // to the caller.
      null
    }

  /** Parses an existing [workspace.xml][workspaceFile], generating and persisting an id if it is missing. */
  private fun readOrWriteIntoExitstingFile(workspaceFile: Path, text: String): ProjectWorkspaceId? {
    val root = try {
      JDOMUtil.load(text)
    }
    catch (e: Exception) {
      LOG.warn("Not touching '$workspaceFile': cannot parse it", e)
      return null
    }
    // Only a `project` root is rewritten, so unrelated XML at this path is left intact.
    if (root.name != "project") {
      LOG.warn("Not touching '$workspaceFile': unexpected root element '${root.name}'")
      return null
    }
    // An unparseable id falls through to generating a fresh one; only a valid id is returned
    // without rewriting the file.
    findProjectIdComponent(root)?.getAttributeValue("id")?.let { raw ->
      ProjectWorkspaceId.parseOrNull(raw)?.let {
        return it
      }
    }

    val fresh = ProjectWorkspaceId.generate()
    // A component whose id did not parse is reused and its id overwritten, so a second `ProjectId`
    // component is never added.
    findProjectIdComponent(root)?.setAttribute("id", fresh.value) ?: root.addContent(newProjectIdComponent(fresh))
    return try {
      val updated = JDOMUtil.write(root)
      // Replace atomically so a crash can never truncate or corrupt `workspace.xml`.
      replaceAtomically(workspaceFile, updated)
      fresh
    }
    catch (e: Exception) {
      LOG.warn("Cannot persist a new project workspace id to '$workspaceFile'", e)
      null
    }
  }

  /** Creates a minimal [workspace.xml][workspaceFile] holding a freshly generated `ProjectId`. */
  private fun writeNewFile(workspaceFile: Path): ProjectWorkspaceId? {
    val workspaceId = ProjectWorkspaceId.generate()
    val root = Element("project").setAttribute("version", "4").apply {
      addContent(newProjectIdComponent(workspaceId))
    }
    // `FileAlreadyExistsException` is caught before the generic handler, so losing the
    // `CREATE_NEW` race adopts the winner's id instead of returning null.
    return try {
      val updated = JDOMUtil.write(root)
      // `CREATE_PARENTS` creates a `.idea` directory that might not exist yet.
      EelFiles.write(workspaceFile, updated.toByteArray(StandardCharsets.UTF_8), StandardOpenOption.CREATE_NEW, EelOpenOption.CREATE_PARENTS)
      workspaceId
    }
    catch (e: FileAlreadyExistsException) {
      // The file was created by someone else first - adopt whatever id it holds
      readExistingIdOrNull(workspaceFile)
    }
    catch (e: Exception) {
      LOG.warn("Cannot create '$workspaceFile' with a new project workspace id", e)
      null
    }
  }

  /** Re-reads the id already persisted into [workspaceFile], or `null` if it is not readable. */
  private fun readExistingIdOrNull(workspaceFile: Path): ProjectWorkspaceId? =
    try {
      // A missing file, bad XML, a missing component or an unparseable id all yield null.
      findProjectIdComponent(JDOMUtil.load(EelFiles.readString(workspaceFile, StandardCharsets.UTF_8)))?.getAttributeValue("id")?.let(ProjectWorkspaceId::parseOrNull)
    }
    catch (e: Exception) {
      LOG.warn("Cannot read the project workspace id back from '$workspaceFile'", e)
      null
    }

  private fun findProjectIdComponent(root: Element): Element? =
    root.getChildren("component").filterIsInstance<Element>().firstOrNull { it.getAttributeValue("name") == PROJECT_ID_COMPONENT }

  private fun newProjectIdComponent(id: ProjectWorkspaceId): Element =
    Element("component").setAttribute("name", PROJECT_ID_COMPONENT).setAttribute("id", id.value)

  /**
   * Writes [content] to a temporary sibling file and moves it over [workspaceFile].
   */
  private fun replaceAtomically(workspaceFile: Path, content: String) {
    // The random UUID suffix gives every writer its own temp file, for example
    // `workspace.xml.<uuid>.tmp`, and `CREATE_NEW` fails rather than reuse an existing one. The
    // temp file sits beside the target so the move stays within one directory.
    val tmp = workspaceFile.resolveSibling(workspaceFile.fileName.toString() + "." + UUID.randomUUID() + ".tmp")
    try {
      EelFiles.write(tmp, content.toByteArray(StandardCharsets.UTF_8), StandardOpenOption.CREATE_NEW)
      try {
        Files.move(tmp, workspaceFile, StandardCopyOption.ATOMIC_MOVE)
      }
      catch (e: AtomicMoveNotSupportedException) {
        // Fall back to a plain replace when an atomic move is not supported
        Files.move(tmp, workspaceFile, StandardCopyOption.REPLACE_EXISTING)
      }
    }
    finally {
      // After a successful move the temp path no longer exists, so this only removes a leftover
      // when the write or the move failed.
      Files.deleteIfExists(tmp)
    }
  }
}
