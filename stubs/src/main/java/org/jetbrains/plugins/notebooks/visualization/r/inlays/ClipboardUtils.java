// Stand-in for the IDE host: the notebook visualization module's copying of table cells as separated text.
package org.jetbrains.plugins.notebooks.visualization.r.inlays;

import javax.swing.JTable;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public final class ClipboardUtils {
  /** The value as text, quoted (with inner quotes doubled) where it holds the separator, a quote or a line break. */
  public static String escape(Object value, String separator) {
    String text = String.valueOf(value);
    if (text.contains(separator) || text.contains("\"") || text.contains("\n")) return "\"" + text.replace("\"", "\"\"") + "\"";
    return text;
  }

  /** The selected cells, a line per selected row, put on the system clipboard. */
  public static void copySelectedToClipboard(JTable table, String separator) {
    StringBuilder sb = new StringBuilder();
    for (int row : table.getSelectedRows()) {
      StringBuilder line = new StringBuilder();
      for (int column : table.getSelectedColumns()) {
        if (line.length() > 0) line.append(separator);
        line.append(escape(table.getValueAt(row, column), separator));
      }
      sb.append(line).append('\n');
    }
    StringSelection selection = new StringSelection(sb.toString());
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
  }
}
