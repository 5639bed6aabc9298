/*
 * Opens a pandas DataFrame from a Python console in a table editor tab, using a frame accessor of
 * its own that runs each table command in a new python3 process. The test finds the single
 * registered numeric-container popup customizer and asks it to show the full value of df. It then
 * checks the opened tab and the commands the table sent through the frame. Those commands arrive
 * asynchronously, so the test pumps the Swing event queue until two are recorded or a minute has
 * passed.
 */
package org.jetbrains.plugins.notebooks.tables;

import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.debugger.PyDebugValue;
import com.jetbrains.python.debugger.PyFrameAccessor;
import com.jetbrains.python.debugger.pydev.TableCommandType;
import com.jetbrains.python.debugger.pydev.tables.PyDevCommandParameters;
import com.jetbrains.python.debugger.pydev.tables.PyNumericContainerPopupCustomizer;
import org.jetbrains.plugins.notebooks.tables.editor.DSTableFileEditor;
import org.jetbrains.plugins.notebooks.tables.editor.DSTableVirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A console's DataFrame opened as a table in an editor tab: its info and its first rows are asked of the Python process. */
class DSNumericContainerPopupCustomizerTest {
  /**
   * Defines df with 30 rows, columns n (0 to 29) and name (r0 to r29). It is prepended to every
   * script because each command runs in a new interpreter that keeps no state.
   */
  private static final String FRAME = "df = __import__('pandas').DataFrame({'n': range(30), 'name': ['r%d' % i for i in range(30)]})\n";

  /** The frame of a Python console (the host's pydev link): each table command is evaluated in Debian's python3 with pandas. */
  private static final class PandasFrame implements PyFrameAccessor {
    final Project project;
    /**
     * Log of every command in arrival order, read by the test's polling loop; a
     * CopyOnWriteArrayList keeps those reads consistent with adds made on other threads.
     */
    final List<String> commands = new CopyOnWriteArrayList<>();

    PandasFrame(Project project) { this.project = project; }

    @Override
    public Project getProject() { return project; }

    @Override
    public String execTableCommand(String command, TableCommandType commandType, Object parameters) {
      // Entries read "TYPE command", with " parameters" appended only when parameters are present;
      // the test matches these exact strings.
      commands.add(commandType + " " + command + (parameters == null ? "" : " " + parameters));
      // x holds the evaluated command. For DF_INFO the script prints the type name, the shape, the
      // head as HTML, and the index and column dtypes, with __pydev_val__ lines between the parts
      // and the dtypes joined by the column type marker. Any other command type is taken as a
      // slice and needs PyDevCommandParameters: start 0 and end 20 print x.iloc[0:20] as HTML.
      String script = FRAME + "x = " + command + "\n" + (commandType == TableCommandType.DF_INFO
        ? "print(type(x).__name__); print('__pydev_val__'); print(x.shape); print('__pydev_val__'); print(x.head().to_html()); " +
          "print('__pydev_val__'); print('__pydev_table_column_type_val__'.join([str(x.index.dtype)] + [str(t) for t in x.dtypes]))"
        : "print(x.iloc[" + ((PyDevCommandParameters)parameters).getStart() + ":" + ((PyDevCommandParameters)parameters).getEnd() + "].to_html())");
      try {
        // stderr is merged into stdout, so a Python traceback comes back as the command's result
        // instead of being lost.
        Process process = new ProcessBuilder("/usr/bin/python3", "-c", script).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child never blocks on a full pipe
        // while this thread waits for it to exit; the exit code is not checked.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
      }
      catch (Exception e) {
        // Any IO or interrupt failure is rethrown unchecked, since this method declares no checked
        // exceptions.
        throw new RuntimeException(e);
      }
    }
  }

  @Test
  void aConsoleDataFrameOpensAsATableTab(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    List<PyNumericContainerPopupCustomizer> customizers = ExtensionPointName.<PyNumericContainerPopupCustomizer>create(
      "Pythonid.numericContainerPopupCustomizer").getExtensionList();
    // Exactly one customizer must be registered under this extension point name, and it is the one
    // used.
    assertEquals(1, customizers.size());
    PandasFrame frame = new PandasFrame(project);

    // The value's name "df" is both the expression sent to Python and the name of the opened tab.
    customizers.get(0).showFullValuePopup(frame, new PyDebugValue("df", "DataFrame", "pandas.core.frame"));

    VirtualFile[] open = FileEditorManager.getInstance(project).getOpenFiles();
    assertEquals(1, open.length);
    DSTableVirtualFile file = assertInstanceOf(DSTableVirtualFile.class, open[0]);
    assertEquals("df", file.getName());
    FileEditor[] editors = FileEditorManager.getInstance(project).getEditors(file);
    assertTrue(Arrays.stream(editors).anyMatch(DSTableFileEditor.class::isInstance), Arrays.toString(editors));

    long deadline = System.currentTimeMillis() + 60_000;
    while (frame.commands.size() < 2 && System.currentTimeMillis() < deadline) {
      // An empty invokeAndWait returns only after every event queued before it on the EDT has run,
      // which lets pending table loading move on between checks.
      SwingUtilities.invokeAndWait(() -> { });
      Thread.sleep(100);
    }
    // DF_INFO is sent with null parameters, so its entry has no suffix.
    assertEquals("DF_INFO df", frame.commands.get(0));
    // The second command is a slice of rows 0 to 20; startsWith leaves anything logged after the
    // parameters unchecked.
    assertTrue(frame.commands.get(1).startsWith("SLICE df PyDevCommandParameters(start=0, end=20)"), frame.commands.toString());
  }
}
