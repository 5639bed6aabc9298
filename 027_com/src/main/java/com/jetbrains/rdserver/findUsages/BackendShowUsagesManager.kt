/*
 * Runs a show-usages search on the backend and mirrors it into a protocol session that the client
 * drives. showElementUsagesWithResult builds a protocol view model through createUsageViewModel
 * and streams each in-scope usage into both that model and a local list. It completes the returned
 * future on the EDT once the search ends. createUsageViewModel puts a numbered RdShowUsagesSession
 * into the client's findUsagesHost sessions map and binds its signals to the action handler for as
 * long as the shared lifetime lasts. When the client removes that map entry, the view model is
 * disposed, and the usage view registered under it goes with it.
 */
package com.jetbrains.rdserver.findUsages

import com.intellij.find.actions.ShowUsagesAction
import com.intellij.find.actions.ShowUsagesActionHandler
import com.intellij.find.actions.ShowUsagesManager
import com.intellij.find.actions.ShowUsagesParameters
import com.intellij.find.findUsages.FindUsagesManager
import com.intellij.ide.util.scopeChooser.ScopeChooserUtils
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.usages.Usage
import com.intellij.usages.UsageViewPresentation
import com.intellij.usages.impl.UsageViewImpl
import com.intellij.usages.impl.UsageViewManagerImpl
import com.intellij.usages.impl.UsageViewPopup
import com.intellij.util.application
import com.jetbrains.rd.ide.model.RdEditorScreenPositionPopupWindowContext
import com.jetbrains.rd.ide.model.RdShowUsagesSession
import com.jetbrains.rd.ide.model.RdUsageList
import com.jetbrains.rd.ide.model.RdUsageTargetList
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.findUsagesHost
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rdserver.actions.ClientPoint
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.editors.BackendEditorHost
import java.util.ArrayList
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope

/**
 * Backend show usages implementation.
 * Like [com.intellij.find.actions.ShowUsagesManager.showElementUsagesWithResult] and
 * [com.intellij.find.actions.ShowUsagesManager] but controlled via protocol.
 */
