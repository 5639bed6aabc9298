/*
 * Pushes editor changes into running JavaScript debug sessions and mirrors DOM edits, element
 * highlighting and page reloads into browsers through debugger protocol commands.
 * Whole-application updates go through ApplicationUpdater: scripts first, then, for browser Chrome
 * sessions only, stylesheets fetched from the VM. Stylesheet lists come from one lazily created
 * loader per WipVm, kept in vmToStylesheetsCache under a lock on that map and dropped when the VM
 * or debug process is disposed. Most entry points walk sessions through processDebugProcesses,
 * which skips sessions with no main VM, no update configuration or a DISABLED policy.
 */
package com.jetbrains.liveEdit

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.css.CssDeclaration
import com.intellij.psi.css.CssFileType
import com.intellij.util.Processor
import com.intellij.util.containers.CollectionFactory
import com.intellij.xdebugger.XDebugProcess
import com.jetbrains.debugger.wip.BrowserChromeDebugProcess
import com.jetbrains.debugger.wip.reloadPage
import com.jetbrains.debugger.wip.ChromeDebugProcess
import com.jetbrains.liveEdit.elementsInspector.DefaultHighlightConfig
import com.jetbrains.liveEdit.highlighting.ElementHighlighter
import com.jetbrains.liveEdit.update.ApplicationUpdater
import com.jetbrains.liveEdit.update.CssEventHandler
import com.jetbrains.liveEdit.update.CssHelper
import com.jetbrains.liveEdit.update.EffectiveFileScriptProcessor
import com.jetbrains.liveEdit.update.FileScriptProcessor
import com.jetbrains.liveEdit.update.ListAsyncValueLoader
import com.jetbrains.liveEdit.update.RemoteCssStyleSheet
import com.jetbrains.liveEdit.update.UpdateResult
import com.jetbrains.liveEdit.update.getUpdateConfiguration
import com.jetbrains.liveEdit.update.getUpdatePolicy
import com.jetbrains.liveEdit.update.notifyAboutUpdates
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.AsyncValueLoader
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.rejectedPromise
import org.jetbrains.concurrency.toPromise
import org.jetbrains.debugger.Script
import org.jetbrains.wip.BrowserWipVm
import org.jetbrains.wip.WipCommandProcessor
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.css.StyleSheetAddedEventData
import org.jetbrains.wip.protocol.css.StyleSheetChangedEventData
import org.jetbrains.wip.protocol.css.StyleSheetRemovedEventData
import org.jetbrains.wip.protocol.dom.RemoveAttribute
import org.jetbrains.wip.protocol.dom.SetAttributeValue
import org.jetbrains.wip.protocol.dom.SetOuterHTML
import org.jetbrains.wip.protocol.overlay.HideHighlight
import org.jetbrains.wip.protocol.overlay.HighlightNode
import org.jetbrains.wip.protocol.page.FrameDetachedEventData
import org.jetbrains.wip.protocol.page.FrameNavigatedEventData
import com.intellij.openapi.diagnostic.Logger
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.liveEdit.update.UpdateConfiguration
import org.jetbrains.debugger.Vm
import kotlin.reflect.KClass

class ApplicationInspectorImpl : ApplicationInspector() {
  /**
   * Holds at most one stylesheet loader per VM; filled only through getStyleSheets, and each entry
   * is removed by the disposer registered when its loader is created.
   */
  val vmToStylesheetsCache: MutableMap<WipVm, ListAsyncValueLoader> = CollectionFactory.createSmallMemoryFootprintMap<WipVm, ListAsyncValueLoader>()

  private val applicationUpdater = ApplicationUpdater()

  override fun clearUpdateState(debugProcess: XDebugProcess) = applicationUpdater.clearUpdateState(debugProcess, false)

  /**
   * A pending flush is forced first when a configuration exists and either the policy is MANUAL or
   * JS is left out of auto updates, e.g. policy AUTO without JS gives the flush path, while AUTO
   * with JS or no configuration at all calls the update directly with an empty changed set. The
   * flush runs on a pooled thread and its changed elements are handed on; processed forwards the
   * inner promise's outcome to the returned one.
   */
  override fun updateApplication(debugProcess: JavaScriptDebugProcess<*>): Promise<*> {
    val updateConfiguration = debugProcess.getUpdateConfiguration()
    return if (updateConfiguration != null && (updateConfiguration.policy == UpdatePolicy.MANUAL || !updateConfiguration.includeJSInAutoUpdate())) {
      val result = AsyncPromise<Any>()
      ApplicationManager.getApplication().executeOnPooledThread {
        val changedElements = LiveEditManager.getInstance().runImmediately()
        doUpdateApplication(debugProcess, changedElements).processed(result)
      }
      result
    }
    else {
      doUpdateApplication(debugProcess, emptySet())
    }
  }

