package com.jetbrains.rdserver.daemon

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.ide.document.DocumentSynchronizer
import com.jetbrains.rd.ide.model.RdMarkupModel

/**
 * Sends the markup of one editor shared with a client (its own highlighters, beside those of its document).
 */
class BackendEditorMarkupModelContributor(
  val editor: Editor,
  synchronizer: DocumentSynchronizer,
  protocolMarkupModel: RdMarkupModel,
  projectSession: ClientProjectSession?,
) : BackendMarkupModelContributor(synchronizer, protocolMarkupModel, projectSession)
