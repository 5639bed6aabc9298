/*
 * Lists, adds and removes Vagrant boxes by running the vagrant executable with "box" subcommands,
 * and notifies registered listeners after an add succeeds. The executable path arrives through
 * setVagrantPath. While the path is empty, createTask returns null: add and remove then do
 * nothing, and listing yields null. The last listing result is cached until dropCache, which add
 * and remove both call so the next read reruns "box list". Adding runs as a cancellable progress
 * task and reports errors through dialogs posted to the UI thread, while listing and removing
 * block the caller's thread.
 */
package com.jetbrains.plugins.vagrant;

import com.google.common.collect.Lists;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.vagrant.actions.VagrantTask;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VagrantBoxManager implements VagrantBoxModel  {
  /**
   * Matches output such as "Progress: 42%" from box add; group 1 captures the digits.
   */
  private static final Pattern PATTERN_PROGRESS = Pattern.compile("Progress: (\\d+)%");

  /**
   * Null means nothing is cached yet, while a Ref holding null means the last listing failed, so a
   * failure is cached too and not retried until dropCache.
   */
  private Ref<List<VagrantBox>> myInstalledBoxesCache = null;

  private final Project myProject;
  private  String myVagrantPath;
  /**
   * Copy-on-write, so fireEvent can iterate while listeners are added or removed from another
   * thread.
   */
  private final List<VagrantBoxListener> myListeners = ContainerUtil.createLockFreeCopyOnWriteList();

  public VagrantBoxManager(Project project) {
    myProject = project;
  }

  @Override
  public void dropCache() {
    myInstalledBoxesCache = null;
  }

  @Override
  @Nullable
  public List<VagrantBox> listInstalledBoxes() {
    // Only the first call after construction or dropCache runs the process; later calls return the
    // same list object, even when it is null.
    if (myInstalledBoxesCache == null) {
      myInstalledBoxesCache = Ref.create(doListInstalledBoxes());
    }
    return myInstalledBoxesCache.get();
  }

  @Nullable
  private List<VagrantBox> doListInstalledBoxes() {
    VagrantTask listBoxesTask = createTask("box", "list");

    if (listBoxesTask != null) {
      try {
        // runProcess waits for the process to exit, so the caller's thread is held up for the
        // whole command.
        final CapturingProcessHandler handler = new CapturingProcessHandler(listBoxesTask.startProcess());
        final ProcessOutput output = handler.runProcess();
        // A non-zero exit yields null rather than a partial list, as does any exception while
        // starting or running the process.
        if (output.getExitCode() != 0) {
          return null;
        }
        return parseBoxesList(output);
      }
      catch (Exception e) {
        return null;
      }
    }
    return null;
  }

  /**
   * A null or empty path returns null, which callers treat as nothing to do; otherwise the path
   * and command words go to VagrantTask.create.
   */
  private VagrantTask createTask(String... commands) {
    if (StringUtil.isEmpty(myVagrantPath)) {
      return null;
    }
    return VagrantTask.create(myProject, myVagrantPath, null, commands);
  }

  public void setVagrantPath(String vagrantPath) {
    myVagrantPath = vagrantPath;
  }

  /**
   * Each stdout line becomes one box named by the whole line; the "There are no installed boxes!"
   * line ends parsing, so with no boxes the result is an empty list rather than a box named after
   * that message.
   */
  private static List<VagrantBox> parseBoxesList(ProcessOutput output) {
    List<VagrantBox> result = Lists.newArrayList();
    for (String line : output.getStdoutLines()) {
      if (line.startsWith("There are no installed boxes!")) {
        return result;
      }
      result.add(new VagrantBox(line));
    }
    return result;
  }

  @Override
  public void addBox(@NotNull final String name, @NotNull final String url) {
    final VagrantTask task = createTask("box", "add", name, url);
    if (task != null) {
      // True makes the task cancellable, and shouldStartInBackground returning false starts it in
      // the foreground.
      final Task.Backgroundable backgroundableTask = new Task.Backgroundable(myProject, "Downloading Vagrant box", true,
                                                                             new PerformInBackgroundOption() {
                                                                               @Override
                                                                               public void processSentToBackground() {

                                                                               }
                                                                               @Override
                                                                               public boolean shouldStartInBackground() {
                                                                                 return false;
                                                                               }}) {
        @Override
        public void run(@NotNull final ProgressIndicator indicator) {
          indicator.setFraction(0.0);
          indicator.isIndeterminate();
          try {
            final CapturingProcessHandler handler = new CapturingProcessHandler(task.startProcess(), null);
            handler.addProcessListener(new ProcessAdapter() {
              @Override
              public void onTextAvailable(ProcessEvent event, Key outputType) {
                final Matcher m = PATTERN_PROGRESS.matcher(event.getText());
                if (m.find()) {
                  try {
                    // Converts the percentage to a fraction, e.g. "Progress: 37%" gives 37 / 100.0
                    // = 0.37; an unparsable number leaves the previous fraction.
                    indicator.setFraction(Integer.parseInt(m.group(1)) / (double)100);
                  }
                  catch (Exception ignored) { }
                }
                // Cancellation is checked only when output arrives; destroying the process lets
                // runProcess return.
                if (indicator.isCanceled()) {
                  handler.destroyProcess();
                }
              }
            });
            final ProcessOutput output = handler.runProcess();
            if (output.getExitCode() != 0) {
              // The task body runs off the UI thread, so the dialog is posted to it.
              UIUtil.invokeLaterIfNeeded(new Runnable() {
                @Override
                public void run() {
                  Messages.showErrorDialog(myProject, output.getStderr(), "Error Adding Box");
                }
              });
            }
            else {
              // Dropping the cache before notifying means listeners that re-read the list trigger
              // a fresh listing.
              dropCache();
              fireEvent();
            }
          }
          catch (final Exception e) {
            final String message = e.getMessage();
            UIUtil.invokeLaterIfNeeded(new Runnable() {
              @Override
              public void run() {
                Messages.showErrorDialog(myProject, "Can't add Vagrant box:" + message, "Error Adding Box");
              }
            });
          }
        }
      };

      ProgressManager.getInstance().run(backgroundableTask);
    }
  }
  private void fireEvent() {
    for (VagrantBoxListener listener : myListeners) {
      listener.fireEvent();
    }
  }

  @Override
  public void removeBox(VagrantBox box) {
    // Runs synchronously on the caller's thread with exceptions swallowed; the cache is dropped
    // whether or not removal succeeded, so the next listing reruns the process.
    VagrantTask task = createTask("box", "remove", box.getName());
    if (task != null) {
      try {
        final CapturingProcessHandler handler = new CapturingProcessHandler(task.startProcess());
        final ProcessOutput output = handler.runProcess();
        if (output.getExitCode() != 0) {
          Messages.showErrorDialog(myProject, output.getStderr(), "Error Deleting Box");
        }
      }
      catch (Exception ignored) {}

      dropCache();
    }
  }

  @Override
  public void addListener(VagrantBoxListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void removeListener(VagrantBoxListener listener) {
    myListeners.remove(listener);
  }
}
