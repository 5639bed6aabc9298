/*
 * Wraps one vagrant invocation: the executable path, an optional working directory and an argument
 * list. run() builds the command line, starts the process and shows its output in a run tab with
 * rerun, stop, help and an optional completion callback. Static factories build tasks from
 * explicit values or from the project's Vagrant settings. The settings-based factory returns null
 * when the executable or the instance folder is empty.
 */
package com.jetbrains.plugins.vagrant.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunContentExecutor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.vagrant.VagrantManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VagrantTask {
    private final Project myProject;
    private final String myVagrantPath;
    private final String myInstanceFolder;
    private final String[] myCommands;
    private static final String HELP_ID = "helpid";
    /**
     * This is read only when run() builds the executor, so it must be set before run() to take
     * effect.
     */
    private Runnable myAfterCompletion;

    public VagrantTask(@NotNull Project project, @NotNull String vagrantPath, @Nullable String instanceFolder, @NotNull String... commands) {
        myProject = project;
        myVagrantPath = vagrantPath;
        myInstanceFolder = instanceFolder;
        myCommands = commands;
    }


    public void setAfterCompletion(Runnable afterCompletion) {
        myAfterCompletion = afterCompletion;
    }

    public ProcessHandler createProcessHandler() throws ExecutionException {
        final ProcessHandler handler = new OSProcessHandler(startProcess());
        // The listener adds the exit status to the console output when the process ends.
        ProcessTerminatedListener.attach(handler);
        return handler;
    }

    public Process startProcess() throws ExecutionException {
        final GeneralCommandLine commandLine = createCommandLine();
        return commandLine.createProcess();
    }

    public GeneralCommandLine createCommandLine() {
        final GeneralCommandLine cmd = new GeneralCommandLine();
        // A null or empty folder leaves the working directory unset on the command line.
        if (!StringUtil.isEmpty(myInstanceFolder)) {
            cmd.setWorkDirectory(myInstanceFolder);
        }

        // Separators are converted to the local OS form, so C:/tools/vagrant.exe becomes
        // C:\tools\vagrant.exe on Windows.
        final String homePath = FileUtil.toSystemDependentName(myVagrantPath);
        cmd.setExePath(homePath);
        // Each element becomes its own parameter, so [destroy, --force] passes two arguments with
        // no shell splitting.
        for (String command : myCommands) {
            cmd.addParameter(command);
        }
        return cmd;
    }

    public void run() throws ExecutionException {
        // The process starts here; a launch failure throws before any run tab opens.
        final ProcessHandler process = createProcessHandler();
        new RunContentExecutor(myProject, process)
                .withTitle(getTitle())
                .withRerun(new Runnable() {
                    public void run() {
                        try {
                            // Rerun starts a fresh process in a new tab; because the callback
                            // cannot throw, a failure is shown in a dialog.
                            VagrantTask.this.run();
                        } catch (ExecutionException e) {
                            Messages.showErrorDialog(e.getMessage(), getTitle());
                        }
                    }
                })
                .withStop(new Runnable() {
                              public void run() {
                                  process.destroyProcess();
                              }
                          },
                        new Computable<Boolean>() {
                            public Boolean compute() {
                                // The stop button is active only while the process has not yet
                                // terminated.
                                return !process.isProcessTerminated();
                            }
                        }
                )
                .withHelpId(HELP_ID)
                .withAfterCompletion(myAfterCompletion)
                .run();
    }

    public String getTitle() {
        // Commands [destroy, --force] give the title vagrant destroy --force.
        return "vagrant " + StringUtil.join(myCommands, " ");
    }

    @Nullable
    public static VagrantTask up(@NotNull Project project) {
        return createFromSettings(project, "up");
    }

    @Nullable
    public static VagrantTask down(@NotNull Project project) {
        return createFromSettings(project, "down");
    }

    @Nullable
    public static VagrantTask createFromSettings(Project project, String... command) {
        return create(VagrantManager.getInstance(project), command);
    }

    public static VagrantTask create(VagrantManager vagrantManager, String... command) {
        String vagrantPath = vagrantManager.getVagrantExecutable(true);
        final String instanceFolder = vagrantManager.getInstanceFolder();
        // Both values must be non-empty; otherwise null is returned, which callers treat as
        // nothing to run.
        if (!StringUtil.isEmpty(vagrantPath) && !StringUtil.isEmpty(instanceFolder)) {
            return create(vagrantManager.getProject(), vagrantPath, instanceFolder, command);
        } else {
            return null;
        }
    }

    public static VagrantTask create(Project project, String vagrantPath, String instanceFolder, String... command) {
        return new VagrantTask(project, vagrantPath, instanceFolder, command);
    }

    public String getInstanceFolder() {
        return myInstanceFolder;
    }
}
