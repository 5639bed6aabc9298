/*
 * Resolves one segment of a dotted path such as `pkg.module.Name` against the file system and
 * Python code, working together with a DjangoItemReferenceSet that holds every segment. The first
 * segment resolves against the set's default contexts, or against the set's prefix when one is
 * given. Each later segment resolves inside whatever files and directories the previous segment
 * resolved to, so resolving a segment recursively resolves all the segments before it. Completion
 * walks the same contexts and offers their allowed children. Renaming and rebinding rewrite the
 * element text through its ElementManipulator and store the resulting element back in the set.
 */
package com.jetbrains.django.ref;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.completion.CompletionProcess;
import com.intellij.codeInsight.completion.CompletionService;
import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.CachingReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelperRegistrar;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.PsiFileSystemItemUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.rename.BindablePsiReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.django.completion.DjangoItemCompletionLookup;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.PsiReferenceEx;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.types.TypeEvalContext;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One reference per path segment; `index` is the segment's position in `referenceSet`, and `text`
 * is the segment's own text without any dots.
 */
public class DjangoItemReference implements PsiPolyVariantReference, EmptyResolveMessageProvider, BindablePsiReference, PsiReferenceEx {
  /**
   * Not final because a rename replaces it with a range sized to the new name.
   */
  private TextRange rangeInElement;
  private final DjangoItemReferenceSet referenceSet;
  private final int index;
  private final String text;

  public DjangoItemReference(DjangoItemReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    this.referenceSet = fileReferenceSet;
    this.index = index;
    this.text = text;

    this.rangeInElement = range;
  }

  /**
   * The first segment takes the set's default contexts. Later segments take the previous segment's
   * resolve results, keeping only file system items. As a result, a segment that follows a
   * resolved class or function has no contexts and resolves to nothing.
   */
  @NotNull
  protected Collection<PsiFileSystemItem> getContexts() {
    final DjangoItemReference contextReference = getContextReference();
    Collection<PsiFileSystemItem> contexts;
    if (contextReference == null) {
      contexts = referenceSet.getDefaultContexts();
      if (contexts != null) {
        return contexts;
      }
    } else {
      final ResolveResult[] results = contextReference.multiResolve(false);
      contexts = new ArrayList<>();
      for (ResolveResult result : results) {
        if (result.getElement() != null && result.getElement() instanceof PsiFileSystemItem) {
          contexts.add((PsiFileSystemItem)result.getElement());
        }
      }
      if (contexts != null) {
        return contexts;
      }
    }
    throw new IllegalStateException();
  }

  /**
   * Results are gathered into a hash set, so a target reached through several contexts is reported
   * once.
   */
  protected ResolveResult[] innerResolve(final boolean caseSensitive) {
    final Collection<PsiFileSystemItem> contexts = getContexts();
    Collection<ResolveResult> result = Sets.newHashSet();

    // With a prefix, the combined prefix-plus-text string is first looked up as a whole file or
    // folder. If that fails, the part after its last dot is looked up as a symbol inside the item
    // found for the rest of the string.
    if (isFirst() && referenceSet.getPrefix() != null) {
      String withPrefix = referenceSet.withPrefix(getText());
      PsiFileSystemItem item = DjangoUtil.searchFileOrFolder(withPrefix, getElement());
      if (item == null) {
        String symbol = PythonStringUtil.getLastSuffix(withPrefix, ".");
        String prefix = PythonStringUtil.removeLastSuffix(withPrefix, ".");
        // If removing the last part leaves nothing, there is no enclosing item to search, and the
        // result stays empty.
        if (!StringUtil.isEmpty(prefix)) {
          item = DjangoUtil.searchFileOrFolder(prefix, getElement());
          if (item != null) {
            innerResolveInContext(symbol, item, result, caseSensitive);
          }
        }
      } else {
        result.add(createResolveResult(item));
      }
    } else {
      for (PsiFileSystemItem context : contexts) {
        if (context != null) {
          innerResolveInContext(getText(), context, result, caseSensitive);
        }
      }
    }

    final int resultCount = result.size();

    // When nothing matched, the shared empty array is returned instead of a new one.
    return resultCount > 0 ? result.toArray(new ResolveResult[resultCount]) : ResolveResult.EMPTY_ARRAY;
  }

