/*
 * Thin-client version of the frontend document host. It chooses the synchronizer that keeps a
 * local Document in step with its remote model, builds frontend-side models and ids, and opens
 * documents for thin-client files. The synchronizer kind depends on isRhizomeAdEnabled. Documents
 * of protocol-backed files take their id from the file id. Opening a document checks content
 * availability and the registry key remoteDev.do.not.wait.document.content, which decide whether
 * the document starts empty.
 */
package com.jetbrains.thinclient.document

import com.intellij.openapi.application.isRhizomeAdEnabled
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteDev.tests.isDistributedTestMode
import com.intellij.util.application
import com.jetbrains.rd.ide.document.DocumentSynchronizer
import com.jetbrains.rd.ide.document.DocumentVersionHolderImpl
import com.jetbrains.rd.ide.document.FakeDocumentSynchronizer
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.document.initialDocVersion
import com.jetbrains.rd.ide.model.CreationSide
import com.jetbrains.rd.ide.model.DocumentExtension
import com.jetbrains.rd.ide.model.PatchEngineDocumentModel
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentIdWithFileId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.vfs.IProtocolVirtualFile
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.patches.getEngine
import com.jetbrains.thinclient.fs.ThinClientVirtualFile

class ThinClientDocumentHost(session: ClientAppSession) : FrontendDocumentHost(session) {
  companion object {
    private val LOG = Logger.getInstance(ThinClientDocumentHost::class.java)

    /**
     * The cast throws if the host registered for the session is another FrontendDocumentHost
     * subclass.
     */
    fun getInstance(session: ClientAppSession) = FrontendDocumentHost.getInstance(session) as ThinClientDocumentHost
  }

  override fun createDocumentSynchronizer(lifetime: Lifetime, documentId: RdDocumentId,
                                          ideaDocument: Document,
                                          documentModel: RdDocumentModel): DocumentSynchronizer {
    // Each synchronizer gets its own version holder, starting at initialDocVersion and tied to
    // this id.
    val documentVersion = DocumentVersionHolderImpl(initialDocVersion, documentId)
    return if (isRhizomeAdEnabled) {
      FakeDocumentSynchronizer(lifetime, session, ideaDocument, documentModel, documentId, documentVersion)
    } else {
      // The patch engine comes from the session, and the distributed-test-mode flag is passed
      // through unchanged.
      PatchEngineDocumentSynchronizer(lifetime, ideaDocument, documentModel, documentId, documentVersion,
                                      session.getEngine(),
                                      isDistributedTestMode(application), true)
    }
  }

  override fun createModel(document: Document, extensions: List<DocumentExtension>): PatchEngineDocumentModel {
    // The model is tagged CreationSide.Frontend and carries the document's unique id.
    return PatchEngineDocumentModel(extensions, CreationSide.Frontend, true,
                                    document.getAndSetUniqueId())
  }

  override fun createId(document: Document): RdDocumentId {
    val file = FileDocumentManager.getInstance().getFile(document)
    // Documents of other files fall back to the base implementation's id.
    if (file is IProtocolVirtualFile) {
      return RdDocumentIdWithFileId(file.fileId)
    }
    return super.createId(document)
  }

  override fun createDocumentFromVirtualFile(documentModel: RdDocumentModel,
                                             documentId: RdDocumentId,
                                             virtualFile: VirtualFile): Document? {
    // Files of any other type get no document from this host.
    if (virtualFile !is ThinClientVirtualFile) {
      return null
    }

    // Normal loading happens when the content is present or the registry flag is off. Only the
    // case of missing content with the flag on takes the else branch.
    if (virtualFile.isContentAvailable || !isSkipContentEnabled()) {
      if (LOG.isTraceEnabled) {
        LOG.trace("Creating a document from file=${virtualFile.name} with content. " +
                  "Will create a document without waiting for the reset document change")
      }
    }
    else {
      if (LOG.isTraceEnabled) {
        LOG.trace("Creating a document from file=${virtualFile.name} without it content. " +
                  "Will create an empty document instead and wait for the reset document change")
      }

      // The flag must be set before getDocument below, since that call creates the document; the
      // document is then created empty and waits for the reset change.
      virtualFile.putUserData(IProtocolVirtualFile.FORBID_TEXT_GET, true)
    }

    val document = FileDocumentManager.getInstance().getDocument(virtualFile)
    // The mark is set only when the flag is on and content is present; otherwise the document
    // keeps waiting for its initial change.
    if (document != null && isSkipContentEnabled() && virtualFile.isContentAvailable) {
      // We should not wait for the initial document change if we have loaded the content
      document.putUserData(shouldNotWaitInitialChange, true)
    }

    return document
  }

  /**
   * The registry is read on each call, so the two checks in createDocumentFromVirtualFile each see
   * the value current at that moment.
   */
  private fun isSkipContentEnabled() = Registry.`is`("remoteDev.do.not.wait.document.content")
}