  /**
   * Scripts are updated first, and stylesheets are only touched on browser Chrome sessions. The
   * final notification is sent only after both halves report done.
   */
  private fun doUpdateApplication(debugProcess: JavaScriptDebugProcess<*>, changedElements: Set<PsiElement>): Promise<*> {
    val scriptCallback = applicationUpdater.updateScripts(debugProcess)

    val updatedScriptsRef = AtomicReference(UpdateResult.EMPTY)
    val updatedStylesheetsRef = AtomicReference(UpdateResult.EMPTY)
    // The script promise's state is read once, right now, so a script update that is still pending
    // goes down the full path below. Both refs still hold EMPTY here, so the notification reports
    // no updated files.
    if (scriptCallback.state == Promise.State.REJECTED || debugProcess !is BrowserChromeDebugProcess) {
      // don't touch other stylesheets if js update failed
      notifyAboutUpdates(debugProcess, changedElements, updatedScriptsRef.get(), updatedStylesheetsRef.get())
      return scriptCallback
    }

    // Expects two setDone calls, one for the script half and one for the stylesheet half, before
    // it counts as done; any reject rejects the whole.
    val callback = ActionCallback(2)
    scriptCallback.onSuccess {
      updatedScriptsRef.set(it)
      callback.setDone()
    }.onError { callback.reject(it.message) }

    // The script handlers above are already attached when a missing main VM makes this return a
    // rejected promise.
    val vm = debugProcess.mainVm as WipVm? ?: return rejectedPromise<Any>()
    getStyleSheets(debugProcess, vm)
    .onSuccess { styleSheets ->
      if (styleSheets == null) {
        return@onSuccess
      }

      // The !! throws if no CssSynchronizer extension is registered.
      val synchronizer = PsiSynchronizer.EP_NAME.findExtension(CssSynchronizer::class.java)!!
      // Maps the synchronizer's incorrect files onto the page's stylesheets; if any of them is
      // served, notifyIfHasIncorrectFiles returns true and the stylesheet half is rejected, so no
      // update notification is sent.
      val effectiveFiles = CssHelper.collectEffective(styleSheets, synchronizer.incorrectFiles, debugProcess.session.project, debugProcess.finder)
      val incorrectFiles = applicationUpdater.notifyIfHasIncorrectFiles(effectiveFiles, debugProcess)
      if (incorrectFiles) {
        callback.setRejected()
      }
      else {
        // With no pending stylesheet files the stylesheet half counts as done without sending
        // anything.
        val files = applicationUpdater.collectPendingFiles(null, debugProcess, synchronizer)
        if (files.isEmpty()) {
          callback.setDone()
        }
        else {
          applicationUpdater.doUpdate(files, debugProcess, vm, synchronizer, CssHelper.createSetSourceExecutor(styleSheets, debugProcess))
            .onSuccess {
              // The result is stored before setDone so that doWhenDone reads it after both halves
              // finish.
              updatedStylesheetsRef.set(it)
              callback.setDone()
            }
            .onError { callback.reject(it.message) }
        }
      }
    }
    .onError { callback.reject(it.message) }
    // doWhenDone runs only when both count-downs have happened, so both refs hold their final
    // results by then.
    return callback
      .doWhenDone { notifyAboutUpdates(debugProcess, changedElements, updatedScriptsRef.get(), updatedStylesheetsRef.get()) }
      .toPromise()
  }

  /**
   * A restart request from either half wins over notification; otherwise this hands off to the
   * top-level notifyAboutUpdates with five arguments.
   */
  private fun notifyAboutUpdates(debugProcess: JavaScriptDebugProcess<*>, updatedFromFlush: Set<PsiElement>?, updatedScripts: UpdateResult,
                                 updatedStylesheets: UpdateResult) {
    if (updatedScripts.restartRequired || updatedStylesheets.restartRequired) {
      applicationUpdater.restartOrNotify(debugProcess)
    }
    else {
      notifyAboutUpdates(debugProcess, updatedFromFlush, updatedScripts, updatedStylesheets, false)
    }
  }

