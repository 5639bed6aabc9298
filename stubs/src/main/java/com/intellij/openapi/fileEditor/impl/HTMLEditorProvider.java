// Stand-in for the IDE host: opens HTML content in an editor tab (no editor tabs here: none is opened).
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;

public final class HTMLEditorProvider {
  private HTMLEditorProvider() {
  }

  public static FileEditor openEditor(Project project, String title, Request request) {
    return null;
  }

  public static final class Request {
    private final String myHtml;

    private Request(String html) {
      myHtml = html;
    }

    public static Request html(String html) {
      return new Request(html);
    }

    public String getHtml() {
      return myHtml;
    }
  }
}
