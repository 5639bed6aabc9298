/*
 * Checks the labels the decorator gives an action's text while MarkActionTypeAction is on. Running
 * that action through Main.run once installs an ActionPresentationDecorator, and running it again
 * removes it, after which getInstance returns null. Each test therefore turns it off again in
 * finally, leaving no decorator behind. The nested classes give a plain action, one with a backend
 * trait, an editor action whose frontend handler has a backend-declared strategy set, and one that
 * specifies its remote behaviour.
 */
package com.jetbrains.rdclient.actions.internal

import com.intellij.idea.Main
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionPresentationDecorator
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rdclient.actions.base.BackendActionTrait
import com.jetbrains.rdclient.editorActions.cwm.FrontendAsyncEditorActionHandler
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The internal action that marks each action's text with where it runs: [F] frontend, [B] backend, [F+B] both. */
class MarkActionTypeActionTest {
  /**
   * Open so the other test actions can extend it; a plain action is marked [F].
   */
  private open class Plain : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {}
  }

  private class Specified(private val behavior: ActionRemoteBehavior?) : Plain(), ActionRemoteBehaviorSpecification {
    override fun getBehavior(): ActionRemoteBehavior? = behavior
  }

  /**
   * The handler gets its backend-declared strategy before it is passed to the EditorAction
   * constructor; a null strategy marks [B].
   */
  private class Editor(strategy: ActionCallStrategyKind?) : EditorAction(object : FrontendAsyncEditorActionHandler() {}.also { it.backendDeclaredStrategy = strategy }) {
    override fun actionPerformed(e: AnActionEvent) {}
  }

  /**
   * Decorates the fixed text Copy, so the label is all that varies; it needs the marks to be on.
   */
  private fun mark(action: AnAction): String = ActionPresentationDecorator.getInstance().decorateText(action, "Copy")

  @Test
  fun turnsTheMarksOnAndOffFromTheStart(@TempDir folder: Path) {
    val project = Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
    Main.run(project, arrayOf("action", "MarkActionTypeAction"))
    try {
      assertEquals("Copy [F]", mark(Plain()))
      assertEquals("Copy [B]", mark(object : Plain(), BackendActionTrait {}))
    }
    finally {
      Main.run(project, arrayOf("action", "MarkActionTypeAction"))
    }
    // The second toggle left no decorator installed.
    assertNull(ActionPresentationDecorator.getInstance())
  }

  /** Editor actions by the strategy the backend declared for their handler; specified actions by their split-mode behaviour. */
  @Test
  fun marksEditorAndSpecifiedActionsByWhereTheyAreDeclaredToRun(@TempDir folder: Path) {
    val project = Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
    Main.run(project, arrayOf("action", "MarkActionTypeAction"))
    try {
      assertEquals("Copy [F]", mark(Editor(ActionCallStrategyKind.FrontendOnly)))
      assertEquals("Copy [F+B]", mark(Editor(ActionCallStrategyKind.FrontendFirst)))
      assertEquals("Copy [B]", mark(Editor(null)))
      assertEquals("Copy [F+B]", mark(Specified(ActionRemoteBehavior.BackendThenFrontend)))
      assertEquals("Copy [F]", mark(Specified(null)))
    }
    finally {
      Main.run(project, arrayOf("action", "MarkActionTypeAction"))
    }
  }
}
