/*
 * Keeps a set of CSS files that lie under the project's content roots. When the project opens, it
 * scans all content once, either as a startup activity or at once in unit-test mode. After that, a
 * file-system listener adds newly created files and drops files about to be deleted. getCssFiles
 * returns the set as an array.
 */
package com.intellij.psi.css.resolve;

import com.intellij.ide.startup.StartupManagerEx;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentIterator;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileAdapter;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.css.CssSupportLoader;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssResolveManagerHelper extends AbstractProjectComponent {
  /**
   * Filled only through addFile and reduced only before a deletion; as a set, adding the same file
   * again changes nothing.
   */
  private final Set<VirtualFile> myCssFiles = new HashSet<VirtualFile>(3);

  public CssResolveManagerHelper(final Project project) {
    super(project);
  }

  public void projectOpened() {
    final Runnable runnable = new Runnable() {
       public void run() {
         ContentIterator iterator = new ContentIterator() {
           public boolean processFile(VirtualFile fileOrDir) {
             addFile(fileOrDir);
             // Returning true keeps the content iteration going over every file and directory.
             return true;
          }
        };

        ProjectRootManager.getInstance(myProject).getFileIndex().iterateContent(iterator);
      }
    };

    StartupManagerEx startupManager = StartupManagerEx.getInstanceEx(myProject);

    // Outside test mode the scan always waits for startup activities; in tests it runs at once
    // unless the project is open and startup has not yet passed.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      if (myProject.isOpen() && !startupManager.startupActivityPassed()) {

        startupManager.registerStartupActivity(runnable);
      } else {
        runnable.run();
      }
    } else {
      startupManager.registerStartupActivity(runnable);
    }

    final VirtualFileListener listener = new VirtualFileAdapter() {
      public void fileCreated(VirtualFileEvent event) {
        VirtualFile file = event.getFile();
        addFile(file);
      }

      // Removal happens before deletion, while the file still exists; removing a file not in the
      // set does nothing.
      public void beforeFileDeletion(VirtualFileEvent event) {
        myCssFiles.remove(event.getFile());
      }
    };

    // The project is the parent disposable, so the listener is removed when the project is
    // disposed.
    VirtualFileManager.getInstance().addVirtualFileListener(listener, myProject);
  }

  private void addFile(VirtualFile file) {
    // Keeps only files of the CSS type that have a content root; directories and files outside the
    // content are ignored.
    if (file.getFileType() == CssSupportLoader.CSS_FILE_TYPE &&
        ProjectRootManager.getInstance(myProject).getFileIndex().getContentRootForFile(file) != null) {
      myCssFiles.add(file);
    }
  }

  @NotNull
  @NonNls
  public String getComponentName() {
    return "Css.ResolveManagerHelper";
  }
  
  public VirtualFile[] getCssFiles() {
    return VfsUtil.toVirtualFileArray(myCssFiles);
  }

  public static CssResolveManagerHelper getInstance(Project project) {
    return project.getComponent(CssResolveManagerHelper.class);
  }
}