class BackendShowUsagesManager(private val session: ClientProjectSession,
                               private val coroutineScope: CoroutineScope) : ShowUsagesManager() {
  /**
   * For as long as the client session lives, a resetMaximalScopeContext signal from the client
   * resets the project's maximal-scope search state.
   */
  init {
    currentClientFindUsagesModel.resetMaximalScopeContext.advise(session.lifetime) {
      ShowUsagesAction.resetMaximalScopeSearch(session.project)
    }
  }

  /**
   * This is a getter, so the protocol model is looked up again on each access rather than cached.
   */
  private val currentClientFindUsagesModel get() = session.protocolModel.findUsagesHost

  /**
   * Keys for the sessions map; because incrementAndGet is used, the first session gets key 100001.
   */
  private val sessionId = AtomicInteger(100000)

  override fun showElementUsagesWithResult(parameters: ShowUsagesParameters,
                                           actionHandler: ShowUsagesActionHandler,
                                           usageView: UsageViewImpl): Future<Collection<Usage>> {
    val editor = parameters.editor
    val controlId = editor?.let { BackendEditorHost.textControlIdForSession(it, session.appSession) }
    // This lifetime ends when either the usage view or the client session ends, whichever comes
    // first; every signal subscription in createUsageViewModel uses it.
    val lifetime = usageView.defineNestedLifetime().intersect(session.lifetime)
    val viewModel = createUsageViewModel(lifetime, session, controlId, parameters, actionHandler, usageView.presentation)
    // Makes the usage view a child of the view model, so disposing the view model disposes the
    // usage view.
    Disposer.register(viewModel, usageView)
    val indicator = ProgressIndicatorBase()
    val usageSearcher = actionHandler.createUsageSearcher()
    val result = CompletableFuture<Collection<Usage>>()
    val usages = ArrayList<Usage>()
    val selectedScope = actionHandler.selectedScope
    val everythingScope: GlobalSearchScope = GlobalSearchScope.everythingScope(session.project)
    // The processor returns true in every case, so usages outside the selected scope are skipped
    // without stopping the search.
    FindUsagesManager.startProcessUsages(indicator, session.project, usageSearcher, { usage ->
      if (!UsageViewManagerImpl.isInScope(usage, selectedScope, everythingScope)) return@startProcessUsages true
      // The list is locked because usages are added from the search callback while completion
      // reads it from an EDT task.
      synchronized(usages) {
        usages.add(usage)
      }
      viewModel.appendUsage(usage)
      return@startProcessUsages true
    }) {
      // Posted to the EDT: the model is told the search is over and the future completes with
      // every usage collected.
      application.invokeLater {
        viewModel.searchFinished()
        result.complete(usages)
      }
    }
    return result
  }

  /**
   * Returns an RdShowUsages for a new protocol session; its subscriptions end with the lifetime
   * passed in.
   */
  private fun createUsageViewModel(lifetime: Lifetime, session: ClientProjectSession, controlId : TextControlId?, parameters: ShowUsagesParameters, actionHandler: ShowUsagesActionHandler, usageViewP: UsageViewPresentation) : RdUsageView {
    val targetsNode = RdUsageTargetList(usageViewP.targetsNodeText, emptyList())
    val usageNode = RdUsageList("", Unit)
    val actionTitle = actionHandler.presentation.searchTargetString
    // A screen position is only sent when the popup point is a ClientPoint; otherwise
    // screenPointContext stays null.
    val screenPosition = parameters.popupPosition.originalPoint as? ClientPoint
    val screenPointContext = if (screenPosition != null) {
      RdEditorScreenPositionPopupWindowContext(parameters.editor?.let { BackendEditorHost.textControlIdForSession(it, session.appSession) }, screenPosition.x, screenPosition.y)
    } else null
    val selectedScope = actionHandler.selectedScope.displayName
    val showUsagesSession = RdShowUsagesSession(controlId, screenPointContext, selectedScope, parameters.maxUsages, actionTitle, usageNode, targetsNode, actionHandler.navigateToSingleUsageImmediately())
    BackendUsageFilteringRulesService.getInstance(session.project).refreshAvailableFilteringRules(session)
    // A fresh key per call, so a rerun or a scope change registers a separate session instead of
    // overwriting this one.
    val sessionId = this.sessionId.incrementAndGet()
    currentClientFindUsagesModel.sessions.put(sessionId, showUsagesSession)
    //link lifetime
    showUsagesSession.runFindUsages.advise(lifetime) {
      // The handler's findUsages runs under a write-intent read action.
      WriteIntentReadAction.compute<Unit, Nothing?> {
        actionHandler.findUsages()
      }
    }
    showUsagesSession.runFindUsagesSettings.advise(lifetime) {
      WriteIntentReadAction.compute<Unit, Nothing?> {
        actionHandler.showDialog()
      }
    }
    showUsagesSession.showMoreUsages.advise(lifetime) {
      // When moreUsages returns null, nothing happens; otherwise a new search starts in a fresh
      // popup whose coroutine scope is a child of this manager's scope.
      actionHandler.moreUsages(parameters)?.let { showElementUsagesWithResult(it, actionHandler, UsageViewPopup(session.project, coroutineScope.childScope("UsageViewPopup"))) }
    }
    showUsagesSession.changeScope.advise(lifetime) {
      WriteIntentReadAction.compute<ShowUsagesActionHandler?, Nothing?> {
        // The client sends a scope name, which is resolved to a global scope; a null handler from
        // withScope starts no new search.
        actionHandler.withScope(ScopeChooserUtils.findGlobalScopeByName(session.project, it))
      }?.let { showElementUsagesWithResult(parameters, it, UsageViewPopup(session.project, coroutineScope.childScope("UsageViewPopup"))) }
    }
    showUsagesSession.maximalScopeProposed.advise(lifetime) {
      ShowUsagesAction.requestMaximalScopeSearch(parameters, actionHandler)
    }
    val rdUsageView = RdShowUsages(session, emptyArray(), showUsagesSession, usageViewP)
    // A removal of this session's key (newValueOpt is null) disposes the view model, and with it
    // the usage view registered under it.
    currentClientFindUsagesModel.sessions.advise(lifetime) {
      if (it.key == sessionId && it.newValueOpt == null) {
        Disposer.dispose(rdUsageView)
      }
    }
    return rdUsageView
  }
}
