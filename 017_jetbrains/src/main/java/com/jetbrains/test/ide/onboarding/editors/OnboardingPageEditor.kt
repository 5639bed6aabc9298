/*
 * Shows an onboarding page as a read-only file editor, with a header naming the product, a
 * wrapping grid of sections gathered from extension contributors, and a "don't show again"
 * checkbox. The whole view is built once, during construction. After that, only the checkbox
 * changes. Clicking it writes the inverted flag into the shared onboarding settings. Any later
 * settings update arrives through the application message bus and re-syncs the checkbox. Whether
 * the page runs as the test IDE or as a plugin decides both the product name and the extension
 * point the sections come from.
 */
package com.jetbrains.test.ide.onboarding.editors

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.WrapLayout
import com.jetbrains.test.ide.AquaUtils
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.onboarding.api.OnboardingPageSection
import com.jetbrains.test.ide.onboarding.api.SectionLink
import com.jetbrains.test.ide.onboarding.api.HelpLink
import com.jetbrains.test.ide.onboarding.contributors.OnboardingPageSectionsContributor
import com.jetbrains.test.ide.onboarding.settings.OnboardingPageSettings
import com.jetbrains.test.ide.onboarding.settings.OnboardingPageSettingsUpdatesListener
import com.jetbrains.test.ide.ui.VerticalLayoutBuilder
import com.jetbrains.test.ide.ui.borderLayout
import com.jetbrains.test.ide.ui.scrollPane
import com.jetbrains.test.ide.ui.verticalLayout

import java.awt.FlowLayout
import java.beans.PropertyChangeListener

import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingConstants

class OnboardingPageEditor(private val file: VirtualFile) : UserDataHolderBase(), FileEditor, OnboardingPageSettingsUpdatesListener {
  private val settings: OnboardingPageSettings = OnboardingPageSettings.instance
  private val contentPanel = JBUI.Panels.simplePanel()
  /**
   * Holds the scroll pane built in init, so that getPreferredFocusedComponent can return it; it is
   * null only while construction is still running.
   */
  private var content: JComponent? = null
  private val dontShowNextTimeCheckBox = JBCheckBox(TmsBundle.message("onboarding.editor.dontShowAgain.message"))

  init {
    getEditorView().also {
      contentPanel.addToCenter(it)
      content = it
    }
    // This syncs the checkbox from the settings before subscribing, so the page opens showing the
    // stored value.
    applyCurrentEditorSettings()
    // Passing this as the parent disposable ties the subscription's lifetime to this editor.
    ApplicationManager.getApplication().messageBus.connect(this).subscribe(OnboardingPageSettings.TOPIC, this)
  }

  private fun getEditorView(): JScrollPane =
    scrollPane(verticalUnitIncrement = 20, horizontalUnitIncrement = 31) {
      // The empty border is 50 top, 30 left, 10 bottom and 30 right, before JBUI scaling.
      borderLayout(border = JBUI.Borders.empty(50, 30, 10, 30)) {
        north { getOnboardingHeaderView() }
        center {
          // Each section is added to a WrapLayout panel, so sections flow left to right and move
          // to a new row when the viewport is too narrow for another 400-wide section.
          getOnboardingSectionsHolderView().also { holder ->
            getOnboardingPageSections().forEach { holder.add(getSectionView(section = it)) }
          }
        }
        south { getDontShowCheckBoxView() }
      }
    }


  private fun getOnboardingHeaderView(): JBLabel {
    val productName = getProductName()
    return JBLabel(TmsBundle.message("onboarding.editor.header", productName), TestManagementIcons.PluginIcon, SwingConstants.LEFT).apply {
      font = font.deriveFont(26f)
    }
  }

  /**
   * The layout has zero gaps, so the spacing between sections comes only from each section's own
   * top and right border.
   */
  private fun getOnboardingSectionsHolderView(): JComponent = JBPanel<JBPanel<*>>(WrapLayout(FlowLayout.LEFT, 0, 0))

