// Stand-in for the IDE host: the editor's intention menu, as the start's action command reaches it.
package com.intellij.idea;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.PrintStream;

final class StartIntentions {
  private StartIntentions() {
  }

  /**
   * The registered intention (com.intellij.intentionAction) whose class has that short name, or null; it is performed on
   * a file given as <file>:<offset> (caret there) or <file>:<start>-<end> (that range selected), as the editor's
   * intention menu does: offered when available there, then invoked.
   */
  static boolean perform(Project project, String[] command, PrintStream out) {
    IntentionAction intention = null;
    for (Registry.Entry entry : Registry.entries("com.intellij.intentionAction")) {
      if (entry.instance instanceof IntentionAction action && action.getClass().getSimpleName().equals(command[1])) intention = action;
    }
    if (intention == null || command.length < 3) return false;
    String argument = command[2];
    int start = -1;
    int end = -1;
    if (argument.matches(".*:\\d+(-\\d+)?")) {
      String[] range = argument.substring(argument.lastIndexOf(':') + 1).split("-");
      start = Integer.parseInt(range[0]);
      end = range.length > 1 ? Integer.parseInt(range[1]) : start;
      argument = argument.substring(0, argument.lastIndexOf(':'));
    }
    VirtualFile file = Main.findFile(project, argument);
    Document document = file == null ? null : FileDocumentManager.getInstance().getDocument(file);
    if (document == null) throw new IllegalArgumentException("no file " + argument);
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    Editor editor = new StartEditor(document, start, end);
    if (!intention.isAvailable(project, editor, psiFile)) {
      out.println("intention " + command[1] + " is not available here");
      return true;
    }
    IntentionAction chosen = intention;
    ApplicationManager.getApplication().invokeAndWait(() -> chosen.invoke(project, editor, psiFile));
    out.println("performed intention " + command[1] + ": " + intention.getText());
    FileDocumentManager.getInstance().saveDocument(document);
    out.println("saved " + file.getPath() + ":");
    out.println(document.getText());
    return true;
  }
}
