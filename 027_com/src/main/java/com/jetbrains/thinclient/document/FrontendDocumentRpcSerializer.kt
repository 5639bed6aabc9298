/*
 * Converts Documents to and from RPC values. Serializing binds the document through the
 * thin-client host to obtain an RdDocumentId, which FrontendRdDocumentIdSerializer then encodes.
 * Deserializing decodes that id and returns the document of its synchronizer.
 */
package com.jetbrains.thinclient.document

import com.intellij.ide.rpc.CustomTypeRpcSerializer
import com.intellij.openapi.editor.Document
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.thinclient.getFrontendAppSession
import fleet.openmap.SerializedValue

class FrontendDocumentRpcSerializer : CustomTypeRpcSerializer<Document>(Document::class) {
  /**
   * Yields null when binding produces no id.
   */
  override fun serialize(value: Document): SerializedValue? =
    ThinClientDocumentHost.getInstance(getFrontendAppSession()).bindDocument(value)?.let {
      SerializedValue.fromDeserializedValue(it, FrontendRdDocumentIdSerializer)
    }

  /**
   * Yields null when no synchronizer is registered for the decoded id.
   */
  override fun deserialize(serializedValue: SerializedValue): Document? =
    FrontendDocumentHost.getInstance(getFrontendAppSession())
      .getSynchronizer(serializedValue.get(FrontendRdDocumentIdSerializer))?.document
}