  override fun setOuterHtml(project: Project, selector: CharSequence, selectorSubject: SelectorSubject, outerHtml: CharSequence) {
    // Acts only on browser sessions whose VM is a BrowserWipVm; the selector is resolved to a node
    // id asynchronously, and the command is sent only once it resolves.
    processDebugProcesses(project, BrowserChromeDebugProcess::class) { _, vm, _ ->
      if (vm is BrowserWipVm) {
        WipDocumentModelManager.getForVm(vm).findNodeId(selector)
          .thenAccept { vm.commandProcessor.send(SetOuterHTML(it, outerHtml)) }
      }
    }
  }

  override fun getUpdatePolicy(debugProcess: XDebugProcess, debugProcessStopped: Boolean) = getUpdatePolicy(debugProcess)

  override fun setProperty(project: Project, selector: CharSequence, selectorSubject: SelectorSubject, name: CharSequence, value: CharSequence?, isStyle: Boolean) {
    processDebugProcesses(project, BrowserChromeDebugProcess::class) { _, vm, _ ->
      if (vm is BrowserWipVm) {
        // A null value removes the attribute, a non-null one sets it.
        WipDocumentModelManager.getForVm(vm).findNodeId(selector).thenAccept {
          val commandProcessor = vm.commandProcessor
          (if (value != null) SetAttributeValue(it, name, value) else RemoveAttribute(it, name))
            .let { commandProcessor.send(it) }
        }
      }
    }
  }

  override fun setCssProperty(project: Project, file: VirtualFile, cssDeclaration: CssDeclaration, value: CharSequence?) {
    // The element highlight is hidden only when the edited file is a plain CSS file; the property
    // change then goes to every matching stylesheet of every browser Chrome session.
    if (file.fileType === CssFileType.INSTANCE) {
      ElementHighlighter.getInstance().hideHighlighting()
    }

    val processor = CssHelper.createSetCssPropertyProcessor(cssDeclaration, value)
    processStyleSheets(project, file, processor)
  }

  override fun scheduleUpdateCss(project: Project, files: Collection<VirtualFile>, synchronizer: InSingleFileBasedSynchronizer) {
    // Covers all Chrome debug processes, not only browser ones, and the cast assumes their main VM
    // is a WipVm.
    processDebugProcesses(project, ChromeDebugProcess::class) { debugProcess, vm, updateConfiguration ->
      val asyncResult = getStyleSheets(debugProcess, vm as WipVm)
      // When the loader has already succeeded, blockingGet(0) returns the list at once and the
      // stylesheets are handled synchronously; otherwise handling waits for the load.
      if (asyncResult.isSucceeded) {
        styleSheetsHandler(asyncResult.blockingGet(0)!!, files, debugProcess, updateConfiguration.policy)
      }
      else {
        asyncResult.onSuccess { styleSheetsHandler(it, files, debugProcess, updateConfiguration.policy) }
      }
    }
  }

  private fun getStyleSheets(debugProcess: ChromeDebugProcess, vm: WipVm): Promise<List<RemoteCssStyleSheet>> {
    // one loader per VM, dropped from the cache when the VM (or the debug process) is disposed
    synchronized(vmToStylesheetsCache) {
      val stylesheets = vmToStylesheetsCache.get(vm)
      if (stylesheets != null) {
        return stylesheets.get()
      }

      val commandProcessor = vm.commandProcessor

      // The VM is preferred as the owner of the cache entry; the debug process is used only when
      // the VM is not Disposable.
      val disposableParent = vm as? Disposable ?: debugProcess as Disposable

      return createAndCacheStylesheetsInfoLoader(vm, commandProcessor, disposableParent, debugProcess.session.project).get()
    }
  }

