/*
 * Keeps a three-by-three grid of check boxes and an octal text field in step, guarded by one flag.
 * Clicking a box rewrites the field, and typing a valid number re-ticks the boxes. Listeners hear
 * of every box click and every text change, including the text that setPermissions writes.
 */
package com.jetbrains.plugins.webDeployment.ui;

import javax.swing.*;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Permissions as nine boxes (read, write, execute for owner, group and others) and as an octal number; the two follow
 * each other. A number that is no permission (such as 800) makes the editor invalid.
 */
public class PermissionsEditorForm implements PermissionsEditor {
  private final JPanel myContentPane = new JPanel(new BorderLayout());
  /**
   * Index i maps to bit 8 - i: boxes 0 to 2 are owner read, write and execute, 3 to 5 are group, 6
   * to 8 are others.
   */
  private final JCheckBox[] myBoxes = new JCheckBox[9];
  private final JTextField myNumberField = new JTextField(4);
  private final JLabel myMessageLabel = new JLabel();
  private final List<ChangeListener> myListeners = new ArrayList<ChangeListener>();
  /**
   * Set while the code itself writes one view, so the change this causes is not copied back into
   * the other.
   */
  private boolean myUpdating;

  public PermissionsEditorForm() {
    final JPanel boxes = new JPanel(new GridLayout(3, 3));
    for (int i = 0; i < 9; i++) {
      myBoxes[i] = new JCheckBox(String.valueOf("rwx".charAt(i % 3)));
      myBoxes[i].addActionListener(e -> {
        if (!myUpdating) setNumber(getBoxesPermissions());
        fireChanged();
      });
      boxes.add(myBoxes[i]);
    }
    myNumberField.getDocument().addDocumentListener(new com.intellij.ui.DocumentAdapter() {
      protected void textChanged(javax.swing.event.DocumentEvent e) {
        if (!myUpdating && isValid()) setBoxes(getPermissions());
        fireChanged();
      }
    });
    myContentPane.add(boxes, BorderLayout.CENTER);
    myContentPane.add(myNumberField, BorderLayout.NORTH);
    myContentPane.add(myMessageLabel, BorderLayout.SOUTH);
  }

  private int getBoxesPermissions() {
    int permissions = 0;
    for (int i = 0; i < 9; i++) {
      // Owner rwx plus group read ticks boxes 0 to 3, which sets bits 8 to 5: 256 + 128 + 64 + 32
      // = 480, octal 740.
      if (myBoxes[i].isSelected()) permissions |= 1 << (8 - i);
    }
    return permissions;
  }

  private void setBoxes(int permissions) {
    myUpdating = true;
    for (int i = 0; i < 9; i++) myBoxes[i].setSelected((permissions & (1 << (8 - i))) != 0);
    myUpdating = false;
  }

  private void setNumber(int permissions) {
    myUpdating = true;
    // Written without a leading zero: 420 becomes 644, and 0 stays 0.
    myNumberField.setText(Integer.toOctalString(permissions));
    myUpdating = false;
  }

  public void setPermissions(int permissions) {
    setBoxes(permissions);
    setNumber(permissions);
  }

  /** The permissions, or -2 when the number is no permission. */
  public int getPermissions() {
    try {
      // The trimmed text is read in base 8, so 755 gives 493. Input such as 8, letters or empty
      // text throws, and 1000 (512) or -1 falls outside 0 to 0777.
      final int permissions = Integer.parseInt(myNumberField.getText().trim(), 8);
      return permissions >= 0 && permissions <= 0777 ? permissions : -2;
    }
    catch (NumberFormatException e) {
      return -2;
    }
  }

  public boolean isValid() {
    return getPermissions() != -2;
  }

  public void removeMnemonics() {
  }

  private void fireChanged() {
    // Each listener, in the order added, gets a fresh event whose source is this form.
    for (ChangeListener listener : myListeners) listener.stateChanged(new ChangeEvent(this));
  }

  public void addListener(ChangeListener listener) {
    myListeners.add(listener);
  }

  public void showMessage(String message) {
    myMessageLabel.setText(message);
  }

  public JComponent getContentPane() {
    return myContentPane;
  }

  public JComponent getPreferredFocusedComponent() {
    return myNumberField;
  }
}
