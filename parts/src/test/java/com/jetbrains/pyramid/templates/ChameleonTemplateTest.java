/*
 * Tests Chameleon template support through the started application. The first test opens a .pt
 * file with the "open" command and checks the printed tree and problems. complete() and type()
 * each write a file, start the application, find a completion contributor or the typed handler in
 * the Registry, and call it directly with the PsiFile and an offset at the end of the text. The
 * remaining tests compare the lookup strings that come back, or the handler's result together with
 * the text and caret afterwards.
 */
package com.jetbrains.pyramid.templates;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Chameleon templates: the tree the start prints for a .pt file, and the completion contributors registered for Chameleon. */
class ChameleonTemplateTest {
  @Test
  void opensTemplateAsAttributesSubstitutionsAndCodeOverXml(@TempDir Path folder) throws Exception {
    // Offsets in this text: "tal:repeat=..." runs from 5 up to the closing quote at 32, giving
    // (5,33). " class=\"x\">" fills 33..44. "<?python n = 1 ?>" is 17 characters, giving (44,61).
    // "item.name" after "${" gives (63,72). The final "${oops" is left unclosed.
    Files.writeString(folder.resolve("page.pt"), "<div tal:repeat=\"item view.items\" class=\"x\"><?python n = 1 ?>${item.name}</div>${oops\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    // Clears what the start printed, so the checks below only see the output of the open command.
    output.reset();
    Main.run(project, new String[]{"open", "page.pt"});
    String printed = output.toString();

    assertTrue(printed.contains("file type Chameleon, language Chameleon"), printed);
    assertTrue(printed.contains("CHAMELEON_ATTRIBUTE ChameleonAttribute (5,33)"), printed);
    assertTrue(printed.contains("ATTR_NAME 'tal:repeat'"), printed);
    // the markup's own attribute stays markup
    assertTrue(printed.contains("TEMPLATE_CHARACTERS ' class=\"x\">'"), printed);
    assertTrue(printed.contains("CHAMELEON_PYTHON_BLOCK ChameleonPsiElement (44,61)"), printed);
    assertTrue(printed.contains("CHAMELEON_REFERENCE_EXPRESSION ChameleonReferenceExpression (63,72)"), printed);
    // Limits the error check to the problems section. If the header is missing, indexOf gives -1
    // and substring throws.
    String problems = printed.substring(printed.indexOf("problems:"));
    assertTrue(problems.contains("ERROR: '}' expected"), problems);
  }

  /**
   * Equal texts give the same file name, so repeating a text reuses its file. The contributor is
   * the first Registry entry of the given class whose language attribute is "Chameleon";
   * orElseThrow fails if there is none. The element is taken at the last character and the offset
   * is the text length, so completion runs as if the caret were at the end. For "<p>${" that is
   * the element at 4 and offset 5. An empty text would give offset -1.
   */
  private static List<String> complete(Path folder, String text, Class<? extends CompletionContributor> contributorClass) throws Exception {
    // a file of its own for each text: the application keeps the files it has read
    String name = "x" + Integer.toHexString(text.hashCode()) + ".pt";
    Files.writeString(folder.resolve(name), text);
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    CompletionContributor contributor = (CompletionContributor)Registry.entries("com.intellij.completion.contributor").stream()
      .filter(entry -> contributorClass.isInstance(entry.instance) && "Chameleon".equals(entry.attributes.get("language")))
      .findFirst().orElseThrow().instance;
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve(name).toString()));
    CompletionResultSet result = new CompletionResultSet();
    contributor.fillCompletionVariants(new CompletionParameters(file.findElementAt(text.length() - 1), file, text.length()), result);
    List<String> offered = new ArrayList<>();
    for (LookupElement item : result.getItems()) offered.add(item.getLookupString());
    return offered;
  }

  @Test
  void requestIsOfferedForAnUnqualifiedNameOnly(@TempDir Path folder) throws Exception {
    Class<? extends CompletionContributor> globals = com.jetbrains.pyramid.templates.completion.ChameleonGlobalsCompletionContributor.class;
    // An unqualified position, whether after "${" or inside an attribute value, offers request.
    assertEquals(List.of("request"), complete(folder, "<p>${", globals));
    assertEquals(List.of("request"), complete(folder, "<p tal:content=\"re", globals));
    // After "view." the name is qualified, so nothing is offered.
    assertEquals(List.of(), complete(folder, "<p>${view.re", globals));
  }

  @Test
  void prefixTypesFollowTheStartOfAnExpressionOnly(@TempDir Path folder) throws Exception {
    Class<? extends CompletionContributor> prefixes = com.jetbrains.pyramid.templates.completion.ChameleonPrefixTypesCompletionContributor.class;
    // Straight after the opening quote of an attribute value, which is the start of an expression,
    // the prefix types are offered.
    assertTrue(complete(folder, "<p tal:content=\"", prefixes).containsAll(List.of("structure:", "python:", "exists:")));
    assertTrue(complete(folder, "<p>${st", prefixes).contains("string:"));
    // After "view." the position is no longer the start of an expression, so no prefix type is
    // offered.
    assertEquals(List.of(), complete(folder, "<p>${view.st", prefixes));
  }

  @Test
  void attributeNamesAreOfferedByTheTypedPrefix(@TempDir Path folder) throws Exception {
    Class<? extends CompletionContributor> namespaces = com.jetbrains.pyramid.templates.completion.ChameleonNamespaceCompletionContributor.class;
    List<String> offered = complete(folder, "<div tal:re", namespaces);
    // The result is sorted because the contributor's order is not part of the check.
    assertEquals(List.of("tal:repeat", "tal:replace"), offered.stream().sorted().toList());
    // The same contributor also completes a "<?py" opener to "<?python".
    assertEquals(List.of("<?python"), complete(folder, "<div>\n<?py", namespaces));
  }

  /** Types the character at the end of the file's text through the registered typed handler; the text and caret after it. */
  private static String type(Path folder, String name, String text, char c) throws Exception {
    Files.writeString(folder.resolve(name), text);
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    TypedHandlerDelegate handler = (TypedHandlerDelegate)Registry.entries("com.intellij.typedHandler").stream()
      .filter(entry -> entry.instance instanceof com.jetbrains.pyramid.templates.completion.ChameleonSubstitutionHandler)
      .findFirst().orElseThrow().instance;
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve(name).toString()));
    Document document = new Document(text);
    // A one-element array, because the anonymous classes can only capture effectively final
    // variables yet need to move the caret.
    int[] caret = {text.length()};
    Editor editor = new Editor() {
      public Document getDocument() {
        return document;
      }

      public CaretModel getCaretModel() {
        // A new CaretModel is built on every call, but every one of them reads and writes the same
        // caret[0].
        return new CaretModel() {
          public int getOffset() {
            return caret[0];
          }

          public void moveToOffset(int offset) {
            caret[0] = offset;
          }
        };
      }
    };
    // The handler runs before the character is inserted. It sees the editor's Document, and the
    // PsiFile parsed from the same text on disk.
    TypedHandlerDelegate.Result result = handler.beforeCharTyped(c, project, editor, file, file.getFileType());
    String after = document.getText();
    return result + " " + after.substring(0, caret[0]) + "|" + after.substring(caret[0]);
  }

  @Test
  void substitutionAndCodeBlockAreClosedAsTyped(@TempDir Path folder) throws Exception {
    // STOP means the handler inserted "{}" itself and put the caret between the braces.
    assertEquals("STOP <p>${|}", type(folder, "a.pt", "<p>$", '{'));
    // the typed space still goes in, before the added end
    assertEquals("CONTINUE <?python| ?>", type(folder, "b.pt", "<?python", ' '));
    // A '{' with no "$" before it is left to normal typing, and the text is unchanged.
    assertEquals("CONTINUE <p>|", type(folder, "c.pt", "<p>", '{'));
    // The same text in a .html file is left alone, so the handler only acts on the .pt file.
    assertEquals("CONTINUE <p>$|", type(folder, "d.html", "<p>$", '{'));
  }
}
