/*
 * Supplies the welcome-screen tab for remote connections. The factory creates a single GatewayTab,
 * whose component is a connection panel with an errors link and an event log link along the
 * bottom. Its child tabs come from every registered GatewayConnector that returns recent
 * connections. getChildTabs also records each recents tab by its connection id, so a later message
 * on WELCOME_SCREEN_SELECT_TAB_TOPIC can show the tab list and select that tab. The welcome screen
 * is cast to TabbedWelcomeScreen and Disposable throughout, so it must be both.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.idea.AppMode
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.WelcomeScreen
import com.intellij.openapi.wm.WelcomeScreenTab
import com.intellij.openapi.wm.WelcomeTabFactory
import com.intellij.openapi.wm.impl.welcomeScreen.TabbedWelcomeScreen
import com.intellij.openapi.wm.impl.welcomeScreen.TabbedWelcomeScreen.DefaultWelcomeScreenTab
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenComponentFactory
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.components.Badge
import com.intellij.ui.components.JBLabel
import com.intellij.util.PlatformUtils
import com.intellij.util.SmartList
import com.intellij.util.ui.JBUI
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayRecentConnections
import com.jetbrains.gateway.api.GatewayRecentConnectionsWithCallback
import com.jetbrains.gateway.station.isStationWelcomeScreenPromoEntryPointEnabled
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel

class GatewayWelcomeTabFactory(val isExplicit: Boolean = false) : WelcomeTabFactory {

  override fun createWelcomeTabs(ws: WelcomeScreen, parentDisposable: Disposable): SmartList<GatewayTab> = SmartList(GatewayTab(ws, parentDisposable))

  /**
   * Returns false on a remote development host or when the registry flag is on. Otherwise, when
   * the station promo entry point is enabled, only a factory built with isExplicit true applies;
   * if it is not enabled, the factory always applies.
   */
  fun isApplicable(): Boolean {
    if (AppMode.isRemoteDevHost()) return false
    if (Registry.`is`("jetbrainsd.new.connection.flow.enabled", false)) return false
    return if (isStationWelcomeScreenPromoEntryPointEnabled()) isExplicit else true
  }

  class GatewayRecentsTab(private val parentDisposable: Disposable, val recentConnections: GatewayRecentConnections) : DefaultWelcomeScreenTab(recentConnections.recentsTitle, recentConnections.recentsIcon) {
    override fun buildComponent(): JComponent {
      // The switch-to-projects callback is wired only when the connections accept a callback and
      // parentDisposable is the tabbed welcome screen itself. The view is built either way, with a
      // lifetime that ends when parentDisposable is disposed.
      if (recentConnections is GatewayRecentConnectionsWithCallback && parentDisposable is TabbedWelcomeScreen) {
        recentConnections.setSwitchToProjectsTab { parentDisposable.switchToProjectsTab() }
      }
      return recentConnections.createRecentsView(parentDisposable.createLifetime())
    }

    fun updateComponent() {
      recentConnections.updateRecentView()
    }
  }

  class GatewayTab(private val welcomeScreen: WelcomeScreen, private val disposable: Disposable) : DefaultWelcomeScreenTab(
    if (PlatformUtils.isGateway()) GatewayBundle.message("welcome.tab.all.providers") else GatewayBundle.message("welcome.tab.title")
  ) {

    /**
     * Maps connection id to its recents tab and is rebuilt on each getChildTabs call. The
     * selection listener reads it, so an id resolves only after child tabs have been built.
     */
    private val recentConnectionsTabs = LinkedHashMap<String, WelcomeScreenTab>()
    /**
     * Fills by id on each getChildTabs call and is not cleared there, so a later connection with
     * the same id replaces the earlier one.
     */
    private val recents = LinkedHashMap<String, GatewayRecentConnections>()

    init {
      if (isBetaSupport()) {
        val lbBeta = JBLabel(Badge.beta)

        if (ExperimentalUI.isNewUI()) {
          lbBeta.border = JBUI.Borders.emptyRight(10)
        }
        myKeyComponent.add(lbBeta)
      }
      // Throws ClassCastException unless the welcome screen is a TabbedWelcomeScreen.
      subscribeOnSelectionTopic(welcomeScreen as TabbedWelcomeScreen)
    }

    private fun subscribeOnSelectionTopic(welcomeScreen: TabbedWelcomeScreen) {
      // The connection is bound to the tab's disposable, so the subscription ends when that is
      // disposed.
      val connection = ApplicationManager.getApplication().messageBus.connect(disposable)
      connection.subscribe(WELCOME_SCREEN_SELECT_TAB_TOPIC, object : WelcomeScreenTabSelectionListener {
        override fun selectRecentConnectionsTab(recentConnectionId: String) {
          // Ids with no recorded tab, including those of connections that have no id, are ignored
          // without any effect.
          val tab = recentConnectionsTabs[recentConnectionId] ?: return
          welcomeScreen.setTabListVisible(true)
          welcomeScreen.selectTab(tab)
        }
      })
    }

    private fun updateRecentConnectionsTreeIndices(tabs: List<GatewayRecentsTab>) {
      recentConnectionsTabs.clear()
      // Connections with a null id are left out, so they cannot be selected through the topic.
      // With duplicate ids, the later tab wins.
      recentConnectionsTabs.putAll(tabs.mapNotNull {
        val id = it.recentConnections.id ?: return@mapNotNull null
        id to it
      })
    }

    override fun buildComponent(): JComponent {
      // The panel's callback shows or hides the welcome screen's tab list, and the panel's
      // lifetime follows the welcome screen's disposal.
      val mainPanel = GatewayWelcomeScreenPanel((welcomeScreen as Disposable).createLifetime()) {
        (welcomeScreen as TabbedWelcomeScreen).setTabListVisible(it)
      }
      val panel = JBUI.Panels.simplePanel(mainPanel)

      // Builds the bottom strip: the errors link sits in the centre of linksPanel and the event
      // log link to its right. linksPanel is placed at the east edge, so both links end up
      // right-aligned on the main background colour.
      JPanel(BorderLayout()).apply {
        val linksPanel = JPanel(BorderLayout()).apply {
          val link = WelcomeScreenComponentFactory.createErrorsLink(welcomeScreen as Disposable)
          link.border = BorderFactory.createEmptyBorder(4, 10, 4, 10)
          add(link, BorderLayout.CENTER)
          // The event link's bus connection is bound to the tab's disposable and is released with
          // it.
          val eventLogLink = WelcomeScreenComponentFactory.createEventLink("", ApplicationManager.getApplication().messageBus.connect(disposable))
          eventLogLink.border = BorderFactory.createEmptyBorder(4, 10, 4, 10)
          add(eventLogLink, BorderLayout.EAST)
          border = BorderFactory.createEmptyBorder()
          background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
        }
        add(linksPanel, BorderLayout.EAST)
        border = BorderFactory.createEmptyBorder()
        background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
      }.let { actionsPanel ->
        panel.addToBottom(actionsPanel).withBackground(WelcomeScreenUIManager.getMainAssociatedComponentBackground())
      }

      return panel
    }

    override fun getChildTabs(): List<WelcomeScreenTab> {
      // Connectors that return null are skipped. Each remaining one gets a callback that navigates
      // to this tab and puts the supplied component in the main area.
      val recentConnectionsList = GatewayConnector.connectors.mapNotNull { connector ->
        val recentConnections = connector.getRecentConnections { component ->
          (welcomeScreen as TabbedWelcomeScreen).navigateToTabAndSetMainComponent(this, component)
        } ?: return@mapNotNull null
        recentConnections.id?.let { recents[it] = recentConnections }
        return@mapNotNull recentConnections
      }

      val tabs = recentConnectionsList.map { recentConnections ->
        GatewayRecentsTab(welcomeScreen as Disposable, recentConnections)
      }.toList()

      updateRecentConnectionsTreeIndices(tabs)
      return tabs
    }

    override fun getChildTabsName(): String = GatewayBundle.message("welcomescreen.connections")

    /**
     * The beta badge appears only in products not named in this list.
     */
    private fun isBetaSupport(): Boolean = !PlatformUtils.isGateway() && !PlatformUtils.isIntelliJ() && !PlatformUtils.isRider()
                                           && !PlatformUtils.isRustRover() && !PlatformUtils.isGoIde() && !PlatformUtils.isPhpStorm()
                                           && !PlatformUtils.isRubyMine() && !PlatformUtils.isCLion() && !PlatformUtils.isWebStorm()
  }
}
