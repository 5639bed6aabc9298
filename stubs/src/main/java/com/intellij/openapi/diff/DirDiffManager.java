// Stand-in for the IDE host: the directory-diff window. Without a display it compares the two trees (items paired
// by name, files by size and then bytes) and prints each item that differs; the window closes at once.
package com.intellij.openapi.diff;

import com.intellij.ide.diff.DiffElement;
import com.intellij.ide.diff.DirDiffModel;
import com.intellij.ide.diff.DirDiffModelHolder;
import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class DirDiffManager {
  private final Project myProject;

  public DirDiffManager(Project project) {
    myProject = project;
  }

  /**
   * A new manager is made on each call here, unlike the platform, which returns the project's one
   * shared service.
   */
  public static DirDiffManager getInstance(Project project) {
    return new DirDiffManager(project);
  }

  public boolean canShow(DiffElement one, DiffElement two) {
    return one.isContainer() && two.isContainer();
  }

  public void showDiff(final DiffElement one, final DiffElement two, final DirDiffSettings settings, @Nullable Runnable onWindowClose) {
    DirDiffModel model = new DirDiffModel() {
      public DirDiffSettings getSettings() {
        return settings;
      }

      public void reloadModel(boolean userForced) {
        compare(one, two, System.out);
      }
    };
    for (AnAction action : settings.getExtraActions()) {
      if (action instanceof DirDiffModelHolder) ((DirDiffModelHolder)action).setModel(model);
    }
    model.reloadModel(false);
    if (onWindowClose != null) onWindowClose.run();
  }

  /** Prints "path: only in <side>" or "path: differs" for every item of the two trees that is not the same on both. */
  static void compare(DiffElement one, DiffElement two, PrintStream out) {
    out.println("compare " + one.getPresentablePath() + " with " + two.getPresentablePath());
    try {
      compareChildren(one, two, "", out);
    }
    catch (IOException e) {
      out.println("compare failed: " + e.getMessage());
    }
  }

  private static void compareChildren(DiffElement one, DiffElement two, String prefix, PrintStream out) throws IOException {
    Map<String, DiffElement> left = byName(one.getChildren());
    Map<String, DiffElement> right = byName(two.getChildren());
    for (Map.Entry<String, DiffElement> entry : left.entrySet()) {
      String path = prefix + entry.getKey();
      DiffElement other = right.get(entry.getKey());
      DiffElement element = entry.getValue();
      if (other == null) {
        out.println(path + ": only in " + one.getPresentablePath());
      }
      else if (element.isContainer() && other.isContainer()) {
        compareChildren(element, other, path + "/", out);
      }
      else if (element.isContainer() != other.isContainer() || element.getSize() != other.getSize()
               || !Arrays.equals(element.getContent(), other.getContent())) {
        out.println(path + ": differs");
      }
    }
    for (String name : right.keySet()) {
      if (!left.containsKey(name)) out.println(prefix + name + ": only in " + two.getPresentablePath());
    }
  }

  private static Map<String, DiffElement> byName(DiffElement[] elements) {
    Map<String, DiffElement> result = new LinkedHashMap<String, DiffElement>();
    for (DiffElement element : elements) result.put(element.getName(), element);
    return result;
  }
}
