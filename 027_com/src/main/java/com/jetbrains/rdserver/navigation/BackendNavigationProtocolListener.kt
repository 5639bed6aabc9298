/*
 * Opens editors in the session's project for navigation requests that arrive over the protocol
 * model. When the extension is created, it subscribes two handlers: a fire-and-forget signal that
 * opens a text editor on the UI thread, and a suspend call that opens the file and answers true or
 * false. Both handlers first turn the request into a descriptor through createDescriptor. Requests
 * that cannot be resolved are dropped after a log message.
 */
package com.jetbrains.rdserver.navigation

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.rd.util.launchOnUiAllowInlining
import com.intellij.openapi.rd.util.setSuspendPreserveClientId
import com.intellij.openapi.vfs.VfsUtil
import com.jetbrains.rd.ide.model.Navigation
import com.jetbrains.rd.ide.model.NavigationByFileId
import com.jetbrains.rd.ide.model.NavigationByPath
import com.jetbrains.rd.ide.model.ProjectDocumentOperationModel
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.vfs.fromModel
import java.io.File
import java.nio.file.InvalidPathException

class BackendNavigationProtocolListener : SolutionExtListener<ProjectDocumentOperationModel> {
  override fun extensionCreated(
    lifetime: Lifetime,
    session: ClientProjectSession,
    model: ProjectDocumentOperationModel
  ) {
    LOG.trace { "[service] MyProtocolListener\$extensionCreated: subscribe on `navigate`" }
    model.navigate.advise(lifetime) { navigation ->
      LOG.debug { "Received command to navigate to $navigation" }
      // An unresolved target ends this handler with no editor opened and nothing sent back to the
      // sender.
      val descriptor = createDescriptor(navigation, session) ?: return@advise
      // The editor is opened in a UI-thread coroutine tied to the same lifetime as the
      // subscription.
      lifetime.launchOnUiAllowInlining {
        LOG.debug { "Navigation to (${descriptor.file}, ${descriptor.offset})" }
        FileEditorManager.getInstance(session.project).openTextEditor(descriptor, true)
      }
    }

    model.navigateAsync.setSuspendPreserveClientId { _, navigation ->
      LOG.debug { "Received command to navigate to $navigation" }
      // Returning false tells the caller that the target file could not be resolved.
      val descriptor = createDescriptor(navigation, session) ?: return@setSuspendPreserveClientId false
      LOG.debug { "Navigation to (${descriptor.file}, ${descriptor.offset})" }
      // The Ex type provides openFile with FileEditorOpenOptions, which carries focus and caret
      // offset in one call.
      val fileEditorManagerEx = session.project.serviceAsync<FileEditorManager>() as FileEditorManagerEx
      fileEditorManagerEx.openFile(descriptor.file, FileEditorOpenOptions(requestFocus = true, offset = descriptor.offset))
      true
    }
  }

  /** Resolves the navigation target to a file and offset, or returns null if the file cannot be found. */
  private fun createDescriptor(navigation: Navigation, session: ClientProjectSession): OpenFileDescriptor? {
    val (file, offset) =
      when (navigation) {
        is NavigationByPath -> {
          val basePath = session.project.basePath ?: return null
          // The base is made absolute and normalized so it has the same form as the target in the
          // prefix check below.
          val baseDir = File(basePath).toPath().toAbsolutePath().normalize()
          val target = try {
            // Normalizing removes ".." segments, so a base of /proj with "../etc/x" becomes /etc/x
            // and is rejected at the check below.
            baseDir.resolve(navigation.pathToFile).normalize()
          }
          catch (e: InvalidPathException) {
            LOG.warn("cannot find file by path ${navigation.pathToFile}")
            return null
          }
          // Path.startsWith compares whole name elements, so /proj2/a is not treated as being
          // inside /proj.
          if (!target.startsWith(baseDir)) {
            LOG.warn("path ${navigation.pathToFile} is outside of the project directory")
            return null
          }
          // The true argument refreshes the virtual file system when the file is not yet known to
          // it.
          val file = VfsUtil.findFileByIoFile(target.toFile(), true)
          if (file == null) {
            LOG.warn("cannot find file by path ${navigation.pathToFile}")
            return null
          }
          file to navigation.offset
        }
        is NavigationByFileId -> {
          val file = navigation.fileId.fromModel(session.appSession)
          if (file == null) {
            LOG.warn("cannot find file by id ${navigation.fileId}")
            return null
          }
          file to navigation.offset
        }
        else -> {
          // Any other Navigation subtype is logged as an error, not a warning, and no editor is
          // opened.
          LOG.error("Unknown protocol navigation type: $navigation")
          return null
        }
      }

    return OpenFileDescriptor(session.project, file, offset)
  }
}
