/*
 * Answers client requests for the text range to underline when the user hovers with a modifier
 * key, plus hint text to show. On construction it registers a suspend handler on the protocol
 * model from the UI thread. Each request finds the remote editor by id. In quick-evaluation mode
 * it asks a debugger quick-evaluate handler for a value-hint range; in other modes it computes
 * navigation data for the PSI file under a read action on the default dispatcher. When indexes are
 * not ready a dumb-mode result with a status message replaces the range, and unresolvable cases
 * yield null.
 */
package com.jetbrains.rdserver.codeInsight

import com.intellij.codeInsight.CodeInsightBundle
import com.intellij.codeInsight.navigation.getCtrlMouseData
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.readAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.openapi.rd.util.setSuspendPreserveClientId
import com.intellij.psi.PsiManager
import com.intellij.xdebugger.impl.DebuggerSupport
import com.intellij.xdebugger.impl.evaluate.quick.common.ValueHintType
import com.jetbrains.rd.ide.model.BrowseMode
import com.jetbrains.rd.ide.model.HyperlinkHighlightingDumpModeResult
import com.jetbrains.rd.ide.model.HyperlinkHighlightingResult
import com.jetbrains.rd.ide.model.HyperlinkHighlightingResultBase
import com.jetbrains.rd.ide.model.hyperlinkHighlightingModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.toRdTextRange

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jetbrains.concurrency.await

class BackendCtrlClickHost(private val session: ClientProjectSession) : LifetimedService() {
  init {
    serviceLifetime.launchOnUi { bindWithModel() }
  }

  fun bindWithModel() {
    session.protocolModel.hyperlinkHighlightingModel.getElementRange.setSuspendPreserveClientId { _, args ->
      val editor = BackendEditorHost.getInstance(session.appSession).tryGetOwnRemoteEditor(args.editorId)

      // quick evaluation is resolved directly, other modes under a read action on the default dispatcher
      if (args.mode == BrowseMode.QuickEvaluation) return@setSuspendPreserveClientId getQuickEvaluateRange(editor, args.offset)

      withContext(Dispatchers.Default) {
        readAction action@{
          // A missing virtual file or PSI file ends the request with null, so nothing is
          // highlighted.
          val vFile = (editor as EditorEx).virtualFile ?: return@action null
          val psiFile = PsiManager.getInstance(session.project).findFile(vFile) ?: return@action null
          try {
            // Browse modes with no IntelliJ counterpart also produce null.
            val mode = args.mode.toIntelliJ() ?: return@action null

            val data = getCtrlMouseData(mode, editor, psiFile, args.offset) ?: return@action null

            val hintText = data.hintText ?: return@action null
            // Only the first of the returned ranges is sent; data without hint text was already
            // turned into null above.
            HyperlinkHighlightingResult(data.ranges[0].toRdTextRange(), hintText)
          }
          catch (err: IndexNotReadyException) {
            // IndexNotReadyException means indexing is in progress, so the client gets an
            // explanatory message instead of a range.
            createDumbModeResult()
          }
        }
      }
    }
  }

  private fun createDumbModeResult() = HyperlinkHighlightingDumpModeResult(CodeInsightBundle.message("status.bar.text.indexing.in.progress.no.navigation.is.possible"))

  private suspend fun getQuickEvaluateRange(editor: Editor?, offset: Int): HyperlinkHighlightingResultBase? {
    editor ?: return null
    val project = editor.project ?: return null
    val event = AnActionEvent.createFromDataContext("", null, (editor as EditorEx).dataContext)

    // Debugger supports are scanned lazily in order, and the first handler enabled for this
    // editor's data context is used; if none is enabled, the result is null.
    val handler = DebuggerSupport.getDebuggerSupports().asSequence().map { it.quickEvaluateHandler }.filter { it.isEnabled(project, event) }.firstOrNull() ?: return null
    val point = editor.offsetToXY(offset)
    try {
      // The hint API takes a screen point, hence the offset-to-XY conversion; a null promise or
      // null info yields null, otherwise the range is returned with empty hint text.
      val info = handler.createValueHintAsync(project, editor, point, ValueHintType.MOUSE_ALT_OVER_HINT).infoPromise()?.await() ?: return null
      return HyperlinkHighlightingResult(info.textRange.toRdTextRange(), "")
    }
    catch (err: IndexNotReadyException) {
      return createDumbModeResult()
    }
  }
}
