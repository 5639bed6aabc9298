/*
 * Splits the value of a string literal into one DjangoItemReference per dot-separated segment,
 * each with its own range in the element. It can also put ahead of them one reference that
 * resolves the whole dotted path to a top-level class or function in a project Python file. The
 * static factories read the value range, build the set, then set the resolve flags. Segment
 * references are made in the constructor before those flags are set, but each gets the set itself,
 * so later flag changes show through its getters. The leading reference is rebuilt on every
 * getAllReferences call.
 */
package com.jetbrains.django.ref;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.jetbrains.django.util.DjangoStringUtil;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.psi.resolve.RootVisitor;
import com.jetbrains.python.psi.resolve.RootVisitorHost;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoItemReferenceSet {
  private static final char DOT = '.';

  /**
   * Replaceable through setElement; getAllReferences and getDefaultContexts use whichever element
   * is current when called, while segment ranges stay those parsed at construction.
   */
  @NotNull
  private PsiElement element;
  /**
   * Segment references in text order, built once by the constructor; index i here is segment i,
   * without the leading type reference.
   */
  private DjangoItemReference[] references;
  private boolean shouldResolveFiles, shouldResolveFunctions, shouldResolveClasses;
  private boolean shouldResolveDjangoRoot;
  private String text;
  private int startInElement;
  /**
   * Applied only through withPrefix, which createTypeReference uses on the element's full string
   * value.
   */
  @Nullable
  private String prefix = null;
  /**
   * True by default; when false, getAllReferences returns only the segment references even if the
   * class or function flags are set.
   */
  private boolean shouldCreateTypeReference = true;

  /**
   * text is the literal's value and startInElement the offset of that value in the element's text,
   * so each segment range is element-relative.
   */
  DjangoItemReferenceSet(String text, @NotNull PsiElement element, int startInElement) {
    this.element = element;
    this.text = text;
    this.startInElement = startInElement;
    setReferences(parseReferences(text, startInElement));
  }

  public List<PsiReference> getAllReferencesAsList() {
    return Lists.<PsiReference>newArrayList(getAllReferences());
  }

  public PsiReference[] getAllReferences() {
    return withTypeReference(references);
  }

  /**
   * With a type reference the result is a new array one longer, holding it at index 0 and segment
   * i at index i + 1; otherwise the segment array itself is returned.
   */
  private PsiReference[] withTypeReference(DjangoItemReference[] refs) {
    final PsiReference typeRef = shouldCreateTypeReference ? createTypeReference(element) : null;
    return typeRef != null
           ? Lists.<PsiReference>asList(typeRef, refs).toArray(new PsiReference[refs.length + 1])
           : refs;
  }

  @Nullable
  private PsiReference createTypeReference(PsiElement element) {
    // Uses the element's whole string value, not the parsed text field, so the path follows the
    // current element.
    final String path = withPrefix(PythonStringUtil.getStringValue(element));
    // Both flags give a class-or-function reference, classes alone a class reference, functions
    // alone a function reference, and neither gives null, so sets from the packages and files
    // factories have no leading reference.
    return shouldResolveClasses && shouldResolveFunctions ? new DjangoClassOrFunctionReference(element, path)
                                                          : shouldResolveClasses ? new DjangoClassReference(element, path) : shouldResolveFunctions
                                                                                                                             ? new DjangoFunctionReference(
                                                                                                                               element, path)
                                                                                                                             : null;
  }

  @NotNull
  public Collection<PsiFileSystemItem> getDefaultContexts() {
    // A set, so a directory reached both as the Django root or its parent and as a visited root is
    // kept once.
    final Set<PsiFileSystemItem> result = Sets.newHashSet();
    final PsiDirectory djangoRoot = DjangoReferenceUtil.getDjangoRoot(getElement());
    if (djangoRoot != null) {
      result.add(djangoRoot);
      result.add(djangoRoot.getParent());
    }
    RootVisitorHost.visitRoots(getElement(), new RootVisitor() {
      @Override
      public boolean visitRoot(VirtualFile root, Module module, Sdk sdk, boolean isModuleSource) {
        if (root.isValid()) {
          result.add(DjangoUtil.findFileSystemItem(getElement(), root));
        }
        // Returning true keeps the visit going, so every root is collected rather than just the
        // first.
        return true;
      }
    });
    return result;
  }

  void setElement(PsiElement element) {
    this.element = element;
  }

  /**
   * Skips leading whitespace and at most one leading dot, then cuts at each dot. For text "
   * .a.bc" with startInElement 1, dotAt ends at 2, the first segment is "a" with range (4, 5) and
   * the second is "bc" with range (6, 8). Empty text yields one empty segment at (start, start),
   * and a trailing dot or two adjacent dots also yield an empty segment, so the result is never
   * empty.
   */
  private DjangoItemReference[] parseReferences(String text, int startInElement) {
    final List<DjangoItemReference> referenceList = Lists.newArrayList();
    int dotAt = -1;
    int indexInQualifiedName = 0;
    while (dotAt + 1 < text.length() && Character.isWhitespace(text.charAt(dotAt + 1))) dotAt++;
    // Only a single leading dot is consumed; in "..a" the second dot still produces an empty first
    // segment.
    if (dotAt + 1 < text.length() && text.charAt(dotAt + 1) == DOT) dotAt++;
    do {
      final int index = text.indexOf(DOT, dotAt + 1);
      String refText = index > 0 ? text.substring(dotAt + 1, index) : text.substring(dotAt + 1);
      final TextRange range = new TextRange(startInElement + dotAt + 1, startInElement + (index > 0 ? index : text.length()));
      dotAt = index;
      referenceList.add(createDjangoReference(range, indexInQualifiedName++, refText));
    }
    while (dotAt >= 0);
    return referenceList.toArray(new DjangoItemReference[referenceList.size()]);
  }

  /**
   * Overridable factory for segment references; because the constructor calls it, an override runs
   * before a subclass's own fields are initialized.
   */
  protected DjangoItemReference createDjangoReference(TextRange range, int indexInQualifiedName, String text) {
    return new DjangoItemReference(this, range, indexInQualifiedName, text);
  }

  private void setReferences(DjangoItemReference[] references) {
    this.references = references;
  }

  public String getText() {
    return text;
  }

  public int getStartInElement() {
    return startInElement;
  }

  public void setShouldResolveFiles(boolean shouldResolveFiles) {
    this.shouldResolveFiles = shouldResolveFiles;
  }

  public void setShouldResolveFunctions(boolean shouldResolveFunctions) {
    this.shouldResolveFunctions = shouldResolveFunctions;
  }

  public void setShouldResolveClasses(boolean shouldResolveClasses) {
    this.shouldResolveClasses = shouldResolveClasses;
  }

  /**
   * index counts segments only; the leading type reference from getAllReferences is not reachable
   * here.
   */
  public DjangoItemReference getReference(int index) {
    return references[index];
  }

  public PsiElement getElement() {
    return element;
  }

  public boolean shouldResolveFunctions() {
    return shouldResolveFunctions;
  }

  public boolean shouldResolveClasses() {
    return shouldResolveClasses;
  }

  public boolean shouldResolveFiles() {
    return shouldResolveFiles;
  }

  @Nullable
  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(@Nullable String prefix) {
    this.prefix = prefix;
  }

  public String withPrefix(String path) {
    return ViewMethodReferenceProvider.withPrefix(path, getPrefix());
  }

  public boolean shouldResolveDjangoRoot() {
    return shouldResolveDjangoRoot;
  }

  public void setShouldResolveDjangoRoot(boolean shouldResolveDjangoRoot) {
    this.shouldResolveDjangoRoot = shouldResolveDjangoRoot;
  }

  public void setShouldCreateTypeReference(boolean shouldCreateTypeReference) {
    this.shouldCreateTypeReference = shouldCreateTypeReference;
  }

  /**
   * No resolve flags, so the set holds only segment references.
   */
  public static DjangoItemReferenceSet createPackagesReferenceSet(PsiElement element) {
    return buildReferenceSet(element, false, false, false);
  }

  public static DjangoItemReferenceSet createFilesReferenceSet(PsiElement element) {
    return buildReferenceSet(element, true, false, false);
  }

  public static DjangoItemReferenceSet createFunctionsReferenceSet(PsiElement element) {
    return buildReferenceSet(element, true, true, false);
  }

  public static DjangoItemReferenceSet createClassesReferenceSet(PsiElement element) {
    return buildReferenceSet(element, true, false, true);
  }

  public static DjangoItemReferenceSet createClassesAndFunctionsReferenceSet(PsiElement element) {
    return buildReferenceSet(element, true, true, true);
  }


  /**
   * Takes the literal's value range from DjangoStringUtil.getTextRange and uses its start as
   * startInElement. The prefix, the Django-root flag and the type-reference flag keep their
   * defaults of null, false and true.
   */
  private static DjangoItemReferenceSet buildReferenceSet(PsiElement element,
                                                          boolean shouldResolveFiles,
                                                          boolean shouldResolveFunctions,
                                                          boolean shouldResolveClasses) {
    final TextRange textRange = DjangoStringUtil.getTextRange(element);
    final DjangoItemReferenceSet referenceSet = new DjangoItemReferenceSet(textRange.substring(element.getText()), element, textRange.getStartOffset());
    referenceSet.setShouldResolveFiles(shouldResolveFiles);
    referenceSet.setShouldResolveFunctions(shouldResolveFunctions);
    referenceSet.setShouldResolveClasses(shouldResolveClasses);
    return referenceSet;
  }

  /**
   * Resolves a dotted path by treating all but the last component as a project file and the last
   * as a top-level name in it; subclasses choose which kinds of names match.
   */
  private abstract static class DjangoInFileReference extends DjangoStringLiteralReference {
    public DjangoInFileReference(@NotNull PsiElement element, String path) {
      super(element, path);
    }

    @Override
    public TextRange getRangeInElement() {
      // The range covers only the text after the last dot of the value, mapped back through
      // valueOffsetToTextOffset so quotes and escapes are accounted for. For "app.views.index",
      // from is 10 and the range covers "index"; with no dot, from is 0 and the whole value is
      // covered.
      if (myElement instanceof PyStringLiteralExpression) {
        final PyStringLiteralExpression psiElem = (PyStringLiteralExpression)myElement;
        final String value = psiElem.getStringValue();

        final int from = value.lastIndexOf(".") + 1;
        return TextRange.create(psiElem.valueOffsetToTextOffset(from), psiElem.valueOffsetToTextOffset(value.length()));
      }
      else {
        return myElement.getTextRange();
      }
    }

    @Override
    public PsiElement resolve() {
      // For myPath "app.views.index" the file searched is "app.views" and the name looked up is
      // "index"; if nothing is found, or the file is not a PyFile, the result is null.
      final PyQualifiedName qname = PyQualifiedName.fromDottedString(myPath);
      final PyQualifiedName fileName = qname.removeLastComponent();
      final String name = qname.getLastComponent();
      final PsiFile module = DjangoUtil.searchProjectFile(fileName.toString(), myElement);
      if (module instanceof PyFile) {
        return resolveNameInFile(name, (PyFile)module);

      }
      return null;
    }

    @Nullable
    protected abstract PsiElement resolveNameInFile(String name, PyFile module);
  }

  public static class DjangoClassOrFunctionReference extends DjangoInFileReference {
    public DjangoClassOrFunctionReference(@NotNull PsiElement element, String path) {
      super(element, path);
    }

    @Override
    protected String getReferenceTypeMsg() {
      return "class or function";
    }

    @Override
    protected PsiElement resolveNameInFile(String name, PyFile module) {
      // A class takes precedence over a function with the same name.
      final PyClass pyClass = module.findTopLevelClass(name);
      if (pyClass != null)
        return pyClass;
      else
        return module.findTopLevelFunction(name);
    }
  }

  private static class DjangoFunctionReference extends DjangoInFileReference {
    public DjangoFunctionReference(@NotNull PsiElement element, String path) {
      super(element,path);
    }

    @Override
    protected String getReferenceTypeMsg() {
      return "function";
    }

    @Override
    protected PsiElement resolveNameInFile(String name, PyFile module) {
      return module.findTopLevelFunction(name);
    }
  }

  private static class DjangoClassReference extends DjangoInFileReference {
    public DjangoClassReference(@NotNull PsiElement element, String path) {
      super(element,path);
    }

    @Override
    protected String getReferenceTypeMsg() {
      return "class";
    }

    @Override
    @Nullable
    protected PsiElement resolveNameInFile(String name, PyFile module) {
      return module.findTopLevelClass(name);
    }
  }

  /**
   * Resolves the whole path to a project folder rather than to a name inside a file.
   */
  private static class DjangoAppReference extends DjangoStringLiteralReference {
    public DjangoAppReference(@NotNull PsiElement element, String path) {
      super(element,path);
    }

    @Override
    protected String getReferenceTypeMsg() {
      return "application";
    }

    @Override
    public PsiElement resolve() {
      return DjangoUtil.searchProjectFolder(myPath, myElement);
    }
  }
}
