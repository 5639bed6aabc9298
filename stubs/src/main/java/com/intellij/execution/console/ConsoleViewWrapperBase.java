// Stand-in for the IDE host: a console that hands its work to another.
package com.intellij.execution.console;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;

import javax.swing.*;

public abstract class ConsoleViewWrapperBase implements ConsoleView {
  private final ConsoleView myDelegate;

  protected ConsoleViewWrapperBase(ConsoleView delegate) {
    myDelegate = delegate;
  }

  public ConsoleView getDelegate() {
    return myDelegate;
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    myDelegate.print(text, contentType);
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    myDelegate.attachToProcess(processHandler);
  }

  @Override
  public void clear() {
    myDelegate.clear();
  }

  @Override
  public JComponent getComponent() {
    return myDelegate.getComponent();
  }

  @Override
  public JComponent getPreferredFocusableComponent() {
    return myDelegate.getPreferredFocusableComponent();
  }

  /**
   * Does nothing in this stub, whereas IntelliJ's wrapper has its delegate disposed along with it.
   */
  @Override
  public void dispose() {
  }
}
