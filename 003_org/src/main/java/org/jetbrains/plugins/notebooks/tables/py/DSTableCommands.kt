/*
 * Builds the Python source text sent to the debugger for table info, column descriptions, row
 * slices and sorting. commandTemplate wraps an expression and action lines in a temporary
 * function. That function evaluates the expression into initCommandResult, runs the actions, and
 * deletes itself afterwards. composeCommand and getSliceCommand use the wrapper only when display
 * is supported; otherwise they send the plain expression.
 */
package org.jetbrains.plugins.notebooks.tables.py

import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.python.PythonHelpersLocator
import com.jetbrains.python.debugger.pydev.tables.PyDevCommandParameters
import org.jetbrains.plugins.notebooks.tables.api.DSPyDevdTableDataProvider
import java.io.File
import javax.swing.RowSorter
import javax.swing.SortOrder

const val PYDEV_COMMAND_PREFIX = "# pydev_util_command\n"

private const val MAX_COLS = -1
private const val MAX_COLWIDTH = 200

/**
 * The four printed results are separated by '__pydev_val__' lines. They read initCommandResult, so
 * they only work inside commandTemplate's function body.
 */
private val infoCommands: String = """
print(get_type(initCommandResult))
print('__pydev_val__') 
print(get_shape(initCommandResult))
print('__pydev_val__') 
print(get_head(initCommandResult, max_cols=$MAX_COLS))
print('__pydev_val__')
print(get_column_types(initCommandResult))""".trimIndent()

private val describeCommands: String = """
print(get_column_descriptions(initCommandResult, $MAX_COLS, $MAX_COLWIDTH))
print('__pydev_val__')
print(get_value_counts(initCommandResult, $MAX_COLS, $MAX_COLWIDTH))""".trimIndent()

/**
 * initCommand is escaped so that quotes and newlines survive inside the double-quoted literal. It
 * is compiled in 'eval' mode, so it must be a single expression. Actions are indented two spaces
 * to form the function body, and try/finally deletes the helper even if the actions raise.
 */
fun commandTemplate(initCommand: String, actions: String): String {
  return """
$PYDEV_COMMAND_PREFIX
def _jb_get_info_command():
  initCommandResult = eval(compile("${StringUtil.escapeStringCharacters(initCommand)}", '<input>', 'eval'), globals(), None)
${actions.prependIndent("  ")}
try:
  _jb_get_info_command()
finally:
  del _jb_get_info_command
"""
}

fun getInfoCommands(): String = infoCommands


fun getDescribeCommands(): String = describeCommands

fun composeCommand(
  initCommand: String,
  getCommands: () -> String,
  isDisplaySupported: Boolean,
): String {
  // For example, composeCommand("df", ::getInfoCommands, false) returns just "df", while true
  // returns the full wrapped script.
  return (if (isDisplaySupported) {
    commandTemplate(initCommand, getCommands())
  }
  else {
    initCommand
  })
}

fun getSliceCommand(tableDataProvider: DSPyDevdTableDataProvider,
                    tableVariable: String,
                    start: Int,
                    end: Int,
                    isDisplaySupported: Boolean): Pair<String, PyDevCommandParameters?> {
  return if (isDisplaySupported) {
    // The provider's pydevdId picks the helper file to prepend. For start=0 and end=50 the
    // appended line is display_data(initCommandResult, -1, 200, 0, 50), and no PyDev parameters
    // are returned.
    val definitions = FileUtil.loadFile(File(PythonHelpersLocator.getHelperPath("pydev/_pydevd_bundle/tables/pydevd_${tableDataProvider.pydevdId}.py")))
    val command = definitions + "\ndisplay_data(initCommandResult, $MAX_COLS, $MAX_COLWIDTH, $start, $end)"
    commandTemplate(tableVariable, command) to null
  }
  else {
    getPyDevSliceCommand(tableVariable, start, end)
  }
}

/**
 * Without display support, the slice bounds travel as parameters next to the bare variable name.
 */
fun getPyDevSliceCommand(tableVariable: String, start: Int, end: Int): Pair<String, PyDevCommandParameters> =
  tableVariable to PyDevCommandParameters(start, end)


/**
 * Column 0 is treated as the index and maps to sort_index; column n maps to sort_values on
 * columns[n-1]. For df with one key (2, DESCENDING) and non-null cols, the result is
 * df.sort_values(by=df.columns[1], ascending=False). Several keys chain calls in key order, and
 * any order other than ASCENDING gives False.
 */
fun getSortCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, cols: List<String>?): String {
  var command = tableVariable
  sortKeys.forEach { sortKey ->
    if (sortKey.column == 0) {
      command += ".sort_index(ascending=${if (sortKey.sortOrder == SortOrder.ASCENDING) "True" else "False"})"
    }
    else {
      command += ".sort_values("
      // Only whether cols is null matters; when it is null, no by= argument is written.
      if (cols != null) {
        command += "by=$tableVariable.columns[${sortKey.column - 1}], "
      }
      command += "ascending=${if (sortKey.sortOrder == SortOrder.ASCENDING) "True" else "False"})"
    }
  }

  return command
}
