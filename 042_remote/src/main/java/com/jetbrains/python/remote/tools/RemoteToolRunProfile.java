/*
 * Runs a remote tool as a run profile bound to no module. The command line is built once, in the
 * constructor, from the tool and its data context. getState wraps that command in a
 * CommandLineState whose startProcess opens an SSH session for the remote SDK data and launches
 * the command remotely. It also adds one regex console filter per tool output filter. execute then
 * attaches listeners that act after the run and bring the run view forward when output appears on
 * a stream the tool wants shown.
 */
package com.jetbrains.python.remote.tools;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.filters.RegexpFilter;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.ide.macro.Macro;
import com.intellij.ide.macro.MacroManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.encoding.EncodingManager;
import com.intellij.remotesdk.RemoteSdkData;
import com.intellij.tools.FilterInfo;
import com.intellij.tools.Tool;
import com.intellij.tools.ToolProcessAdapter;
import com.jetbrains.plugins.remotesdk.BaseRemoteProcessHandler;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.remotesdk.transport.JschProcess;
import com.jetbrains.plugins.remotesdk.transport.SshConnectionManager;
import com.jetbrains.plugins.remotesdk.transport.SshRunProcessSession;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class RemoteToolRunProfile implements ModuleRunProfile {
  /**
   * Logs under the generic tool-run category rather than under this class's own name.
   */
  private static final Logger LOG = Logger.getInstance("#com.intellij.tools.ToolRunProfile");

  private final RemoteTool myTool;
  /**
   * The same data object is used for every launch, and startProcess writes the interpreter path
   * into it each time.
   */
  private RemoteSdkData myData;
  private final DataContext myContext;

  private final GeneralCommandLine myCommandLine;

  public RemoteToolRunProfile(RemoteTool tool, RemoteSdkData data, DataContext context) {
    myTool = tool;
    myData = data;
    myContext = context;
    // Built once and reused by every launch; getState treats a null result as nothing to run.
    myCommandLine = myTool.createCommandLine(context);
  }

  public String getName() {
    return expandMacrosInName(myTool, myContext);
  }

  /**
   * Expands macros in the tool name against the data context; if expansion is cancelled, the
   * cancellation is logged and the raw name is returned unchanged.
   */
  public static String expandMacrosInName(Tool tool, DataContext context) {
    String name = tool.getName();
    try {
      return MacroManager.getInstance().expandMacrosInString(name, true, context);
    }
    catch (Macro.ExecutionCancelledException ex) {
      LOG.info(ex);
    }
    return name;
  }

  public Icon getIcon() {
    return null;
  }

  public void checkConfiguration() throws RuntimeConfigurationException {
  }

  @NotNull
  public Module[] getModules() {
    // No module is tied to this profile, so an empty array is returned rather than null.
    Module[] result = Module.EMPTY_ARRAY;
    return result;
  }


  /**
   * Returns null, so no run starts, when the environment has no project or the command line could
   * not be built.
   */
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env){
    final Project project = env.getProject();
    if (project == null) {
      return null;
    }
    if (myCommandLine == null) {
      return null;
    }

    CommandLineState state;
    state = new CommandLineState(env) {
      // Hands back the command built in the constructor, so repeated launches share one command
      // line object.
      GeneralCommandLine createCommandLine() {
        return myCommandLine;
      }

      @NotNull
      @Override
      protected ProcessHandler startProcess() throws ExecutionException {
        GeneralCommandLine command = createCommandLine();
        final SshRunProcessSession session = SshConnectionManager.getInstance().getSession(project, myData);
        // The command's executable becomes the interpreter path before the remote process is
        // created and before the full interpreter path is read for the handler, so later reads of
        // the data in this method see this launch's executable.
        myData.setInterpreterPath(command.getExePath());
        final JschProcess process  = RemoteSdkUtil.createRemoteProcess(session, myData, command, true, false, true);

        // Output is decoded with the IDE default charset; the command string shown uses the full
        // interpreter path from the data.
        ProcessHandler processHandler = new BaseRemoteProcessHandler(process, command.getCommandLineString(myData.getFullInterpreterPath()),
                                                                     EncodingManager.getInstance().getDefaultCharset());
        // Attaching this listener makes the exit code get reported when the remote process ends.
        ProcessTerminatedListener.attach(processHandler);
        return processHandler;
      }

      @NotNull
      @Override
      public ExecutionResult execute(@NotNull final Executor executor, @NotNull ProgramRunner runner) throws ExecutionException {
        // The superclass calls startProcess and builds the console from the console builder set in
        // getState.
        ExecutionResult result = super.execute(executor, runner);
        final ProcessHandler processHandler = result.getProcessHandler();
        if (processHandler != null) {
          processHandler.addProcessListener(new ToolProcessAdapter(project,  myTool.synchronizeAfterExecution(), getName()));
          processHandler.addProcessListener(new ProcessAdapter() {
            public void onTextAvailable(ProcessEvent event, Key outputType) {
              // For example, stdout text with isShowConsoleOnStdOut true raises the run content;
              // output of any other type never does.
              if (((outputType == ProcessOutputTypes.STDOUT) && (myTool.isShowConsoleOnStdOut())) || ((outputType == ProcessOutputTypes.STDERR) && (myTool.isShowConsoleOnStdErr()))) {
                ExecutionManager.getInstance(project).getContentManager().toFrontRunContent(executor, processHandler);
              }
            }
          });
        }
        return result;
      }
    };
    // Filters must be added before setConsoleBuilder so the console built during execute applies
    // them.
    TextConsoleBuilder consoleBuilder = TextConsoleBuilderFactory.getInstance().createBuilder(project);
    FilterInfo[] outputFilters = myTool.getOutputFilters();
    for (int i = 0; i < outputFilters.length; i++) {
      consoleBuilder.addFilter(new RegexpFilter(project, outputFilters[i].getRegExp()));
    }
    state.setConsoleBuilder(consoleBuilder);
    return state;
  }
}
