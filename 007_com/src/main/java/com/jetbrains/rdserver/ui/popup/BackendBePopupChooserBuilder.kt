/*
 * Builds list, table and tree chooser popups for a backend client session while keeping the
 * standard PopupChooserBuilder configuration intact. Each constructor wraps the chooser component
 * in a BeListPopupContentProvider and lets that provider adjust a fresh BePopupSettings. Many
 * setter overrides copy their value into the settings or the provider first and then call super,
 * so both the base builder and the backend objects see the same configuration. createPopup builds
 * the base popup and then returns it unchanged, attaches the provider to it, or replaces it with a
 * BackendBeAbstractPopup built from the collected settings and provider.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.GenericListComponentUpdater
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.intellij.util.Processor
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.event.ActionListener
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.KeyStroke
import javax.swing.ListCellRenderer

internal class BackendBePopupChooserBuilder<T> : PopupChooserBuilder<T> {
    /**
     * Popup-level options gathered from setter calls; its session is read in createPopup, and the
     * whole object is handed to BackendBeAbstractPopup when a new popup has to be built.
     */
    private val settings: BePopupSettings
    /**
     * Built from the same component that is passed to super; it receives the item callbacks and
     * the list behaviour flags that the settings object does not hold.
     */
    private val contentProvider: BeListPopupContentProvider<T>

    /**
     * The provider must be assigned before settings, because settings is created with the
     * provider's modifySettings applied to it; reversing the two assignments would read
     * contentProvider before it is set.
     */
    constructor(session: ClientAppSession, table: JTable) : super(table) {
        contentProvider = BeListPopupContentProvider(table)
        settings = BePopupSettings(session).apply(contentProvider::modifySettings)
    }

    constructor(session: ClientAppSession, jList: JList<T>) : super(jList) {
        contentProvider = BeListPopupContentProvider(jList)
        settings = BePopupSettings(session).apply(contentProvider::modifySettings)
    }

    constructor(session: ClientAppSession, tree: JTree) : super(tree) {
        contentProvider = BeListPopupContentProvider(tree)
        settings = BePopupSettings(session).apply(contentProvider::modifySettings)
    }

    /**
     * The title goes into settings before super is called, and the method returns this rather than
     * super's result, so chained calls stay on this builder.
     */
    override fun setTitle(title: String): PopupChooserBuilder<T> {
        settings.title = title
        super.setTitle(title)
        return this
    }

    /**
     * The callback is registered with both the provider and the base builder, so whichever popup
     * createPopup returns has it.
     */
    override fun setItemChosenCallback(callback: Consumer<in T>): IPopupChooserBuilder<T> {
        contentProvider.setItemChosenCallBack(callback)
        return super.setItemChosenCallback(callback)
    }

    override fun setItemsChosenCallback(callback: Consumer<in Set<T>>): IPopupChooserBuilder<T> {
        contentProvider.setItemsChosenCallBack(callback)
        return super.setItemsChosenCallback(callback)
    }

    /**
     * This Runnable overload is stored through a separate provider method from the Consumer
     * overloads above.
     */
    override fun setItemChosenCallback(runnable: Runnable): PopupChooserBuilder<T> {
        contentProvider.setItemChosenRunnable(runnable)
        return super.setItemChosenCallback(runnable)
    }

    override fun setSouthComponent(cmp: JComponent): PopupChooserBuilder<T> {
        settings.footer = cmp
        return super.setSouthComponent(cmp)
    }

    override fun setCouldPin(callback: Processor<in JBPopup>?): PopupChooserBuilder<T> {
        settings.pinCallback = callback
        return super.setCouldPin(callback)
    }

    override fun setRequestFocus(requestFocus: Boolean): PopupChooserBuilder<T> {
        settings.requestFocus = requestFocus
        return super.setRequestFocus(requestFocus)
    }

    override fun setResizable(forceResizable: Boolean): PopupChooserBuilder<T> {
        settings.resizable = forceResizable
        return super.setResizable(forceResizable)
    }

    override fun setMovable(forceMovable: Boolean): PopupChooserBuilder<T> {
        settings.movable = forceMovable
        return super.setMovable(forceMovable)
    }

    override fun setDimensionServiceKey(key: String?): PopupChooserBuilder<T> {
        settings.dimensionServiceKey = key
        return super.setDimensionServiceKey(key)
    }

    override fun setUseDimensionServiceForXYLocation(use: Boolean): PopupChooserBuilder<T> {
        settings.useKeyForXYLocation = use
        return super.setUseDimensionServiceForXYLocation(use)
    }

    override fun setCommandButton(commandButton: ActiveComponent): PopupChooserBuilder<T> {
        settings.rightToolbarComponent = commandButton
        return super.setCommandButton(commandButton)
    }

    override fun setModalContext(modalContext: Boolean): PopupChooserBuilder<T> {
        settings.modal = modalContext
        return super.setModalContext(modalContext)
    }

    override fun setMinSize(dimension: Dimension?): PopupChooserBuilder<T> {
        settings.minimumSize = dimension
        return super.setMinSize(dimension)
    }

    /**
     * The keystroke and listener go only to super; neither settings nor the provider records them.
     */
    override fun registerKeyboardAction(keyStroke: KeyStroke?, actionListener: ActionListener?): PopupChooserBuilder<T> {
        return super.registerKeyboardAction(keyStroke, actionListener)
    }

    override fun setCancelKeyEnabled(enabled: Boolean): PopupChooserBuilder<T> {
        settings.cancelKeyEnabled = enabled
        return super.setCancelKeyEnabled(enabled)
    }

    override fun setCancelCallback(callback: Computable<Boolean>?): PopupChooserBuilder<T> {
        settings.cancelCallback = callback
        return super.setCancelCallback(callback)
    }

    override fun setCancelOnClickOutside(cancelOnClickOutside: Boolean): PopupChooserBuilder<T> {
        settings.cancelOnClickOutside = cancelOnClickOutside
        return super.setCancelOnClickOutside(cancelOnClickOutside)
    }

    override fun setSettingButton(button: Component?): PopupChooserBuilder<T> {
        settings.leftToolbarComponent = button
        return super.setSettingButton(button)
    }

    /**
     * Each listener, null included, is also added to settings.popupListeners, so several calls
     * register several listeners there.
     */
    override fun addListener(listener: JBPopupListener?): PopupChooserBuilder<T> {
        settings.popupListeners.add(listener)
        return super.addListener(listener)
    }

    /**
     * The provider gets a namer only when BackendBeAbstractPopup.timestamps() returns null and
     * namer is non-null; the lambda adapts the Function<Any, String> to the item type. For
     * example, a non-null timestamps value or a null namer sets the provider's namer to null,
     * while super always receives the namer as given.
     */
    override fun setFilteringEnabled(namer: Function<Any, String>?): PopupChooserBuilder<T> {
        val timestamps = BackendBeAbstractPopup.timestamps()
        contentProvider.namerForFiltering = if (timestamps == null && namer != null) com.intellij.util.Function { item -> namer.`fun`(item) } else null
        return super.setFilteringEnabled(namer)
    }

    /**
     * Unlike setFilteringEnabled, this stores the namer in the provider unconditionally, so
     * whichever of the two is called last decides the provider's namer.
     */
    override fun setNamerForFiltering(namer: Function<in T, String>?): PopupChooserBuilder<T> {
        contentProvider.namerForFiltering = namer
        return super.setNamerForFiltering(namer)
    }

    override fun setRenderer(renderer: ListCellRenderer<in T>?): IPopupChooserBuilder<T> {
        return super.setRenderer(renderer)
    }

    override fun setFilterAlwaysVisible(state: Boolean): PopupChooserBuilder<T> {
        contentProvider.setFilterAlwaysVisible(state)
        return super.setFilterAlwaysVisible(state)
    }

    override fun setAutoSelectIfEmpty(autoSelect: Boolean): PopupChooserBuilder<T> {
        contentProvider.setAutoSelectIfEmpty(autoSelect)
        return super.setAutoSelectIfEmpty(autoSelect)
    }

    override fun setSelectionMode(selection: Int): IPopupChooserBuilder<T> {
        return super.setSelectionMode(selection)
    }

    /**
     * Only the scroll flag reaches the provider; the preselected value itself is passed to super
     * alone.
     */
    override fun setSelectedValue(preselection: T?, shouldScroll: Boolean): IPopupChooserBuilder<T> {
        contentProvider.setShouldScrollToPreselectedValue(shouldScroll)
        return super.setSelectedValue(preselection, shouldScroll)
    }

    override fun setItemSelectedCallback(c: Consumer<in T>?): IPopupChooserBuilder<T> {
        contentProvider.setItemSelectedCallback(c)
        return super.setItemSelectedCallback(c)
    }

    override fun setFont(f: Font?): IPopupChooserBuilder<T> {
        contentProvider.setFont(f)
        return super.setFont(f)
    }

    /**
     * The base popup is always created, inside the session helper's allowComponentPopup block.
     * With a non-null timestamps value the base popup is returned untouched. Otherwise, if it is
     * already a BackendBeAbstractPopup it receives the provider and is returned. Any other popup
     * is dropped, and a new BackendBeAbstractPopup is built from settings and the provider.
     */
    override fun createPopup(): JBPopup {
        val timestamps = BackendBeAbstractPopup.timestamps()
        val window = BackendFeelLuckyUiHelper.getInstance(settings.session).allowComponentPopup {
            super.createPopup()
        }
        // timestamps was read before super.createPopup ran, so this branch depends on the value
        // from before the base popup existed.
        if (timestamps != null) return window
        (window as? BackendBeAbstractPopup)?.let {
            it.setPopupContentProvider(contentProvider)
            return it
        }
        return BackendBeAbstractPopup(settings, contentProvider)
    }

    override fun getBackgroundUpdater(): GenericListComponentUpdater<T>? {
        return super.getBackgroundUpdater()
    }

    override fun withHintUpdateSupply(): IPopupChooserBuilder<T> {
        return super.withHintUpdateSupply()
    }

    override fun addAdditionalChooseKeystroke(keyStroke: KeyStroke?): PopupChooserBuilder<T> {
        return super.addAdditionalChooseKeystroke(keyStroke)
    }

    override fun setContentSplitter(splitter: JBSplitter): PopupChooserBuilder<T> {
        return super.setContentSplitter(splitter)
    }

    /**
     * This overload forwards only to super and does not write settings.adText.
     */
    override fun setAdText(ad: String?): PopupChooserBuilder<T> {
        return super.setAdText(ad)
    }

    /**
     * Only this overload records the ad text in settings; the alignment is passed to super but is
     * not stored.
     */
    override fun setAdText(ad: String?, alignment: Int): PopupChooserBuilder<T> {
        settings.adText = ad
        return super.setAdText(ad, alignment)
    }

    override fun setEastComponent(cmp: JComponent): PopupChooserBuilder<T> {
        return super.setEastComponent(cmp)
    }

    override fun setAlpha(alpha: Float): PopupChooserBuilder<T> {
        return super.setAlpha(alpha)
    }

    override fun setMayBeParent(mayBeParent: Boolean): PopupChooserBuilder<T> {
        return super.setMayBeParent(mayBeParent)
    }

    override fun getPreferableFocusComponent(): JComponent {
        return super.getPreferableFocusComponent()
    }

    override fun addCenterComponentToContentPane(contentPane: JPanel?, component: JComponent?) {
        super.addCenterComponentToContentPane(contentPane, component)
    }

    override fun setAccessibleName(title: String?): IPopupChooserBuilder<T> {
        return super.setAccessibleName(title)
    }

    override fun getVisibleRowCount(): Int {
        return super.getVisibleRowCount()
    }

    override fun setVisibleRowCount(visibleRowCount: Int): IPopupChooserBuilder<T> {
        return super.setVisibleRowCount(visibleRowCount)
    }

    /**
     * The provider keeps its own copy of the close-on-Enter flag alongside the base builder's
     * copy.
     */
    override fun setCloseOnEnter(closeOnEnter: Boolean): PopupChooserBuilder<T> {
        contentProvider.setCloseOnEnter(closeOnEnter)
        return super.setCloseOnEnter(closeOnEnter)
    }

    /**
     * Each call returns a new, empty JBScrollPane that is not connected to the chooser component
     * or to any earlier pane.
     */
    fun getScrollPane(): JScrollPane {
        return JBScrollPane()
    }

    override fun setFocusOwners(focusOwners: Array<Component>): PopupChooserBuilder<T> {
        return super.setFocusOwners(focusOwners)
    }

    override fun getItemsNamer(): Function<in T, String>? {
        return super.getItemsNamer()
    }

    override fun getChooserComponent(): JComponent {
        return super.getChooserComponent()
    }

    /**
     * The flag goes to the provider as well as super; isAutoselectOnMouseMove below reads only the
     * base builder's value.
     */
    override fun setAutoselectOnMouseMove(doAutoSelect: Boolean): PopupChooserBuilder<T> {
        contentProvider.setAutoselectOnMove(doAutoSelect)
        return super.setAutoselectOnMouseMove(doAutoSelect)
    }

    override fun isAutoselectOnMouseMove(): Boolean {
        return super.isAutoselectOnMouseMove()
    }

    /**
     * The deactivation and other-window cancel flags are stored in settings so a popup built from
     * settings in createPopup can use them.
     */
    override fun setCancelOnWindowDeactivation(cancelOnWindowDeactivation: Boolean): PopupChooserBuilder<T> {
        settings.cancelOnWindowDeactivation = cancelOnWindowDeactivation
        return super.setCancelOnWindowDeactivation(cancelOnWindowDeactivation)
    }

    override fun setCancelOnOtherWindowOpen(cancelOnWindow: Boolean): IPopupChooserBuilder<T> {
        settings.cancelOnOtherWindowOpen = cancelOnWindow
        return super.setCancelOnOtherWindowOpen(cancelOnWindow)
    }

    /**
     * Auto-pack on filtering is passed to super only; neither settings nor the provider records
     * it.
     */
    override fun setAutoPackHeightOnFiltering(autoPackHeightOnFiltering: Boolean): IPopupChooserBuilder<T> {
        return super.setAutoPackHeightOnFiltering(autoPackHeightOnFiltering)
    }

    override fun isAutoPackHeightOnFiltering(): Boolean {
        return super.isAutoPackHeightOnFiltering()
    }
}
