/*
 * Embeds a Swing file chooser, with its own buttons hidden, as the body of a wizard step. The
 * chooser is built on the first createCenterPanel call, and getPreferredFocusedComponent goes
 * through that same call. Each change of the selected file is sent to every listener added with
 * addListener, so a step can recheck its state. getChosenFiles turns the single selected
 * java.io.File into a VirtualFile of the local file system.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.EventDispatcher;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * A file chooser laid out as a form of the wizard (no buttons of its own): what it lets the user choose follows the
 * descriptor, and listeners hear each change of the choice.
 */
public class FileChooserForm implements Disposable {
  private final FileChooserDescriptor myDescriptor;
  /**
   * File to preselect when the chooser is built; when it is null the chooser opens on its own
   * default location.
   */
  @Nullable private final VirtualFile myToSelect;
  /**
   * Fans a single stateChanged call out to all registered listeners through its multicaster.
   */
  private final EventDispatcher<StateChangeListener> myDispatcher = EventDispatcher.create(StateChangeListener.class);
  /**
   * Null until createCenterPanel first runs; later calls return this same chooser.
   */
  private JFileChooser myChooser;

  public interface StateChangeListener extends EventListener {
    void stateChanged();
  }

  public FileChooserForm(FileChooserDescriptor descriptor, @Nullable Project project, @Nullable VirtualFile toSelect) {
    myDescriptor = descriptor;
    myToSelect = toSelect;
  }

  /** The chooser has no title line of its own. */
  @Nullable
  public JComponent createTitlePane() {
    return null;
  }

  public JComponent createCenterPanel() {
    if (myChooser == null) {
      myChooser = new JFileChooser();
      myChooser.setControlButtonsAreShown(false);
      // Maps the descriptor to a Swing mode: files and folders gives FILES_AND_DIRECTORIES,
      // folders only gives DIRECTORIES_ONLY, and anything else, including neither, gives
      // FILES_ONLY.
      myChooser.setFileSelectionMode(myDescriptor.isChooseFiles() && myDescriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES
                                     : myDescriptor.isChooseFolders() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
      if (myToSelect != null) {
        myChooser.setSelectedFile(new File(myToSelect.getPath()));
      }
      // Fires only on changes of the selected file, so typing in the name field does not notify
      // listeners until the selection itself changes.
      myChooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, e -> myDispatcher.getMulticaster().stateChanged());
    }
    return myChooser;
  }

  public VirtualFile[] getChosenFiles() {
    final List<VirtualFile> result = new ArrayList<VirtualFile>();
    // Before the chooser is built, or with nothing selected, the result is an empty array.
    final File selected = myChooser != null ? myChooser.getSelectedFile() : null;
    if (selected != null) {
      // A path that the local file system cannot resolve to a VirtualFile is dropped, which also
      // leaves the array empty.
      final VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(selected);
      if (file != null) {
        result.add(file);
      }
    }
    return result.toArray(new VirtualFile[0]);
  }

  public JComponent getPreferredFocusedComponent() {
    return createCenterPanel();
  }

  public void addListener(StateChangeListener listener) {
    myDispatcher.addListener(listener);
  }

  public void dispose() {
  }
}
