/*
 * Exercises the Python profiler end to end with a real python3. A recursive fib script is profiled
 * through the Profiler executor, captured from a live run through its toolbar actions, and written
 * by cProfile then opened as a .pstat snapshot. Further tests check that a file that is not a
 * snapshot is rejected and that the call graph keeps only fifty nodes. Each test starts the
 * application on a temporary folder containing work.py, with printed output going to the buffer
 * out, so most results are checked as text. Two smaller checks cover the binary process handler
 * and the line profiler engine.
 */
package com.jetbrains.python.profiler;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.profiler.callgraph.CallGraphView;
import com.jetbrains.python.profiler.lines.LineProfileEngine;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.*;
import java.awt.*;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ProfilerTest {
  /**
   * main calls fib(18) three times. fib(18) makes 8361 calls in all, counting itself, so a full
   * run records 3 × 8361 = 25083 fib calls, the count the tests expect.
   */
  private static final String SCRIPT = """
    def fib(n):
        return n if n < 2 else fib(n - 1) + fib(n - 2)


    def main():
        for i in range(3):
            fib(18)


    main()
    """;

  /**
   * JUnit makes a new instance for each test method by default, so every test gets an empty
   * buffer.
   */
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  private Project start(Path folder) throws Exception {
    Files.writeString(folder.resolve("work.py"), SCRIPT);
    return Main.start(folder, new PrintStream(out, true));
  }

  @Test
  void profilesAScriptWithTheProfilerExecutor(@TempDir Path folder) throws Exception {
    Project project = start(folder);
    Main.run(project, new String[]{"run", "work.py", "Profiler"});

    String printed = out.toString();
    assertTrue(printed.contains("run work.py with Profiler by PythonProfile"), printed);
    assertTrue(printed.contains("columns: Name | Call Count | Time (ms) | Own Time (ms)"), printed);
    assertTrue(printed.contains(": fib | 25083 |"), printed);
    assertFalse(printed.contains("run_profiler"), "the profiler's own functions are left out");
  }

  @Test
  void capturesASnapshotOfTheRunningProfiler(@TempDir Path folder) throws Exception {
    Project project = start(folder);
    // slow.py prints ready only after main has returned, then sleeps, so the profiler is still
    // running while the snapshot is taken; flush=True makes the line reach out at once.
    Files.writeString(folder.resolve("slow.py"), SCRIPT + "print('ready', flush=True)\nimport time\ntime.sleep(60)\n");
    Executor executor = Executor.EXECUTOR_EXTENSION_NAME.getExtensionList().stream().filter(e -> e instanceof ProfilerExecutor).findFirst().orElseThrow();
    RunConfiguration configuration = PyRunConfigurationFactory.getInstance()
      .createPythonScriptRunConfiguration(ModuleManager.getInstance(project).getModules()[0], folder.resolve("slow.py").toString());
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), configuration);
    ExecutionEnvironment environment = new ExecutionEnvironment(executor, runner, configuration, project);
    runner.execute(environment);
    // The poll has no time bound and ends only once ready appears in out.
    RunContentDescriptor descriptor = environment.getContentToReuse();
    while (!out.toString().contains("ready")) Thread.sleep(50);

    // The toolbar is the component in the WEST region of the run content's BorderLayout. As the
    // waits below show, its first action is expected to open a snapshot editor and its second to
    // end the process.
    JComponent toolbar = (JComponent)((BorderLayout)descriptor.getComponent().getLayout()).getLayoutComponent(BorderLayout.WEST);
    List<AnAction> actions = ((ActionToolbar)toolbar.getClientProperty(ActionToolbar.class)).getActions();
    actions.get(0).actionPerformed(null);
    FileEditorManager editors = FileEditorManager.getInstance(project);
    // Waits up to 400 × 50 ms = 20 s for the snapshot editor to open before stopping the process.
    for (int i = 0; i < 400 && editors.getOpenFiles().length == 0; i++) Thread.sleep(50);
    actions.get(1).actionPerformed(null);
    // waitFor returns false if the process is still alive after 10 s, which fails the test.
    assertTrue(descriptor.getProcessHandler().waitFor(10_000));

    ProfilerSessionVirtualFileImpl file = (ProfilerSessionVirtualFileImpl)editors.getOpenFiles()[0];
    assertTrue(file.getPath().endsWith("-1.pstat"), file.getPath());
    FunctionStat fib = file.getProfileStats().getFunctionStats().stream().filter(f -> f.getName().equals("fib")).findFirst().orElseThrow();
    // The snapshot was taken after main returned, so it holds all 25083 fib calls.
    assertEquals(25083, fib.getCallCount());
  }

  @Test
  void opensASavedSnapshotWithItsCallGraph(@TempDir Path folder) throws Exception {
    Project project = start(folder);
    // cProfile writes work.pstat into the folder; exit code 0 confirms the file exists before the
    // action opens it.
    Process process = new ProcessBuilder("python3", "-m", "cProfile", "-o", "work.pstat", "work.py").directory(folder.toFile()).start();
    assertEquals(0, process.waitFor());
    Main.run(project, new String[]{"action", "PyOpenPStat", "work.pstat"});

    String printed = out.toString();
    assertTrue(printed.contains("editor work.pstat of " + folder.resolve("work.pstat")), printed);
    assertTrue(printed.contains(": fib | 25083 |"), printed);
    assertTrue(printed.contains("main | 1 |"), printed);
    // Call graph edges print as caller -> callee labels: fib -> fib is the recursion, and <module>
    // -> main is the top-level call.
    assertTrue(printed.contains("JLabel \"main -> fib\""), printed);
    assertTrue(printed.contains("JLabel \"fib -> fib\""), printed);
    assertTrue(printed.contains("JLabel \"<module> -> main\""), printed);
  }

  @Test
  void theCallGraphShowsTheFiftySlowestFunctions(@TempDir Path folder) throws Exception {
    Project project = start(folder);
    StringBuilder script = new StringBuilder("import time\n");
    // f0 to f49 each sleep 0.02 s while f50 to f59 sleep 0, so the fifty slowest functions are f0
    // to f49 and f55 is not among them.
    for (int i = 0; i < 60; i++) script.append("def f").append(i).append("():\n    time.sleep(").append(i < 50 ? 0.02 : 0).append(")\n");
    for (int i = 0; i < 60; i++) script.append("f").append(i).append("()\n");
    Files.writeString(folder.resolve("many.py"), script);
    Process process = new ProcessBuilder("python3", "-m", "cProfile", "-o", "many.pstat", "many.py").directory(folder.toFile()).start();
    assertEquals(0, process.waitFor());
    Main.run(project, new String[]{"action", "PyOpenPStat", "many.pstat"});

    // The editor of the first open file is the snapshot editor; its table and call graph are then
    // found by walking its component tree.
    ProfilerSessionEditor editor = (ProfilerSessionEditor)FileEditorManager.getInstance(project).getEditors(FileEditorManager.getInstance(project).getOpenFiles()[0])[0];
    ExecStatsView table = find(editor.getComponent(), ExecStatsView.class);
    CallGraphView graph = find(editor.getComponent(), CallGraphView.class);
    assertEquals(50, graph.getBuilder().getDataModel().getCallNodes().size());
    assertTrue(graph.getBuilder().getDataModel().getCallNodes().stream().noneMatch(n -> n.getCallStat().getName().equals("f55")));

    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      for (String name : new String[]{"many.py", "f55"}) {
        // Selects the row whose first column equals name; if no row matches, the previous
        // selection stays.
        for (int row = 0; row < table.getRowCount(); row++) if (table.getValueAt(row, 0).toString().equals(name)) table.setRowSelectionInterval(row, row);
        // The event takes its data from the table, so the action acts on the selected row.
        AnActionEvent event = new AnActionEvent(table::getData, new Presentation(), "test");
        new ShowOnCallGraphAction().actionPerformed(event);
      }
    }
    finally {
      System.setOut(stdout);
    }
    // After both actions exactly one graph node is selected. The f55 attempt instead prints a
    // balloon, because f55 is not among the fifty nodes.
    assertEquals(1, graph.getBuilder().getGraph().getNodes().stream().filter(n -> graph.getBuilder().getGraph().isSelected(n)).count());
    assertTrue(out.toString().contains("[balloon] This call is not shown on the graph"), out.toString());
  }

  /**
   * Depth-first search: returns the component itself if it has the type, otherwise the first match
   * among its children in order, or null when there is none.
   */
  private static <T> T find(Component component, Class<T> type) {
    if (type.isInstance(component)) return type.cast(component);
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) {
        T found = find(child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  void reportsACorruptSnapshot(@TempDir Path folder) throws Exception {
    Project project = start(folder);
    Files.writeString(folder.resolve("bad.pstat"), "hello");
    PrintStream stdout = System.out;
    // System.out is swapped so printed notices land in out, and the finally block restores it even
    // if the action throws.
    System.setOut(new PrintStream(out, true));
    try {
      Main.run(project, new String[]{"action", "PyOpenPStat", "bad.pstat"});
    }
    finally {
      System.setOut(stdout);
    }

    String printed = out.toString();
    assertTrue(printed.contains("[Incorrect Snapshot Format] Not a snapshot file"), printed);
    // No "editor " line is printed, so the corrupt file was never opened.
    assertFalse(printed.contains("editor "), printed);
  }

  @Test
  void capturesRawBinaryOutput(@TempDir Path folder) throws Exception {
    start(folder);
    // The script writes every byte value 0 to 255 to stdout, text to stderr, and exits with 4.
    // This checks that stdout bytes come back unchanged alongside the text output and the exit
    // code.
    BinaryProcessOutput output = new BinaryProcessHandler(new GeneralCommandLine(
      "python3", "-c", "import sys; sys.stdout.buffer.write(bytes(range(256))); sys.stderr.write('done'); sys.exit(4)")).runProcess();

    byte[] expected = new byte[256];
    for (int i = 0; i < 256; i++) expected[i] = (byte)i;
    assertArrayEquals(expected, output.getBinaryOutput().toByteArray());
    assertEquals(4, output.getExitCode());
    assertEquals("done", output.getProcessOutput().getStderr());
  }

  @Test
  void theLineProfilerEngineKeepsExecutableLines(@TempDir Path folder) throws Exception {
    start(folder);
    LineProfileEngine engine = (LineProfileEngine)Registry.extensions("com.intellij.coverageEngine").stream()
      .filter(e -> e instanceof LineProfileEngine).findFirst().orElseThrow();
    Object[] lines = {1, 3};
    // assertSame shows the engine returns the very array it was given, not a copy. A null input
    // yields an empty array.
    assertSame(lines, engine.postProcessExecutableLines(lines, null));
    assertEquals(0, engine.postProcessExecutableLines(null, null).length);
  }
}
