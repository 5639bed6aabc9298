/*
 * Fills the editor's traffic-light status for a file whose analysis runs in a backend process, by
 * translating the daemon state held in RdDaemonModel into fields of the IDE's
 * DaemonCodeAnalyzerStatus. After the base renderer has filled the status, the override shows
 * loading, hands over to the first available extension, or rewrites reasons and error counts for
 * each backend state. Validity also depends on the model still being bound. The test-only methods
 * read or subscribe to the same model properties, or fire its restart signal.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.codeInsight.daemon.impl.SeverityRegistrar
import com.intellij.codeInsight.daemon.impl.TrafficLightRenderer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ArrayUtilRt
import com.jetbrains.rd.ide.model.BackendDaemonStateEnum
import com.jetbrains.rd.ide.model.BackendHighlightingProgressStateEnum
import com.jetbrains.rd.ide.model.RdDaemonModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rd.util.reactive.hasValue
import com.jetbrains.rdclient.FrontendBundle
import com.jetbrains.rdclient.services.IdeBackend
import org.jetbrains.annotations.TestOnly

class FrontendTrafficLightRenderer(
  project: Project,
  editor: Editor,
  private val psiFile: PsiFile?,
  private val backend: IdeBackend,
  private val model: RdDaemonModel,
  private val extensions: Array<FrontendTrafficLightRendererExtension>
) : TrafficLightRenderer(project, editor) {

  companion object {
    private val logger = Logger.getInstance(FrontendTrafficLightRenderer::class.java)
  }

  private val isHidden get() = model.state.valueOrNull == BackendDaemonStateEnum.HIDDEN

  private val isLoaded get() = backend.solution.isLoaded.hasTrueValue

  override fun fillDaemonCodeAnalyzerErrorsStatus(status: DaemonCodeAnalyzerStatus, severityRegistrar: SeverityRegistrar) {
    // This parses as (isHidden && !isLoaded) || no state yet. For example, a HIDDEN state while
    // the solution is still loading, or no state received at all, both show the loading message
    // and mark analysis as finished.
    if (isHidden && !isLoaded || !model.state.hasValue) {
      status.reasonWhySuspended = FrontendBundle.message("loading.solution.components")
      status.errorAnalyzingFinished = true
    } else {
      // Only the first extension whose isAvailable is true is used, and its tooltip becomes the
      // suspension reason; the early return also skips the debug log below.
      extensions.firstOrNull { it.isAvailable }?.let {
        status.reasonWhySuspended = it.tooltip
        status.errorAnalyzingFinished = true
        return
      }

      val indicator = model.state.valueOrNull
      // Per-state rewriting happens only when the status already says analysis finished; otherwise
      // the status stays as the base renderer left it.
      if (status.errorAnalyzingFinished) {
        when (indicator) {
          // For HIDDEN, a disabled reason is replaced only if one is already set, and only then
          // are the error counts emptied.
          BackendDaemonStateEnum.HIDDEN -> if (status.reasonWhyDisabled != null) {
            status.reasonWhyDisabled = FrontendBundle.message("analysis.is.not.supported.for.this.file")
            status.errorCounts = ArrayUtilRt.EMPTY_INT_ARRAY
          }
          BackendDaemonStateEnum.DISABLED -> {
            // The backend message takes priority, then the existing reason, then an empty string;
            // trailing whitespace is trimmed before the reason is stored.
            var message = model.message.value ?: status.reasonWhyDisabled ?: ""
            message = message.trimEnd()
            if (message.isNotEmpty()) {
              message += if (message.endsWith("")) " " else " "
            }
            status.reasonWhyDisabled = message
            status.errorCounts = ArrayUtilRt.EMPTY_INT_ARRAY
          }
          BackendDaemonStateEnum.SUSPENDED -> {
            status.reasonWhySuspended = model.message.value ?: status.reasonWhySuspended ?: "Code analysis suspended"
            // Error counts are cleared only when the backend reports a heavy process type, so a
            // plain suspension keeps its counts.
            status.heavyProcessType = model.heavyProcessType.value?.fromModel()

            if (status.heavyProcessType != null) {
              status.errorCounts = ArrayUtilRt.EMPTY_INT_ARRAY
            }
          }
          BackendDaemonStateEnum.UNSUPPORTED -> {
            status.reasonWhyDisabled = FrontendBundle.message("analysis.is.unsupported.for.document")
            status.errorCounts = ArrayUtilRt.EMPTY_INT_ARRAY
          }
          // The backend is still working on this file, so the status is reported as not finished.
          BackendDaemonStateEnum.INVALIDATED,
          BackendDaemonStateEnum.IN_PROGRESS_LOCAL
          -> status.errorAnalyzingFinished = false
          BackendDaemonStateEnum.IN_PROGRESS_GLOBAL,
          BackendDaemonStateEnum.UP_TO_DATE,
          null
          -> Unit
        }
      }
    }

    logger.debug(
      "Backend daemon status for ${psiFile?.virtualFile?.name} is ${model.state.valueOrNull}, highlighting progress state is ${model.highlightingProgressState.valueOrNull} IDEA status is $status"
    )
  }

  override fun isValid(): Boolean {
    // Once the model is unbound, the renderer reports itself invalid whatever the base check says.
    return model.isBound && super.isValid()
  }

  @TestOnly
  fun addBackendDaemonStateListener(parent: Lifetime, listener: (state: BackendDaemonStateEnum) -> Unit) {
    model.state.advise(parent, listener)
  }

  @TestOnly
  fun addHighlightingProgressStateListener(parent: Lifetime, listener: (state: BackendHighlightingProgressStateEnum) -> Unit) {
    model.highlightingProgressState.advise(parent, listener)
  }

  @TestOnly
  fun restartBackendDaemon() {
    model.restart.fire(Unit)
  }

  @TestOnly
  fun getDaemonState(): BackendDaemonStateEnum? {
    return model.state.valueOrNull
  }

  @TestOnly
  fun getDaemonProgressState(): BackendHighlightingProgressStateEnum? {
    return model.highlightingProgressState.valueOrNull
  }
}
