/*
 * Connects a parameter info session driven by an external model to the editor's local parameter
 * info popup. The factory `new` registers the mediator with a host, suppresses editor hover popups
 * for the session's lifetime, and subscribes to the model's context. Each context value then runs
 * `update` on the EDT, which first disposes a stale controller once, then creates, disposes or
 * refreshes the popup found at the parameter list start. The public properties read the current
 * context, falling back to the initial one, and assert that the lifetime is alive. On termination,
 * pending alarm requests are cancelled and change listeners are notified one last time.
 */
package com.jetbrains.rdclient.parameterInfo

import com.intellij.codeInsight.hint.ExternalParameterInfoChangesProvider
import com.intellij.codeInsight.hint.ParameterInfoControllerBase
import com.intellij.codeInsight.hint.ShowParameterInfoContext
import com.intellij.codeInsight.hint.ShowParameterInfoHandler
import com.intellij.lang.parameterInfo.CreateParameterInfoContext
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorMouseHoverPopupControl
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.Alarm
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.rd.ide.model.ParameterInfoContext
import com.jetbrains.rd.ide.model.ParameterInfoContextsModel
import com.jetbrains.rd.ide.model.SignatureItemModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.valueOrDefault

class FrontendParameterInfoMediator private constructor(
  val lifetime: Lifetime,
  private val editor: Editor,
  private val project: Project,
  private val model: ParameterInfoContextsModel
) {

  companion object {
    private val LOG = Logger.getInstance(FrontendParameterInfoMediator::class.java)
    private const val DELAY_MS = 200

    fun new(lifetime: Lifetime, editor: Editor, project: Project, model: ParameterInfoContextsModel, holder: FrontendParameterInfoHost): FrontendParameterInfoMediator {
      if (LOG.isTraceEnabled) LOG.trace("Create ${FrontendParameterInfoMediator::class.simpleName} with initial range ${model.initialContext.range}.")

      val mediator = FrontendParameterInfoMediator(lifetime, editor, project, model)
      holder.registerParameterInfoMediator(lifetime, mediator)
      // Hover popups are disabled only if the lifetime is still alive, and are enabled again when
      // it terminates, so they would not compete with the parameter info popup.
      lifetime.bracketIfAlive({ EditorMouseHoverPopupControl.disablePopups(editor) }, { EditorMouseHoverPopupControl.enablePopups(editor) })
      // Subscribing comes last, so the host registration and popup suppression are already in
      // place when context updates start arriving.
      mediator.attachToModel()
      return mediator
    }
  }

  private val alarmFrontendUpdate = Alarm()
  private val updatePublisher = project.messageBus.syncPublisher(ExternalParameterInfoChangesProvider.TOPIC)
  /**
   * Set for the duration of `update`; if a listener or disposal triggered another `update` inside
   * it, `require` would throw IllegalArgumentException.
   */
  private var reentrancyGuard = false
  /**
   * Cleared after the first `update`, so a controller created later by this session is not thrown
   * away.
   */
  private var firstTime = true

  @RequiresEdt(generateAssertion = false)
  private fun update(ctx: ParameterInfoContext) {
    if (!lifetime.isAlive) {
      return
    }

    // Updates must not be reentrant
    require(!reentrancyGuard)
    try {
      reentrancyGuard = true

      if (LOG.isTraceEnabled) LOG.trace("Updating...")

      // Drop the initial outdated controller on the very first update only.
      if (firstTime) {
        getParameterInfoController()?.let {
          if (LOG.isTraceEnabled) LOG.trace("Dropping the previous controller")
          Disposer.dispose(it)
        }

        firstTime = false
      }

      val controller = getParameterInfoController()
      if (controller == null) {
        if (LOG.isTraceEnabled) LOG.trace("Create parameter info")

        // A suppressed context that the user did not force creates no popup; the next unsuppressed
        // context will reach this branch again and create it.
        if (ctx.suppressSuggestion && !model.initialContext.isForcedByUser())
          return

        createParameterInfo()
      } else {
        if (LOG.isTraceEnabled) LOG.trace("Update parameter info")

        if (ctx.suppressSuggestion && !model.initialContext.isForcedByUser()) {
          // The existing popup is closed and the model is told through `hintContextuallyDisposed`
          // that the hint went away on its own.
          Disposer.dispose(controller)
          model.hintContextuallyDisposed.fire(Unit)
        } else {
          // notify listeners about the change at the parameter list start
          updatePublisher.fireChangeAtOffset(editor, initialStartParameterList)
        }
      }
    } finally {
      reentrancyGuard = false
    }
  }

  private fun attachToModel() {
    model.context.advise(lifetime) { update(it) }

    // Captured now because the getter asserts a live lifetime, and that assertion would fail
    // inside the termination callback.
    val startParameterList = initialStartParameterList
    lifetime.onTermination {
      if (LOG.isTraceEnabled) LOG.trace("Parameter info session lifetime is terminated.")
      alarmFrontendUpdate.cancelAllRequests()
      updatePublisher.fireChangeAtOffset(editor, startParameterList)
    }
  }

  /**
   * Like the other properties, reads the latest context, so two reads can return different lists.
   */
  @Suppress("SuspiciousVarProperty")
  val items: List<SignatureItemModel>
    get() {
      assertLifetime()
      return parameterInfoContext().items
    }

  val matchedSignature: Int?
    get() {
      assertLifetime()
      return parameterInfoContext().matchedSignature
    }

  val initialStartParameterList: Int
    get() {
      assertLifetime()
      return model.initialContext.range.from
    }

  val range: TextRange
    get() {
      assertLifetime()
      // The model range is destructured into start and end, e.g. (12, 30) becomes TextRange(12,
      // 30).
      val (x, y) = parameterInfoContext().range
      return TextRange(x, y)
    }

  /**
   * Until the model's context holds a value, the initial context stands in for it.
   */
  private fun parameterInfoContext() = model.context.valueOrDefault(model.initialContext)

  private fun assertLifetime() {
    LOG.assertTrue(lifetime.isAlive, "lifetime.isAlive")
  }

  /**
   * Controllers are looked up by the parameter list start offset, so only the popup anchored at
   * this session's position is found.
   */
  private fun getParameterInfoController() : ParameterInfoControllerBase? = ParameterInfoControllerBase.findControllerAtOffset(editor, initialStartParameterList)

  private fun createParameterInfo() {
    ThreadingAssertions.assertEventDispatchThread()

    val documentManager = PsiDocumentManager.getInstance(project)
    val file = documentManager.getPsiFile(editor.document)
    if (file == null) {
      LOG.error("file == null")
      return
    }
    // No highlighted element and no focus request, so the popup opens without taking focus from
    // the editor.
    invoke(project, editor, file, initialStartParameterList, null, false)
  }

  fun invoke(project: Project, editor: Editor, file: PsiFile, lBraceOffset: Int, highlightedElement: PsiElement?, requestFocus: Boolean) {
    ThreadingAssertions.assertEventDispatchThread()
    // Committing makes the PSI match the document text before the caret offset is resolved to an
    // element.
    PsiDocumentManager.getInstance(project).commitAllDocuments()
    val offset = editor.caretModel.offset
    var elementAtOffset = file.findElementAt(offset)
    // At the end of a token or the file, no element may start at the caret; e.g. caret 10 falls
    // back to the element at 9.
    if (elementAtOffset == null && offset > 0) {
      elementAtOffset = file.findElementAt(offset - 1)
    }
    if (elementAtOffset == null) return
    val context = ShowParameterInfoContext(editor, project, elementAtOffset.containingFile, offset, lBraceOffset, requestFocus)
    context.highlightedElement = highlightedElement
    context.requestFocus = requestFocus

    val language = elementAtOffset.getLanguage()
    // Both the element's language and the file's base language are searched, which matters when
    // the caret sits in embedded language code.
    val languages = arrayOf(language, file.viewProvider.baseLanguage)
    val handlers = ShowParameterInfoHandler.getHandlers(project, *languages)
    val dumbService = DumbService.getInstance(project)
    dumbService.runWithAlternativeResolveEnabled(Runnable {
      var shown = false
      // Every handler that finds items shows them; `shown` only records that at least one did.
      for (handler in handlers) {
        val itemsToShow = handler.findElementForParameterInfo(context as CreateParameterInfoContext)
        if (itemsToShow != null) {
          handler.showParameterInfo(itemsToShow, context as CreateParameterInfoContext)
          shown = true
        }
      }
      if (shown) return@Runnable
      // The frontend handler is tried as a fallback only when no registered handler showed
      // anything and none of them is already a FrontendParameterInfoHandler.
      if (handlers.none { it is FrontendParameterInfoHandler }) {
        val handler = FrontendParameterInfoHandler()
        val itemsToShow = handler.findElementForParameterInfo(context as CreateParameterInfoContext)
        if (itemsToShow != null) {
          handler.showParameterInfo(itemsToShow, context as CreateParameterInfoContext)
          return@Runnable
        }
      }
    })
  }
}