  /**
   * In a Python file only top-level classes and functions are candidates, so nested definitions
   * never match. In a directory the candidates are its children. A candidate is added only if
   * `isAllowed` accepts it and its name equals `text` exactly.
   */
  protected void innerResolveInContext(@NotNull final String text, @NotNull PsiFileSystemItem context, Collection<ResolveResult> result,
                                       final boolean caseSensitive) {
    List<PsiElement> children;
    if (context instanceof PyFile) {
      PyFile file = (PyFile)context;
      children = new ArrayList<>();
      children.addAll(file.getTopLevelClasses());
      children.addAll(file.getTopLevelFunctions());
    }
    else {
      children = Arrays.asList(context.getChildren());
    }
    for (PsiElement child : children) {
      if (isAllowed(child) && text.equals(getElementName(child))) {
        result.add(createResolveResult(child));
      }
    }
  }

  /**
   * Unresolved segments are highlighted as warnings.
   */
  @Override
  @Nullable
  public HighlightSeverity getUnresolvedHighlightSeverity(TypeEvalContext context) {
    return HighlightSeverity.WARNING;
  }

  @Override
  @Nullable
  public String getUnresolvedDescription() {
    return null;
  }

  /**
   * The assertion only runs when JVM assertions are enabled. Otherwise a null reaches the
   * PsiElementResolveResult constructor.
   */
  protected static PsiElementResolveResult createResolveResult(PsiElement element) {
    // noinspection ConstantConditions
    assert element != null;
    return new PsiElementResolveResult(element);
  }

  /**
   * Named elements use their name, and other elements use their full text. Python files lose a
   * trailing ".py", so the file `views.py` matches the segment `views`.
   */
  @Nullable
  private static String getElementName(PsiElement child) {
    String name;
    if (child instanceof PsiNamedElement) {
      name = ((PsiNamedElement)child).getName();
    }
    else {
      name = child.getText();
    }

    if (name == null) return null;
    if (child instanceof PyFile) {
      name = StringUtil.trimEnd(name, ".py");
    }

    return name;
  }

  /**
   * Python packages are always accepted. Other elements are accepted only when the matching
   * `referenceSet` flag allows their kind: Python files, functions, classes, or the directory that
   * is the Django root.
   */
  protected boolean isAllowed(PsiElement element) {
    return (element instanceof PyFile && canResolveFiles())
           || (element instanceof PsiDirectory && PyUtil.isPackage((PsiDirectory)element))
           || (element instanceof PsiDirectory && isDjangoRoot((PsiDirectory)element) && canResolveDjangoRoot())
           || (element instanceof PyFunction && canResolveFunctions())
           || (element instanceof PyClass && canResolveClasses());
  }

  /**
   * Uses identity comparison against the root found for this reference's element.
   */
  private boolean isDjangoRoot(final PsiDirectory element) {
    return element == DjangoReferenceUtil.getDjangoRoot(getElement());
  }

  /**
   * Variants are skipped only during autopopup completion of a soft reference. Because `isSoft`
   * returns false here, they are computed in every case. The first segment with a prefix offers
   * the children of the prefix item. Other segments offer the children of every context.
   */
  @Override
  @NotNull
  public Object[] getVariants() {
    CompletionProcess completion = CompletionService.getCompletionService().getCurrentCompletion();
    Object[] lookupElements;
    if (completion == null || !completion.isAutopopupCompletion() || !isSoft()) {
      CommonProcessors.CollectUniquesProcessor<PsiElement> processor = new CommonProcessors.CollectUniquesProcessor<>();
      if (isFirst() && referenceSet.getPrefix() != null) {
        PsiFileSystemItem item = DjangoUtil.searchFileOrFolder(referenceSet.getPrefix(), getElement());
        if (item != null) {
          collectVariants(processor, item);
        }
      } else {
        for (final PsiFileSystemItem context : getContexts()) {
          collectVariants(processor, context);
        }
      }
      // Wrapping the results in a THashSet removes any duplicates again before lookup items are
      // built.
      PsiElement[] array = PsiUtilCore.toPsiElementArray(new THashSet<>(processor.getResults()));
      lookupElements = new Object[array.length];
      for (int i = 0; i < array.length; i++) {
        lookupElements[i] = createLookupItem(array[i]);
      }
    } else {
      lookupElements = ArrayUtil.EMPTY_OBJECT_ARRAY;
    }
    if (lookupElements != null) {
      return lookupElements;
    }
    throw new IllegalStateException();
  }

