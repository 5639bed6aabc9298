// Stand-in for the IDE host: opens a file as the editor does and prints what it finds: its file type, the lexer's
// tokens, the colour keys the syntax highlighter gives them, the syntax tree, the problems (parse errors,
// annotations, inspections), the folding regions, and a reformatted copy of its text (the file stays as it is).
package com.intellij.idea;

import com.intellij.codeInspection.*;
import com.intellij.formatting.FormatterImpl;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import com.intellij.util.ui.ColorIcon;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.List;

final class Opener {
  private final Project myProject;
  private final PrintStream myOut;

  Opener(Project project, PrintStream out) {
    myProject = project;
    myOut = out;
  }

  void open(String path) {
    VirtualFile file = Main.findFile(myProject, path);
    if (file == null) throw new IllegalArgumentException("no file " + path);
    FileType type = FileTypeManager.getInstance().getFileTypeByFile(file);
    if (!(type instanceof LanguageFileType)) {
      myOut.println("file " + path + ": no language file type is registered for it");
      return;
    }
    Language language = ((LanguageFileType)type).getLanguage();
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    myOut.println("file " + path + ": file type " + type.getName() + ", language " + language.getID());
    if (definition == null) {
      myOut.println("no parser definition is registered for " + language.getID());
      return;
    }
    PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
    printStructure(psiFile, language);
    List<PsiElement> fileElements = new ArrayList<>();
    collect(psiFile.getNode(), fileElements);
    printReferences(fileElements);

    myOut.println("tokens:");
    Lexer lexer = definition.createLexer(myProject);
    lexer.start(psiFile.getViewProvider() != null ? psiFile.getViewProvider().getContents() : psiFile.getText());
    for (; lexer.getTokenType() != null; lexer.advance()) {
      myOut.println("  " + lexer.getTokenType() + " " + quote(lexer.getTokenText()));
    }

    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(language, myProject, file);
    if (highlighter != null) {
      myOut.println("highlighting:");
      Lexer highlightingLexer = highlighter.getHighlightingLexer();
      highlightingLexer.start(psiFile.getViewProvider() != null ? psiFile.getViewProvider().getContents() : psiFile.getText());
      for (; highlightingLexer.getTokenType() != null; highlightingLexer.advance()) {
        TextAttributesKey[] keys = highlighter.getTokenHighlights(highlightingLexer.getTokenType());
        if (keys.length == 0) continue;
        myOut.println("  " + highlightingLexer.getTokenStart() + "-" + highlightingLexer.getTokenEnd() + " " + quote(highlightingLexer.getTokenText()) + " "
                      + Arrays.stream(keys).map(TextAttributesKey::getExternalName).distinct().collect(Collectors.joining(", ")));
      }
    }

    myOut.println("tree:");
    print(psiFile.getNode(), "  ");

    myOut.println("problems:");
    List<String> problems = new ArrayList<>();
    List<PsiElement> elements = new ArrayList<>();
    collect(psiFile.getNode(), elements);
    for (PsiElement element : elements) {
      if (element instanceof PsiErrorElement error) problems.add(line(element, "ERROR", error.getErrorDescription()));
    }
    AnnotationHolder holder = new AnnotationHolder();
    for (Registry.Entry entry : Registry.entries("com.intellij.annotator")) {
      if (entry.instance instanceof Annotator annotator && language.isKindOf(Language.findLanguageByID(entry.attributes.get("language")))) {
        for (PsiElement element : elements) holder.runAnnotatorWithContext(element, annotator);
      }
    }
    for (Annotation annotation : holder.getAnnotations()) {
      String gutter = "";
      if (annotation.getGutterIconRenderer() != null) {
        javax.swing.Icon icon = annotation.getGutterIconRenderer().getIcon();
        gutter = " (gutter icon" + (icon instanceof ColorIcon colorIcon ? String.format(" #%06x", colorIcon.getIconColor().getRGB() & 0xFFFFFF) : "") + ")";
      }
      String message = annotation.getMessage() == null && annotation.getTextAttributes() != null
                       ? "(colour " + annotation.getTextAttributes().getExternalName() + ")" : annotation.getMessage();
      problems.add(annotation.getStartOffset() + "-" + annotation.getEndOffset() + " " + annotation.getSeverity() + ": " + message + gutter);
    }
    for (LocalInspectionTool tool : inspections(language)) {
      // Both the ProblemsHolder and buildVisitor get isOnTheFly false here, unlike the IDE
      // editor's highlighting, which runs local inspections on the fly with true, so a tool that
      // reports differently depending on that flag can show other problems here than in the
      // editor.
      ProblemsHolder problemsHolder = new ProblemsHolder(InspectionManager.getInstance(myProject), psiFile, false);
      PsiElementVisitor visitor = tool.buildVisitor(problemsHolder, false, new LocalInspectionToolSession(psiFile, 0, psiFile.getTextLength()));
      for (PsiElement element : elements) element.accept(visitor);
      for (ProblemDescriptor problem : problemsHolder.getResults()) {
        problems.add(line(problem.getPsiElement(), tool.getShortName(), problem.getDescriptionTemplate()));
      }
    }
    // the same highlighting given twice (an annotator visiting an element's subtree runs for its ancestors, too) shows once
    for (String problem : new java.util.LinkedHashSet<>(problems)) myOut.println("  " + problem);
    if (problems.isEmpty()) myOut.println("  none");
    List<String> words = Spellchecking.words(language, elements);
    if (words != null) {
      myOut.println("spellchecking:");
      for (String word : words) myOut.println("  " + word);
    }

    for (Registry.Entry entry : Registry.entries("com.intellij.lang.foldingBuilder")) {
      if (entry.instance instanceof com.intellij.lang.folding.FoldingBuilder builder && language.getID().equals(entry.attributes.get("language"))) {
        myOut.println("folding:");
        com.intellij.openapi.editor.Document document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file);
        for (com.intellij.lang.folding.FoldingDescriptor region : builder.buildFoldRegions(psiFile.getNode(), document)) {
          myOut.println("  " + region.getRange().getStartOffset() + "-" + region.getRange().getEndOffset() + " "
                        + quote(String.valueOf(builder.getPlaceholderText(region.getElement()))));
        }
      }
    }

