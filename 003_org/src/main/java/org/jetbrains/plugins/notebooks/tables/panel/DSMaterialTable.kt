/*
 * A Swing table built on MaterialTable that takes its colors from the color scheme, right-aligns
 * cells, draws light-gray separators between columns and uses a multi-line header renderer with a
 * sort arrow. The init block sets up the look, popup menus and focus-on-click. It also subscribes
 * to color scheme changes for the lifetime of the given disposable and refreshes both the header
 * renderer and the table colors when they fire. prepareRenderer recolors every cell on each paint
 * to show selection and hover. A single header panel is reused and changed for every header cell.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.JBColor
import com.intellij.ui.SideBorder
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.ImageUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.AlphaComposite
import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.ImageIcon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.JTextArea
import javax.swing.RowSorter
import javax.swing.SortOrder
import javax.swing.SwingConstants
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.TableCellRenderer
import org.jetbrains.plugins.notebooks.visualization.r.ui.MaterialTable

/**
 * Constructs a [DSMaterialTable] associated with the provided [project] and [disposable].
 *
 * @param project the current project, used for focus requests and for subscribing to color scheme changes
 * @param disposable the parent disposable of the color scheme subscription
 */
class DSMaterialTable(
  project: Project,
  disposable: Disposable,
) : MaterialTable() {
  /**
   * When true, selected rows keep their highlight even if the table has lost focus, for example
   * while a popup menu is open.
   */
  var showingPopup: Boolean = false
  private var indexColumnWidth = 0

  init {
    background = schemeBackground()
    foreground = tableForeground()
    font = getThemeFont()
    tableHeader.defaultRenderer = MultiLineTableHeaderRenderer()
    tableHeader.border = IdeBorderFactory.createBorder(SideBorder.BOTTOM)
    cellSelectionEnabled = true
    setShowGrid(false)
    intercellSpacing = JBUI.emptySize()
    setMaxItemsForSizeCalculation(10)
    setupTablePopupMenu(this)
    setupHeaderPopupMenu(tableHeader, this)
    // Asks for focus on click, because the selection highlight in prepareRenderer depends on
    // isFocusOwner.
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent?) {
        IdeFocusManager.getInstance(project).requestFocus(this@DSMaterialTable, true)
      }
    })
    // The connection is bound to the disposable, so disposing it ends the subscription; each color
    // scheme change updates the header renderer's colors and the table's own colors.
    project.messageBus.connect(disposable).subscribe(EditorColorsManager.TOPIC, EditorColorsListener {
      (tableHeader.defaultRenderer as? MultiLineTableHeaderRenderer)?.updateHeaderColors()
      background = schemeBackground()
      foreground = tableForeground()
    })
  }

  override fun prepareRenderer(renderer: TableCellRenderer, row: Int, column: Int): Component {
    val c = super.prepareRenderer(renderer, row, column)
    (renderer as? DefaultTableCellRenderer)?.horizontalAlignment = SwingConstants.RIGHT
    // Column 0 gets no separator; every other column gets a light-gray left line plus 5 px
    // padding.
    if (column != 0) {
      (c as JComponent).border = BorderFactory.createCompoundBorder(
        IdeBorderFactory.createBorder(JBColor.LIGHT_GRAY, SideBorder.LEFT),
        JBUI.Borders.empty(5)
      )
    }
    if (0 < indexColumnWidth && column < indexColumnWidth) {
      c.font = getBoldFont()
    }
    // A selected row shows the hover background only while the table has focus or a popup is
    // showing, and a hovered row always does; for example, with row 2 and column 3 selected, cell
    // (2,3) gets selection colors and the rest of row 2 gets the hover color.
    if (isRowSelected(row) && (isFocusOwner || showingPopup) || isRollOverRowIndex(row)) {
      c.foreground = tableForeground()
      c.background = JBUI.CurrentTheme.Table.Hover.background(true)
      if (isRowSelected(row) && isColumnSelected(column)) {
        c.foreground = UIUtil.getTableForeground(true, true)
        c.background = UIUtil.getTableBackground(true, true)
      }
    }
    else {
      // The colors are reset explicitly because the renderer component is reused, so it would
      // otherwise keep the colors of the last highlighted cell.
      c.foreground = tableForeground()
      c.background = schemeBackground()
    }
    return c
  }

  class MultiLineTableHeaderRenderer : TableCellRenderer {
    private val mainPanel = JPanel()
    private val headerText = JTextArea()
    private val sortLabel: JLabel = JBLabel()

    private val textInsets = JBUI.insets(5)
    /**
     * Both borders give the label the same width: with no icon the right inset is 20, and with an
     * icon the icon's width is taken off the inset; for an arrow 16 wide, the inset becomes 2+16+4
     * = 22, the same as 2+0+20.
     */
    private val sortLabelEmptyBorder = IdeBorderFactory.createEmptyBorder(JBUI.insets(0, 2, 0, 20))
    private val sortLabelIconBorder =
      IdeBorderFactory.createEmptyBorder(JBUI.insets(0, 2, 0, 20 - AllIcons.General.ArrowDown.iconWidth))

    private val defaultSortIcon: Icon

    init {
      mainPanel.layout = BorderLayout()
      mainPanel.border = IdeBorderFactory.createEmptyBorder(JBUI.emptyInsets())
      headerText.isOpaque = false
      headerText.isEditable = false
      headerText.border = IdeBorderFactory.createEmptyBorder(textInsets)
      sortLabel.border = sortLabelEmptyBorder
      sortLabel.text = ""
      mainPanel.add(headerText, BorderLayout.CENTER)
      mainPanel.add(sortLabel, BorderLayout.EAST)
      updateHeaderColors()
      updateFont()
      defaultSortIcon = buildSortAvailableIcon()
    }

    private fun updateFont() {
      headerText.font = getBoldFont()
    }

    /**
     * Paints the down arrow at 30 % opacity into a transparent ARGB image of the same size.
     */
    private fun buildSortAvailableIcon(): Icon {
      val icon = AllIcons.General.ArrowDown
      val img = ImageUtil.createImage(icon.iconWidth, icon.iconHeight, BufferedImage.TYPE_INT_ARGB)
      val d = img.createGraphics()
      d.composite = AlphaComposite.SrcOver.derive(0.3f)
      icon.paintIcon(null, d, 0, 0)
      return ImageIcon(img)
    }

    /**
     * Uses the first sort key for the column: ascending gives the down arrow, descending gives the
     * up arrow, and an unsorted column or one with no key gives no icon.
     */
    private fun getSortingIcon(column: Int, sortKeys: List<RowSorter.SortKey>): Icon? {
      val sortKey = sortKeys.find { it.column == column } ?: return null

      return when (sortKey.sortOrder) {
        SortOrder.ASCENDING -> AllIcons.General.ArrowDown
        SortOrder.DESCENDING -> AllIcons.General.ArrowUp
        else -> null
      }
    }

    /**
     * Public so that the color-scheme listener in DSMaterialTable can refresh the header after a
     * theme change.
     */
    fun updateHeaderColors() {
      headerText.foreground = tableForeground()
      headerText.background = schemeBackground()
      mainPanel.background = schemeBackground()
    }

    override fun getTableCellRendererComponent(
      table: JTable,
      value: Any,
      isSelected: Boolean,
      hasFocus: Boolean,
      row: Int,
      column: Int,
    ): Component {
      headerText.text = value.toString()
      // Needs the table to have a row sorter, because its sort keys are read on every header
      // paint.
      sortLabel.icon = getSortingIcon(column, table.rowSorter.sortKeys)
      sortLabel.border = if (sortLabel.icon != null) sortLabelIconBorder else sortLabelEmptyBorder
      // The border is set on every call because the single panel is shared by all header cells;
      // column 0 has no left separator, matching the body cells.
      if (column == 0) {
        mainPanel.border = IdeBorderFactory.createEmptyBorder(JBUI.emptyInsets())
      }
      else {
        mainPanel.border = IdeBorderFactory.createBorder(JBColor.LIGHT_GRAY, SideBorder.LEFT)
      }
      return mainPanel
    }
  }

  companion object {
    const val cellCopySeparator = ","
  }
}
