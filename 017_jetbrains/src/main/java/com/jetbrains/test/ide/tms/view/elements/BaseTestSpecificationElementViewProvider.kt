/*
 * Builds two Swing views of a test specification element, a large-font editor tab and a compact
 * tool window preview, each a scrollable vertical panel under an action toolbar. Both views pass
 * through buildTestElementView, where a layout builder stacks each row() component full width in
 * call order, so the order of calls in the build hooks is the display order. Subclasses change
 * content by overriding buildEditorView, buildPreviewView or headerWithTagsAndMetadata, which by
 * default shows header, description, metadata and tags.
 */
package com.jetbrains.test.ide.tms.view.elements

import com.intellij.ide.DataManager
import com.intellij.ide.plugins.newui.VerticalLayout
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.ui.components.htmlComponent
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.TmsConnectionId
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.data.tmsConnectionId
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink
import com.jetbrains.test.ide.tms.settings.TmsElementFilterCondition
import com.jetbrains.test.ide.tms.settings.TmsViewSettingsStore
import com.jetbrains.test.ide.tms.view.TmsElementViewDataProvider
import com.jetbrains.tests.specification.DescriptionProvider
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import java.awt.Color
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel

/**
 * Base class for view providers of [IdentifiableTestSpecificationElement].
 * Builds the editor tab view and the tool window preview of the element.
 */
