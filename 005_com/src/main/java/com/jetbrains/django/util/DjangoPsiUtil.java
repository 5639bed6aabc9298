/*
 * Static helpers over the PSI of Django projects: resolving dotted names to directories and files,
 * walking or creating directory paths, recognising Python assignment, settings and
 * URL-configuration shapes, and mapping template elements onto the template file's language trees.
 * The class keeps no state, and its private constructor stops it being instantiated. The URL
 * helpers climb enclosing call expressions recursively. The block helpers walk backwards through
 * siblings to find the nearest opening block tag.
 */
package com.jetbrains.django.util;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateFileViewProvider;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.lang.template.tags.DjangoBlockTag;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.Callable;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTupleExpression;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.QualifiedNameResolverImpl;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoPsiUtil {

  private DjangoPsiUtil() {
  }

  public static PsiFile getFile(@NotNull PsiElement context) {
    final PsiFile containingFile = context.getContainingFile();
    // An element that is not attached to a file falls back to its original element's file;
    // otherwise the original file is returned, so a copied file maps back to the real one.
    return containingFile == null ? context.getOriginalElement().getContainingFile() : containingFile.getOriginalFile();
  }

  @Nullable
  public static PsiFile findFileInRoots(@NotNull String qualifiedName, @NotNull PsiElement context) {
    // For "a.b.c", "c" is turned into the file name and "a.b" is resolved to a directory, which is
    // then searched; an unresolved directory gives null.
    PyQualifiedName pyQualifiedName = PyQualifiedName.fromDottedString(qualifiedName);

    String fileName = PythonUtil.toFilePath(pyQualifiedName.getLastComponent());
    PsiDirectory folder = findFolderInRoots(pyQualifiedName.removeLastComponent(), context);
    return folder != null ? findChild(folder, fileName) : null;
  }

  @Nullable
  public static PsiDirectory findFolderInRoots(PyQualifiedName qualifiedName, @NotNull final PsiElement context) {
    QualifiedNameResolverImpl resolver = new QualifiedNameResolverImpl(qualifiedName);
    return resolver.fromElement(context).firstResultOfType(PsiDirectory.class);
  }

  @Nullable
  public static PsiFile findChild(PsiDirectory folder, String componentName) {
    // For "x/y/z.html" this steps into x, then y, and looks up z.html as a file in y. A missing
    // directory on the way returns null, and an empty name yields no components and returns null.
    List<String> components = StringUtil.split(componentName, "/");
    for (int i = 0; i < components.size(); i++) {
      if (folder == null) return null;
      if (i >= components.size() - 1) {
        return folder.findFile(components.get(i));
      }
      folder = folder.findSubdirectory(components.get(i));
    }
    return null;
  }

  @Nullable
  public static PsiDirectory findFolder(PsiDirectory folder, String componentName) {
    // Every component is treated as a directory, so "x/y" returns x/y, or null if any level is
    // missing; an empty name returns the given folder unchanged.
    List<String> components = StringUtil.split(componentName, "/");
    for (int i = 0; i < components.size(); i++) {
      if (folder == null) return null;
      if (i < components.size()) {
        folder = folder.findSubdirectory(components.get(i));
      }
    }
    return folder;
  }

  public static PsiDirectory findOrCreateFolder(PsiDirectory folder, String qualifiedName) {
    // The platform file separator is mapped to a dot, so "a.b" and a path written with that
    // separator build the same nested directories; existing levels are reused and only missing
    // ones are created.
    for (String name : StringUtil.split(qualifiedName.replace(File.separator, "."), ".")) {
      PsiDirectory next = folder.findSubdirectory(name);
      if (next == null) {
        next = folder.createSubdirectory(name);
      }
      folder = next;
    }
    return folder;
  }

  public static boolean isElementOfListAssignedTo(PsiElement py, String variableName) {
    ASTNode node = py.getNode();
    if (node == null) {
      return false;
    }
    // In the shape X = (a, b) the element sits in a tuple, so one tuple level is skipped. The
    // container reached must be a parenthesized or list literal expression, and its own parent
    // must assign to variableName.
    ASTNode parent = node.getTreeParent();
    if (parent != null && parent.getElementType() == PyElementTypes.TUPLE_EXPRESSION) {
      parent = parent.getTreeParent();
    }
    if (parent != null && (
      parent.getElementType() == PyElementTypes.PARENTHESIZED_EXPRESSION ||
      parent.getElementType() == PyElementTypes.LIST_LITERAL_EXPRESSION)) {
      return isAssignedTo(parent, variableName);
    }
    return false;
  }

  public static boolean isAssignedTo(ASTNode node, String name) {
    ASTNode assignement = node.getTreeParent();
    if (assignement != null
        && (assignement.getElementType() == PyElementTypes.ASSIGNMENT_STATEMENT
            || assignement.getElementType() == PyElementTypes.AUG_ASSIGNMENT_STATEMENT
         )) {
      // Only a plain-name target is compared, by the text of its first child; augmented
      // assignments such as X += [...] match as well.
      ASTNode target = assignement.getFirstChildNode();
      if (target.getElementType() == PyElementTypes.TARGET_EXPRESSION || target.getElementType() == PyElementTypes.REFERENCE_EXPRESSION) {
        return target.getFirstChildNode().getText().equals(name);
      }
    }
    return false;
  }

  /**
   * A Python file counts as settings only when both INSTALLED_APPS and TEMPLATE_DIRS are top-level
   * attributes; any other file gives false.
   */
  public static boolean isSettingsPy(PsiElement py) {
    boolean installedApps = false;
    boolean templateDirs = false;
    PyFile file = py.getContainingFile() instanceof PyFile ? (PyFile)py.getContainingFile() : null;
    if (file != null)
      for (PyTargetExpression targetExpression : file.getTopLevelAttributes()) {
        if ("INSTALLED_APPS".equals(targetExpression.getName())) {
          installedApps = true;
        }
        if ("TEMPLATE_DIRS".equals(targetExpression.getName())) {
          templateDirs = true;
        }
      }
    return installedApps && templateDirs;
  }

  public static PsiElementPattern.Capture<PsiElement> valueInsideDictPattern(String name, String placeholder) {
    // Matches the element right after a dict-entry colon, with whitespace skipped, inside the
    // value string. The entry's key string must contain name, and the entry must lie within an
    // assignment whose target text equals placeholder. With name "ENGINE" and placeholder
    // "DATABASES", this matches inside the value in DATABASES = {'default': {'ENGINE': '...'}}.
    return PlatformPatterns.psiElement().withParent(
      PlatformPatterns.psiElement(PyStringLiteralExpression.class).withParent(
        PlatformPatterns.psiElement(PyKeyValueExpression.class).withFirstChild(PlatformPatterns.psiElement(PyStringLiteralExpression.class)
                                                                                 .withText(StandardPatterns.string().contains(name)))))
      .inside(PlatformPatterns.psiElement(PyAssignmentStatement.class).withFirstChild(
        PlatformPatterns.psiElement(PyTargetExpression.class).withText(placeholder)
      )).afterLeafSkipping(PlatformPatterns.psiElement(PsiWhiteSpace.class), PlatformPatterns.psiElement(PyTokenTypes.COLON));
  }

  public static boolean isTemplateResponseClass(PyClass cls) {
    return cls.isSubclass("django.views.generic.base.TemplateResponseMixin");
  }

  public static boolean isWhitespace(IElementType t) {
    return t == TokenType.WHITE_SPACE;
  }

  @Nullable
  public static PyCallExpression getUrlCall(PsiElement target) {
    // A url call is returned directly. An include call makes the search climb to the call around
    // it, so a target in url(r'^x/', include('app.urls')) yields the url call; any other callee
    // gives null.
    final PyCallExpression call = PsiTreeUtil.getParentOfType(target, PyCallExpression.class);
    if (call != null) {
      if (call.isCalleeText("url")) {
        return call;
      }
      else if (call.isCalleeText("include")) {
        return getUrlCall(call);
      }
    }
    return null;
  }

  @Nullable
  public static PyCallExpression getIncludeCall(PsiElement target) {
    final PyCallExpression call = PsiTreeUtil.getParentOfType(target, PyCallExpression.class);
    if (call != null && isIncludeCall(call)) {
      return call;
    }
    return null;
  }

  public static boolean isIncludeCall(PyCallExpression call) {
    if (call.isCalleeText("include")) {
      // The callee text is checked first, then resolution confirms it is django.conf.urls.include.
      // A callee that does not resolve yields false.
      final Callable callable = call.resolveCalleeFunction(PyResolveContext.noImplicits());
      if (callable != null) {
        return "django.conf.urls.include".equals(callable.getQualifiedName());
      }
    }
    return false;
  }

  @Nullable
  public static PyCallExpression getPatternCall(PsiElement target) {
    // Climbs out through url and include calls until a patterns call is found; any other enclosing
    // callee ends the search with null.
    final PyCallExpression call = PsiTreeUtil.getParentOfType(target, PyCallExpression.class);
    if (call != null) {
      if (isPatternsCall(call)) {
        return call;
      }
      else if (call.isCalleeText("url", "include")) {
        return getPatternCall(call);
      }
    }
    return null;
  }

  public static boolean isPatternsCall(PyCallExpression call) {
    return call.isCalleeText("patterns");
  }

  @Nullable
  public static PyTupleExpression getTuple(PsiElement target) {
    final PyTupleExpression tuple = PsiTreeUtil.getParentOfType(target, PyTupleExpression.class);
    if (tuple != null) {
      return tuple;
    }
    return null;
  }

  @Nullable
  public static PsiElement findContainingElementInBaseLanguage(PsiElement psiElement) {
    // Works only for Django template files. It returns the leaf at the element's start offset in
    // the base-language tree, or null when that tree is absent.
    if (psiElement.getContainingFile().getViewProvider() instanceof DjangoTemplateFileViewProvider) {
      final DjangoTemplateFileViewProvider fileViewProvider =
        (DjangoTemplateFileViewProvider)psiElement.getContainingFile().getViewProvider();
      if (fileViewProvider.getPsi(fileViewProvider.getBaseLanguage()) != null) {
        return fileViewProvider
          .findElementAt(psiElement.getTextRange().getStartOffset(), fileViewProvider.getBaseLanguage());
      }
    }
    return null;
 }

  @Nullable
  public static PsiElement findContainingElementInTemplateDataLanguage(PsiElement psiElement) {
    // Same lookup as findContainingElementInBaseLanguage, but in the template data language tree,
    // such as the markup around the tags.
    if (psiElement.getContainingFile().getViewProvider() instanceof DjangoTemplateFileViewProvider) {
      final DjangoTemplateFileViewProvider fileViewProvider =
        (DjangoTemplateFileViewProvider)psiElement.getContainingFile().getViewProvider();
      if (fileViewProvider.getPsi(fileViewProvider.getTemplateDataLanguage()) != null) {
        return fileViewProvider
          .findElementAt(psiElement.getTextRange().getStartOffset(), fileViewProvider.getTemplateDataLanguage());
      }
    }
    return null;
  }

  public static DjangoBlockTag findOpeningBlock(PsiElement prev_element) {
    PsiElement starttag = null ;
    // Walks backwards through siblings. An element inside a tag first jumps up to that tag, and a
    // tag whose child is a DjangoBlockTag ends the search. Passing the first sibling returns null,
    // since parents above the tag are not climbed.
    while (prev_element != null) {
      if (PsiTreeUtil.getParentOfType(prev_element, DjangoTagElementImpl.class) != null) {
        prev_element = PsiTreeUtil.getParentOfType(prev_element, DjangoTagElementImpl.class);
      }
      if (prev_element instanceof DjangoTagElementImpl) {
        PsiElement block = PsiTreeUtil.getChildOfType(prev_element, DjangoBlockTag.class);
        if (block != null){
          starttag = block;
          return (DjangoBlockTag)starttag;
        }
      }
      prev_element = prev_element.getPrevSibling();
    }
    return null;
  }

  @Nullable
  public static PsiElement prevFromTag(PsiElement current) {
    // Returns the sibling before the tag that encloses current, or null when current is outside
    // any tag or that tag is the first child.
    DjangoTagElementImpl nearestTag = PsiTreeUtil.getParentOfType(current, DjangoTagElementImpl.class);
    if(nearestTag != null )
       return  nearestTag.getPrevSibling();
    return null;
  }

 }
