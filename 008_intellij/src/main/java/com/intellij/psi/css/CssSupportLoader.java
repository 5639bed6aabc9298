/*
 * Wires CSS support into the IDE at two levels. Application-wide setup runs once from
 * CssSupportLoaderHelper and registers the CSS file type with the HTML lexers, word selection,
 * completion and quote handling. Per project, a structure-view extension for XmlTag is registered
 * when the project opens and removed when it is disposed, so a style tag shows the rules of the
 * stylesheet it holds, either as a parsed child or as CSS injected into its text. A static check
 * also tells whether an element sits in an HTML, XHTML or JSPX file, looking through template
 * files to their template data language.
 */
package com.intellij.psi.css;

import com.intellij.codeInsight.completion.CompletionData;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.editorActions.HtmlQuoteHandler;
import com.intellij.codeInsight.editorActions.HtmlSelectioner;
import com.intellij.codeInsight.editorActions.QuoteHandler;
import com.intellij.codeInsight.editorActions.SelectWordUtil;
import com.intellij.codeInsight.editorActions.TypedHandler;
import com.intellij.ide.startup.impl.StartupManagerImpl;
import com.intellij.ide.structureView.StructureViewExtension;
import com.intellij.ide.structureView.StructureViewFactoryEx;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageDocumentation;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.xhtml.XHTMLLanguage;
import com.intellij.lexer.HtmlHighlightingLexer;
import com.intellij.lexer.HtmlLexer;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.structureView.CssFileTreeElement;
import com.intellij.psi.css.impl.structureView.CssTreeModel;
import com.intellij.psi.css.impl.util.CssCompletionData;
import com.intellij.psi.css.impl.util.editor.CssSelectioner;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.stubs.StubUpdatingIndex;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssSupportLoader extends AbstractProjectComponent {
  /**
   * Returned by getComponentName and used by getCssSupportLoader to look the component up in a
   * project.
   */
  @NonNls private static final String CSS_SUPPORT_LOADER = "CssSupport";

  public static final LanguageFileType CSS_FILE_TYPE = new CssFileType();
  @NonNls static final String CSS_EXTENSION = "css";

  /**
   * One instance is shared by every project and registered against XmlTag. Returning null means
   * the tag adds no CSS children and no current element.
   */
  private static final StructureViewExtension STRUCTURE_VIEW_EXTENSION = new StructureViewExtension() {
    public StructureViewTreeElement[] getChildren(PsiElement parent) {
      final CssStylesheet stylesheet = findStyleSheet(parent);
      if (stylesheet != null) {
        final CssFileTreeElement ssvtl = new CssFileTreeElement(stylesheet);

        return ssvtl.getChildren();
      }
      return null;
    }

    public Object getCurrentEditorElement(Editor editor, PsiElement parent) {
      final CssStylesheet stylesheet = findStyleSheet(parent);
      if (stylesheet != null) {
        // The model is built over the editor opened for the stylesheet's containing file, not over
        // the editor passed in.
        Editor topLevelEditor = InjectedLanguageUtil.openEditorFor(stylesheet.getContainingFile(), stylesheet.getProject());
        CssTreeModel model = new CssTreeModel(stylesheet, topLevelEditor);

        return model.getCurrentEditorElement();
      }
      return null;
    }

  };

  /**
   * Only a tag whose local name is "style", compared ignoring case, can yield a stylesheet; any
   * other tag gives null. The cast means a parent that is not an XmlTag throws ClassCastException.
   */
  private static CssStylesheet findStyleSheet(final PsiElement parent) {
    CssStylesheet stylesheet = null;
    final XmlTag xmlTag = (XmlTag)parent;
    final String name = xmlTag.getLocalName();
    if ("style".compareToIgnoreCase(name) == 0) {
      stylesheet = PsiTreeUtil.getChildOfType(xmlTag, CssStylesheet.class);
      // With no parsed child stylesheet, looks for CSS injected into the tag's value children. The
      // one-element array lets the visitor pass the file out, and if several children carry CSS,
      // the last one visited wins.
      if (stylesheet == null) {
        final CssFile[] injectedFile = new CssFile[1];
        for (XmlTagChild c : xmlTag.getValue().getChildren()) {
          if (c instanceof PsiLanguageInjectionHost) {
            ((PsiLanguageInjectionHost)c).processInjectedPsi(new PsiLanguageInjectionHost.InjectedPsiVisitor() {
              public void visit(@NotNull PsiFile injectedPsi, @NotNull List<PsiLanguageInjectionHost.Shred> places) {
                if (injectedPsi instanceof CssFile) {
                  injectedFile[0] = (CssFile)injectedPsi;
                }
              }
            });
          }
        }
        if (injectedFile[0] != null) stylesheet = injectedFile[0].getStylesheet();
      }
    }
    return stylesheet;
  }

  public CssSupportLoader(Project project) {
    super(project);
  }

  public static void disposeCssSupport(Project project) {
    disposeCssPerProjectSupport(project);
  }

  /**
   * Order matters: the extension is registered first, pending startup activities run next, and the
   * stub index is brought up to date last.
   */
  public static void initCssSupportAndRunActivities(Project project) {
    initCssPerProjectSupport(project);

    ((StartupManagerImpl)StartupManager.getInstance(project)).runStartupActivities();

    try {
      FileBasedIndex.getInstance().ensureUpToDate(StubUpdatingIndex.INDEX_ID, project, null);
    }
    catch(IndexNotReadyException e) {
      // If indexes are not ready, blocks until the project leaves dumb mode instead of failing.
      DumbService.getInstance(project).waitForSmartMode();
    }
  }

  /**
   * Nullable because the project may have no component registered under this name.
   */
  @Nullable
  public static CssSupportLoader getCssSupportLoader(@NotNull Project project) {
    return (CssSupportLoader)project.getComponent(CSS_SUPPORT_LOADER);
  }

  /**
   * Package-private and called from CssSupportLoaderHelper.initComponent. One CssSelectioner and
   * one quote handler each serve both standalone CSS files and style content inside HTML.
   */
  static void doApplicationLevelInitialization() {
    HtmlHighlightingLexer.registerStyleFileType(CSS_FILE_TYPE);
    HtmlLexer.setStyleElementTypes(CssElementTypes.CSS_STYLESHEET, CssElementTypes.CSS_DECLARATION_BLOCK);

    final CssSelectioner cssSelectioner = new CssSelectioner();
    SelectWordUtil.registerSelectioner(cssSelectioner);
    HtmlSelectioner.setStyleSelectioner(cssSelectioner);

    final CompletionData completionData = new CssCompletionData();
    CompletionUtil.registerCompletionData(CSS_FILE_TYPE, completionData);

    // Written fully qualified because its simple name clashes with the imported QuoteHandler
    // interface.
    final QuoteHandler handler = new com.intellij.psi.css.impl.util.editor.QuoteHandler();
    TypedHandler.registerQuoteHandler(CSS_FILE_TYPE, handler);
    HtmlQuoteHandler.setStyleQuoteHandler(handler);
  }

  /**
   * Undoes initCssPerProjectSupport by removing the same shared extension instance.
   */
  private static void disposeCssPerProjectSupport(Project project) {
    final StructureViewFactoryEx svFactory = (StructureViewFactoryEx)StructureViewFactoryEx.getInstanceEx(project);
    svFactory.unregisterExtension(XmlTag.class, STRUCTURE_VIEW_EXTENSION);
  }

  private static void initCssPerProjectSupport(Project project) {
    final StructureViewFactoryEx svFactory = (StructureViewFactoryEx)StructureViewFactoryEx.getInstanceEx(project);
    svFactory.registerExtension(XmlTag.class, STRUCTURE_VIEW_EXTENSION);
  }

  public static boolean isInFileThatSupportsEmbeddedCss(PsiElement psiElement) {
    // A null element gives false.
    if (psiElement == null) return false;

    PsiFile containingFile = psiElement.getContainingFile();

    final FileViewProvider viewProvider = containingFile.getViewProvider();
    // For template-language files, checks the tree of the template data language, not the tree of
    // the template language itself.
    if (viewProvider instanceof TemplateLanguageFileViewProvider) {
      containingFile = viewProvider.getPsi(((TemplateLanguageFileViewProvider) viewProvider).getTemplateDataLanguage());
    }
    
    // A template file that has no tree for that language gives false.
    return (containingFile != null) ? isCssEnabledFileType(containingFile):false;
  }

  private static boolean isCssEnabledFileType(final PsiFile file) {
    final Language language = file.getLanguage();

    // HTML and XHTML are matched by language, JSPX by file type.
    return (language == HTMLLanguage.INSTANCE || language == XHTMLLanguage.INSTANCE || file.getFileType() == StdFileTypes.JSPX);
  }

  public void projectOpened() {
    LanguageDocumentation.INSTANCE.forLanguage(CSS_FILE_TYPE.getLanguage());

    initCssPerProjectSupport(myProject);

    // Tied to the project's lifetime, so the extension is removed when the project is disposed,
    // even though projectClosed does nothing.
    Disposer.register(myProject, new Disposable() {
      public void dispose() {
        final StructureViewFactoryEx svFactory = (StructureViewFactoryEx)StructureViewFactoryEx.getInstanceEx(myProject);
        svFactory.unregisterExtension(XmlTag.class, STRUCTURE_VIEW_EXTENSION);
      }
    });
  }

  public void projectClosed() {
  }

  @NotNull
  public String getComponentName() {
    return CSS_SUPPORT_LOADER;
  }
}
