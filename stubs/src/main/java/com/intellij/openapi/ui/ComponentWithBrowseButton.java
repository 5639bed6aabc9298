// Stand-in for the IDE host: a component with a browse button beside it.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;

import javax.swing.*;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ComponentWithBrowseButton<Comp extends JComponent> extends JPanel {
  private final Comp myComponent;
  private final JButton myBrowseButton = new JButton("...");

  public ComponentWithBrowseButton(Comp component, ActionListener browseActionListener) {
    super(new BorderLayout());
    myComponent = component;
    add(component, BorderLayout.CENTER);
    add(myBrowseButton, BorderLayout.EAST);
    if (browseActionListener != null) addActionListener(browseActionListener);
  }

  public final Comp getChildComponent() {
    return myComponent;
  }

  public void addActionListener(ActionListener listener) {
    myBrowseButton.addActionListener(listener);
  }

  /** Opens a file chooser and puts the chosen path into the component; no chooser opens here. */
  public static class BrowseFolderActionListener<T extends JComponent> implements ActionListener {
    public BrowseFolderActionListener(String title, String description, ComponentWithBrowseButton<T> textField, Project project,
                                      FileChooserDescriptor fileChooserDescriptor, TextComponentAccessor<T> accessor) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /** Puts the chosen file into the component. */
    protected void onFileChoosen(com.intellij.openapi.vfs.VirtualFile chosenFile) {
    }
  }
}
