/*
 * Checks the two console helpers. adviseOnTargetOutput relays text printed into a console to an
 * output signal until its lifetime ends, and adviseOnUserInput prints each string fired on an
 * input signal into a console. The session is a dynamic proxy whose every method returns null. The
 * user-input test uses a minimal ConsoleView that only records print calls.
 */
package com.jetbrains.rdserver

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.codeWithMe.model.ConsoleViewContentTypeModel
import com.jetbrains.codeWithMe.model.OutputMessage
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Signal
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy
import javax.swing.JComponent
import javax.swing.JPanel

class ConsoleViewUtilsTest {
  private val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ClientProjectSession::class.java)) { _, _, _ -> null } as ClientProjectSession

  /** A console's printed text reaches the client's output signal until the lifetime ends. */
  @Test
  fun consoleOutputIsRelayedWhileTheLifetimeLasts() {
    val console = ConsoleViewImpl(null, true)
    val output = Signal<OutputMessage>()
    val received = mutableListOf<OutputMessage>()
    val lifetime = LifetimeDefinition()
    output.advise(lifetime) { received += it }

    adviseOnTargetOutput(lifetime, session, console, output)
    console.print("started\n", ConsoleViewContentType.NORMAL_OUTPUT)
    // Ends the lifetime between the two prints; only the first print may reach received.
    lifetime.terminate()
    console.print("after\n", ConsoleViewContentType.NORMAL_OUTPUT)

    // Normal output arrives as its text with a content type model holding null.
    assertEquals(listOf(OutputMessage("started\n", ConsoleViewContentTypeModel(null))), received)
  }

  /** The client's input is printed into a console that is not the platform's one as a line of user input. */
  @Test
  fun userInputIsPrintedAsALine() {
    val printed = mutableListOf<Pair<String, ConsoleViewContentType>>()
    val console = object : ConsoleView {
      override fun print(text: String, contentType: ConsoleViewContentType) { printed += text to contentType }
      override fun attachToProcess(processHandler: ProcessHandler) {}
      override fun clear() {}
      override fun getComponent(): JComponent = JPanel()
      override fun getPreferredFocusableComponent(): JComponent = JPanel()
      override fun dispose() {}
    }
    val input = Signal<String>()
    // A fresh lifetime that this test never terminates.
    adviseOnUserInput(LifetimeDefinition(), console, input)
    input.fire("ls -la")
    // The relayed input gets a trailing newline and the USER_INPUT type.
    assertEquals(listOf("ls -la\n" to ConsoleViewContentType.USER_INPUT), printed)
  }
}
