package com.jetbrains.rd.ide.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.platform.util.IDocumentRangeShifter
import com.jetbrains.rd.util.lifetime.Lifetime

/** A bridge between [com.intellij.openapi.editor.Document] and [RdDocumentModel] providing control over [RdDocumentChangeBase]'s */
public interface DocumentSynchronizer {
  public val documentLifetime: Lifetime
  public val documentId: RdDocumentId
  public val modelDocument: RdDocumentModel
  public val document: Document
  public val isReceivingChange: Boolean

  /** Current version of the document */
  public val version: AbstractDocumentVersion
  public val session: ClientAppSession

  /**
   * Tries to move [version] to specified value by converting [modelDocument] into equivalent form.
   * @throws [UnsupportedOperationException]
   * */
  public fun resetVersion(v: AbstractDocumentVersion): Unit = throw UnsupportedOperationException()

  /**
   * Captures current [version] and pins its changes in history until [lifetime] survives.
   */
  public fun captureAndPinShiftBase(lifetime: Lifetime): AbstractDocumentVersion = version

  /**
   * If applicable, create range shifter that could shift ranges or points from this version to current version.
   */
  public fun createRangeShifter(): IDocumentRangeShifter
}
