/*
 * Checks the document extension providers that Main.start registers, by collecting what every
 * provider returns for one document and session. The result is expected to hold a markup extension
 * followed by undo parameters, and the undo flag is read anew after the document is marked.
 */
package com.jetbrains.rdserver.document

import com.intellij.idea.Main
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.undo.UndoUtil
import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.model.MarkupDocumentExtension
import com.jetbrains.rd.ide.model.UndoParametersDocumentExtension
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.lang.reflect.Proxy
import java.nio.file.Path

class BackendDocumentExtensionsProviderTest {
  /** The start's registered providers give a shared document its markup extension and its undo parameters, undo disabled where the document says so. */
  @Test
  fun registeredProvidersGiveMarkupAndUndoParameters(@TempDir folder: Path) {
    Main.start(folder, PrintStream(ByteArrayOutputStream(), true))
    // A proxy session whose every method returns null.
    val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ClientAppSession::class.java)) { _, _, _ -> null } as ClientAppSession
    val document = Document("x = 1\n")
    // Collects from every registered provider in registration order; the index-based asserts below
    // depend on that order.
    fun extensions() = BackendDocumentExtensionsProvider.EP_NAME.extensionList.flatMap { it.getExtensions(session, document) }

    val shared = extensions()
    assertEquals(2, shared.size)
    assertInstanceOf(MarkupDocumentExtension::class.java, shared[0])
    assertEquals(false, (shared[1] as UndoParametersDocumentExtension).isUndoDisabled)

    // Marks the document so the next call to extensions reports undo as disabled.
    UndoUtil.disableUndoFor(document)
    assertEquals(true, (extensions()[1] as UndoParametersDocumentExtension).isUndoDisabled)
  }
}