  private fun getSectionView(section: OnboardingPageSection): JPanel =
    verticalLayout(vgap = 10) {
      row { JBLabel(section.name).apply { font = font.deriveFont(18f) } }
      row { JBLabel(section.description).apply {
        setAllowAutoWrapping(true)
        setCopyable(true) }
      }
      row {
        verticalLayout(vgap = 0) {
          // All action links come first and help links follow, each group in the order its list
          // holds.
          section.links.forEach { getActionView(sectionLink = it) }
          section.helpLinks.forEach { getDocumentationLinkView(helpLink = it) }
        }
      }
    }.apply {
      preferredSize = JBUI.size(400, 300)
      border = JBUI.Borders.empty(30, 0, 0, 30)
    }

  private fun VerticalLayoutBuilder.getDocumentationLinkView(helpLink: HelpLink) {
    row {
      // Clicking the link opens the topic through HelpManager instead of running an IDE action.
      ActionLink(helpLink.text) { HelpManager.getInstance().invokeHelp(helpLink.helpTopic) }.apply { setContextHelpIcon() }
    }
  }

  private fun VerticalLayoutBuilder.getActionView(sectionLink: SectionLink) {
    row {
      // The button reads its text and icon from the wrapped action's template presentation and
      // uses link colouring, so it looks like a link.
      OnboardingPageWrappedAction
        .from(sectionLink = sectionLink).let { action ->
          ActionButtonWithText(/* action = */ action,
                               /* presentation = */ action.templatePresentation,
                               /* place = */ ActionPlaces.MAIN_MENU,
                               /* minimumSize = */ JBUI.size(20)).apply {
            horizontalTextAlignment = SwingConstants.LEFT
            foreground = JBUI.CurrentTheme.Link.Foreground.ENABLED
          }
        }
    }
  }

  private fun getDontShowCheckBoxView(): JBCheckBox = dontShowNextTimeCheckBox.apply {
    // A checked box means "don't show", so the stored showOnIdeStartup is the inverse of the
    // checkbox state.
    addActionListener { settings.update(showOnIdeStartup = !dontShowNextTimeCheckBox.isSelected) }
  }

  private fun getProductName(): String {
    return if (AquaUtils.isTestIde()) {
      ApplicationNamesInfo.getInstance().fullProductName
    }
    else {
      // If no plugin with this id is loaded, the name falls back to empty and the header reads "
      // Plugin".
      val tidePluginName = PluginManagerCore.getPlugin(PluginId.getId("com.intellij.tide"))?.name.orEmpty()
      "$tidePluginName Plugin"
    }
  }

  private fun getOnboardingPageSections(): List<OnboardingPageSection> {
    val extensionPointName =
      if (AquaUtils.isTestIde()) OnboardingPageSectionsContributor.IDE_EP
      else OnboardingPageSectionsContributor.PLUGIN_EP

    // Sections are concatenated in the order contributors are listed, and within each contributor
    // in the order it returns them.
    return extensionPointName.extensionList.flatMap { contributor ->
      contributor.getOnboardingSections()
    }
  }

  private fun applyCurrentEditorSettings() {
    // Programmatic setSelected does not fire Swing ActionListeners, so this resync never writes
    // back to the settings. For example, if showOnIdeStartup is false, the box is set to checked
    // only when it is currently unchecked.
    if (dontShowNextTimeCheckBox.isSelected != !settings.state.showOnIdeStartup) {
      dontShowNextTimeCheckBox.isSelected = !settings.state.showOnIdeStartup
    }
  }

  override fun getName(): String = ""
  override fun isValid(): Boolean = true
  override fun isModified(): Boolean = false
  override fun getComponent(): JComponent = contentPanel
  override fun getPreferredFocusedComponent(): JComponent? = content
  override fun setState(state: FileEditorState) {}
  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}
  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}
  override fun getFile(): VirtualFile = file
  override fun dispose() = Disposer.dispose(this)

  /**
   * The message bus delivers this for every settings update, including the one this editor's own
   * checkbox just made. In that case the states already match and nothing changes.
   */
  override fun settingsUpdated() {
    applyCurrentEditorSettings()
  }
}
