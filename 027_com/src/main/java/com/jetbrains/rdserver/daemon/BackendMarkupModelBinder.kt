/*
 * Links a backend markup model to the protocol model, taking the editor's markup model for editor
 * contributors and the document's otherwise. Highlighters are offered through a range callback,
 * sent to the contributor in batches, and followed by a registered MarkupListener. The per-file
 * highlighting setting is mirrored both ways between the protocol daemon settings and the IDE's
 * per-file settings. A shared boolean guard keeps a value written by one side from being echoed
 * back. All subscriptions end with the given lifetime.
 */
package com.jetbrains.rdserver.daemon

import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSettingListener
import com.intellij.codeInsight.daemon.impl.analysis.HighlightLevelUtil
import com.intellij.codeInsight.daemon.impl.analysis.HighlightingSettingsPerFile
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.platform.daemon.fromModel
import com.jetbrains.rd.platform.daemon.toModel
import com.jetbrains.rd.util.Boxed
import com.jetbrains.rd.util.lifetime.Lifetime

private val LOG = logger<BackendMarkupModelBinder>()

class BackendMarkupModelBinder : BackendProtocolMarkupModelExtensionHandler {
  override fun consume(lifetime: Lifetime, extensions: List<MarkupModelExtension>, contributor: BackendMarkupModelContributor) {
    // TODO: do something with List<MarkupModelExtension>

    val markupModel = if (contributor is BackendEditorMarkupModelContributor) {
      contributor.editor.markupModel as MarkupModelEx
    }
    else {
      // If no markup model comes back for the document, nothing is bound.
      DocumentMarkupModel.forDocument(contributor.document, contributor.project, true) as MarkupModelEx? ?: return
    }
    LOG.debug { "Binding BackendMarkupModelBinder ${contributor.document}" }

    contributor.bind(lifetime, markupModel)
  }

  internal fun BackendMarkupModelContributor.bind(lifetime: Lifetime, markupModel: MarkupModelEx) {
    registerRangeSource(lifetime) { start, end, processor ->
      markupModel.processRangeHighlightersOverlappingWith(start, end) {
        processor.invoke(it)
        // Returning true keeps the walk going, so every highlighter overlapping the range reaches
        // the processor.
        true
      }
    }

    val listener = MarkupListener(lifetime, this)

    // Invalid highlighters are skipped, and valid ones go out in groups of at most 200; 450
    // highlighters become calls of 200, 200 and 50.
    markupModel.allHighlighters
      .filter { it.isValid }
      .chunked(200)
      .forEach { addOrUpdateRangeMarkers(it) }

    LOG.debug { "Registering MarkupModelListener" }
    // The listener is detached when the lifetime ends, through the nested disposable.
    markupModel.addMarkupModelListener(lifetime.createNestedDisposable(), listener)


    // The guard prevents circular highlighting settings synchronization.

    val projectSession = projectSession ?: return

    // Set to true only while this code writes the protocol setting, which makes the advise handler
    // below ignore that write.
    val guard = Boxed(false)

    // init
    val setting = protocolMarkupModel.daemon.settings
    val psiFile = PsiDocumentManager.getInstance(projectSession.project).getPsiFile(document)
    if (psiFile != null) {
      require(!guard.value)
      try {
        guard.value = true
        val state = HighlightingSettingsPerFile.getInstance(projectSession.project).getHighlightingSettingForRoot(psiFile)
        // Seeds the protocol setting with the file's current root setting before any handler is
        // advised.
        setting.set(state.toModel())
      }
      finally {
        guard.value = false
      }
    }

    // advise
    setting.advise(lifetime) {
      WriteIntentReadAction.run {
        if (guard.value) return@run
        val file = PsiDocumentManager.getInstance(projectSession.project).getPsiFile(document) ?: return@run
        val prevValue = HighlightingSettingsPerFile.getInstance(projectSession.project).getHighlightingSettingForRoot(file)
        val newValue = it.fromModel()
        // An unchanged value returns early, so root highlighting is not forced again.
        if (prevValue == newValue) return@run
        HighlightLevelUtil.forceRootHighlighting(file, newValue)
      }
    }

    // Push highlighting setting changes of this file to the protocol model
    val messageBusConnection = projectSession.project.messageBus.connect(lifetime.createNestedDisposable())
    messageBusConnection.subscribe(FileHighlightingSettingListener.SETTING_CHANGE, FileHighlightingSettingListener { root, change ->
      WriteIntentReadAction.run {
        val file = PsiDocumentManager.getInstance(projectSession.project).getPsiFile(document) ?: return@run
        // Setting changes for roots of other files are ignored.
        if (root.containingFile != file) return@run
        require(!guard.value)
        try {
          guard.value = true
          val prevValue = setting.valueOrNull
          val nextValue = change.toModel()
          // Only a differing state is written, so a repeat notification with the same state does
          // not set the value again.
          if (prevValue?.state != nextValue.state) {
            setting.set(nextValue)
          }
        }
        finally {
          guard.value = false
        }
      }
    })
  }
}
