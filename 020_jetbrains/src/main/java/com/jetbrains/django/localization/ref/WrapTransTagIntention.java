/*
 * Offers an editor intention for Django templates that wraps the selected text in a translation
 * tag and adds the text as a new entry to the project's gettext catalogs. isAvailable accepts only
 * a selection in a template-language file of a Django project. It then rejects selections that sit
 * on an HTML tag name, cover a Django tag, have a parent XML tag, or follow an unclosed
 * blocktrans. invoke turns the selection into PSI leaf boundaries and passes their offsets to
 * wrapSelection. wrapSelection first writes the catalog entries, then edits the template, and
 * inserts a load of i18n when none is found.
 */
package com.jetbrains.django.localization.ref;

import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.intellij.util.containers.HashSet;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.lang.template.DjangoTemplateElementGenerator;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.lang.template.tags.DjangoIncludeExtendsTag;
import com.jetbrains.django.lang.template.tags.DjangoLoadTag;
import com.jetbrains.django.localization.psi.impl.LocaleFile;
import com.jetbrains.django.localization.psi.impl.LocaleMsgid;
import com.jetbrains.django.localization.psi.impl.LocaleSection;
import com.jetbrains.django.util.DjangoTemplateUtil;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.io.File;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class WrapTransTagIntention extends BaseIntentionAction {
  /**
   * Serves as both the display text and the family name, so the intention forms a family of its
   * own.
   */
  public static final String INTENTION_NAME = "Wrap with 'trans' tag";

  @NotNull
  public String getText() {
    return INTENTION_NAME;
  }

  @NotNull
  public String getFamilyName() {
    return INTENTION_NAME;
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (file == null || !DjangoFacet.isPresent(file)) return false;
    final Module[] modules = ModuleManager.getInstance(project).getModules();
    // Only the first module's templates setting is consulted; a project without modules never gets
    // the intention.
    final TemplatesService service = modules.length == 0? null : TemplatesService.getInstance(modules[0]);
    if (service == null || !service.getTemplateLanguage().equals("Django")) return false;
    final SelectionModel selectionModel = editor.getSelectionModel();
    if (!selectionModel.hasSelection()) return false;
    final FileViewProvider fileViewProvider = file.getViewProvider();
    if (fileViewProvider instanceof TemplateLanguageFileViewProvider) {
      final PsiElement start = file.findElementAt(selectionModel.getSelectionStart());
      // The selection end is exclusive, so one is subtracted to reach the element holding the last
      // selected character.
      final PsiElement end = file.findElementAt(selectionModel.getSelectionEnd() - 1);
      if (start == null || end == null) return false;
      if (isInsideTagName(start, end)) return false;
      if (containsDjangoInjection(start, end, fileViewProvider)) return false;
      if (DjangoTemplateUtil.findParentXmlTag(start) != null) return false;
      if (findOpeningBlockTrans(start) != null) return false;
      // Climbs every ancestor up to the file, checking each level's earlier siblings, so a
      // blocktrans opened before an enclosing element also blocks the intention.
      PsiElement parent = start.getParent();
      while (!(parent instanceof PsiFile)) {
        if (findOpeningBlockTrans(parent) != null) return false;
        parent = parent.getParent();
      }
      return true;
    }
    return false;
  }

  /**
   * Matches a selection that is exactly one XML name token, or two adjacent siblings starting with
   * a name or a tag opener; for example, selecting "<div" yields the start token and the name
   * "div" as its next sibling.
   */
  private boolean isInsideTagName(PsiElement start, PsiElement end) {
    IElementType elementType = start.getNode().getElementType();
    if (start == end && elementType == XmlTokenType.XML_NAME) return true;
    if (start.getNextSibling() == end && (elementType == XmlTokenType.XML_START_TAG_START || elementType == XmlTokenType.XML_END_TAG_START || elementType == XmlTokenType.XML_NAME)) {
      return true;
    }
    return false;
  }

  /**
   * Walks next siblings from start up to, but not including, end. Each Django injection is looked
   * up at the same offset in the Django-language tree, and only one whose element there is a
   * DJANGO_TAG_START counts. If end is not a later sibling, the walk runs to the last sibling.
   */
  private boolean containsDjangoInjection(PsiElement start, PsiElement end, FileViewProvider fileViewProvider) {
    PsiElement curChild = start;
    while(curChild != null && curChild != end) {
      if (curChild.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_INJECTION_IN_HTML) {
        final PsiElement tagStart = fileViewProvider.findElementAt(curChild.getTextOffset(), DjangoTemplateLanguage.INSTANCE);
        if (tagStart != null && tagStart.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_TAG_START) return true;
      }
      curChild = curChild.getNextSibling();
    }
    return false;
  }

  /**
   * Scans earlier siblings backwards, so the nearest blocktrans or endblocktrans wins. It returns
   * that blocktrans element, or null when an endblocktrans comes first or neither is found.
   */
  private PsiElement findOpeningBlockTrans(PsiElement parent) {
    PsiElement prevSibling = parent.getPrevSibling();
    while (prevSibling != null) {
      final DjangoTagName tagName = PsiTreeUtil.findChildOfType(prevSibling, DjangoTagName.class);
      if (prevSibling.getNode().getElementType() == DjangoTemplateElementTypes.XML_TAG && tagName != null) {
        if (tagName.getTagName().equals("blocktrans")) return prevSibling;
        else if (tagName.getTagName().equals("endblocktrans")) return null;
      }
      if (prevSibling instanceof DjangoTagName && ((DjangoTagName)prevSibling).getTagName().equals("blocktrans")) return prevSibling;
      prevSibling = prevSibling.getPrevSibling();
    }
    return null;
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    final FileViewProvider fileViewProvider = file.getViewProvider();
    if (fileViewProvider instanceof TemplateLanguageFileViewProvider) {
      final SelectionModel selectionModel = editor.getSelectionModel();
      if (!selectionModel.hasSelection()) return;
      PsiElement start = file.findElementAt(selectionModel.getSelectionStart());
      PsiElement end = file.findElementAt(selectionModel.getSelectionEnd() - 1);
      // Trailing whitespace in the selection is dropped by taking its previous sibling; if there
      // is none, end becomes null and the method returns.
      if (end instanceof PsiWhiteSpace) end = end.getPrevSibling();
      if (start == null || end == null) return;
      boolean isMultiple = true;
      // A selection inside one leaf gets a single trans tag, and a selection spanning several
      // leaves gets a blocktrans pair.
      if (start == end) isMultiple = false;
      wrapSelection(start.getTextRange().getStartOffset(), end.getTextRange().getEndOffset(), isMultiple, project, editor, file);
    }
 }

  private void wrapSelection(int start, int end, boolean isMultiple, Project project, Editor editor, PsiFile file) {
    final PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
    final Document document = editor.getDocument();
    // Looked up before any edit, while offsets still match the PSI; only the single-tag branch
    // uses it.
    PsiElement element = file.findElementAt(start);
    // Catalogs are updated before the template changes, so the text is read unmodified. Logical
    // lines are zero-based, hence the +1 for the one-based source reference.
    addToLocaleFiles(document.getText(new TextRange(start, end)), file, project, editor.getCaretModel().getLogicalPosition().line + 1);
    if (isMultiple) {
      document.insertString(start, "{% blocktrans %}");
      psiDocumentManager.commitDocument(editor.getDocument());
      // The opening tag was inserted first, so the end offset shifts by its 16 characters; a
      // selection 10..20 gets its closing tag at 36.
      document.insertString(end + "{% blocktrans %}".length(), "{% endblocktrans %}");
    }
    else {
      DjangoTemplateElementGenerator generator = DjangoTemplateElementGenerator.getInstance(project);
      final String selectedText = document.getText(new TextRange(start, end));
      // Text that is already quoted is used as is, and other text is wrapped in double quotes, so
      // Hello becomes trans "Hello".
      DjangoTagElementImpl tag = StringUtil.isQuotedString(selectedText) ?
                             generator.createTag("trans", selectedText) :
                             generator.createTag("trans", "\"" + selectedText + "\"");
      element.replace(tag);
    }
    final boolean isI18nLoaded = isI18nLoaded(file, file.getViewProvider());
    if (!isI18nLoaded) {
      // The PSI replace leaves the document blocked for direct edits; this releases it before
      // insertString.
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document);
      //insert {% load i18n %}
      final DjangoIncludeExtendsTag djangoExtendsTag = DjangoTemplateUtil.getExtends(file);
      // Without an extends tag the load goes at the start of the file, followed by a newline.
      // Otherwise it goes right after the extends tag's parent, preceded by a newline, because
      // Django requires extends to be the first tag.
      int offset = file.getTextOffset();
      final String loadBlock = "{% load i18n %}";
      String text = loadBlock + "\n";
      if (djangoExtendsTag != null) {
        offset = djangoExtendsTag.getParent().getTextRange().getEndOffset();
        text = "\n" + loadBlock;
      }
      document.insertString(offset, text);
      PsiDocumentManager.getInstance(project).commitDocument(document);
    }
  }

  /**
   * Does nothing without a facet, project root, or locale directory. Every file under locale is
   * visited recursively, and each catalog gets its own copy of the entry. A file is skipped when
   * any existing msgid equals any placeholder variant of the new text. Each callback returns true
   * so the traversal continues.
   */
  private void addToLocaleFiles(final String id, PsiFile file, final Project project, int line) {
    final DjangoFacet facet = DjangoFacet.getInstance(file);
    if (facet == null) return;
    final VirtualFile djangoRoot = facet.getConfiguration().getProjectRootFolderFile();
    final String poMsgid = toPoMsgid(id);
    final String reference = getSourceReference(facet, file, line);
    if (djangoRoot != null) {
      final PsiDirectory projectDirectory = PsiManager.getInstance(project).findDirectory(djangoRoot);
      if (projectDirectory == null) return;
      final PsiDirectory localeDir = projectDirectory.findSubdirectory("locale");
      if (localeDir == null) return;
      final VirtualFile localeDirVirtFile = localeDir.getVirtualFile();
      VfsUtil.processFilesRecursively(localeDirVirtFile, new Processor<VirtualFile>() {
        public boolean process(VirtualFile file) {
          final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
          if (psiFile instanceof LocaleFile) {
            for (LocaleSection section : ((LocaleFile)psiFile).getSections()) {
              for (LocaleMsgid msgid : section.getIds()) {
                if (buildMsgidVariants(poMsgid).contains(msgid.getId())) return true;
              }
            }
            final Document document = psiFile.getViewProvider().getDocument();
            if (document != null) {
              if (reference != null) {
                // Committing here makes the next getTextRange include the reference line, so the
                // msgid is appended after it.
                document.insertString(psiFile.getTextRange().getEndOffset(), "\n#: " + reference);
                PsiDocumentManager.getInstance(project).commitDocument(document);
              }
              // Template variables are written as %(name)s; for example, Hi {{ user }} is stored
              // as Hi %(user)s.
              document.insertString(psiFile.getTextRange().getEndOffset(), "\n" + "msgid " + convertPlaceholders(poMsgid, 's') + "\nmsgstr \"\"");
            }
          }
          return true;
        }
      });
    }
  }

  /**
   * Builds a reference such as templates/index.html:12 using the platform separator. It is null
   * when there is no root or the file has no virtual file, and then no reference line is written.
   */
  private String getSourceReference(DjangoFacet facet, PsiFile file, int line) {
    String reference = null;
    final VirtualFile root = facet.getConfiguration().getProjectRootFolderFile();
    final VirtualFile virtualFile = file.getVirtualFile();
    if (root != null && virtualFile != null) {
      final String relativePath = VfsUtilCore.getRelativePath(virtualFile, root, File.separatorChar);
      reference = relativePath + ":" + line;
    }
    return reference;
  }

  /**
   * Escapes quotes, then wraps single-line text in quotes. Multi-line text becomes an empty ""
   * line followed by one quoted line per source line, each ending with \n except the last; "a\nb"
   * yields "", "a\n" and "b". split drops trailing empty strings, so a final newline is not kept.
   */
  private String toPoMsgid(String id) {
    StringBuilder quotedId = new StringBuilder(StringUtil.escapeQuotes(id));
    final String[] split = quotedId.toString().split("\n");
    if (split.length > 1) {
      quotedId = new StringBuilder("\"\"");
      int i = 1;
      for (String s : split) {
        quotedId.append("\n\"").append(s);
        if (i != split.length) {
          quotedId.append("\\n\"");
        }
        else {
          quotedId.append("\"");
        }
        ++i;
      }
    }
    else {
      quotedId.insert(0, "\"");
      quotedId.append("\"");
    }
    return quotedId.toString();
  }

  private String convertPlaceholders(String text, char endValue) {
    // Matches {{ var }} with optional spaces around one token containing no whitespace or braces.
    // {{ user }} with 's' becomes %(user)s, while {{ a b }} is left unchanged.
    return text.replaceAll("\\{\\{ *([^ \n\r\t}{]+) *\\}\\}", "\\%\\($1\\)" + endValue);
  }

  /**
   * Produces one unquoted variant per printf conversion character, so an existing entry written
   * with %(name)d still matches a selection containing {{ name }}.
   */
  final Set<String> buildMsgidVariants(String inFile) {
    final Set<String> variants = new HashSet<String>();
    char[] validPlaceholders = "sdbcoxXneEfFgG".toCharArray();
    for (char placeholder : validPlaceholders) {
      variants.add(StringUtil.unquoteString(convertPlaceholders(inFile, placeholder)));
    }
    return variants;
  }

  /**
   * Only direct children of the Django tree's first child are examined. For each XML tag, the
   * first load tag inside it is checked, and the result is true if any of its library members is
   * i18n.
   */
  private boolean isI18nLoaded(PsiElement element, FileViewProvider fileViewProvider) {
    boolean isI18n = false;
    final PsiElement psi = fileViewProvider.getPsi(DjangoTemplateLanguage.INSTANCE);
    if (psi == null) return false;
    final PsiElement firstChild = psi.getFirstChild();
    if (firstChild == null) return false;
    for (PsiElement root : firstChild.getChildren()) {
      if (root.getNode().getElementType() == DjangoTemplateElementTypes.XML_TAG) {
        final DjangoLoadTag djangoLoadTag = PsiTreeUtil.findChildOfType(root, DjangoLoadTag.class);
        if (djangoLoadTag != null) {
          final ASTNode[] members = djangoLoadTag.getLibraryMembers();
          if (members != null) {
            for (ASTNode member : members) {
              if ("i18n".equals(member.getText())) {
                isI18n = true;
                break;
              }
            }
          }
        }
      }
    }
    return isI18n;
  }

  /**
   * invoke edits documents and PSI directly, so it must run inside a write action.
   */
  public boolean startInWriteAction() {
    return true;
  }
}
