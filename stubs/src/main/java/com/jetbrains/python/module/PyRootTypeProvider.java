// Stand-in for the Python plug-in: a kind of content-entry root (templates, resources, ...) in the module settings.
package com.jetbrains.python.module;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.actions.ContentEntryEditingAction;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointerListener;
import com.intellij.util.containers.MultiMap;

import javax.swing.Icon;
import javax.swing.JTree;
import java.awt.Color;

public abstract class PyRootTypeProvider {
  public static final ExtensionPointName<PyRootTypeProvider> EP_NAME = ExtensionPointName.create("Pythonid.pyRootTypeProvider");

  protected static final VirtualFilePointerListener DUMMY_LISTENER = new VirtualFilePointerListener() {
  };

  public abstract void reset(Disposable disposable, PyContentEntriesEditor editor, Module module);

  public abstract void apply(Module module);

  public abstract boolean isModified(Module module);

  public abstract MultiMap<ContentEntry, VirtualFilePointer> getRoots();

  public abstract Icon getIcon();

  public abstract String getName();

  public String getDescription() {
    return getName();
  }

  public abstract String getRootsGroupTitle();

  public abstract Color getRootsGroupColor();

  public CustomShortcutSet getShortcut() {
    return null;
  }

  public ContentEntryEditingAction createRootEntryEditingAction(JTree tree, Disposable parentDisposable, PyContentEntriesEditor editor,
                                                                ModifiableRootModel model) {
    return new RootEntryEditingAction(tree, parentDisposable, editor, model);
  }

  /** Marks the folders selected in the tree as roots of this kind (no settings tree is shown here: nothing is selected). */
  protected class RootEntryEditingAction extends ContentEntryEditingAction {
    /**
     * Drops the disposable, editor and model, which the plug-in's action keeps for changing the
     * roots.
     */
    public RootEntryEditingAction(JTree tree, Disposable parentDisposable, PyContentEntriesEditor editor, ModifiableRootModel model) {
      super(tree);
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
      return false;
    }

    /**
     * Does nothing here, while the plug-in's action adds or removes the selected folders as roots
     * of this kind.
     */
    @Override
    public void setSelected(AnActionEvent e, boolean state) {
    }
  }
}
