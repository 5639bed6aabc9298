/*
 * Keeps the panel in step with the project root text field, because insert, remove and change
 * events all rerun refreshRootFromText.
 */
package com.jetbrains.django.facet;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.util.VirtualFileUtil;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DjangoSettingsPanel$4 implements DocumentListener {
  final DjangoSettingsPanel this$0;

  DjangoSettingsPanel$4(DjangoSettingsPanel this$0) {
    this.this$0 = this$0;
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    refreshRootFromText();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    refreshRootFromText();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    refreshRootFromText();
  }

  /**
   * Runs on every edit; when the text does not resolve to a file nothing changes, otherwise the
   * file chooser is rooted at that file and the panel's access$700 and access$800 receive it.
   */
  private void refreshRootFromText() {
    String path = this$0.myProjectRootField.getText();
    VirtualFile root = VirtualFileUtil.findFile(path);
    if (root != null) {
      this$0.myFileChooserDescriptor.setRoot(root);
      DjangoSettingsPanel.access$700(this$0, root);
      DjangoSettingsPanel.access$800(this$0, root);
    }
  }
}
