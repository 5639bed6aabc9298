/*
 * Connects IDE consoles to reactive signals in both directions. adviseOnTargetOutput unwraps the
 * console down to an observable one and forwards every text chunk added to it into the output
 * signal. adviseOnUserInput prints each string arriving on the user-input signal into the console
 * as user input. Both stay subscribed until the given lifetime ends.
 */
package com.jetbrains.rdserver

import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.console.DuplexConsoleView
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.execution.ui.ObservableConsoleView
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.actionSystem.TypedAction
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.codeWithMe.model.ConsoleViewContentTypeModel
import com.jetbrains.codeWithMe.model.OutputMessage
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISignal

private val logger = Logger.getInstance("#com.jetbrains.rdserver.ConsoleViewUtils")

/**
 * A duplex console is followed only through its primary view, and a wrapper through its delegate.
 * Both checks come before the observable check, so a wrapper that is itself observable is still
 * unwrapped. Any other console yields null.
 */
private fun extractObservableConsoleView(consoleView: ExecutionConsole): ObservableConsoleView? {
  return when (consoleView) {
    is DuplexConsoleView -> extractObservableConsoleView(consoleView.primaryConsoleView)
    is ConsoleViewWrapperBase -> extractObservableConsoleView(consoleView.delegate)
    is ObservableConsoleView -> consoleView
    else -> null
  }
}

fun adviseOnTargetOutput(lifetime: Lifetime,
                         session: ClientProjectSession,
                         consoleView: ExecutionConsole,
                         output: ISignal<OutputMessage>) {
  // The given console may wrap the actual console view, so unwrap it to get an ObservableConsoleView.
  val finalConsole = extractObservableConsoleView(consoleView)
  // Without an observable console no listener is attached, so no output is ever forwarded for this
  // console.
  if (finalConsole == null) {
    logger.error("session.consoleView is not an ObservableConsoleView, console class is ${consoleView::class.java}")
    return
  }

  // The listener is registered with a disposable nested in the lifetime, so it is removed when
  // that lifetime terminates.
  finalConsole.addChangeListener(object : ObservableConsoleView.ChangeListener {
    override fun textAdded(text: String, type: ConsoleViewContentType) {
      // The content type is sent as the external name of its attributes key, which is null when
      // the type has none.
      val outputMessage = OutputMessage(text, ConsoleViewContentTypeModel(type.attributesKey?.externalName))
      output(outputMessage)
    }
  }, lifetime.createNestedDisposable())
}

// Prints user input into the console; for ConsoleViewImpl the line break is typed into its editor.
fun adviseOnUserInput(lifetime: Lifetime, consoleView: ExecutionConsole, userInput: ISignal<String>) {
  userInput.advise(lifetime) {
    if (consoleView is ConsoleViewImpl) {
      consoleView.print(it, ConsoleViewContentType.USER_INPUT)
      TypedAction.getInstance().actionPerformed(consoleView.editor!!, '\n', DataContext.EMPTY_CONTEXT)
    }
    else {
      (consoleView as ConsoleView).print("${it}\n", ConsoleViewContentType.USER_INPUT)
    }
  }
}
