// Stand-in for the IDE host: the markup model of a document (the highlighters every editor of it shows).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;

public final class DocumentMarkupModel {
  public static MarkupModel forDocument(Document document, Project project, boolean create) {
    return document.getMarkupModel(project);
  }
}
