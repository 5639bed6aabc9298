/*
 * Checks how the HTML message listener shows a host message as a balloon. shownBalloon creates a
 * message model on an in-process protocol, attaches the listener through extensionCreated and
 * fires one balloon message. It returns what was printed to standard output, trimmed. The helper
 * owns the lifetime: it restores System.out and terminates the lifetime even if firing throws. The
 * test compares the start and end of the printed text for HTML with a body tag and for HTML
 * without one.
 */
package com.jetbrains.thinclient.extensibility

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.codeWithMe.model.HtmlMessage
import com.jetbrains.codeWithMe.model.HtmlMessageModel
import com.jetbrains.codeWithMe.model.HtmlMessagePlace
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.lang.reflect.Proxy

class HtmlMessageModelListenerTest {
  private fun shownBalloon(html: String): String {
    val lifetime = LifetimeDefinition()
    @Suppress("DEPRECATION")
    val model = HtmlMessageModel.create(lifetime, Protocol("client", Serializers(), lifetime))
    // The session is a dynamic proxy, and every method called on it returns null.
    val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ClientProjectSession::class.java)) { _, _, _ -> null } as ClientProjectSession
    HtmlMessageModelListener().extensionCreated(lifetime, session, model)
    val output = ByteArrayOutputStream()
    val stdout = System.out
    // Standard output is replaced by a buffer only around the fire call, so nothing else printed
    // during the test is mixed into the result.
    System.setOut(PrintStream(output, true))
    try {
      model.showMessage.fire(HtmlMessage(HtmlMessagePlace.Balloon, "Host", html))
    }
    finally {
      System.setOut(stdout)
      // Terminating the lifetime after output is restored ends everything this call created on it.
      lifetime.terminate()
    }
    return output.toString().trim()
  }

  /** The host's HTML is shown marked as unsafe: the warning goes right after the body's opening tag, or the content is wrapped in a body that starts with it. */
  @Test
  fun hostHtmlIsShownBehindTheUnsafeContentWarning() {
    val withBody = shownBalloon("<html><BODY class=\"x\"><p>Build done</p></body></html>")
    // The body tag is found even in upper case with attributes, and it is kept exactly as written.
    // The warning heading is inserted straight after it.
    assertTrue(withBody.startsWith("[Host] <html><BODY class=\"x\"><h3 "), withBody)
    assertTrue(withBody.endsWith("remote.unsafe.content</b></h3><p>Build done</p></body></html>"), withBody)

    val bare = shownBalloon("<p>Tests passed</p>")
    // A fragment with no body tag is wrapped in html and body tags, with the warning heading first
    // inside the body.
    assertTrue(bare.startsWith("[Host] <html><body><h3 "), bare)
    assertTrue(bare.endsWith("remote.unsafe.content</b></h3><p>Tests passed</p></body></html>"), bare)
  }
}