  /**
   * Nothing happens when none of the changed files backs a stylesheet on the page.
   */
  private fun styleSheetsHandler(styleSheets: List<RemoteCssStyleSheet>, files: Collection<VirtualFile>, debugProcess: ChromeDebugProcess, policy: UpdatePolicy) {
    val vm = debugProcess.mainVm ?: return

    val synchronizer = PsiSynchronizer.EP_NAME.findExtension(CssSynchronizer::class.java)!!
    val effectiveFiles = CssHelper.collectEffective(styleSheets, files, debugProcess.session.project, debugProcess.finder)
    if (effectiveFiles.isEmpty()) {
      return
    }

    // MANUAL only schedules the files. Other policies first check whether any incorrect file, not
    // just the changed ones, is served as a stylesheet, and push the update automatically only
    // when none is.
    if (policy == UpdatePolicy.MANUAL) {
      applicationUpdater.schedule(effectiveFiles, debugProcess)
    }
    else if (!applicationUpdater.notifyIfHasIncorrectFiles(CssHelper.collectEffective(styleSheets, synchronizer.incorrectFiles, debugProcess.session.project, debugProcess.finder), debugProcess)) {
      applicationUpdater.autoTriggeredUpdate(effectiveFiles, debugProcess, vm, synchronizer, CssHelper.createSetSourceExecutor(styleSheets, debugProcess))
    }
  }

  private fun processStyleSheets(project: Project, file: VirtualFile, processor: Processor<RemoteCssStyleSheet>) {
    // Unlike processDebugProcesses, this loop does not check the update policy, so sessions with
    // updates disabled are processed too.
    for (debugProcess in getBrowserChromeDebugProcesses(project)) {
      val vm = debugProcess.mainVm as WipVm? ?: continue

      val fileFinder = debugProcess.finder
      val asyncResult = getStyleSheets(debugProcess, vm)
      if (asyncResult.isSucceeded) {
        CssHelper.processStylesheets(asyncResult.blockingGet(0)!!, file, fileFinder, processor)
      }
      else {
        asyncResult.onSuccess { CssHelper.processStylesheets(it, file, fileFinder, processor) }
      }
    }
  }

  /**
   * Called with the cache lock held by getStyleSheets.
   */
  private fun createAndCacheStylesheetsInfoLoader(vm: WipVm, commandProcessor: WipCommandProcessor, parent: Disposable, project: Project): AsyncValueLoader<List<RemoteCssStyleSheet>> {
    val loader = ListAsyncValueLoader(commandProcessor)
    vmToStylesheetsCache.put(vm, loader)

    // Once the owner is disposed, the next getStyleSheets call for the same VM creates a fresh
    // loader and a fresh event subscription.
    Disposer.register(parent, {
      vmToStylesheetsCache.remove(vm)
    })

    val cssEventHandler = CssEventHandler(this, project)
    // Stylesheet added, removed and changed events, plus frame detach and navigation, are each
    // forwarded to the handler together with this VM.
    commandProcessor.getEventMap().addMulti(arrayOf(StyleSheetAddedEventData.TYPE, StyleSheetRemovedEventData.TYPE, FrameDetachedEventData.TYPE, FrameNavigatedEventData.TYPE, StyleSheetChangedEventData.TYPE)) {
      cssEventHandler.handle(it, vm)
    }
    return loader
  }

  override fun scheduleUpdateScrips(project: Project, files: Collection<VirtualFile>, synchronizer: InSingleFileBasedSynchronizer) {
    // Read lazily from the synchronizer at most once per call and shared across all sessions.
    var incorrectVirtualFiles: List<VirtualFile>? = null

    processDebugProcesses(project, JavaScriptDebugProcess::class) { debugProcess, vm, updateConfiguration ->
      val updatePolicy = updateConfiguration.policy
      // Under MANUAL a blacklisted session is dropped before effective files are computed; under
      // AUTO the check comes after and also depends on whether JS is included in auto updates.
      if (updatePolicy == UpdatePolicy.MANUAL && applicationUpdater.checkIsBlackListed(debugProcess, false)) {
        return@processDebugProcesses
      }

      val result = EffectiveFileScriptProcessor.getEffective(files, debugProcess, vm)
      if (result.effectiveFiles.isEmpty() && result.transformedFiles.isEmpty()) {
        return@processDebugProcesses
      }

      if (updatePolicy == UpdatePolicy.AUTO && applicationUpdater.checkIsBlackListed(debugProcess, updateConfiguration.includeJSInAutoUpdate())) {
        return@processDebugProcesses
      }

      // Only a non-MANUAL policy that includes JS pushes automatically, and only when no incorrect
      // file maps into this VM. Every other case, such as AUTO without JS, just schedules the
      // result.
      if (updatePolicy != UpdatePolicy.MANUAL && updateConfiguration.includeJSInAutoUpdate()) {
        if (incorrectVirtualFiles == null) {
          incorrectVirtualFiles = synchronizer.incorrectFiles
        }

        val effectiveFiles = EffectiveFileScriptProcessor.getEffectiveFiles(incorrectVirtualFiles!!, debugProcess, vm)
        if (!applicationUpdater.notifyIfHasIncorrectFiles(effectiveFiles, debugProcess)) {
          applicationUpdater.autoTriggeredUpdate(result, vm, synchronizer)
        }
      }
      else {
        applicationUpdater.scheduleUpdateScripts(result)
      }
    }
  }

