/*
 * Shows an editor question hint whenever the backend's action popup session publishes a
 * PopupActionModel, and hides it when that model goes away. bindWithModel watches the backend
 * property on the UI thread. Each non-null model gets a fresh lifetime from hintLifetimes and is
 * passed to showAutoImportPopup, which runs several guards and then hands the hint to
 * HintManagerImpl for as long as that lifetime lives. suppress blocks display for a while and then
 * calls reshowAutoImportPopup, which redisplays the last stored model after a delay; editor
 * scrolling reshows it at once.
 */
package com.jetbrains.rdclient.intentions

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.codeInsight.hint.HintUtil.SHORTCUT_FOREGROUND_COLOR
import com.intellij.codeInsight.hint.HintUtil.createQuestionLabel
import com.intellij.codeInsight.hint.ParameterInfoControllerBase
import com.intellij.codeInsight.hint.QuestionHintApi
import com.intellij.codeInsight.hint.ScrollAwareHint
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.ui.ColorUtil
import com.intellij.ui.HintHint
import com.intellij.ui.HintListener
import com.intellij.ui.LightweightHint
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.ui.JBUI.insets
import com.intellij.openapi.editor.impl.editorIdOrNull
import com.jetbrains.rd.ide.model.PopupActionAnchoring
import com.jetbrains.rd.ide.model.PopupActionModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.ui.util.RichTextHtmlUtils
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rd.util.threading.coroutines.lifetimedCoroutineScope
import com.jetbrains.rdclient.FrontendBundle
import com.jetbrains.rdclient.document.textControlId
import com.jetbrains.rdclient.editors.toEditorOrNull
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.services.uiContext.UiContextManager

import java.util.EventObject

