/*
 * Opens the frontend usages popup for a find-usages session from the backend model and decides
 * where on screen it appears. show builds the popup's parameters and scopes, creates a handler and
 * its usage view, keeps the session filters in step with the view's active rules, and passes
 * everything to ShowUsagesManager inside a write-intent read action. When the view is disposed for
 * a reason that does not reuse the session, onClose runs only after queued EDT events and pending
 * navigation finish. getPopupLocation tries the project view tree, then editors, then the focused
 * data context, then the project frame.
 */
package com.jetbrains.rdclient.usages.popup

import com.intellij.codeWithMe.ClientId
import com.intellij.find.actions.ShowUsagesManager
import com.intellij.find.actions.ShowUsagesParameters
import com.intellij.ide.DataManager
import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.WindowManager
import com.intellij.platform.ide.navigation.NavigationService
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.usages.Usage
import com.intellij.usages.impl.UsageViewImpl
import com.intellij.usages.rules.UsageFilteringRuleProvider
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.popups.RdEditorOffsetPopupWindowContext
import com.jetbrains.ide.model.popups.RdFrontendComponentWindowContext
import com.jetbrains.ide.model.popups.RdPopupWindowContextBase
import com.jetbrains.ide.model.popups.RdScreenPositionPopupWindowContext
import com.jetbrains.rd.ide.model.FindUsagesModel
import com.jetbrains.rd.ide.model.RdEditorScreenPositionPopupWindowContext
import com.jetbrains.rd.ide.model.RdShowUsagesSession
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.editors.toEditor
import com.jetbrains.rdclient.usages.FrontendUsageFilters
import com.jetbrains.rdclient.usages.FrontendUsageViewImplPopupFactoryCoroutineScopeHolder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.TestOnly
import org.jetbrains.concurrency.await
import java.awt.Point
import java.util.concurrent.Future

/**
 * Open so that subclasses can override getPopupLocation.
 */
open class FrontendShowUsagesManager {
  @TestOnly
  fun setSink(sink: CompletableDeferred<Future<Collection<Usage>>>?) {
    this.sink = sink
  }
  
  /**
   * When set, show completes it with the future returned by ShowUsagesManager. A
   * CompletableDeferred completes only once, so only the first show after setSink reaches it.
   */
  private var sink: CompletableDeferred<Future<Collection<Usage>>>? = null

  internal suspend fun show(project: Project,
                            model: FindUsagesModel,
                            lifetime: Lifetime,
                            session: RdShowUsagesSession,
                            filters: FrontendUsageFilters,
                            onClose: () -> Unit) {
    // Must run on the EDT because it reads editors and creates popup UI.
    ThreadingAssertions.assertEventDispatchThread()

    val editor = session.textControlId?.toEditor()
    val popupWindowContext = session.popupWindowContext
    // May suspend while it waits for the focused data context.
    val popupLocation = getPopupLocation(project, editor, popupWindowContext)

    // Initial parameters for this editor and location, with the usage count taken from
    // session.maxUsages.
    val parameters = ShowUsagesParameters.initial(project, editor, popupLocation)
      .withUsages(session.maxUsages)

    // Without a scope from the customizer, fall back to a scope that accepts every file
    val scope = FrontendShowUsagesCustomizer.getInstance().getDefaultScope(project, session) ?: AnyScope(session.scopeName)

    // Same fallback as the default scope. Both AnyScope instances show session.scopeName.
    val maximalScope = FrontendShowUsagesCustomizer.getInstance().getMaximalScope(project, session) ?: AnyScope(session.scopeName)
    val handler = FrontendShowUsagesActionHandler(lifetime, project, model, session, scope, maximalScope)
    val usageViewPopup = handler.createUsageView(project)

    // Filters get the view's active rule ids now and again on each RULES_CHANGED message. The
    // connection is bound to the lifetime's coroutine scope, so the subscription ends with the
    // session.
    filters.requestedRuleIds = usageViewPopup.activeFilteringRuleIds
    val connection = project.messageBus.connect(lifetime.coroutineScope)
    @Suppress("UnstableApiUsage")
    connection.subscribe(UsageFilteringRuleProvider.RULES_CHANGED, Runnable {
      filters.requestedRuleIds = usageViewPopup.activeFilteringRuleIds
    })

    // Close handling runs in this project-level scope, not in the session lifetime.
    val coroutineScope = project.service<FrontendUsageViewImplPopupFactoryCoroutineScopeHolder>().coroutineScope

    Disposer.register(usageViewPopup) {
      // Preview, ChangeScope and ResetFilters keep the session open, so onClose is skipped for
      // them.
      if (handler.closeReason in REUSE_SESSION_CLOSE_REASONS) return@register

      coroutineScope.launch(Dispatchers.Default + ClientId.coroutineContext()) {
        // The empty block is a barrier that resumes only after EDT events queued before it have
        // run.
        withContext(Dispatchers.EDT) {
          // Let already queued EDT events be processed first
        }

        // Wait for pending navigation to finish before closing
        NavigationService.pendingNavigation(project).join()

        withContext(Dispatchers.EDT) {
          onClose()
        }
      }
    }

    // The cast requires createUsageView to return a UsageViewImpl.
    writeIntentReadAction {
      val future = ShowUsagesManager.getInstance(project).showElementUsagesWithResult(parameters, handler, usageViewPopup as UsageViewImpl)
      sink?.complete(future)
    }
  }

