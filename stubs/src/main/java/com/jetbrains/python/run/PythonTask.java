// Stand-in for the IDE host (the Python plug-in): runs a Python script of a module and shows its output (here: printed).
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PythonTask {
  /** Where the output of the tasks goes (the console). */
  public static PrintStream ourOutput = System.out;

  protected final Module myModule;
  private final Sdk mySdk;
  private final String myName;
  private String myWorkingDirectory;
  private String myRunnerScript;
  private List<String> myParameters = new ArrayList<>();
  private String myHelpId;
  private Runnable myAfterCompletion;

  public PythonTask(Module module, String name) throws ExecutionException {
    this(module, name, PythonSdkType.findPythonSdk(module));
  }

  public PythonTask(Module module, String name, Sdk sdk) throws ExecutionException {
    if (sdk == null) throw new ExecutionException("Cannot find Python interpreter for selected module");
    myModule = module;
    myName = name;
    mySdk = sdk;
  }

  /** A task of the given interpreter (which must be there). */
  public static PythonTask create(Module module, String name, Sdk sdk) {
    try {
      return new PythonTask(module, name, sdk);
    }
    catch (ExecutionException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  /** Runs the task to its end without a console and gives back what it printed; a failure is an ExecutionException. */
  public String runNoConsole() throws ExecutionException {
    com.intellij.execution.process.ProcessOutput output =
      new com.intellij.execution.process.CapturingProcessHandler(createCommandLine()).runProcess();
    if (output.getExitCode() != 0) throw new ExecutionException(output.getStderr());
    return output.getStdout();
  }

  public String getName() { return myName; }
  public String getHelpId() { return myHelpId; }
  public void setWorkingDirectory(String workingDirectory) { myWorkingDirectory = workingDirectory; }
  public void setRunnerScript(String script) { myRunnerScript = script; }
  public void setParameters(List<String> parameters) { myParameters = parameters; }
  public void setHelpId(String helpId) { myHelpId = helpId; }
  public void setAfterCompletion(Runnable afterCompletion) { myAfterCompletion = afterCompletion; }

  protected List<String> setupPythonPath() {
    return setupPythonPath(true, true);
  }

  /**
   * addSourceRoots is ignored in this stub, so only the module's content roots are added. The
   * plug-in's PythonTask also puts the source roots on the path when it is true.
   */
  protected List<String> setupPythonPath(boolean addContentRoots, boolean addSourceRoots) {
    List<String> paths = new ArrayList<>();
    if (addContentRoots) {
      for (VirtualFile root : ModuleRootManager.getInstance(myModule).getContentRoots()) paths.add(root.getPath());
    }
    return paths;
  }

  public GeneralCommandLine createCommandLine() {
    GeneralCommandLine cmd = new GeneralCommandLine();
    cmd.setExePath(mySdk.getHomePath());
    cmd.setWorkDirectory(myWorkingDirectory);
    if (myRunnerScript != null) cmd.getParametersList().add(myRunnerScript);
    cmd.getParametersList().addAll(myParameters);
    List<String> pythonPath = setupPythonPath();
    if (!pythonPath.isEmpty()) cmd.getEnvironment().put("PYTHONPATH", String.join(java.io.File.pathSeparator, pythonPath));
    cmd.getEnvironment().put("PYTHONUNBUFFERED", "1");
    return cmd;
  }

  /** Runs the task to its end, printing its output, then runs the after-completion work. */
  public void run(Map<String, String> env) throws ExecutionException {
    GeneralCommandLine cmd = createCommandLine();
    if (env != null) cmd.getEnvironment().putAll(env);
    ourOutput.println(cmd.getCommandLineString());
    Process process = cmd.createProcess();
    try {
      process.getOutputStream().close();
      Thread err = new Thread(() -> copy(new BufferedReader(new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8))));
      err.start();
      copy(new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)));
      err.join();
      ourOutput.println("Process finished with exit code " + process.waitFor());
    }
    catch (IOException | InterruptedException e) {
      throw new ExecutionException(e);
    }
    if (myAfterCompletion != null) myAfterCompletion.run();
  }

  /** Runs the task to its end in the given console (here: its output is printed as by run(env)). */
  public void run(com.intellij.execution.ui.ConsoleView consoleView) throws ExecutionException {
    run((Map<String, String>)null);
  }

  private static void copy(BufferedReader reader) {
    try {
      for (String line; (line = reader.readLine()) != null; ) ourOutput.println(line);
    }
    catch (IOException ignored) {
    }
  }
}