import javax.swing.JComponent

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FrontendActionPopupHost(
  val project: Project,
  val coroutineScope: CoroutineScope
) : LifetimedService() {
  /**
   * next() ends the previous lifetime before creating a new one, so at most one hint is alive, and
   * taking a new lifetime hides the older hint.
   */
  private val hintLifetimes = SequentialLifetimes(serviceLifetime)

  /**
   * Holds the model currently published by the backend, or null once it is cleared;
   * reshowAutoImportPopup reads it again after its delay.
   */
  internal var popupActionModel: PopupActionModel? = null

  /**
   * True only while a suppression lifetime from suppress is alive; showAutoImportPopup returns
   * early while it is set.
   */
  private var isSuppressed = false

  init {
    // Binding runs on the UI thread because the open action calls showAutoImportPopup, which
    // asserts the event dispatch thread.
    serviceLifetime.launchOnUi {
      bindWithModel()
    }
  }

  private fun bindWithModel() {
    // Without a backend for the project nothing is bound and no hint is ever shown.
    val backend = IdeBackend.tryGetInstance(project) ?: return
    backend.solution.actionPopupSession.popupAction.viewNotNull(serviceLifetime) { lt, popupActionModel ->
      try {
        // The open action runs only if lt is still alive; the close action runs when the backend
        // replaces or clears the model.
        lt.bracketIfAlive(
          openAction = {
            this.popupActionModel = popupActionModel
            val lifetime = hintLifetimes.next()
            showAutoImportPopup(popupActionModel, lifetime)
          }, closeAction =  {
            this.popupActionModel = null
            hintLifetimes.terminateCurrent()
          }
        )
      }
      catch (t: Throwable) {
        // Any failure while opening is logged and the backend property is reset to null, so the
        // session does not keep a model that has no hint.
        logger.error(t)
        backend.solution.actionPopupSession.popupAction.value = null
      }
    }
  }

  /**
   * Returns the display text of the first shortcut bound to the show-intention-actions action, or
   * null when the action is missing, has no shortcuts or the lookup throws (the exception is
   * logged).
   */
  private fun getSuffixText() : String? {
    val actionManager = ActionManager.getInstance()
    @Suppress("IncorrectCancellationExceptionHandling")
    var altEnter: AnAction? = null
    runCatching {
      altEnter = actionManager.getAction(IdeActions.ACTION_SHOW_INTENTION_ACTIONS)
    }.getOrLogException(logger)

    return altEnter?.shortcutSet?.shortcuts?.firstOrNull()?.let(KeymapUtil::getShortcutText)
  }

  internal fun showAutoImportPopup(popupActionModel: PopupActionModel, lifetime: LifetimeDefinition) {
    ThreadingAssertions.assertEventDispatchThread()

    // Each guard below returns without showing anything and leaves the lifetime untouched.
    if (isSuppressed) {
      return
    }

    val editor = popupActionModel.textControlId.toEditorOrNull() ?: return

    if (!IdeBackend.getInstance(project).isAutoImportEnabled(editor)) {
      return
    }

    // Timestamps carried by the model must match the current UI context values, so models computed
    // for an outdated state are dropped.
    if (!UiContextManager.getInstance(project).isActualValues(popupActionModel.timestamps)) {
      return
    }

    if (editor.textControlId != popupActionModel.textControlId) {
      return
    }

    // An active parameter info popup takes precedence over this hint.
    if (ParameterInfoControllerBase.existsForEditor(editor)) {
      if (logger.isTraceEnabled) logger.trace("Don't show auto import hint if parameter info is active.")
      return
    }

    val startOffset = popupActionModel.startOffset
    val endOffset = popupActionModel.endOffset
    // Only the end offset is checked against the document length; an end offset past the text
    // cannot be mapped to a line.
    if (endOffset > editor.document.textLength) {
      return
    }

    val startLine = editor.document.getLineNumber(startOffset)
    val endLine = editor.document.getLineNumber(endOffset)

    val textAttributes = if (startLine == endLine) singleLineAttributes else multilineAttributes
    val captionHtml =
      if (popupActionModel.escapeAndHighlight) RichTextHtmlUtils.escapeAndHighlight(popupActionModel.caption)
      else popupActionModel.caption.toString()

    // The shortcut suffix is added through the bundle message with the shortcut color as hex; if
    // there is no shortcut, or the message is null, the plain caption is used.
    val caption = run {
      val shortcutColor = ColorUtil.toHex(SHORTCUT_FOREGROUND_COLOR)
      val shortcutSuffix = getSuffixText()
      if (shortcutSuffix != null) {
        FrontendBundle.message("editor.auto.import.caption_0.shortcut_color_1.shortcut_suffix_2",
                               captionHtml, shortcutColor, shortcutSuffix)
        ?: captionHtml
      }
      else {
        captionHtml
      }
    }

    val icon = popupActionModel.icon?.fromModel()
    val label: JComponent = createQuestionLabel(caption, icon)
    label.isFocusable = false
    val hint: LightweightHint = object: LightweightHint(label), ScrollAwareHint {
      // Shrinks the default border insets by 3 at the top and 1 at the left, and makes the hint
      // appear immediately and stay until it is explicitly closed.
      override fun show(parentComponent: JComponent, x: Int, y: Int, focusBackComponent: JComponent?, hintHint: HintHint) {
        val h = hintHint.setBorderInsets(
          insets(hintHint.borderInsets.top - 3, hintHint.borderInsets.left - 1)
        ).setShowImmediately(true).setExplicitClose(true)
        super.show(parentComponent, x, y, focusBackComponent, h)
      }

      // After a scroll the hint is reshown without delay if either end of the range is visible;
      // otherwise it is left as it is.
      override fun editorScrolled() {
        val visibleArea = editor.calculateVisibleRange()
        if (visibleArea.contains(startOffset) || visibleArea.contains(endOffset)) {
          reshowAutoImportPopup(0.toDuration(DurationUnit.MILLISECONDS))
        }
      }
    }
    // The same anchor is used both to compute the display point and when showing the hint.
    val anchor: Short = when (popupActionModel.anchoring) {
      PopupActionAnchoring.Under -> HintManager.UNDER
      PopupActionAnchoring.Right -> HintManager.RIGHT
      PopupActionAnchoring.Above -> HintManager.ABOVE
    }
    val displayPoint = HintManagerImpl.getHintPosition(hint, editor, editor.offsetToVisualPosition(popupActionModel.displayOffset), anchor)

    // Only an Escape dismissal is reported to QuestionHintApi, from a coroutine; the listener
    // removes itself first so it reports once.
    hint.addHintListener(object: HintListener {
      override fun hintHidden(event: EventObject) {
        if (hint.isDismissedByEscape) {
          hint.removeHintListener(this)
          val id = editor.editorIdOrNull() ?: return
          coroutineScope.launch {
            QuestionHintApi.getInstance().dismiss(id)
          }
        }
      }
    })
    // The hint is shown only if the lifetime is alive and is hidden when it ends, whether through
    // hintLifetimes.next(), terminateCurrent() or service disposal.
    lifetime.bracketIfAlive(openAction = {
      HintManagerImpl.getInstanceImpl().showQuestionHint(editor, startOffset, endOffset, displayPoint, textAttributes, hint,
                                                         FrontendQuestionAction(logger, editor, popupActionModel),
                                                         // combined hide flags of the hint
                                                         713,
                                                         anchor)
    }, closeAction = {
      hint.hide()
    })
  }

  /**
   * Must be called on the event dispatch thread. While suppressionLifetime lives, the current hint
   * is hidden and no new one appears; when it ends, the last model is reshown after
   * reshowAfterTerminationDelay.
   */
  fun suppress(suppressionLifetime: LifetimeDefinition, reshowAfterTerminationDelay: Duration) {
    ThreadingAssertions.assertEventDispatchThread()
    suppressionLifetime.bracketIfAlive(openAction = {
      isSuppressed = true
      hintLifetimes.terminateCurrent()
    }, closeAction = {
      ThreadingAssertions.assertEventDispatchThread()
      isSuppressed = false
      reshowAutoImportPopup(reshowAfterTerminationDelay)
    })
  }

  /**
   * Takes a new lifetime at once, which hides the current hint. The coroutine starts undispatched,
   * so it runs inline until delay, and lifetimedCoroutineScope cancels it if another next() or
   * terminateCurrent() ends that lifetime first. The model is read again after the delay because
   * the backend may have cleared it meanwhile.
   */
  private fun reshowAutoImportPopup(delay: Duration) {
    popupActionModel ?: return
    val lifetime = hintLifetimes.next()
    coroutineScope.launch(Dispatchers.EDT, start = CoroutineStart.UNDISPATCHED) {
      lifetimedCoroutineScope(lifetime) {
        if (logger.isTraceEnabled) logger.trace("Auto import hint will be shown after $delay.")
        delay(delay)
        val model = popupActionModel ?: return@lifetimedCoroutineScope
        showAutoImportPopup(model, lifetime)
      }
    }
  }

  companion object {
    /**
     * Shared by every hint; the border color is read once, when the companion object is
     * initialised.
     */
    private val singleLineAttributes = TextAttributes().apply {
      effectColor = HintUtil.getHintBorderColor()
      effectType = EffectType.LINE_UNDERSCORE
    }

    private val multilineAttributes = TextAttributes().apply {
      effectColor = HintUtil.getHintBorderColor()
      effectType = EffectType.BOXED
    }

    private val logger = Logger.getInstance(FrontendActionPopupHost::class.java)
  }
}
