/*
 * Converts the rows of a Swing JTable or JList into BeTreeGridLine models and keeps selection in
 * step between each line and its Swing component. For a table row, each column becomes one
 * control: editable cells are converted from their live editor component, and the rest from their
 * renderer component. For a list row, the cell comes from the renderer. The list path also sets
 * currentClientIdString around the build and restores it afterwards. Clicking a line through its
 * signal focuses the component and selects the row. A lazily filled table supplies the extension
 * key and log text.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.currentClientIdString
import com.intellij.ui.ExpandedItemListCellRendererWrapper
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.BeTreeSelection
import com.jetbrains.rd.ui.bedsl.dsl.withColor
import com.jetbrains.rd.ui.bedsl.extensions.UpdateFlag
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel

import java.awt.Component

import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.ListSelectionModel

object TreeGridConverterUtil {
  // encoded strings, decoded lazily by decodeString
  private val encodedStrings: Array<String?> = decodeStringTable()
  /**
   * Cache parallel to encodedStrings, with one slot per table entry; decodeString fills a slot the
   * first time it is asked for it and reuses it afterwards.
   */
  private val decodedStrings: Array<String?> = arrayOfNulls(19)

  /**
   * Builds one grid line for a table row by producing one control per column. customConvert is
   * consulted only for renderer cells, never for editable ones, and a null result from it falls
   * back to convertCellComponent.
   */
  internal fun loadRow(row: Int,
                       component: JTable,
                       root: BeTreeGridLine,
                       lifetime: Lifetime,
                       treeGridTrackOptions: TrackOptions,
                       customConvert: TableControlConverter? = null) : BeTreeGridLine {
    val model = component.model
    // Despite its name, rowsCnt holds the column count and serves as both the loop bound and the
    // list capacity.
    val rowsCnt = component.columnCount
    val list = ArrayList<BeControl?>(rowsCnt)

    for(column in 0 until rowsCnt) {
      val columnValue = model.getValueAt(row, column)
      var beControl: BeControl? = null
      // Only an editable cell whose editor yields a component is converted live with tracking
      // enabled. Otherwise the code falls through to the renderer path.
      if (model.isCellEditable(row, column)) {
        val editor = component.getCellEditor(row, column)
        val editorComponent = editor.getTableCellEditorComponent(component, columnValue, false, row, column)
        if (editorComponent != null) {
          // The mouse handler re-checks editability when the event arrives, because the model may
          // have changed since the line was built. The key handler moves the table selection to
          // this cell without toggling or extending it.
          val componentTrackOptions = TrackOptions(treeGridTrackOptions.session,
                                                   isEnabled = true,
                                                   onMouseEvent = {
                                                     if (model.isCellEditable(row, column)) component.editCellAt(row, column)
                                                   },
                                                   onKeyEvent = { component.changeSelection(row, column, false, false) })
          beControl = editorComponent.toBeModel(componentTrackOptions, lifetime)
          list.add(beControl)
          continue
        }
      }

      // row column renderer
      val renderer = component.getCellRenderer(row, column)
      // Rendered as unselected but focused. The !! makes a renderer that returns null throw here.
      val cellComponent = renderer.getTableCellRendererComponent(component, columnValue, false, true, row, column)!!

      if (customConvert != null) {
        beControl = customConvert(cellComponent, columnValue, column)
      }

      if (beControl == null) {
        beControl = convertCellComponent(cellComponent, treeGridTrackOptions, lifetime, component)
      }
      // Any null entry is dropped in getBeTreeGridLine, so such a column leaves no cell and shifts
      // the later cells left.
      list.add(beControl)
    }

    return getBeTreeGridLine(list, lifetime, root, component, row)
  }

  private fun getBeTreeGridLine(list: List<BeControl?>,
                                lifetime: Lifetime,
                                root: BeTreeGridLine,
                                component: JTable,
                                row: Int): BeTreeGridLine {
    // Whenever this line turns selected, every other line listed in root.subtreeSelections is
    // deselected. This mirrors the single selection that subscribeRow forces on the Swing side.
    val rowModel = BeTreeGridLine(list.filterNotNull())
    rowModel.isSelected.whenTrue(lifetime) {
      root.subtreeSelections.lines.forEach {
        if (rowModel != it)
          it.isSelected.set(false)
      }
    }
    subscribeRow(rowModel, lifetime, component, component.selectionModel, row)
    return rowModel
  }

  private fun convertCellComponent(cellComponent: Component,
                                   treeGridTrackOptions: TrackOptions,
                                   lifetime: Lifetime,
                                   component: JComponent): BeControl {
    // Takes the second and third components of the outer conversion settings. The cell is then
    // converted with tracking and enabling turned off in the TREE_GRID context.
    val (_, conversionFlag, componentId) = treeGridTrackOptions.conversionSettings
    val editedCellComponent = cellComponent.toBeModel(TrackOptions(treeGridTrackOptions.session, false,
                                                                   isEnabled = false,
                                                                   context = BeConversionContext.TREE_GRID,
                                                                   conversionFlag = conversionFlag,
                                                                   componentId = componentId), lifetime)
    // The renderer background is copied onto the cell only when it was explicitly set and differs
    // from both the host background and the focused list-selection background. This keeps the
    // renderer's highlight from being baked in as a fixed cell colour. For example, a cell painted
    // in the table's own background comes back uncoloured.
    if (cellComponent.background == component.background) {
      return editedCellComponent
    }

    if (!cellComponent.isBackgroundSet) {
      return editedCellComponent
    }

    if (cellComponent.background == UIUtil.getListSelectionBackground(true)) {
      return editedCellComponent
    }

    return editedCellComponent.withColor(cellComponent.background)
  }

  private fun subscribeRow(rowModel: BeTreeGridLine,
                           lifetime: Lifetime,
                           component: JComponent,
                           selectionModel: ListSelectionModel,
                           row: Int) {
    // On activation from the client, the component is always focused. Selection changes only if
    // the line was not already selected: the model flag is set first, which in the table path
    // deselects sibling lines. The Swing model is then switched to SINGLE_SELECTION and pointed at
    // this row, and that mode change stays in place after the handler returns.
    rowModel.signal.advise(lifetime) {
      component.requestFocus()
      if (!rowModel.isSelected.valueOrDefault(false)) {
        rowModel.isSelected.set(true)

        selectionModel.selectionMode = ListSelectionModel.SINGLE_SELECTION
        selectionModel.setSelectionInterval(row, row)
      }
    }
  }

  /**
   * Computed during object initialisation, so it relies on encodedStrings and decodedStrings being
   * declared, and therefore initialised, above it.
   */
  @JvmField
  internal val LIST_ROW_DATA: String = decodeString(1447766760, -1447757563, 41294662768919L.toInt())

  /**
   * Builds a list row under an adjusted currentClientIdString. Without a ClientId service, the row
   * is built directly. Otherwise the value is null when the session has no client id or an invalid
   * one, in which case a trace with a stack is logged if tracing is on. A fake local id is
   * replaced by the local id's value.
   */
  internal fun loadRow(
    row: Int,
    component: JList<Any?>,
    selectionUpdate: UpdateFlag,
    treeGridTrackOptions: TrackOptions,
    lifetime: Lifetime): BeTreeGridLine {
    // toInt keeps only the low 32 bits of the literal. The same seed is passed to every
    // decodeString call in this method.
    val seed = 102558907125340L.toInt()
    val clientId = treeGridTrackOptions.session.clientId
    val clientIdManager = ClientId.cachedService
    if (clientIdManager==null) {
      return buildListRow(row, component, selectionUpdate, treeGridTrackOptions, lifetime,
                          decodeString(616955322, 616933245, seed) + decodeString(616955323, -616933576, seed))
    }
    val currentClientIdValue =
      if (clientId == null) null
      else if (!clientIdManager.isValid(clientId)) {
        val clientManagerLogger = ClientId.clientIdLogger
        if (clientManagerLogger.isTraceEnabled) {
          clientManagerLogger.trace(decodeString(616955324, -616941952, seed) + clientId + decodeString(616955327, 616933743, seed) + Throwable().fillInStackTrace())
        }
        null
      }
      else if (ClientId.isFakeLocalId(clientId)) ClientId.localId.value
      else clientId.value

    val prevClientId = currentClientIdString
    currentClientIdString = currentClientIdValue
    // The finally block restores the previous value even if buildListRow throws, so the change
    // never leaks past this call.
    try {
      return buildListRow(row, component, selectionUpdate, treeGridTrackOptions, lifetime,
                          decodeString(616955297, -616933298, seed) + decodeString(616955326, 616948170, seed))
    }
    finally {
      currentClientIdString = prevClientId
    }
  }

  /**
   * Builds a one-cell line for a list element. If the renderer is an
   * ExpandedItemListCellRendererWrapper, its wrappee renders the cell; otherwise the list's own
   * renderer does. A non-null element is attached to the line under extensionString.
   */
  private fun buildListRow(
    row: Int,
    component: JList<Any?>,
    selectionUpdate: UpdateFlag,
    treeGridTrackOptions: TrackOptions,
    lifetime: Lifetime,
    extensionString: String,
  ): BeTreeGridLine {
    val model = component.model
    val elementAt = model.getElementAt(row)

    val beSelectionModel = component.selectionModel

    val wrap = component.cellRenderer
    val listCellRendererComponent =
      ((wrap as? ExpandedItemListCellRendererWrapper<Any?>)?.
        wrappee ?: component.cellRenderer).getListCellRendererComponent(component, elementAt, row, false, true)!!

    val cellControl = convertCellComponent(listCellRendererComponent, treeGridTrackOptions, lifetime, component)
    val rowModel = BeTreeGridLine(listOf(cellControl))

    if (elementAt != null) {
      rowModel.getOrCreateExtension(extensionString, Any::class) { elementAt }
    }

    // The initial state comes from equality against the currently selected values, not from the
    // row index.
    rowModel.isSelected.set(component.selectedValuesList.contains(elementAt))

    // Each change to the model flag is applied to Swing inside selectionUpdate.set. The element is
    // looked up by equality when the change happens, so a moved element is still found. With
    // duplicates, the first match wins, and an element no longer in the list changes nothing.
    rowModel.isSelected.advise(lifetime) { selected ->
      selectionUpdate.set {
        val index = (0 until component.model.size).firstOrNull { component.model.getElementAt(it) == elementAt }
        if (index != null) {
          if (selected) component.addSelectionInterval(index, index)
          else component.removeSelectionInterval(index, index)
        }
      }
    }
    subscribeRow(rowModel, lifetime, component, beSelectionModel, row)
    return rowModel
  }


  /**
   * SINGLE_SELECTION maps to Single; both interval modes map to Multi.
   */
  fun ListSelectionModel.toBeSelectionModel() : BeTreeSelection {
    return if (this.selectionMode == ListSelectionModel.SINGLE_SELECTION)
      BeTreeSelection.Single
    else
      BeTreeSelection.Multi
  }

  // Splits the two length-prefixed blocks into the encoded string table.
  private fun decodeStringTable(): Array<String?> {
    val table = arrayOfNulls<String>(19)
    var count = 0
    var block = ""
    var blockLength = block.length
    var chunkLength = 9
    var key = 77
    var position = -1
    while (true) {
      position++
      val chars = block.substring(position, position + chunkLength).toCharArray()
      var j = 0
      do {
        // Each character is XORed with the block key combined with a mask chosen by its index
        // modulo 7.
        chars[j] = (chars[j].code xor (key xor blockMask(j % 7))).toChar()
        j++
      }
      while (j < chars.size)
      table[count++] = String(chars).intern()
      position += chunkLength
      // After a chunk, the character at the current position gives the length of the next chunk.
      // The first chunk's length is fixed per block.
      if (position < blockLength) {
        chunkLength = block[position].code
        continue
      }
      // A key of 106 means the second block has been read, so the table is complete.
      if (key == 106) {
        return table
      }
      // second block
      block = ""
      blockLength = block.length
      chunkLength = 6
      key = 106
      position = -1
    }
  }

  /**
   * Indices 0 to 5 have their own masks; index 6 takes the else branch.
   */
  private fun blockMask(value: Int): Int = when (value) {
    0 -> 106
    1 -> 88
    2 -> 33
    3 -> 4
    4 -> 3
    5 -> 92
    else -> 115
  }

  // Decodes and caches one entry of the string table.
  private fun decodeString(index: Int, salt: Int, seed: Int): String {
    // The slot is the low 16 bits of index XOR seed XOR a constant. It must land in 0 to 18, or
    // the array access throws.
    val slot = (index xor seed xor 0xffffb3ed.toInt()) and 0xffff
    var decoded = decodedStrings[slot]
    if (decoded == null) {
      val chars = encodedStrings[slot]!!.toCharArray()
      // The offset is looked up from the low byte of the stored string's first character.
      val offset = charOffset(chars[0].code and 0xff)
      val mixed = salt xor seed
      // Two keys come from the low byte and the second byte of salt XOR seed, each minus the
      // offset and wrapped into 0 to 255. For example, a byte of 10 with an offset of 30 gives
      // -20, which becomes 236.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // After each character, its key is rotated right by 3 within 8 bits and XORed with the
          // decoded character. Each result therefore depends on the characters before it, so
          // decoding has to run front to back.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      decoded = String(chars).intern()
      decodedStrings[slot] = decoded
    }
    return decoded
  }

  /**
   * Maps a byte value to an offset. Inputs outside 0 to 254, including 255, give 216.
   */
  private fun charOffset(value: Int): Int = when (value) {
    0 -> 208; 1 -> 81; 2 -> 51; 3 -> 76; 4 -> 253; 5 -> 5; 6 -> 237; 7 -> 58
    8 -> 140; 9 -> 149; 10 -> 163; 11 -> 230; 12 -> 31; 13 -> 114; 14 -> 49; 15 -> 34
    16 -> 189; 17 -> 86; 18 -> 132; 19 -> 215; 20 -> 90; 21 -> 249; 22 -> 65; 23 -> 61
    24 -> 139; 25 -> 28; 26 -> 135; 27 -> 80; 28 -> 250; 29 -> 188; 30 -> 198; 31 -> 10
    32 -> 194; 33 -> 136; 34 -> 127; 35 -> 88; 36 -> 164; 37 -> 206; 38 -> 134; 39 -> 84
    40 -> 173; 41 -> 41; 42 -> 182; 43 -> 102; 44 -> 209; 45 -> 109; 46 -> 73; 47 -> 67
    48 -> 68; 49 -> 199; 50 -> 4; 51 -> 13; 52 -> 160; 53 -> 252; 54 -> 231; 55 -> 83
    56 -> 96; 57 -> 52; 58 -> 234; 59 -> 124; 60 -> 254; 61 -> 1; 62 -> 33; 63 -> 94
    64 -> 32; 65 -> 187; 66 -> 156; 67 -> 70; 68 -> 54; 69 -> 170; 70 -> 87; 71 -> 161
    72 -> 53; 73 -> 112; 74 -> 219; 75 -> 195; 76 -> 225; 77 -> 167; 78 -> 120; 79 -> 122
    80 -> 162; 81 -> 217; 82 -> 192; 83 -> 143; 84 -> 229; 85 -> 22; 86 -> 224; 87 -> 172
    88 -> 157; 89 -> 6; 90 -> 196; 91 -> 12; 92 -> 78; 93 -> 39; 94 -> 115; 95 -> 48
    96 -> 150; 97 -> 85; 98 -> 151; 99 -> 153; 100 -> 203; 101 -> 47; 102 -> 116; 103 -> 190
    104 -> 148; 105 -> 239; 106 -> 197; 107 -> 142; 108 -> 125; 109 -> 14; 110 -> 72; 111 -> 236
    112 -> 24; 113 -> 35; 114 -> 214; 115 -> 15; 116 -> 184; 117 -> 117; 118 -> 233; 119 -> 141
    120 -> 220; 121 -> 181; 122 -> 126; 123 -> 45; 124 -> 212; 125 -> 222; 126 -> 204; 127 -> 97
    128 -> 46; 129 -> 146; 130 -> 180; 131 -> 17; 132 -> 20; 133 -> 63; 134 -> 26; 135 -> 138
    136 -> 36; 137 -> 221; 138 -> 43; 139 -> 207; 140 -> 246; 141 -> 59; 142 -> 91; 143 -> 93
    144 -> 9; 145 -> 193; 146 -> 106; 147 -> 8; 148 -> 227; 149 -> 242; 150 -> 95; 151 -> 105
    152 -> 137; 153 -> 92; 154 -> 18; 155 -> 119; 156 -> 66; 157 -> 99; 158 -> 200; 159 -> 243
    160 -> 98; 161 -> 155; 162 -> 248; 163 -> 223; 164 -> 251; 165 -> 0; 166 -> 129; 167 -> 247
    168 -> 71; 169 -> 176; 170 -> 30; 171 -> 25; 172 -> 101; 173 -> 226; 174 -> 178; 175 -> 110
    176 -> 29; 177 -> 130; 178 -> 213; 179 -> 50; 180 -> 16; 181 -> 211; 182 -> 37; 183 -> 123
    184 -> 27; 185 -> 186; 186 -> 11; 187 -> 69; 188 -> 133; 189 -> 165; 190 -> 38; 191 -> 174
    192 -> 177; 193 -> 201; 194 -> 111; 195 -> 113; 196 -> 64; 197 -> 168; 198 -> 21; 199 -> 159
    200 -> 57; 201 -> 131; 202 -> 108; 203 -> 128; 204 -> 74; 205 -> 185; 206 -> 62; 207 -> 169
    208 -> 228; 209 -> 202; 210 -> 147; 211 -> 82; 212 -> 23; 213 -> 42; 214 -> 158; 215 -> 191
    216 -> 44; 217 -> 19; 218 -> 171; 219 -> 144; 220 -> 56; 221 -> 238; 222 -> 77; 223 -> 89
    224 -> 241; 225 -> 179; 226 -> 121; 227 -> 240; 228 -> 100; 229 -> 55; 230 -> 210; 231 -> 118
    232 -> 3; 233 -> 244; 234 -> 245; 235 -> 166; 236 -> 205; 237 -> 75; 238 -> 145; 239 -> 218
    240 -> 152; 241 -> 154; 242 -> 40; 243 -> 255; 244 -> 183; 245 -> 107; 246 -> 232; 247 -> 104
    248 -> 7; 249 -> 2; 250 -> 175; 251 -> 79; 252 -> 60; 253 -> 103; 254 -> 235
    else -> 216
  }
}
