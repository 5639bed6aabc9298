// Stand-in for the IDE host: the diff window. Without a display it prints whether the two sides are equal.
package com.intellij.openapi.diff;

import java.io.IOException;
import java.util.Arrays;

public class DiffManager {
  private static final DiffManager INSTANCE = new DiffManager();

  public static DiffManager getInstance() {
    return INSTANCE;
  }

  /** A diff viewer to embed in another window; it holds the request it is given and shows nothing. */
  public DiffPanel createDiffPanel(java.awt.Window window, com.intellij.openapi.project.Project project,
                                   com.intellij.openapi.Disposable parentDisposable) {
    return new DiffPanel() {
      private final javax.swing.JPanel myComponent = new javax.swing.JPanel();
      private DiffRequest myRequest;

      public void setRequestFocus(boolean requestFocus) {
      }

      public void setDiffRequest(DiffRequest request) {
        myRequest = request;
      }

      public void setTitle1(String title) {
      }

      public void setTitle2(String title) {
      }

      public javax.swing.JComponent getComponent() {
        return myComponent;
      }

      public void dispose() {
        myRequest = null;
      }
    };
  }

  public DiffTool getDiffTool() {
    return new DiffTool() {
      public void show(DiffRequest request) {
        DiffContent[] contents = request.getContents();
        String[] titles = request.getContentTitles();
        try {
          boolean equal = Arrays.equals(contents[0].getBytes(), contents[1].getBytes());
          System.out.println("diff " + request.getWindowTitle() + ": " + titles[0] + (equal ? " == " : " != ") + titles[1]);
        }
        catch (IOException e) {
          System.out.println("diff " + request.getWindowTitle() + ": " + e);
        }
      }

      public boolean canShow(DiffRequest request) {
        return request.getContents().length == 2;
      }
    };
  }
}
