// Stand-in for the IDE host: a console that prints to the start's output and keeps its text.
package com.intellij.execution.impl;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.*;

public class ConsoleViewImpl implements ConsoleView, com.intellij.execution.ui.ObservableConsoleView {
  private final JTextArea myText = new JTextArea();
  private final java.util.List<ChangeListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  public ConsoleViewImpl(Project project, boolean viewer) {
    myText.setEditable(!viewer);
  }

  public ConsoleViewImpl(Project project, com.intellij.psi.search.GlobalSearchScope searchScope, boolean viewer, boolean usePredefinedMessageFilter) {
    this(project, viewer);
  }

  public void setHelpId(String helpId) {
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    Main.output().print(text);
    Main.output().flush();
    SwingUtilities.invokeLater(() -> myText.append(text));
    for (ChangeListener listener : myListeners) listener.textAdded(text, contentType);
  }

  @Override
  public void addChangeListener(ChangeListener listener, com.intellij.openapi.Disposable parent) {
    myListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parent, () -> myListeners.remove(listener));
  }

  /** The console's editor; this console is a text area, with none. */
  public com.intellij.openapi.editor.Editor getEditor() {
    return null;
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        // Output of the SYSTEM type is shown as normal output in this stub, unlike the platform
        // console, which shows it as system output.
        print(event.getText(), outputType == ProcessOutputTypes.STDERR ? ConsoleViewContentType.ERROR_OUTPUT : ConsoleViewContentType.NORMAL_OUTPUT);
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        // This stub adds the exit-code line itself when the process ends; in the platform console
        // that line comes from ProcessTerminatedListener, not from attaching.
        print("\nProcess finished with exit code " + event.getExitCode() + "\n", ConsoleViewContentType.SYSTEM_OUTPUT);
      }
    });
  }

  @Override
  public void clear() {
    SwingUtilities.invokeLater(() -> myText.setText(""));
  }

  @Override
  public JComponent getComponent() {
    return myText;
  }

  @Override
  public JComponent getPreferredFocusableComponent() {
    return myText;
  }

  @Override
  public void dispose() {
  }
}