    for (Registry.Entry entry : Registry.entries("com.intellij.lang.formatter")) {
      if (entry.instance instanceof FormattingModelBuilder builder && language.getID().equals(entry.attributes.get("language"))) {
        CodeStyleSettings settings = CodeStyleSettingsManager.getSettings(myProject);
        String text = FormatterImpl.format(builder.createModel(psiFile, settings), settings.getIndentOptions(type).INDENT_SIZE);
        myOut.println("reformatted:");
        myOut.println(text);
      }
    }
  }

  /** As the editor's navigation does: each reference of the file's elements and what it resolves to. */
  private void printReferences(List<PsiElement> elements) {
    List<String> lines = new ArrayList<>();
    for (PsiElement element : elements) {
      for (com.intellij.psi.PsiReference reference : element.getReferences()) {
        com.intellij.openapi.util.TextRange range = reference.getRangeInElement().shiftRight(reference.getElement().getTextRange().getStartOffset());
        String target;
        try {
          PsiElement resolved = reference.resolve();
          target = resolved == null ? "unresolved" : resolved instanceof com.intellij.psi.PsiDirectory directory ? "directory " + directory.getName()
            : resolved.getTextRange() == null ? String.valueOf(resolved)
            : (resolved.getContainingFile() == null || resolved.getContainingFile() == element.getContainingFile() ? "" : resolved.getContainingFile().getName() + ":")
              + resolved.getTextRange().getStartOffset() + "-" + resolved.getTextRange().getEndOffset() + " " + resolved.getClass().getSimpleName()
              + " " + quote(resolved.getText().length() > 60 ? resolved.getText().substring(0, 60) + "..." : resolved.getText());
        }
        catch (RuntimeException | LinkageError e) {
          target = "failed: " + e;
        }
        lines.add(range.getStartOffset() + "-" + range.getEndOffset() + " " + quote(range.substring(element.getContainingFile().getText()))
                  + " " + reference.getClass().getSimpleName() + " -> " + target);
      }
    }
    if (lines.isEmpty()) return;
    myOut.println("references:");
    for (String line : lines) myOut.println("  " + line);
  }

  /** As the structure view shows it: the tree of the structure view registered for the language, in the file's order. */
  private void printStructure(PsiFile psiFile, Language language) {
    for (Registry.Entry entry : Registry.entries("com.intellij.lang.psiStructureViewFactory")) {
      if (!(entry.instance instanceof com.intellij.lang.PsiStructureViewFactory factory) || !language.getID().equals(entry.attributes.get("language"))) continue;
      myOut.println("structure:");
      try {
        if (factory.getStructureViewBuilder(psiFile) instanceof com.intellij.ide.structureView.TreeBasedStructureViewBuilder builder) {
          printStructure(builder.createStructureViewModel(null).getRoot(), "  ");
        }
        else {
          myOut.println("  none");
        }
      }
      catch (RuntimeException | LinkageError e) {
        myOut.println("  failed: " + e);
      }
    }
  }

  private void printStructure(com.intellij.ide.util.treeView.smartTree.TreeElement element, String indent) {
    com.intellij.navigation.ItemPresentation presentation = element.getPresentation();
    myOut.println(indent + (presentation == null ? element : presentation.getPresentableText()));
    for (com.intellij.ide.util.treeView.smartTree.TreeElement child : element.getChildren()) printStructure(child, indent + "  ");
  }

  /** The registered local inspections for the language, and those the inspection tool providers give. */
  private List<LocalInspectionTool> inspections(Language language) {
    List<LocalInspectionTool> tools = new ArrayList<>();
    for (Registry.Entry entry : Registry.entries("com.intellij.localInspection")) {
      String id = entry.attributes.get("language");
      if (entry.instance instanceof LocalInspectionTool tool && (id == null || language.isKindOf(Language.findLanguageByID(id)))) tools.add(tool);
    }
    for (Registry.Entry entry : Registry.entries("com.intellij.inspectionToolProvider")) {
      if (!(entry.instance instanceof InspectionToolProvider provider)) continue;
      for (Class<?> aClass : provider.getInspectionClasses()) {
        try {
          tools.add((LocalInspectionTool)aClass.getDeclaredConstructor().newInstance());
        }
        catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
          myOut.println("could not load: " + entry.part + ": inspection " + aClass.getName() + ": " + e);
        }
      }
    }
    return tools;
  }

  /** The PSI of the node and of every node under it, each once. */
  private static void collect(ASTNode node, List<PsiElement> elements) {
    PsiElement psi = node.getPsi();
    if (psi != null && psi.getNode() == node) elements.add(psi);
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collect(child, elements);
  }

  private void print(ASTNode node, String indent) {
    PsiElement psi = node.getPsi();
    String kind = psi == null ? "" : " " + psi.getClass().getSimpleName();
    if (node.getFirstChildNode() == null) {
      myOut.println(indent + node.getElementType() + kind + " " + quote(node.getText()));
      return;
    }
    myOut.println(indent + node.getElementType() + kind + " " + node.getTextRange());
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) print(child, indent + "  ");
  }

  private static String line(PsiElement element, String kind, String message) {
    return element.getTextRange().getStartOffset() + "-" + element.getTextRange().getEndOffset() + " " + kind + ": " + message;
  }

  private static String quote(String text) {
    return "'" + text.replace("\\", "\\\\").replace("\n", "\\n").replace("\t", "\\t").replace("\r", "\\r") + "'";
  }
}
