/*
 * Maps saved editor file entries to thin-client virtual files and maps those files back to
 * identifiers. getFile tries three sources in order: a numeric id becomes an RdFileIdNew,
 * otherwise a protocol plus the URL's path becomes an RdFileIdOld, otherwise the URL goes through
 * the regular virtual file manager. The getters read the ids back from ThinClientVirtualFile
 * instances and give null or -1 for any other file. getFileByFileId is the shared path that
 * fetches the file from ThinClientVirtualFileManager.
 */
package com.jetbrains.thinclient.fs

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.FileIdAdapter
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.fileEditor.FileEntry
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdFileIdInMem
import com.jetbrains.rd.ide.model.RdFileIdNew
import com.jetbrains.rd.ide.model.RdFileIdOld
import com.jetbrains.rd.ide.vfs.IProtocolVirtualFile
import com.jetbrains.rdclient.protocol.IPermittedModalities
import javax.swing.SwingUtilities

internal class ThinClientFileIdAdapter : FileIdAdapter {
  override fun getFile(
    fileEntry: FileEntry,
    virtualFileManager: VirtualFileManager,
    project: Project,
  ): VirtualFile? {
    val id = fileEntry.id
    if (id != null) {
      // The same id fills both id and backendId, and a missing creation timestamp becomes -1.
      return getFileByFileId(
        fileId = RdFileIdNew(
          id = id,
          backendId = id,
          managingFsCreationTimestamp = fileEntry.managingFsCreationTimestamp ?: -1L
        ),
        fileEntry = fileEntry,
      )
    }

    val protocol = fileEntry.protocol
    if (protocol != null) {
      return getFileByFileId(
        fileId = RdFileIdOld(
          protocol = protocol,
          path = VirtualFileManager.extractPath(fileEntry.url)
        ),
        fileEntry = fileEntry,
      )
    }

    // A plain lookup comes first, and a refresh happens only when that lookup misses.
    return virtualFileManager.findFileByUrl(fileEntry.url)
           ?: virtualFileManager.refreshAndFindFileByUrl(fileEntry.url)
  }

  override fun getId(file: VirtualFile): Int? {
    // Only files built from an RdFileIdNew report an id; old-style, in-memory and non-thin-client
    // files give null.
    return (((file as? ThinClientVirtualFile)?.fileId) as? RdFileIdNew)?.backendId
  }

  override fun getManagingFsCreationTimestamp(file: VirtualFile): Long {
    return (((file as? ThinClientVirtualFile)?.fileId) as? RdFileIdNew)?.managingFsCreationTimestamp ?: -1L
  }

  override fun getProtocol(file: VirtualFile): String? {
    return (file as? ThinClientVirtualFile)?.backendProtocol
  }

  override fun getUrl(file: VirtualFile): String {
    return file.url
  }

  override fun shouldSaveEditorState(file: VirtualFile): Boolean {
    // no editor state saving for in-memory files
    return (file as? ThinClientVirtualFile)?.fileId !is RdFileIdInMem
  }

  private fun getFileByFileId(fileId: RdFileId, fileEntry: FileEntry?): VirtualFile {
    // Protocol pumping is allowed only on the controller process with the registry flag set, and
    // the call is deferred to the EDT.
    if (FrontendProcessInfo.isController() && Registry.`is`("editor.rd.reopen.editors.on.frontend")) {
      // allow pumping the protocol under the current modality once the EDT gets to it
      SwingUtilities.invokeLater {
        IPermittedModalities.getInstance().allowPumpProtocolUnderCurrentModality()
      }
    }
    val virtualFile = ThinClientVirtualFileManager.getInstance().getVirtualFile(fileId, fileEntry)
    if (fileEntry != null) {
      // Files reopened from a saved entry are flagged FORBID_TEXT_GET, while callers passing a
      // null entry get an unflagged file.
      virtualFile.putUserData(IProtocolVirtualFile.FORBID_TEXT_GET, true)
    }
    return virtualFile
  }
}