  protected open suspend fun getPopupLocation(project: Project, editor: Editor?, context: RdPopupWindowContextBase?): RelativePoint {
    // The id is matched without case, so "solutionviewtree" also selects the project view's
    // current tree.
    if (context is RdFrontendComponentWindowContext && context.id.equals("SolutionViewTree", ignoreCase = true)) {
      val tree = ProjectView.getInstance(project).currentProjectViewPane.tree
      return PopupFactoryImpl.getInstance().guessBestPopupLocation(tree)
    }

    // If neither the context nor the session has an editor, this yields null and the later cases
    // apply.
    if (context is RdEditorScreenPositionPopupWindowContext) {
      getRelativePointForEditor(editor, context)?.let {
        return it
      }
    }

    if (editor != null) {
      // An offset context is turned into editor coordinates. A screen-position context uses x and
      // y relative to the content component. Otherwise the platform guesses a spot in the editor.
      return when (context) {
        is RdEditorOffsetPopupWindowContext -> RelativePoint(editor.contentComponent, editor.offsetToXY(context.editorOffset))
        is RdScreenPositionPopupWindowContext -> RelativePoint(editor.contentComponent, Point(context.x, context.y))
        else -> PopupFactoryImpl.getInstance().guessBestPopupLocation(editor)
      }
    }

    // This await is why the method suspends.
    val dataContextFromFocusAsync = DataManager.getInstance().dataContextFromFocusAsync
    val dataContext = dataContextFromFocusAsync.await()

    if (dataContext != null) {
      return JBPopupFactory.getInstance().guessBestPopupLocation(dataContext)
    }

    // Last resort. The !! operators throw if the project has no IDE frame or root pane.
    val rootPane = UIUtil.getRootPane(WindowManager.getInstance().getIdeFrame(project)!!.component)!!
    return JBPopupFactory.getInstance().guessBestPopupLocation(rootPane)
  }

  private fun getRelativePointForEditor(
    sessionEditor: Editor?,
    context: RdEditorScreenPositionPopupWindowContext,
  ): RelativePoint? {
    val contextEditor = context.textControlId?.toEditor()

    // A mismatch is only logged, and the context's editor still takes precedence.
    if (contextEditor != sessionEditor) {
      val message = "Editors from find usages session = $sessionEditor" +
                    " and from ${RdEditorScreenPositionPopupWindowContext::class.java.simpleName} = $contextEditor" +
                    " are expected to be the same"

      logger<FrontendShowUsagesManager>().warn(message)
    }

    // For example, x=10 and y=20 are measured from the context editor's component, or from the
    // session editor's if there is none. The result is null when both are absent.
    val component = contextEditor?.contentComponent ?: sessionEditor?.contentComponent ?: return null

    return RelativePoint(component, Point(context.x, context.y))
  }

  companion object {
    /**
     * Close reasons after which the session stays alive for a reused popup.
     */
    private val REUSE_SESSION_CLOSE_REASONS = setOf("Preview", "ChangeScope", "ResetFilters")
  }

  // Scope that accepts every file, optionally shown under the given name
  private class AnyScope(private val name: String?) : GlobalSearchScope() {
    /**
     * With a null name, the base class's display name is used.
     */
    override fun getDisplayName(): String = name ?: super.getDisplayName()
    override fun contains(file: VirtualFile) = true
    /**
     * Membership is decided by contains alone. These flags report no module-content or library
     * search.
     */
    override fun isSearchInModuleContent(aModule: Module) = false
    override fun isSearchInLibraries() = false
  }
}
