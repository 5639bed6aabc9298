/*
 * Tests DeployException.decorate, which runs a block and turns the block's failure into a
 * DeployException carrying the given text and diagnostic providers.
 */
package com.jetbrains.gateway.ssh.deploy

import com.jetbrains.gateway.ssh.deploy.fixes.DeployDiagnosticProvider
import java.io.IOException
import java.util.concurrent.CancellationException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DeployExceptionTest {
  /** A deploy step's failure is decorated with the step's text; nested deploy errors keep their fixes after the outer ones;
   *  a cancellation passes through undecorated. */
  @Test
  fun decorateComposesMessagesAndFixes() {
    val inner = object : DeployDiagnosticProvider {}
    val outer = object : DeployDiagnosticProvider {}

    val plain = assertThrows<DeployException> {
      DeployException.decorate(fixers = null, newError = "Cannot upload") { throw IOException("disk full") }
    }
    // The message is the step's text, a colon and a space, then the cause's message.
    assertEquals("Cannot upload: disk full", plain.message)

    val nested = assertThrows<DeployException> {
      DeployException.decorate(outer, "Cannot deploy") {
        DeployException.decorate(inner, "Cannot upload") { throw IOException("disk full") }
      }
    }
    assertEquals("Cannot deploy: Cannot upload: disk full", nested.message)
    // The outer call's provider comes before the inner one's.
    assertEquals(listOf(outer, inner), nested.fixProviders)

    val cancelled = CancellationException("stop")
    // assertSame shows the very same instance is rethrown, not a wrapped copy.
    assertSame(cancelled, assertThrows<CancellationException> { DeployException.decorate(fixers = null, newError = "Cannot upload") { throw cancelled } })
  }
}
