// Stand-in for the IDE host: the tabbed layout of a run tool window tab.
package com.intellij.execution.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;

import javax.swing.*;
import java.awt.*;

public class RunnerLayoutUi {
  private final JPanel myComponent = new JPanel(new BorderLayout());
  private final Options myOptions = new Options();

  public Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus) {
    return new Content(component, displayName);
  }

  public Content addContent(Content content) {
    // Each content goes to the centre, so a later one replaces the one before, where the IDE shows
    // each content as its own tab.
    myComponent.add(content.getComponent(), BorderLayout.CENTER);
    return content;
  }

  public Options getOptions() { return myOptions; }

  public JComponent getComponent() { return myComponent; }

  public static class Options {
    public Options setLeftToolbar(ActionGroup actions, String place) {
      return this;
    }
  }

  public static class Factory {
    private static final Factory INSTANCE = new Factory();

    public static Factory getInstance(Project project) {
      return INSTANCE;
    }

    public RunnerLayoutUi create(String runnerId, String runnerTitle, String sessionName, com.intellij.openapi.Disposable parent) {
      return new RunnerLayoutUi();
    }
  }
}
