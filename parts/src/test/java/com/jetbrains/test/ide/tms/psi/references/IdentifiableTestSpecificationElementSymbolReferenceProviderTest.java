package com.jetbrains.test.ide.tms.psi.references;

import com.intellij.idea.Main;
import com.intellij.model.psi.PsiExternalReferenceHost;
import com.intellij.model.psi.PsiSymbolReference;
import com.intellij.model.psi.PsiSymbolReferenceHints;
import com.intellij.model.psi.PsiSymbolReferenceService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.test.ide.tms.psi.symbols.IdentifiableTestSpecificationElementSymbol;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** 017's links from code to TMS items: the registered symbol reference provider finds the case, suite and run links
 *  (C10, S3, R4) in a host element's text, each resolving to its TMS element's symbol; dotted ids and links glued to a
 *  word are no links. */
class IdentifiableTestSpecificationElementSymbolReferenceProviderTest {
  @Test
  void findsLinksInTextAndResolvesThem(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    String text = "@TmsLink(\"C10\") // see S3 and R4, not C1.2 or XC5";
    PsiExternalReferenceHost host = new PsiExternalReferenceHost() {
      @Override public Project getProject() { return project; }
      @Override public PsiFile getContainingFile() { return null; }
      @Override public String getText() { return text; }
    };
    PsiSymbolReferenceService service = ApplicationManager.getApplication().getService(PsiSymbolReferenceService.class);

    Collection<? extends PsiSymbolReference> references = service.getReferences(host, new PsiSymbolReferenceHints() { });
    assertEquals(List.of("C10 -> C10", "S3 -> S3", "R4 -> R4"), references.stream().map(reference ->
      reference.getRangeInElement().substring(text) + " -> " +
      ((IdentifiableTestSpecificationElementSymbol)reference.resolveReference().iterator().next()).getTmsElementLink()).toList());

    // the references at one offset: only the run link there
    Collection<? extends PsiSymbolReference> atRun = service.getReferences(host, PsiSymbolReferenceHints.offsetHint(text.indexOf("R4") + 1));
    assertEquals(List.of("R4"), atRun.stream().map(reference -> reference.getRangeInElement().substring(text)).toList());
  }
}
