/*
 * A server-side tool window that implements ToolWindowEx on top of a BeToolWindow model for one
 * client project session. Anchor, split mode, visibility, stripe title and the close-contents
 * policy are read from the model, and the matching setters do nothing. Show, hide, activate and
 * remove are forwarded to the BackendServerToolWindowManager found for the project, under the
 * session's client id. The optional factory is run once by init and once, lazily, by
 * createContentIfNeeded. A coroutine started in init is cancelled when the window's disposable is
 * disposed.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.impl.ContentManagerWatcher
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowContentUiType
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ToolWindowType
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.impl.InternalDecorator
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.cancelOnDispose
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.toolWindows.toIdeaAnchor
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import kotlinx.coroutines.launch
import java.awt.Rectangle
import java.awt.event.InputEvent
import java.util.function.Supplier
import javax.swing.Icon
import javax.swing.JComponent

class BackendToolWindow(
    private val _id: String,
    val session: ClientProjectSession,
    private val _model: BeToolWindow,
    private val toolWindowFactory: ToolWindowFactory?,
    private val lifetime: Lifetime
) : ToolWindowEx {
    /**
     * Root disposable of the window: the content manager is registered under it, isDisposed checks
     * it, and the coroutine launched in init is cancelled with it.
     */
    private val _disposable = Disposer.newDisposable()
    private val _contentManager = BackendContentManager(this)
    private val _decorator = BackendToolwindowHeaderDecorator(this)

    private var _available = true

    /**
     * Runs after the three properties above are set, so component already resolves to the content
     * manager's component; properties declared below this block are initialized only after it.
     */
    init {
        Disposer.register(_disposable, _contentManager)
        _decorator.add(component)
    }

    internal val westActionGroup = DefaultActionGroup()

    private var _icon: Icon? = null
    private var _iconModel: IconModel? = null

    /**
     * Looked up on every access rather than stored; the cast throws if the project's manager is of
     * another type.
     */
    private val toolWindowManager: BackendServerToolWindowManager
        get() = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager

    /**
     * Together with _contentCreated, makes init and createContentIfNeeded run at most once; both
     * flags are set before the null-factory check, so a window without a factory is also marked
     * done.
     */
    private var _initialized = false
    private var _contentCreated = false

    internal var titleActions: List<AnAction>? = null

    /**
     * Availability is taken from the factory before factory.init runs. manage runs in the
     * lifetime's coroutine scope with the client id added as a context element, so the launched
     * code carries the same client id as the synchronous calls.
     */
    internal fun init() {
        if (this._initialized) return
        this._initialized = true

        val toolWindowFactory = this.toolWindowFactory ?: return
        withClientId {
            setAvailable(toolWindowFactory.shouldBeAvailable(project))
            toolWindowFactory.init(this)

            lifetime.coroutineScope.launch(session.clientId.asContextElement()) {
                toolWindowFactory.manage(this@BackendToolWindow, toolWindowManager)
            }.cancelOnDispose(_disposable)
        }
    }

    /**
     * Called from getContentManager, so the first read of contentManager triggers the factory's
     * content creation; getContentManagerIfCreated does not.
     */
    internal fun createContentIfNeeded() {
        if (this._contentCreated) return
        this._contentCreated = true
        val toolWindowFactory = this.toolWindowFactory ?: return

        withClientId {
            toolWindowFactory.createToolWindowContent(project, this)
        }
    }

    override fun getId() = _id
    override fun getDisposable() = _disposable
    override fun getProject(): Project = session.project

    override fun isDisposed() = Disposer.isDisposed(_disposable)
    override fun getComponent(): JComponent = _contentManager.component
    override fun getContentManager(): ContentManager {
        createContentIfNeeded()
        return _contentManager
    }

    override fun getContentManagerIfCreated() = if (_contentCreated) _contentManager else null
    override fun getDecorator(): InternalDecorator = _decorator

    override fun getDecoration() = ToolWindowEx.ToolWindowDecoration(_icon, additionalGearActions)

    override fun getAnchor(): ToolWindowAnchor = _model.position.toIdeaAnchor()
    override fun setAnchor(anchor: ToolWindowAnchor, runnable: Runnable?) {
        // Do nothing. Position is defined by the model
    }

    override fun canCloseContents(): Boolean = _model.canCloseContents

    override fun isSplitMode(): Boolean = _model.sideTool
    override fun setSplitMode(value: Boolean, runnable: Runnable?) {
        // Do nothing. Split mode is defined by the model
    }

    /**
     * Always complete at once; there is nothing to wait for.
     */
    override fun getReady(requestor: Any): ActionCallback = ActionCallback.DONE

    override fun isVisible(): Boolean {
        // A state with no value counts as Hidden, so the window is invisible until the model sets
        // a state.
        return _model.state.valueOrDefault(BeToolWindowState.Hidden) != BeToolWindowState.Hidden
    }

    override fun isActive(): Boolean {
        // Short-circuits, so the manager is only asked when the window is visible.
        return isVisible && withClientId { toolWindowManager.isActiveToolWindow(id) }
    }

    override fun activate(runnable: Runnable?, autoFocusContents: Boolean, forced: Boolean) {
        // The forced flag is not passed on, and the manager must also be a ToolWindowManagerImpl
        // or the cast throws.
        withClientId { (toolWindowManager as ToolWindowManagerImpl).activateToolWindow(id, runnable, autoFocusContents) }
    }

    override fun show(runnable: Runnable?) {
        withClientId {
            toolWindowManager.showToolWindow(id)
        }
        // The callback is queued with invokeLater after the show request, not run synchronously.
        runnable?.callLater()
    }

    override fun hide(runnable: Runnable?) {
        withClientId {
            toolWindowManager.hideToolWindow(id, false)
        }
        runnable?.callLater()
    }

    override fun remove() {
        withClientId {
            toolWindowManager.unregisterToolWindow(id)
        }
    }

    override fun setAutoHide(value: Boolean) { }
    override fun isAutoHide(): Boolean = false

    override fun getType(): ToolWindowType = ToolWindowType.DOCKED
    override fun setType(type: ToolWindowType, runnable: Runnable?) {
        // Do nothing. The tool window is always docked
    }

    override fun getInternalType(): ToolWindowType = ToolWindowType.DOCKED

    override fun getIcon() = _icon
    override fun setIcon(value: Icon) {
        // Setting the same icon again keeps the cached IconModel.
        if (value == _icon) return
        // drop the cached IconModel
        _iconModel = null
        _icon = value
    }
    // Lazily converted from the icon and cached
    val iconModel: IconModel?
        get() {
            // Example: after setIcon(a), the first read converts a and caches it, and later reads
            // return the cached model; setIcon(b) clears the cache so the next read converts b.
            if (_iconModel == null && _icon != null) {
                _iconModel = _icon?.toModel()
            }
            return _iconModel
        }

    override fun getTitle(): String? {
        // Reads contentManager, which creates the content if it has not been created yet.
        return contentManager.selectedContent?.displayName
    }

    override fun setTitle(title: String?) {
        // Do nothing
    }

    override fun getStripeTitle(): String = _model.title.text.value
    /**
     * The supplier reads stripeTitle each time it is called, so it follows later changes to the
     * model's title.
     */
    override fun getStripeTitleProvider(): Supplier<String> = Supplier { stripeTitle }
    override fun setStripeTitle(title: String) {
        // Do nothing. Stripe title is defined by the model
    }

    override fun setStripeTitleProvider(title: Supplier<String>) {
        // Do nothing. Stripe title is defined by the model
    }

    override fun isAvailable(): Boolean = _available
    override fun setAvailable(value: Boolean) {
        setAvailable(value, null)
    }

    override fun setAvailable(value: Boolean, runnable: Runnable?) {
        // Only a real change acts: becoming unavailable hides the window, but becoming available
        // does not show it. The callback is still queued when the value is unchanged.
        if (_available != value){
            _available = value

            // Unlike show and hide, this hide call is not wrapped in withClientId.
            if (!value) {
                toolWindowManager.hideToolWindow(id, false)
            }
        }
        runnable?.callLater()
    }

    override fun setContentUiType(type: ToolWindowContentUiType, runnable: Runnable?) {
    }

    override fun setDefaultContentUiType(type: ToolWindowContentUiType) {
    }

    override fun getContentUiType(): ToolWindowContentUiType = ToolWindowContentUiType.TABBED

    override fun installWatcher(contentManager: ContentManager) {
        ContentManagerWatcher.watchContentManager(this, contentManager)
    }

    override fun addContentManagerListener(contentManagerListener: ContentManagerListener) {
        _contentManager.addContentManagerListener(contentManagerListener)
    }

    override fun setDefaultState(anchor: ToolWindowAnchor?, type: ToolWindowType?, floatingBounds: Rectangle?) {
        // Do nothing. Position and type are defined by the model
    }

    override fun setToHideOnEmptyContent(hideOnEmpty: Boolean) {
    }

    override fun isShowStripeButton(): Boolean {
        // Falls back to true when the manager has no host tool window for this id.
        val toolWindow = toolWindowManager.getHostToolWindow(id) ?: return true
        return toolWindow.isShowStripeButton
    }

    override fun setShowStripeButton(value: Boolean) {
    }

    override fun showContentPopup(inputEvent: InputEvent) {
    }

    override fun setTitleActions(newTitleActions: MutableList<out AnAction>) {
        // Stores the given list itself; the header decorator and other internal code read it
        // through titleActions.
        titleActions = newTitleActions
    }

    override fun stretchWidth(value: Int) {
    }

    override fun stretchHeight(value: Int) {
    }

    private var additionalGearActions: ActionGroup? = null
    override fun setAdditionalGearActions(gearActions: ActionGroup?) {
        additionalGearActions = gearActions
    }

    override fun setTabActions(vararg actions: AnAction) {
        // Replaces the group's contents rather than appending, so each call leaves only the given
        // actions.
        westActionGroup.removeAll()
        westActionGroup.addAll(*actions)
    }

    override fun setTabDoubleClickActions(newTabDoubleClickActions: MutableList<AnAction>) {
    }

    /**
     * Runs the callback on the application's event queue instead of synchronously.
     */
    private fun Runnable.callLater() {
        ApplicationManager.getApplication().invokeLater(this)
    }

    private inline fun <T> withClientId(block: () -> T): T {
        // Makes the session's client id current while the block runs and returns the block's
        // result.
        return ClientId.withClientId(session.clientId, block)
    }
}