abstract class BaseTestSpecificationElementViewProvider<T: IdentifiableTestSpecificationElement>(
  protected val element: T,
  protected val project: Project?,
  protected val parentDisposable: Disposable,
) : TestSpecificationElementViewProvider {

  /**
   * The connection id, metadata description and filters are read once, when the provider is
   * constructed, and every later render uses these values.
   */
  protected val relatedTmsConnectionId: TmsConnectionId = element.tmsConnectionId()

  protected val metaDescription: MetadataDescription? = TmsDataStorage.instance.getMetadataDescriptions(relatedTmsConnectionId)

  /**
   * Null when the settings store has no filters for this connection; the metadata renderer then
   * treats every pair as unfiltered.
   */
  protected val filters: List<TmsElementFilterCondition>? = service<TmsViewSettingsStore>().getFilters(relatedTmsConnectionId.connectionId)?.tagMetadataFilters

  companion object {
    /**
     * Editor tab settings: wider 10px gaps between rows and 28/24pt bold headings, against 5px and
     * 14pt/default size in the preview settings.
     */
    private val previewTabSettings = TestElementViewSettings(
      blocksOffset = 10,
      h1Font = JBUI.Fonts.label(28f).asBold(),
      h2Font = JBUI.Fonts.label(24f).asBold()
    )

    private val previewViewSettings = TestElementViewSettings(
      blocksOffset = 5,
      h1Font = JBUI.Fonts.label(14f).asBold(),
      h2Font = JBUI.Fonts.label().asBold()
    )
  }

  /**
   * Final so both entry points always get the shared scroll panel and toolbar; subclasses
   * customize only through the builder hooks.
   */
  final override fun editorView(): JComponent = wrapWithToolbar(
    buildTestElementView(previewTabSettings) { buildEditorView() },
    "tms.element.tab.toolbar"
  )

  final override fun toolWindowPreview(): JComponent = wrapWithToolbar(
    buildTestElementView(previewViewSettings) { buildPreviewView() },
    "tms.element.preview.toolbar"
  )

  private fun wrapWithToolbar(component: JComponent, place: String): JComponent =
    JBUI.Panels.simplePanel(component).apply {
      // The action registered as "TmsElementPreview" must be a DefaultActionGroup, otherwise this
      // cast throws.
      val actionGroup = ActionManager.getInstance().getAction("TmsElementPreview") as DefaultActionGroup
      val toolbar = ActionManager.getInstance().createActionToolbar(place, actionGroup, /*horizontal =*/ true)
      toolbar.targetComponent = component

      // The data provider sits on the same component the toolbar targets, so the toolbar's actions
      // can get this element and project from that component.
      DataManager.registerDataProvider(component, TmsElementViewDataProvider(element, project))

      addToTop(toolbar.component)
    }

  open fun TestElementLayoutBuilder.buildEditorView() = headerWithTagsAndMetadata()

  open fun TestElementLayoutBuilder.buildPreviewView() = headerWithTagsAndMetadata()

  private fun buildTestElementView(viewSettings: TestElementViewSettings, block: TestElementLayoutBuilder.() -> Unit): JComponent {
    val panel = JPanel(VerticalLayout(viewSettings.blocksOffset))

    // Each row() call adds the built component to the panel immediately, stretched to the panel's
    // width.
    val layoutBuilder = object : TestElementLayoutBuilder(viewSettings) {
      override fun row(block: () -> Component) {
        panel.add(block(), VerticalLayout.FILL_HORIZONTAL)
      }
    }

    block(layoutBuilder)

    panel.applyCommonStyles()
    return ScrollPaneFactory.createScrollPane(panel, true)
  }

  private fun JPanel.applyCommonStyles() {
    border = JBUI.Borders.empty(8)
    background = testElementBackground
  }

  protected open val testElementBackground: Color
    get() = UIUtil.getTreeBackground()

  protected fun TestElementLayoutBuilder.header() {
    val title = buildString {
      // When a link exists, its string form and a space come before the title; otherwise the label
      // shows only the title.
      TmsElementLink.elementLinkOrNull(element)?.let { elementLink ->
        append("$elementLink ")
      }
      append(element.title)
    }

    row {
      JBLabel(title).apply {
        setCopyable(true)
        // Takes the heading font from the builder's settings, so the same header is 28pt in the
        // editor tab and 14pt in the preview.
        font = this@header.viewSettings.h1Font
      }
    }
  }

  protected fun TestElementLayoutBuilder.description() {
    // Elements that are not a DescriptionProvider are treated like ones with an empty description
    // and get no row.
    val description = (element as? DescriptionProvider)?.description ?: ""

    if (description.isEmpty()) return

    row { htmlComponent("<p>$description</p>") }
  }

  private fun TestElementLayoutBuilder.metaData() {
    val metaDescription = metaDescription ?: return

    // Keeps only keys that are case fields and not hidden; with metadata priority=High and a
    // hidden key, only a "Priority: High"-style row would remain.
    val displayedMetadata = element.metadata
      .filter { metaDescription.isCaseField(it.key) }
      .filterNot { metaDescription.tmsHiddenMetadataKeys.contains(it.key) }

    // No list is added when nothing survives the filtering, and none at all without a metadata
    // description.
    if (displayedMetadata.isEmpty()) return

    row {
      JBList(displayedMetadata.map { it.toPair() }).apply {
        cellRenderer = object : ColoredListCellRenderer<Pair<String, String>>() {
          override fun customizeCellRenderer(
            list: JList<out Pair<String, String>>,
            value: Pair<String, String>?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
          ) {
            value?.let { (key, value) ->
              val fieldLabel = metaDescription.getCaseFieldLabel(key)

              // the key-value pair is highlighted when an enabled filter matches it
              val filteredByThis = filters?.any { it.isEnabled && it.key == key && it.value == value } ?: false

              if (filteredByThis) {
                append("$fieldLabel: ", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES, true)
              }
              else {
                append("$fieldLabel: ")
              }

              // The value is always bold; only the label's weight shows whether an enabled filter
              // matches this exact key and value.
              append(value, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES, true)
            }
          }
        }
      }
    }
  }

  protected fun TestElementLayoutBuilder.tags() {
    val tags = element.tags

    if (tags.isEmpty()) return

    row {
      // The bold tags label is the join prefix, followed directly by the tags separated by bare
      // commas.
      htmlComponent("<p>${tags.joinToString(",", "<b>${TmsBundle.message("form.testCase.tags")}</b>")}</p>")
    }
  }

  protected open fun TestElementLayoutBuilder.headerWithTagsAndMetadata() {
    header()
    description()
    metaData()
    tags()
  }

}
