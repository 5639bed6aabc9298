/*
 * Supplies Django template tag and filter knowledge: fixed tables of core, block and inner tags,
 * plus discovery of the tags and filters that Python modules register. Discovery runs through
 * processLoadedTags. It first scans the built-in defaulttags or defaultfilters module, then every
 * load tag in the template, and hands each name and Python element it finds to a TagProcessor
 * callback. RegisteredTagCollector walks a Python file and recognises register.<kind> decorators
 * and calls. The collecting and resolving methods differ only in the processor they pass, and
 * resolution stops early once that processor reports it is done.
 */
package com.jetbrains.django.model;

import com.google.common.collect.ImmutableSet;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.CollectionFactory;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;
import com.jetbrains.django.lang.template.DjangoTemplateRecursiveVisitor;
import com.jetbrains.django.lang.template.ref.DjangoLoadedNameReference;
import com.jetbrains.django.lang.template.tags.DjangoLoadTag;
import com.jetbrains.django.util.DjangoFileUtil;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.psi.resolve.ResolveImportUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class DjangoTagLibrary implements TemplateLanguageTagLibrary {
  /**
   * Attribute names looked up on the register object: the first four mark tags and filter marks
   * filters, while stringfilter is matched as the callee of an assigned value that wraps a filter
   * function.
   */
  @NonNls private static final String simpleTagDecorator = "simple_tag";
  @NonNls private static final String assignmentTagDecorator = "assignment_tag";
  @NonNls private static final String tagDecorator = "tag";
  @NonNls private static final String inclusionTagDecorator = "inclusion_tag";
  @NonNls private static final String filterDecorator = "filter";
  @NonNls private static final String stringFilterDecorator = "stringfilter";


  /**
   * Stays null until the first getCoreTags call, which fills it from the tags.txt resource.
   */
  private Set<String> coreTags;
  /**
   * Membership set answered by isBlockTag; the filter entry here is the template tag name,
   * distinct from filterDecorator.
   */
  private final Set<String> blockTags = ImmutableSet.of("for", "block", "filter",
                                                        "spaceless", "with", "autoescape", "comment", "blocktrans", "cache");

  /**
   * Attributes offered on the loop variable named by getForLoopIterator; the array is returned
   * directly, so callers share it.
   */
  private static final String[] forLoopAttributes = new String[]{"counter", "counter0", "revcounter", "revcounter0", "first", "last", "parentloop"};
  /**
   * getInnerTags returns these static arrays directly, so every caller shares one instance and
   * must not modify it.
   */
  private static String[] ifInnerTags = new String[]{"else", "elif"};
  private static String[] forInnerTags = new String[]{"empty"};
  private static String[] blocktransInnerTags = new String[]{"plural"};
  private static String[] thumbnailInnerTags = new String[]{"empty"};


  @Override
  public Collection<String> getCoreTags() {
    // Lazy load on first access; loadCoreTags either fills the set or throws, so this method never
    // returns null.
    if (coreTags == null) {
      loadCoreTags();
    }
    return coreTags;
  }

  private void loadCoreTags() {
    try {
      // The resource is looked up relative to this class; an IOException becomes an unchecked
      // exception.
      coreTags = DjangoFileUtil.readFileLines(getClass(), "tags.txt");
    }
    catch (IOException e) {
      throw new RuntimeException("Can't read tag names");
    }
  }

  @Override
  public boolean isBlockTag(final String name) {
    return blockTags.contains(name);
  }

  @Override
  public String[] getInnerTags(final String name) {
    // name must be non-null because equals is called on it; names not listed here get the shared
    // empty array.
    if (name.equals("if")) {
      return ifInnerTags;
    }
    if (name.equals("for")) {
      return forInnerTags;
    }
    if (name.equals("blocktrans")) {
      return blocktransInnerTags;
    }
    if (name.equals("thumbnail")) {
      return thumbnailInnerTags;
    }
    if (name.equals("ifchanged") || name.equals("ifequal") || name.equals("ifnotequal")) {
      // A fresh array on each call, unlike the shared static arrays above.
      return new String[] { "else"};
    }

    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  @Override
  public String getForLoopIterator() {
    // Template variable that carries the attributes from getForLoopAttributes inside a for block.
    return "forloop";
  }

  @Override
  public String[] getForLoopAttributes() {
    return forLoopAttributes;
  }

  @Override
  public Collection<String> collectLoadedTags(PsiFile file) {
    final Set<String> result = new HashSet<String>();
    // Only processTag is overridden, so filter reports are ignored; the processor never becomes
    // done, so every load tag is visited.
    processLoadedTags(file, new TagProcessor() {
      @Override
      public void processTag(String name, PyElement element) {
        result.add(name);
      }

    }, true);
    return result;
  }

  @Override
  public Collection<Pair<String, PyFunction>> collectLoadedFilters(PsiFile file) {
    // Pairs are deduplicated on name and function; null names and elements that are not
    // PyFunction, such as a resolved variable, are dropped.
    final Set<Pair<String, PyFunction>> result = CollectionFactory.hashSet();
    processLoadedTags(file, new TagProcessor() {
      @Override
      public void processFilter(String name, PyElement element) {
        if (name != null && element instanceof PyFunction) {
          result.add(Pair.create(name, ((PyFunction)element)));
        }
      }
    }, false);
    return result;
  }

  @Override
  public PsiElement resolveTag(final PsiFile file, String name) {
    // ResolveProcessor becomes done once it stores a match, which stops the scan before any
    // further load tag; the result is null if nothing matched, and within one scanned module a
    // later match overwrites an earlier one.
    final ResolveProcessor processor = new ResolveProcessor(name, true);
    processLoadedTags(file, processor, true);
    return processor.resolvedElement;
  }

  @Override
  public PsiElement resolveFilter(PsiFile file, String name) {
    final ResolveProcessor processor = new ResolveProcessor(name, false);
    processLoadedTags(file, processor, false);
    return processor.resolvedElement;
  }


  /**
   * Order is fixed: the built-in module for the requested kind, then load tags in document order.
   * In the selective load form only entries whose loadedTag.isTag() is true are passed on,
   * whatever isTag is.
   */
  static void processLoadedTags(final PsiFile file,
                                final DjangoTagLibrary.TagProcessor processor,
                                final boolean isTag) {
    // Resolves django.template.defaulttags or defaultfilters against the roots visible from the
    // template; if the result is not a Python file, this step is skipped.
    PsiElement resolvedModule =
      ResolveImportUtil.resolveModuleInRoots(PyQualifiedName.fromComponents("django", "template", isTag ? "defaulttags" : "defaultfilters"), file);
    if (resolvedModule instanceof PyFile) {
      processRegisteredTags((PyFile) resolvedModule, processor);
    }
    // Skips the template walk when the built-in module already satisfied the processor.
    if (processor.isDone()) return;

    // Takes the Django-language view of the file, so a file with several languages is still
    // scanned; null means the file has no Django template view.
    PsiFile djangoPsi = file.getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE);
    if (djangoPsi != null) {
      djangoPsi.acceptChildren(new DjangoTemplateRecursiveVisitor() {
        @Override
        public void visitLoadTag(final DjangoLoadTag tag) {
          // Checked per load tag; the recursive visitor keeps walking regardless, so this only
          // skips work.
          if (processor.isDone()) return;
          // Non-null loaded names mean the selective form, where each reference resolves to one
          // named tag in a library.
          if (tag.getLoadedNames() != null) {
            for (PsiReference reference : tag.getReferences()) {
              if (reference instanceof DjangoLoadedNameReference) {
                DjangoLoadedNameReference.LoadedTag loadedTag = ((DjangoLoadedNameReference)reference).resolveLoadedTag();
                if (loadedTag != null && loadedTag.isTag()) {
                  processor.process(loadedTag.getName(), loadedTag.getDeclaration(), loadedTag.isTag());
                }
              }
            }
          }
          else {
            // Plain load: each reference that resolves to a Python module has all of its
            // registrations scanned.
            for (PsiReference reference : tag.getReferences()) {
              PsiElement resolved = reference.resolve();
              if (resolved instanceof PyFile) {
                processRegisteredTags((PyFile) resolved, processor);
              }
            }
          }
        }
      });
    }

  }

  public static void processRegisteredTags(final PyFile file, final TagProcessor processor) {
    // The processor's done flag is not consulted during this walk, so every registration in the
    // file is reported.
    file.acceptChildren(new RegisteredTagCollector(processor));
  }

  @Nullable
  private static String getRegisterCallName(PyCallExpression pyDecorator) {
    PyExpression callee = pyDecorator.getCallee();
    if (callee instanceof PyReferenceExpression) {
      final PyReferenceExpression referenceExpression = (PyReferenceExpression)callee;
      final PyExpression qualifier = referenceExpression.getQualifier();
      if (qualifier != null && qualifier.getText().equals("register")) {
        return referenceExpression.getReferencedName();
      }
    }
    return null;
  }

  /**
   * Recognises both the decorator form and the call form of registration; visitPyClass is empty,
   * so class bodies and their methods are skipped.
   */
  private static class RegisteredTagCollector extends PyRecursiveElementVisitor {
    private final TagProcessor processor;

    public RegisteredTagCollector(TagProcessor processor) {
      this.processor = processor;
    }

    @Override
    public void visitPyFunction(PyFunction node) {
      // found the function, look for the decorator
      PyDecoratorList list = node.getDecoratorList();
      if (list != null) {
        // Each decorator is checked on its own, so a function with two register decorators is
        // reported once per decorator.
        for (PyDecorator decorator : list.getDecorators()) {
          String name = getRegisterCallName(decorator);
          if (simpleTagDecorator.equals(name) || assignmentTagDecorator.equals(name) || tagDecorator.equals(name) || inclusionTagDecorator.equals(name)) {
            registerDecoratedFunction(node, decorator, true);
          }
          else if (filterDecorator.equals(name)) {
            registerDecoratedFunction(node, decorator, false);
          }
        }
      }
    }

    @Override
    public void visitPyClass(PyClass pyClass) {
      // don't recurse into nested classes
    }

    @Override
    public void visitPyCallExpression(PyCallExpression node) {
      // Recursing first means calls nested in the arguments are reported before this one.
      super.visitPyCallExpression(node);
      String callName = getRegisterCallName(node);
      PyExpression [] arguments = node.getArguments();
      // register.tag(func) or register.tag('name', func); registerFromArguments picks the name and
      // the function.
      if (tagDecorator.equals(callName) && arguments.length >= 1) {
        registerFromArguments(arguments, true);
      }
      else if ((simpleTagDecorator.equals(callName) || assignmentTagDecorator.equals(callName)) && arguments.length >= 1) {
        // register.simple_tag(render_tags), register.simple_tag(my_render_tag, name="renderThis")
        PyExpression functionRef = arguments [0];
        // Falls back to the unresolved expression as the element, but the name stays null, so
        // without a name keyword nothing is registered.
        PyElement element = functionRef;
        String result = null;
        if (functionRef instanceof PyReferenceExpression) {
          PsiReference reference = functionRef.getReference();
          if (reference != null) {
            PsiElement resolved = reference.resolve();
            if (resolved instanceof PyFunction) {
              result = ((PyFunction) resolved).getName();
              element = (PyFunction) resolved;
            }
          }
        }
        // A name keyword counts only in the second position, and it overrides the resolved
        // function name.
        if (arguments.length > 1 && arguments[1] instanceof PyKeywordArgument && "name".equals(((PyKeywordArgument) arguments[1]).getKeyword())) {
          result = PythonStringUtil.getStringValue(((PyKeywordArgument) arguments[1]).getValueExpression());
        }
        if (!StringUtil.isEmpty(result)) {
          registerTag(result, element);
        }
      }
      else if (filterDecorator.equals(callName) && arguments.length >= 1) {
        registerFromArguments(arguments, false);
      }
    }

    private void registerDecoratedFunction(PyFunction node, PyDecorator decorator, boolean isTag) {
      // Name precedence: a name= keyword, then a leading positional string when the decorator name
      // is tag or filter, else the function's own name; @register.filter('cut') on def cut_filter
      // registers cut.
      String result = node.getName();
      PyArgumentList argumentList = decorator.getArgumentList();
      if (argumentList != null) {
        PyKeywordArgument keywordArgument = argumentList.getKeywordArgument("name");
        if (keywordArgument != null) {
          // If strValue gives null or empty here, nothing is registered, since the emptiness check
          // below rejects it rather than falling back to the function name.
          result = PyPsiUtils.strValue(keywordArgument.getValueExpression());
        }
        else if (argumentList.getArguments().length > 0 && !(argumentList.getArguments()[0] instanceof PyKeywordArgument) &&
                 isTagOrFilterName(decorator.getName())) {
          String value = PyPsiUtils.strValue(argumentList.getArguments()[0]);
          if (!StringUtil.isEmpty(value)) {
            result = value;
          }
        }
      }
      if (!StringUtil.isEmpty(result)) {
        if (isTag) {
          registerTag(result, node);
        }
        else {
          // Filters go straight to the processor, while tags pass through registerTag.
          processor.processFilter(result, node);
        }
      }
    }

    private static boolean isTagOrFilterName(String name) {
      return filterDecorator.equals(name) || tagDecorator.equals(name);
    }

    private void registerFromArguments(PyExpression [] arguments, boolean isTag) {
      // With two or more arguments the function is the second and the name comes from a leading
      // string literal; with one argument the function supplies both, e.g.
      // register.filter('lower', lower_fn) registers lower.
      PyExpression refExpr = arguments.length > 1 ? arguments[1] : arguments[0];
      if (refExpr instanceof PyReferenceExpression && refExpr.getReference() != null) {
        PsiElement resolved = refExpr.getReference().resolve();
        String result = null;
        if (arguments.length > 1 && arguments[0] instanceof  PyStringLiteralExpression) {
          result = ((PyStringLiteralExpression) arguments[0]).getStringValue();
        }
        // A variable assigned from stringfilter(f) with exactly one argument is unwrapped to f, so
        // the filter points at f's definition rather than at the variable.
        if (resolved instanceof PyTargetExpression) {
          PyExpression assignedValue = ((PyTargetExpression) resolved).findAssignedValue();
          if (assignedValue instanceof PyCallExpression && ((PyCallExpression) assignedValue).isCalleeText(stringFilterDecorator)) {
            PyExpression[] stringfilterArgs = ((PyCallExpression)assignedValue).getArguments();
            if (stringfilterArgs.length == 1) {
              resolved = stringfilterArgs[0];
              if (resolved instanceof PyReferenceExpression && resolved.getReference() != null) {
                resolved = resolved.getReference().resolve();
              }
            }
          }
        }
        // An explicit string name wins over the function name; a non-function with no string name
        // is dropped.
        if (resolved instanceof PyFunction && result == null) {
          result = ((PyFunction)resolved).getName();
        }
        if (result != null && resolved != null) {
          if (isTag) {
            registerTag(result, (PyElement)resolved);
          }
          else {
            processor.processFilter(result, (PyElement)resolved);
          }
        }
      }
    }

    private void registerTag(String name, PyElement pyFunction) {
      // Single funnel for tag reports from both the decorator and the call form.
      processor.processTag(name, pyFunction);
    }
  }

  /**
   * Callbacks default to no-ops, so subclasses override only the kind they want; done is a flag
   * that processLoadedTags reads between steps.
   */
  public static abstract class TagProcessor {
    private boolean done = false;

    public void processTag(@Nullable String name, PyElement element) {}
    public void processFilter(@Nullable String name, PyElement element) {}

    public void process(String name, PyElement element, boolean isTag) {
      if (isTag) {
        processTag(name, element);
      }
      else {
        processFilter(name, element);
      }
    }

    public boolean isDone() {
      return done;
    }

    public void setDone(boolean done) {
      this.done = done;
    }
  }

  private static class ResolveProcessor extends TagProcessor {
    private final String name;
    private final boolean wantTag;
    /**
     * Holds the last matching element; being non-null also signals done.
     */
    private PsiElement resolvedElement;

    public ResolveProcessor(String name, boolean wantTag) {
      this.name = name;
      this.wantTag = wantTag;
    }

    @Override
    public void processTag(@Nullable String name, PyElement element) {
      // A report of the other kind is ignored even when the name matches, so a tag and a filter
      // that share a name resolve independently.
      if (name != null && name.equals(this.name) && wantTag) {
        resolvedElement = element;
      }
    }

    @Override
    public void processFilter(@Nullable String name, PyElement element) {
      if (name != null && name.equals(this.name) && !wantTag) {
        resolvedElement = element;
      }
    }

    @Override
    public boolean isDone() {
      // Replaces the stored flag, so setDone has no effect on this processor.
      return resolvedElement != null;
    }
  }
}
