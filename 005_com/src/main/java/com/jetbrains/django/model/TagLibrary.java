/*
 * Classifies Django template tag names and supports completion of inner and closing tags. Static
 * helpers compare names by the "end" prefix and by the TemplateLanguageTagLibrary chosen from the
 * containing file's language. A per-project instance keeps a cache of custom tag names registered
 * in Python files, refreshed whenever a file's modification stamp changes; requiresCloseTag reads
 * it, so updateCustomTagsCache must run on a file before its tags count. Completion walks earlier
 * sibling tag elements backwards and pairs end tags with openers through a stack, then offers
 * inner tags and end tags for openers left unmatched.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.Language;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiElementFilter;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ConcurrentSoftHashMap;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.util.DjangoTemplateUtil;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagLibrary {
  public static final String END_PREFIX = "end";

  /**
   * Soft map keyed by Python file: an entry may be reclaimed under memory pressure, after which
   * that file's tags stop counting in requiresCloseTag until updateCustomTagsCache runs on it
   * again.
   */
  private Map<PyFile, CustomTagCachedData> customTagsCache = new ConcurrentSoftHashMap<PyFile, CustomTagCachedData>();
  /**
   * Built-in names that isUnresolvedTag never reports, even when their reference does not resolve.
   */
  private static final Set<String> coreTags = Sets.newHashSet("extends", "include", "block", "empty", "else", 
                                                              "plural", "elif");

  /**
   * A name counts as unresolved only if it has no "end" prefix, is not in the core set, and has no
   * reference or one that resolves to null; "endfor" or "else" are therefore never reported.
   */
  public static boolean isUnresolvedTag(@NotNull DjangoTagName nameElement) {
    final String tagName = nameElement.getTagName();
    final boolean unresolvedTag = !tagName.startsWith(END_PREFIX) && !isUnresolvedCoreTag(tagName) &&
                                  (nameElement.getReference() == null || nameElement.getReference().resolve() == null);
    return unresolvedTag;
  }

  public static TagLibrary getInstance(final Project project) {
    return ServiceManager.getService(project, TagLibrary.class);
  }
  
  public static boolean isUnresolvedCoreTag(String tagName) {
    return coreTags.contains(tagName);
  }

  public static boolean isIf(@NotNull String tagName) {
    return "if".equals(tagName) || "ifequal".equals(tagName) || "ifnotequal".equals(tagName) || "ifchanged".equals(tagName);
  }

  /**
   * "endifequal" loses its prefix and becomes "ifequal", so it counts; "endfor" becomes "for" and
   * does not.
   */
  public static boolean isEndIf(@NotNull String endTagName) {
    if (!endTagName.startsWith(END_PREFIX)) return false;
    return isIf(endTagName.substring(END_PREFIX.length()));
  }

  /**
   * Uses the end tag element itself as the context for picking the language library, and compares
   * startIfTag against the inner tags listed for the end tag's name.
   */
  public static boolean isContainerFor(@NotNull String startIfTag, @NotNull final DjangoTagName endIfTag) {
    return isContainerFor(endIfTag, startIfTag, endIfTag.getTagName());
  }

  public static boolean isContainerFor(@NotNull PsiElement context, @NotNull String startIfTag, @NotNull String endIfTag) {
    for (String tag : getTagLibrary(context).getInnerTags(endIfTag)) {
      if (startIfTag.equals(tag)) return true;
    }
    return false;
  }

  public static boolean isEmpty(@NotNull String tag) {
    return "empty".equals(tag);
  }

  public static boolean isElse(@NotNull String tag) {
    return "else".equals(tag);
  }
  
  public static boolean isElif(@NotNull String tag) {
    return "elif".equals(tag);
  }

  public static boolean isMiddle(String tag) {
    return isElse(tag) || isEmpty(tag) || "plural".equals(tag) || isElif(tag);
  }

  /**
   * Two tags pair when they form "x"/"endx", when "else" follows an if-like tag, when "else"
   * precedes an end-if, or when one name is an inner tag of the other; for example "empty" and
   * "endfor" pair if the library lists "empty" as inner to "for".
   */
  public static boolean isPair(@NotNull DjangoTagElementImpl startImpl, @NotNull DjangoTagElementImpl element) {
    String startTagName = DjangoTemplateUtil.getTagName(startImpl);
    String endTagName = DjangoTemplateUtil.getTagName(element);
    if (startTagName == null || endTagName == null) return false;

    // Since && binds tighter than ||, each else/if combination forms its own alternative.
    return isStartEndTags(startTagName, endTagName) || isElse(endTagName) && isIf(startTagName) || isElse(startTagName) &&
                                                                                                   isEndIf(endTagName) ||
           isContainerFor(startImpl, endTagName, startTagName) ||
           isContainerFor(startImpl, startTagName, endTagName.replaceFirst("^" + END_PREFIX, ""));
  }

  public static boolean isStartEndTags(String start, String end) {
    return end.equals(END_PREFIX + start);
  }

  private static void addEndTagVariant(List<LookupElement> list, String tagName) {
    list.add(LookupElementBuilder.create(END_PREFIX + tagName));
  }

  public static boolean startsWithEndPrefix(@NotNull final DjangoTagName tag) {
    return startsWithEndPrefix(tag.getTagName());
  }

  public static boolean startsWithEndPrefix(String tagName) {
    return tagName != null && tagName.startsWith(END_PREFIX);
  }

  /**
   * "endblock" becomes "block"; names without the prefix are returned unchanged.
   */
  public static String withoutEnd(@NotNull String tagName) {
    return startsWithEndPrefix(tagName) ? tagName.substring(END_PREFIX.length()) : tagName;
  }

  /**
   * True for any name starting with "if" (so "ifequal" and "ifchanged" too), for the language
   * library's block tags, and for any name in any cached custom file; the custom sets also hold
   * "end" names.
   */
  public boolean requiresCloseTag(DjangoTagName tagName) {
    String tag = tagName.getTagName();


    if (tag.startsWith("if") || getTagLibrary(tagName).isBlockTag(tag)) {
      return true;
    }

    // Iterates a snapshot copy of the cache values so that concurrent updates do not disturb the
    // loop.
    for (CustomTagCachedData data : Lists.newArrayList(customTagsCache.values())) {
      if (data.tagNames.contains(tag)) {
        return true;
      }
    }

    return false;
  }

  @Nullable
  public static TemplateLanguageTagLibrary getTagLibrary(@NotNull PsiElement element) {


    // Picks the library by the containing file's language; the result is null when no library is
    // registered for it.
    return TemplateLanguageTagLibraries.INSTANCE.forLanguage(element.getContainingFile().getLanguage());
  }

  @NotNull
  public static LookupElement[] getFilterLookUpElements(@NotNull PsiFile file) {
    // With no library for the file's language, no filters are offered.
    final TemplateLanguageTagLibrary tagLibrary = getTagLibrary(file);
    if (tagLibrary == null) {
      return new LookupElement[0];
    }
    return createLookupElements(tagLibrary.collectLoadedFilters(file));
  }

  /**
   * Recollects only when the file has no entry yet or its modification stamp differs from the one
   * stored when the entry was built.
   */
  public void updateCustomTagsCache(PyFile pyFile) {
    CustomTagCachedData data = customTagsCache.get(pyFile);
    if (data == null || data.modificationStamp != pyFile.getModificationStamp()) {
      CustomTagCachedData newData = collectCustomTagData(pyFile);
      customTagsCache.put(pyFile, newData);
    }
  }

  public static LookupElement[] createLookupElements(Collection<Pair<String, PyFunction>> map) {
    List<LookupElement> result = Lists.newArrayList();
         
    for (Pair<String, PyFunction> pair : map) {
      // The function becomes the lookup object and the registered name the lookup string.
      result.add(LookupElementBuilder.create(pair.second, pair.first));
    }
    return result.toArray(new LookupElement[result.size()]);
  }

  /**
   * Stores the file's stamp, then adds each registered tag whose name is non-null and whose
   * element is a function; the "end" name is added too when the function body contains that
   * string. For a tag "cache" with an "endcache" literal the set becomes {"cache", "endcache"}.
   */
  private static CustomTagCachedData collectCustomTagData(final PyFile pyFile) {
    final CustomTagCachedData data = new CustomTagCachedData();
    data.modificationStamp = pyFile.getModificationStamp();

    final Processor<Pair<String, PyFunction>> processor = new Processor<Pair<String, PyFunction>>() {
      public boolean process(Pair<String, PyFunction> stringPyFunctionPair) {
        String tag = stringPyFunctionPair.first;
        data.tagNames.add(tag);

        if (hasEndTag(tag, stringPyFunctionPair.second)) {
          data.tagNames.add(END_PREFIX + tag);
        }
        return true;
      }
    };
    DjangoTagLibrary.processRegisteredTags(pyFile, new DjangoTagLibrary.TagProcessor() {
      @Override
      public void processTag(String name, PyElement element) {
        if (name != null && element instanceof PyFunction) processor.process(Pair.create(name, (PyFunction)element));
      }
    });
    
    return data;
  }
  
  private static boolean hasEndTag(String tag, PyFunction func) {
    EndTagNameFinder endFinder = new EndTagNameFinder(END_PREFIX + tag);
    func.acceptChildren(endFinder);
    return endFinder.found;
  }

  /**
   * Searches a function body for a string literal equal to the given end name; once found,
   * visitElement skips all remaining subtrees.
   */
  private static class EndTagNameFinder extends PyRecursiveElementVisitor {
    private final String endTagName;
    private boolean found;

    public EndTagNameFinder(String endTagName) {
      this.endTagName = endTagName;
    }

    @Override
    public void visitElement(PsiElement element) {
      if (found) {
        return;
      }
      super.visitElement(element);
    }

    @Override
    public void visitPyStringLiteralExpression(PyStringLiteralExpression node) {
      if (endTagName.equals(node.getStringValue())) {
        found = true;
      }
    }
  }

  /**
   * Every preceding tag reported as open adds its variants, and the processor always returns true
   * so the walk runs back to the first sibling.
   */
  public void addInnerCompletionVariants(@Nullable PsiElement context, final List<LookupElement> result) {
    processPrecedingOpenedTags(context, new OpenTagProcessor() {
      public boolean process(@NotNull DjangoTagName tagName, boolean isOpen) {
        if (isOpen) {
          addInnerTagVariants(tagName, result);
        }
        return true;
      }
    });
  }


  /**
   * Because siblings are walked backwards, end tags arrive before their openers: each end name is
   * pushed, and a closing-type opener that matches the top of the stack pops it and is reported
   * closed. For "{% for %}…{% endfor %}" seen in reverse, "endfor" is pushed and then "for" pops
   * it. Only the top is compared, so an unmatched end tag stays on the stack. Other tags are
   * reported open, and false is returned as soon as the processor asks to stop.
   */
  public boolean processTagIfNotClosed(PsiElement tag, Stack<DjangoTagName> openStack, OpenTagProcessor processor){
    for (PsiElement element : PsiTreeUtil.collectElements(tag, new PsiElementFilter() {
      public boolean isAccepted(PsiElement element) {
        return element instanceof DjangoTagName;
      }
    } )) {
      DjangoTagName tagName = (DjangoTagName)element;
      if (tagName == null) {
        continue;
      }

      if (startsWithEndPrefix(tagName.getTagName())) {
        openStack.push(tagName);
        continue;
      }

      if (requiresCloseTag(tagName)) {
        DjangoTagName lastOpened = null;
        if (!openStack.isEmpty()) {
          lastOpened = openStack.peek();
        }

        if (lastOpened == null) {
          if (!processor.process(tagName, true)) return false;
        }
        else {
          String closedTag = TagLibrary.withoutEnd(lastOpened.getTagName());
          if (!tagName.getTagName().equals(closedTag)) {
            if (!processor.process(tagName, true)) return false;
          }
          else {
            openStack.pop();
            if (!processor.process(tagName, false)) return false;
          }
        }
      }
      else {
        if (!processor.process(tagName, true)) return false;
      }
    }
    return true;    
  }
  
  /**
   * Starts from the tag element enclosing the context and visits each earlier sibling tag element,
   * sharing one stack so end tags seen later can close openers met earlier; the enclosing tag
   * itself is not processed.
   */
  public void processPrecedingOpenedTags(PsiElement context, OpenTagProcessor processor) {


    final DjangoTagElementImpl tagElement = PsiTreeUtil.getParentOfType(context, DjangoTagElementImpl.class);

    DjangoTagElementImpl tag = tagElement;

    Stack<DjangoTagName> openStack = new Stack<DjangoTagName>();

    while (tag != null) {
      tag = PsiTreeUtil.getPrevSiblingOfType(tag, DjangoTagElementImpl.class);
      
      // A null sibling falls through to the loop condition and ends the walk; a false result from
      // the sibling breaks out.
      if (tag == null || processTagIfNotClosed(tag, openStack, processor)){ 
        continue;
      }
      
      break;
    }


  }

  /**
   * Adds the library's inner tags for the open tag's name and, when the tag needs closing, its
   * "end" form; an open "if" always gets "endif" since its name starts with "if".
   */
  private void addInnerTagVariants(DjangoTagName tagElement, final List<LookupElement> result) {
    final String name = tagElement.getTagName();

    final String[] innerTags = getTagLibrary(tagElement).getInnerTags(name);

    for (String s : innerTags) {
      result.add(LookupElementBuilder.create(s));
    }

    if (requiresCloseTag(tagElement)) {
      addEndTagVariant(result, name);
    }
  }

  public static boolean isCloseTagFor(@NotNull DjangoTagName closeTag, @NotNull DjangoTagName startTag) {
    return isCloseTagFor(closeTag.getTagName(), startTag.getTagName());  
  }

  /**
   * Null on either side gives false; "endwith" against "with" gives true.
   */
  public static boolean isCloseTagFor(@Nullable String closeTag, @Nullable String startTag) {
    return (closeTag != null && startTag != null && isStartEndTags(startTag, closeTag));
  }

  /**
   * open is false when the tag was matched by a later end tag; returning false stops the walk.
   */
  public interface OpenTagProcessor {
    boolean process(@NotNull DjangoTagName element, boolean open);
  }

  public static boolean isDefaultTag(DjangoTagName name) {
    return isDefaultTag(name.getContainingFile().getLanguage(), name.getTagName());    
  }

  /**
   * End names are reduced to their base first, so "endblock" is checked as "block" against the
   * language's block tags and core tags.
   */
  public static boolean isDefaultTag(Language language, String tagName) {


    if (startsWithEndPrefix(tagName)) {
      tagName = TagLibrary.withoutEnd(tagName);
    }
    TemplateLanguageTagLibrary library = TemplateLanguageTagLibraries.INSTANCE.forLanguage(language);

    return library.isBlockTag(tagName) || library.getCoreTags().contains(tagName);
  }


  static class CustomTagCachedData {
    private long modificationStamp;
    /**
     * Holds both registered names and, where found, their "end" forms, as collected at the stored
     * stamp.
     */
    Set<String> tagNames = Sets.newHashSet();

    private CustomTagCachedData() {}
  }
}