  /**
   * Only children accepted by `isAllowed` are passed to the processor, and the processor keeps
   * each distinct element once.
   */
  private void collectVariants(final CommonProcessors.CollectUniquesProcessor<PsiElement> processor, final PsiFileSystemItem context) {
    for (PsiElement toCollect: context.getChildren()) {
      if (isAllowed(toCollect)) {
        processor.process(toCollect);
      }
    }
  }

  @Override
  public boolean isSoft() {
    return false;
  }

  /**
   * The segment text is embedded in the message, for example "Can't resolve 'views'".
   */
  @Override
  public String getUnresolvedMessagePattern() {
    return "Can't resolve '" + text + "'";
  }

  /**
   * Resolution is always case-sensitive, and the `incompleteCode` flag has no effect.
   */
  @Override
  @NotNull
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    ResolveResult[] resolveResults = innerResolve(true);
    if (resolveResults != null) {
      return resolveResults;
    }
    throw new IllegalStateException();
  }

  protected static Object createLookupItem(PsiElement element) {
    return DjangoItemCompletionLookup.create(element);
  }

  private boolean canResolveFunctions() {
    return referenceSet.shouldResolveFunctions();
  }

  private boolean canResolveClasses() {
    return referenceSet.shouldResolveClasses();
  }

  private boolean canResolveFiles() {
    return referenceSet.shouldResolveFiles();
  }

  private boolean canResolveDjangoRoot() {
    return referenceSet.shouldResolveDjangoRoot();
  }

  /**
   * Returns the previous segment's reference, whose results become this segment's contexts.
   */
  @Nullable
  public DjangoItemReference getContextReference() {
    return isFirst() ? null : referenceSet.getReference(index - 1);
  }

  protected boolean isFirst() {
    return index == 0;
  }

  @Override
  public PsiElement getElement() {
    return referenceSet.getElement();
  }

  @Override
  public TextRange getRangeInElement() {
    return rangeInElement;
  }

  /**
   * Yields null both when nothing resolved and when several targets matched.
   */
  @Override
  public PsiElement resolve() {
    final ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  @NotNull
  public String getCanonicalText() {
    String text = this.text;
    if (text != null) {
      return text;
    }
    throw new IllegalStateException();
  }

  /**
   * The manipulator replaces this segment's range with the new name, and the returned element
   * replaces the set's element. The range is then resized from the same start, so a segment at
   * 4..9 renamed to "api" becomes 4..7.
   */
  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    final ElementManipulator<PsiElement> manipulator = CachingReference.getManipulator(getElement());
    if (manipulator != null) {
      referenceSet.setElement(manipulator.handleContentChange(getElement(), getRangeInElement(), newElementName));
      int diff = newElementName.length() - rangeInElement.getLength();
      rangeInElement = new TextRange(getRangeInElement().getStartOffset(), getRangeInElement().getStartOffset() + newElementName.length());
      referenceSet.getAllReferences();
      return referenceSet.getElement();
    }
    throw new IncorrectOperationException("Manipulator for this element is not defined: " + getElement());
  }

  /**
   * Rewrites the path so that it points at the given file or directory. The path is computed from
   * the host file when the reference sits inside an injected fragment.
   */
  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    if (!(element instanceof PsiFileSystemItem)) {
      throw new IncorrectOperationException("Cannot bind to element, should be instanceof PsiFileSystemItem: " + element);
    }
    final VirtualFile bindToFile = ((PsiFileSystemItem)element).getVirtualFile();
    if (bindToFile == null) {
      throw new IncorrectOperationException("Cannot bind to non-physical element:" + element);
    }

    final PsiFile currentFile = getElement().getContainingFile();
    final InjectedLanguageManager injectedLanguageManager = InjectedLanguageManager.getInstance(currentFile.getProject());

    PsiElement context = injectedLanguageManager.getInjectionHost(currentFile);
    PsiFile hostFile = context != null ? context.getContainingFile() : currentFile;

    final VirtualFile currentVirtualFile = hostFile.getVirtualFile();

    if (currentVirtualFile == null) {
      throw new IncorrectOperationException("Cannot bind from non-physical element:" + hostFile);
    }

    final Project project = element.getProject();

    PsiFileSystemItem dst = null;
    PsiFileSystemItem src = null;
    final FileReferenceHelper helper = FileReferenceHelperRegistrar.getNotNullHelper(hostFile);
    // Copied so that sorting does not reorder the set's own default contexts.
    final List<PsiFileSystemItem> roots = new ArrayList<>(referenceSet.getDefaultContexts());
    sortContexts(roots);

    // Each root that strictly contains the target is tried in sorted order. For a non-first
    // segment, the root must also have a child named like the first segment. The first root whose
    // relative path can be computed wins.
    switch (roots.size()) {
      case 0:
        break;

      default:
        for (PsiFileSystemItem root : roots) {
          final VirtualFile rootFile = root.getVirtualFile();
          assert rootFile != null;
          if (VfsUtilCore.isAncestor(rootFile, bindToFile, true)) {
            if ((index == 0) || (rootFile.findChild(referenceSet.getReference(0).getText()) != null)) {
              final String path = VfsUtilCore.getRelativePath(bindToFile, rootFile, '/');
              if (path != null) {
                return rename(toModulePath(path));
              }
            }
          }
        }
        // no root matched: continue with the single-context handling below

      case 1:
        // Reached when no root matched or there is exactly one root. Both ends are mapped to file
        // system items, and if either is missing, both are cleared so the code below fails.
        src = helper.getPsiFileSystemItem(project, bindToFile);
        dst = helper.getPsiFileSystemItem(project, currentVirtualFile);
        if (src == null || dst == null) {
          dst = src = null;
        }
        break;
    }

    if (dst == null) {
      throw new IncorrectOperationException("Cannot find path between files; src = " + currentVirtualFile.getPresentableUrl() + "; dst = " + bindToFile.getPresentableUrl() + "; Contexts: " + roots);
    }
    // If the target is the current file itself, a matching name leaves the element unchanged.
    // Otherwise only this segment is replaced with the host file's name.
    if (dst.equals(src)) {
      if (getCanonicalText().equals(src.getName())) {
        return getElement();
      }
      return ElementManipulators.getManipulator(getElement()).handleContentChange(getElement(), getRangeInElement(), hostFile.getName());
    }

    // Relative path from the current file to the target. A null path leaves the element unchanged.
    final String path = PsiFileSystemItemUtil.getRelativePath(dst, src);
    if (path == null) {
      return getElement();
    }

    return rename(toModulePath(path));
  }

  /**
   * For the first segment the comparator returns 0, so the stable sort keeps the original order.
   * Otherwise a root with a child named like the first segment gains 1000, and shorter absolute
   * paths rank higher. For example, `/src` having that child scores -3+1000=997 and sorts before
   * `/x` at -1.
   */
  private void sortContexts(final List<PsiFileSystemItem> contexts) {
    Collections.sort(contexts, new Comparator<PsiFileSystemItem>() {
      final String refName = referenceSet.getReference(0).getText();

      @Override
      public int compare(final PsiFileSystemItem o1, final PsiFileSystemItem o2) {
        if (index == 0) return 0;

        final VirtualFile v1 = o1.getVirtualFile();
        assert v1 != null;
        final VirtualFile v2 = o2.getVirtualFile();
        assert v2 != null;

        int depth1 = -VfsUtilCore.getRelativePath(v1, v1.getFileSystem().findFileByPath("/"), '/').length();
        int depth2 = -VfsUtilCore.getRelativePath(v2, v2.getFileSystem().findFileByPath("/"), '/').length();

        if (v1.findChild(refName) != null) depth1 += 1000;
        if (v2.findChild(refName) != null) depth2 += 1000;

        return depth2 - depth1;
      }
    });
  }

  /**
   * Converts a relative file path into dotted form, so "pkg/views.py" or "pkg\views.py" becomes
   * "pkg.views".
   */
  private static String toModulePath(String path) {
    String s = path.replace('/', '.').replace('\\', '.');
    if (s.endsWith(".py")) s = s.substring(0, s.length() - 3);
    return s;
  }

  /**
   * Replaces the text from the set's start offset to the end of this segment, so earlier segments
   * are rewritten together with this one.
   */
  protected PsiElement rename(final String html) throws IncorrectOperationException {
    TextRange range = new TextRange(referenceSet.getStartInElement(), getRangeInElement().getEndOffset());
    final ElementManipulator<PsiElement> manipulator = CachingReference.getManipulator(getElement());
    if (manipulator == null) {
      throw new IncorrectOperationException("Manipulator not defined for: " + getElement());
    }
    return manipulator.handleContentChange(getElement(), range, html);
  }

  /**
   * Uses identity against `resolve`, so an ambiguous segment is never a reference to anything.
   */
  @Override
  public boolean isReferenceTo(PsiElement element) {
    return element == resolve();
  }

  public String getText() {
    return text;
  }
}
