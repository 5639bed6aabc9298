/*
 * Supplies code completion in Jupyter notebook cells by asking the running kernel for matches and
 * merging them with what other contributors offer. The provider first collects the other
 * contributors' results and finds the enclosing Python statement. It then sends a complete request
 * through the notebook session and blocks until the reply callback counts down the shared latch.
 * The reply handler passes the kernel's matches through getCompletionMatches, which cleans them
 * up, before adding them to the result set.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.fasterxml.jackson.databind.node.ArrayNode
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResult
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.python.psi.PyLiteralExpression
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyStatement
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.PySubscriptionExpression
import com.jetbrains.python.psi.PyUtil
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.actions.isUnderDebugger
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSockerClientClosedException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallbackAdapter
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterCompleteRequestMessageBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.http.JupyterRestClientErrorResponseException
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect
import java.lang.invoke.MethodHandles
import java.net.ConnectException
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

class JupyterRuntimeCompletionContributor : CompletionContributor() {
  /**
   * The waiting thread blocks on this latch until onCompleteReply counts it down; addCompletions
   * replaces it with a fresh one-count latch before each request.
   */
  var replyNotifier = CountDownLatch(1)

  fun sendCompleteRequestMessage(
    session: JupyterNotebookSession,
    result: CompletionResultSet,
    otherResults: Set<CompletionResult>,
    code: String,
    cursorPos: Int,
    qualifier: String?,
    parent: PsiElement
  ) {
    val message = JupyterCompleteRequestMessageBuilder(code, cursorPos, session.sessionId).build()

    session.sendMessage(message, object : JupyterCellExecutionCallbackAdapter() {
      override fun onCompleteReply(message: JupyterMessage) {
        // Lookup strings already offered by other contributors, used below so the kernel does not
        // add duplicates.
        val otherCompletionStrings = otherResults.map { it.lookupElement.lookupString }.toList()
        val completionMatches = getCompletionMatches(message, qualifier, parent)

        if (completionMatches != null) {
          // True when the caret sits in a subscript or in a string literal inside one, e.g. d['ke;
          // kernel matches starting with a quote are then labelled as dict keys.
          val isSubscription = parent is PySubscriptionExpression
                               || parent is PyStringLiteralExpression && parent.parent is PySubscriptionExpression
          result.addAllElements(
            completionMatches
              // Skip matches already offered by other contributors
              .filter { !otherCompletionStrings.contains(it) }
              .mapNotNull {
                val typeText = if (isSubscription && it.startsWith("'")) "dict key" else JUPYTER_RUNTIME
                LookupElementBuilder.create(it).withTypeText(typeText)
              }
          )
        }

        // Counted down even when the reply has no matches array, so the blocked caller still
        // returns.
        replyNotifier.countDown()
      }
    })
  }

  companion object {
    val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

    private const val COMPLETION_LOG_MESSAGE = "Failed to send Jupyter completion message:"
    private const val JUPYTER_RUNTIME = "Jupyter Runtime"
  }

  init {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(), object : CompletionProvider<CompletionParameters>() {
      override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
      ) {
        val psiFile = parameters.originalFile
        if (psiFile.language != JupyterPyDialect.INSTANCE)
          return

        val virtualFile = psiFile.virtualFile
        if (virtualFile is NotebookVirtualFile) {
          if (isUnderDebugger(psiFile.project, virtualFile)) return
          // Without an open kernel session no request is sent, and other contributors work as
          // usual.
          val session = JupyterRuntimeService.getInstance(psiFile.project).getSession(psiFile.virtualFile) ?: return
          // Other contributors run first so their strings can be filtered out of the kernel
          // matches; passing true forwards their results to this result set.
          val otherResults = result.runRemainingContributors(parameters, true)
          ProgressManager.checkCanceled()
          val caretOffset = parameters.editor.caretModel.offset
          val element = PyUtil.findElementAtOffset(psiFile, caretOffset) ?: return
          val cellStatement = PsiTreeUtil.getParentOfType(element, PyStatement::class.java) ?: return
          // The cursor position sent to the kernel is relative to the statement text; e.g.
          // statement at offset 100 and caret at 112 gives cursorPos 12.
          val startOffset = cellStatement.textOffset
          val ref = PsiTreeUtil.getParentOfType(element, PyReferenceExpression::class.java)
          val qualifier = ref?.qualifier?.text

          replyNotifier = CountDownLatch(1)
          val statement = cellStatement.text
          val parent = element.parent

          val callable = Callable {
            try {
              sendCompleteRequestMessage(session, result, otherResults, statement, (caretOffset - startOffset), qualifier, parent)
              // The wait has no timeout of its own; cancellation comes from runWithCheckCanceled
              // below.
              replyNotifier.await()
            }
            catch (t: Throwable) {
              // Interruptions and connection failures are not logged
              if (t is InterruptedException) {
              }
              else if (t is JupyterWebSockerClientClosedException || t is JupyterRestClientErrorResponseException || t is ConnectException)
                // These connection errors are swallowed silently, like interruptions; any other
                // failure is logged as a warning.
                Unit
              else LOG.warn(COMPLETION_LOG_MESSAGE, t)
            }
          }

          // Runs the blocking request while watching the current progress indicator, so a
          // cancelled completion stops waiting for the kernel.
          ApplicationUtil.runWithCheckCanceled(callable, ProgressManager.getInstance().progressIndicator)
        }
      }
    })
  }
}

/**
 * Turns a complete_reply into insertable suffixes, or returns null when the reply has no matches
 * array.
 */
fun getCompletionMatches(message: JupyterMessage, qualifier: String?, parent: PsiElement): List<String>? {
  val matches = message.messageContent["matches"] as? ArrayNode
  return matches?.let {
    val qLength = qualifier?.length ?: 0
    val insideLiteral = parent is PyLiteralExpression
    matches
      .asSequence()
      .map { it.toString() }
      .mapNotNull { it ->
        // Drop the surrounding quotes of the JSON string
        var completion = it.substring(1, it.length - 1).trim()

        // Magic commands are skipped
        if (completion.startsWith("%"))
          // Completions starting with a percent sign are dropped.
          return@mapNotNull null
        else if (qualifier != null) {
          // With qualifier "os", the match "os.path" becomes ".path" and then "path" after the dot
          // is stripped.
          if (completion.startsWith(qualifier))
            completion = completion.substring(qLength)
          if (completion.startsWith("."))
            completion = completion.substring(1)
        }

        if (insideLiteral) {
          // Inside a literal the trailing quote is dropped. An embedded double quote prints
          // escaped as backslash-quote, so two characters are removed; e.g. the match 'key'
          // becomes 'key.
          if (completion.endsWith("\\\""))
            completion = completion.dropLast(2)
          else if (completion.endsWith("'") || completion.endsWith("\""))
            completion = completion.substring(0, completion.length - 1)
        }

        // A match equal to the qualifier leaves an empty string, which is discarded.
        if (completion.isEmpty())
          null
        else
          completion
      }
      .toList().distinct()
  }
}
