// Stand-in for the IDE host: an external tool (program, parameters, working folder, console options, output filters).
package com.intellij.tools;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessListener;
import com.intellij.ide.macro.Macro;
import com.intellij.ide.macro.MacroManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;

import java.util.ArrayList;
import java.util.List;

public class Tool {
  private String myName;
  private String myGroup;
  private String myProgram;
  private String myParameters;
  private String myWorkingDirectory;
  /**
   * Nothing in this stub sets this flag, the next one or the output filters, so they stay false
   * and empty; the host's tools take them from their settings.
   */
  private boolean myShowConsoleOnStdOut;
  private boolean myShowConsoleOnStdErr;
  private boolean mySynchronizeAfterExecution = true;
  private FilterInfo[] myOutputFilters = new FilterInfo[0];

  public String getName() { return myName; }
  public void setName(String name) { myName = name; }
  public void setGroup(String group) { myGroup = group; }
  public void setProgram(String program) { myProgram = program; }
  public void setParameters(String parameters) { myParameters = parameters; }
  public void setWorkingDirectory(String workingDirectory) { myWorkingDirectory = workingDirectory; }
  public boolean isShowConsoleOnStdOut() { return myShowConsoleOnStdOut; }
  public boolean isShowConsoleOnStdErr() { return myShowConsoleOnStdErr; }
  public boolean synchronizeAfterExecution() { return mySynchronizeAfterExecution; }
  public FilterInfo[] getOutputFilters() { return myOutputFilters; }

  /** The program with its parameters and working folder, macros expanded; null when a macro was cancelled. */
  public GeneralCommandLine createCommandLine(DataContext dataContext) {
    try {
      MacroManager macros = MacroManager.getInstance();
      GeneralCommandLine commandLine = new GeneralCommandLine();
      commandLine.setExePath(macros.expandMacrosInString(myProgram, true, dataContext));
      if (myParameters != null) {
        commandLine.addParameters(split(macros.expandMacrosInString(myParameters, true, dataContext)));
      }
      if (myWorkingDirectory != null && !myWorkingDirectory.isEmpty()) {
        commandLine.setWorkDirectory(macros.expandMacrosInString(myWorkingDirectory, true, dataContext));
      }
      return commandLine;
    }
    catch (Macro.ExecutionCancelledException e) {
      return null;
    }
  }

  /** Runs the tool; the host runs a plain tool on this machine, which no part needs here. */
  public boolean execute(AnActionEvent event, DataContext dataContext, long executionId, ProcessListener processListener) {
    // This stub starts no process and gives false for every call, whatever the event, context or
    // listener, unlike the host, where this call starts the tool's process.
    return false;
  }

  /** The parameters string split at blanks outside double quotes (the quotes dropped). */
  private static List<String> split(String parameters) {
    List<String> result = new ArrayList<>();
    StringBuilder current = null;
    boolean quoted = false;
    for (char c : parameters.toCharArray()) {
      if (c == '"') {
        quoted = !quoted;
        if (current == null) current = new StringBuilder();
      }
      else if (Character.isWhitespace(c) && !quoted) {
        if (current != null) result.add(current.toString());
        current = null;
      }
      else {
        if (current == null) current = new StringBuilder();
        current.append(c);
      }
    }
    if (current != null) result.add(current.toString());
    return result;
  }
}
