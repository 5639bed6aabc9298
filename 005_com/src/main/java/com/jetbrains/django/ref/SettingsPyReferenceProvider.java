/*
 * Adds references to string literals in a Django settings module, chosen by which setting the
 * literal is the value of. Path-like settings get file or directory references: template and
 * static file directories, media and static roots, and the NAME of an SQLite database. Dotted-name
 * settings get class, function or package references through DjangoItemReferenceSet. A private
 * predicate recognises each setting by looking at the enclosing assignment, list or dict. The main
 * method tries these predicates in a fixed order and returns an empty array when none applies.
 */
package com.jetbrains.django.ref;

import com.google.common.collect.Lists;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.WeakFileReference;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SettingsPyReferenceProvider extends PsiReferenceProvider {

  /**
   * This pattern is built from the 'class' key and the LOGGING name. isLoggingValue tests it
   * against the literal's first child, not against the literal itself.
   */
  private static final PsiElementPattern.Capture<PsiElement> loggingPattern =
    DjangoPsiUtil.valueInsideDictPattern("class", "LOGGING");

  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    // Both gates run before any predicate, so literals outside a Django module or outside the
    // settings file get no references.
    final Module module = ModuleUtil.findModuleForPsiElement(element);
    if (!DjangoFacet.isPresent(module)) {
      return PsiReference.EMPTY_ARRAY;
    }

    if (!DjangoPsiUtil.isSettingsPy(element)) {
      return PsiReference.EMPTY_ARRAY;
    }

    // The cast below throws for any element that matches one of these path predicates but is not a
    // string literal.
    if (isTemplateDir(element) || isMediaRoot(element) || isStaticRoot(element) || isStaticFilesDir(element) || isDatabasesSetting(element)) {
      PyStringLiteralExpression element1 = (PyStringLiteralExpression)element;
      final PsiFile containingFile = DjangoPsiUtil.getFile(element);
      // A file with no parent directory yields no references, even for absolute paths.
      if (containingFile == null || containingFile.getParent() == null) return PsiReference.EMPTY_ARRAY;

      // The set is built from the whole string value but anchored at the start offset of the first
      // value range. An empty range list skips this block and falls through to the dotted-name
      // checks below.
      final List<TextRange> textRanges = element1.getStringValueTextRanges();
      if (textRanges.size() > 0) {
        FileReferenceSet set;
        // isDatabasesSetting is evaluated a second time to pick the set. An SQLite NAME gets a
        // file reference set with its own rules; every other path setting gets a directory set.
        if (isDatabasesSetting(element)) {
          // Case sensitivity follows the host file system, so on a case-insensitive system
          // 'DB.sqlite3' also resolves to a file named db.sqlite3.
          set = new DjangoRootFileReferenceSet(PythonStringUtil.stripQuotesAroundValue(element1.getStringValue()),
                                               element1,
                                               textRanges.get(0).getStartOffset(),
                                               null,
                                               SystemInfo.isFileSystemCaseSensitive) {
            // Each path segment becomes a WeakFileReference in place of the default FileReference.
            @Override
            public FileReference createFileReference(final TextRange range, final int index, final String text) {
              return new WeakFileReference(this, range, index, text);
            }

            // relative paths are resolved against the project root
            @NotNull
            @Override
            public Collection<PsiFileSystemItem> computeDefaultContexts() {
              PsiFile file = getContainingFile();
              if (file == null) {
                return Collections.emptyList();
              }
              // Absolute paths defer to the superclass contexts. A relative path such as
              // 'data/db.sqlite3' starts looking up 'data' in the project root.
              if (isAbsolutePathReference()) {
                return super.computeDefaultContexts();
              }
              // Without a project root, a relative path has no starting directory and gets no
              // default context.
              PsiDirectory projectRoot = DjangoUtil.getProjectRoot(file);
              if (projectRoot != null) {
                return Lists.<PsiFileSystemItem>newArrayList(projectRoot);
              }
              return Collections.emptyList();
            }
          };
        } else {
          set = new DjangoDirectoryReferenceSet(
            PythonStringUtil.stripQuotesAroundValue(element1.getStringValue()),
            element1,
            textRanges.get(0).getStartOffset(),
            null,
            SystemInfo.isFileSystemCaseSensitive
          );
        }
        return set.getAllReferences();
      }
    }
    else if (isTemplateLoader(element) || isStaticFilesFinder(element)) {
      return DjangoItemReferenceSet.createClassesAndFunctionsReferenceSet(element).getAllReferences();
    }

    // This chain is separate from the one above, so it also runs when a path-like setting produced
    // no value ranges.
    if (isMiddleware(element) ||
        isFileUploadHandler(element) ||
        isLoggingValue(element)) {
      return DjangoItemReferenceSet.createClassesReferenceSet(element).getAllReferences();
    }
    else if (isInstalledApp(element)) {
      return DjangoItemReferenceSet.createPackagesReferenceSet(element).getAllReferences();
    }
    else if (isTemplateContextProcessor(element)) {
      return DjangoItemReferenceSet.createFunctionsReferenceSet(element).getAllReferences();
    }

    return PsiReference.EMPTY_ARRAY;
  }

  /**
   * True for the value of a NAME key in a dict whose ENGINE ends with sqlite3, when the literal is
   * inside an assignment whose target text is exactly DATABASES. The identity check rejects the
   * 'NAME' key literal itself, so only the value matches.
   */
  private static boolean isDatabasesSetting(PsiElement element) {

    ASTNode parentNode = element.getNode().getTreeParent();
    if ("NAME".equals(PythonStringUtil.getStringValue(parentNode.getFirstChildNode().getText())) &&
          parentNode.getFirstChildNode().getPsi() != element &&
        isSqliteEngine(parentNode)) {
      // getParentOfType climbs through nested dicts. For example, in DATABASES = {'default':
      // {'ENGINE': '...sqlite3', 'NAME': 'db'}} the 'db' literal reaches the DATABASES assignment.
      PsiElement assignment = PsiTreeUtil.getParentOfType(element, PyAssignmentStatement.class);
      if (assignment != null) {
        PyExpression leftExpr = ((PyAssignmentStatement) assignment).getLeftHandSideExpression();
        if (leftExpr != null && "DATABASES".equals(leftExpr.getText())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Scans the entries of the dict that holds the given key-value pair, and the first ENGINE key
   * decides the result. A dict with no ENGINE key, or a parent that is not a dict literal, yields
   * false.
   */
  private static boolean isSqliteEngine(ASTNode propertyNode1) {
    ASTNode parent = propertyNode1.getTreeParent();
    if (parent.getElementType() == PyElementTypes.DICT_LITERAL_EXPRESSION) {
      //ENGINE
      for (ASTNode child = parent.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (child.getElementType() == PyElementTypes.KEY_VALUE_EXPRESSION) {
          if ("ENGINE".equals(PythonStringUtil.getStringValue(child.getFirstChildNode().getText()))) {
            // This is a suffix test, so 'django.db.backends.sqlite3' matches and
            // 'django.db.backends.postgresql' does not.
            if (PythonStringUtil.getStringValue(child.getLastChildNode().getText()).endsWith("sqlite3")) return true;
            return false;
          }
        }
      }
    }
    return false;
  }

  private static boolean isInstalledApp(PsiElement element) {
    return DjangoPsiUtil.isElementOfListAssignedTo(element, "INSTALLED_APPS");
  }

  private static boolean isTemplateDir(PsiElement element) {
    return DjangoPsiUtil.isElementOfListAssignedTo(element, "TEMPLATE_DIRS");
  }

  private static boolean isStaticFilesDir(PsiElement element) {
    return DjangoPsiUtil.isElementOfListAssignedTo(element, "STATICFILES_DIRS");
  }

  private static boolean isTemplateLoader(PsiElement element) {
    return DjangoPsiUtil.isElementOfListAssignedTo(element, "TEMPLATE_LOADERS");
  }

  private static boolean isStaticFilesFinder(PsiElement element) {
    return DjangoPsiUtil.isElementOfListAssignedTo(element, "STATICFILES_FINDERS");
  }

  private static boolean isMiddleware(PsiElement element) {
    return DjangoPsiUtil.isElementOfListAssignedTo(element, "MIDDLEWARE_CLASSES");
  }

  /**
   * MEDIA_ROOT and STATIC_ROOT hold a single value, not a list, so the literal's node is checked
   * as the assigned value itself.
   */
  private static boolean isMediaRoot(PsiElement element) {
    return DjangoPsiUtil.isAssignedTo(element.getNode(), "MEDIA_ROOT");
  }

  private static boolean isStaticRoot(PsiElement element) {
    return DjangoPsiUtil.isAssignedTo(element.getNode(), "STATIC_ROOT");
  }

  private static boolean isFileUploadHandler(PsiElement element) {
    return DjangoPsiUtil.isElementOfListAssignedTo(element, "FILE_UPLOAD_HANDLERS");
  }

  private static boolean isTemplateContextProcessor(PsiElement element) {
    return DjangoPsiUtil.isElementOfListAssignedTo(element, "TEMPLATE_CONTEXT_PROCESSORS");
  }

  private static boolean isLoggingValue(PsiElement element) {
    return loggingPattern.accepts(element.getFirstChild(), new ProcessingContext());
  }
}