  override fun reloadPagesContainingElement(project: Project, selector: CharSequence) {
    processDebugProcesses(project, BrowserChromeDebugProcess::class) { _, vm, _ ->
      if (vm is BrowserWipVm) {
        // A reload happens only if the selector resolves to a node in that page.
        WipDocumentModelManager.getForVm(vm).findNodeId(selector).thenAccept { vm.commandProcessor.reloadPage() }
      }
    }
  }

  override fun reloadPagesContainingCss(project: Project, file: VirtualFile) {
    // Reloads each page that serves a stylesheet matching the file, regardless of the sessions'
    // update policy.
    processStyleSheets(project, file, Processor<RemoteCssStyleSheet> {
      it.commandProcessor.reloadPage()
      true // we cannot quit from loop because all pages containing stylesheet must be reloaded
    })
  }

  override fun reloadPagesContainingScript(project: Project, file: VirtualFile) {
    // The script matcher is created and reset to the file once, then every script of each
    // session's main VM is passed to it.
    var processor: FileScriptProcessor? = null
    for (debugProcess in getBrowserChromeDebugProcesses(project)) {
      val vm = debugProcess.mainVm ?: continue

      if (processor == null) {
        processor = object : FileScriptProcessor(debugProcess, vm) {
          override fun processScript(script: Script): Boolean {
            (vm as WipVm).commandProcessor.reloadPage()
            return false
          }
        }
        processor.reset(file)
      }
      vm.scriptManager.forEachScript { processor!!.process(it) }
    }
  }

  /**
   * Reloads every enabled browser session whose VM is a BrowserWipVm.
   */
  override fun reloadPages(project: Project) = processDebugProcesses(project, BrowserChromeDebugProcess::class) { _, vm, _ ->
    if (vm is BrowserWipVm) {
      vm.commandProcessor.reloadPage()
    }
  }

  override fun highlightElement(project: Project, file: VirtualFile, selector: CharSequence, selectorSubject: SelectorSubject) {
    processDebugProcesses(project, BrowserChromeDebugProcess::class) { _, vm, _ ->
      if (vm is BrowserWipVm) {
        // Once the selector resolves, the node is highlighted with a default highlight
        // configuration.
        WipDocumentModelManager.getForVm(vm).findNodeId(selector).thenAccept { vm.commandProcessor.send(HighlightNode(DefaultHighlightConfig(), it)) }
      }
    }
  }

  /**
   * Sends one hide command to every enabled browser session, whichever element was highlighted.
   */
  override fun hideHighlight(project: Project) = processDebugProcesses(project, BrowserChromeDebugProcess::class) { _, vm, _ ->
    if (vm is BrowserWipVm) {
      vm.commandProcessor.send(HideHighlight())
    }
  }
}

/**
 * Returns every browser Chrome session of the project, whatever its update policy.
 */
internal fun getBrowserChromeDebugProcesses(project: Project): List<BrowserChromeDebugProcess> =
  XDebuggerManager.getInstance(project).getDebugProcesses(BrowserChromeDebugProcess::class.java)

/**
 * The consumer runs synchronously, once per qualifying session, in the order the debugger manager
 * returns them. For example, a session whose policy is DISABLED, or which has no main VM or
 * configuration, is skipped.
 */
internal fun <T : JavaScriptDebugProcess<*>> processDebugProcesses(project: Project,
                                                                      aClass: KClass<T>,
                                                                      consumer: (process: T, vm: Vm, configuration: UpdateConfiguration) -> Unit) {
  for (process in XDebuggerManager.getInstance(project).getDebugProcesses(aClass.java)) {
    val vm = process.mainVm ?: continue
    val configuration = getUpdateConfiguration(process)
    if (configuration != null && configuration.policy != UpdatePolicy.DISABLED) {
      consumer(process, vm, configuration)
    }
  }
}

/**
 * Top-level logger named after ApplicationInspectorImpl.
 */
val LOG = Logger.getInstance(ApplicationInspectorImpl::class.java)
