/*
 * Computes which CSS declarations apply to an XML or HTML tag by walking every stylesheet that can
 * reach it and passing each one through CssElementProcessor callbacks. processStyles drives the
 * walk in a fixed order: default stylesheets, then for each file its links, style tags, injected
 * CSS and included template files, and finally, when no explicit stylesheet was found, CSS files
 * from the file's module. MyTagResolveProcessor keeps one winning Match per canonical property
 * name, in myMatchMap or in a per-pseudo-class map, and also records the shorthand and longhand
 * names each declaration covers. The resolver is stateful: doResolve sets myTag, the
 * stylesheet-name filter and cleared match maps, and init sets the myXhtmlFileInfo that
 * processLinks reads, so these must be in place before processStyles runs.
 */
package com.intellij.psi.css.resolve.impl;

import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.AbstractTagUtil;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssPseudoClass;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssRulesetList;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssSelectorList;
import com.intellij.psi.css.CssSelectorSuffix;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.css.impl.VirtualFileUtil;
import com.intellij.psi.css.impl.util.CssInHtmlClassOrIdReferenceProvider;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import com.intellij.psi.css.index.CssIndex;
import com.intellij.psi.css.resolve.CssElementProcessor;
import com.intellij.psi.css.resolve.CssResolveManagerHelper;
import com.intellij.psi.css.resolve.CssResolver;
import com.intellij.psi.css.resolve.ResolvingProcessListener;
import com.intellij.psi.html.HtmlTag;
import com.intellij.psi.impl.include.FileIncludeManager;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlComment;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.xml.util.HtmlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CssResolverImpl implements CssResolver {
  /**
   * Cap for the module-wide fallback scan: doProcess returns false once this many CSS files have
   * been processed, which ends the caller's loop.
   */
  private static final int MAX_CSSFILES_SCANNED_WITHOUT_EXPLICIT_LINK = 20;
  /**
   * Stylesheet name that isAcceptableStyleSheetName always accepts, whatever name is selected;
   * resolveStyleSheetNames leaves it out of the names it reports.
   */
  @NonNls static String PERSISTENT_STYLE_SHEET_NAME = "__$persistent$__";
  private static final CssDeclaration[] ZERO_DECLARATIONS = new CssDeclaration[0];
  private static final Match[] ZERO_MATCHES = new Match[0];
  /**
   * Winning match per canonical property name for rules without a pseudo-class. Insertion order is
   * kept, and replacing an existing key does not move it, so entries stay in the order each
   * property was first seen.
   */
  private final Map<String,Match> myMatchMap = new LinkedHashMap<String,Match>();
  /**
   * Pseudo-class name mapped to its own property-to-match map, filled the same way as myMatchMap.
   */
  private final Map<String,Map<String,Match>> myPseudoClassesMatchMap = new HashMap<String, Map<String,Match>>(1);

  /**
   * Tag being resolved; getMatchingSelector and the fallback in processStyles read it, so it has
   * to be set before processStyles is called.
   */
  private XmlTag myTag;
  /**
   * Selected stylesheet name used to filter linked stylesheets; null accepts every name.
   */
  @Nullable private String myStyleSheetName;
  private XhtmlFileInfo myXhtmlFileInfo;
  private CssStylesheet[] myDefaultStylesheets;
  @NonNls private static final String INCLUDE_TAG_NAME = "include";

  private ResolvingProcessListener myListener;
  private boolean myStrictResolveMode;
  /**
   * Attribute whose value supplies the class names used for the CSS index lookup in the fallback
   * branch of processStyles.
   */
  private String myResolvedAttrName;
  private boolean myCareAboutClasses = true;

  @NonNls private static final String BORDER_TOP_COLOR_PROPERTY_NAME = "border-top-color";
  @NonNls private static final String COLOR_PROPERTY_SUFFIX = "-color";
  @NonNls public static final String STYLE_TAG_NAME = "style";

  public boolean isCareAboutClasses() {
    return myCareAboutClasses;
  }

  public void setCareAboutClasses(boolean _careAboutClasses) {
    myCareAboutClasses = _careAboutClasses;
  }

  public void setDefaultStylesheet(CssStylesheet stylesheet){
    setDefaultStylesheets(new CssStylesheet[]{stylesheet});
  }

  public void setDefaultStylesheets(CssStylesheet[] stylesheets){
    myDefaultStylesheets = stylesheets;
  }

  public void setResolvingProcessListener(ResolvingProcessListener listener) {
    myListener = listener;
  }

  public void setStrictResolveMode(boolean strictMode) {
    myStrictResolveMode = strictMode;
  }

  public boolean isStrictResolveMode() {
    return myStrictResolveMode;
  }

  /**
   * Resolves against the top-level file, so a tag inside an injected fragment is resolved in the
   * context of its host XML file.
   */
  public CssDeclaration[] resolve(XmlTag tag) {
    return resolve(tag, new XmlFile[] { (XmlFile)getTopLevelFile(tag) } );
  }

  /**
   * Collects every ruleset reached by the walk without matching selectors against a tag; the
   * processor ignores declarations and stylesheets.
   */
  public CssRuleset[] resolveAll(XmlFile file) {
    class CollectingRulesetsProcessor implements CssElementProcessor {
      List<CssRuleset> rules = new ArrayList<CssRuleset>(3);

      public void process(CssRuleset ruleset) {
        rules.add(ruleset);
      }

      public void process(CssDeclaration declaration) {
      }

      public void process(CssStylesheet stylesheet) {
      }
    }
    CollectingRulesetsProcessor processor = new CollectingRulesetsProcessor();
    processStyles(new XmlFile[]{file}, processor);
    return processor.rules.toArray(new CssRuleset[processor.rules.size()]);
  }

  private boolean myUseAgentStylesheet = true;

  public void setUseAgentStylesheet(final boolean b) {
    myUseAgentStylesheet = b;
  }

  public void setResolvedAttrName(final String s) {
    myResolvedAttrName = s;
  }

  public String getResolvedAttrName() {
    return myResolvedAttrName;
  }

  public boolean isUseAgentStylesheet() {
    return myUseAgentStylesheet;
  }

  /**
   * init only refreshes myXhtmlFileInfo here. The names pass through a set, so duplicates are
   * dropped and the original order is lost.
   */
  public String[] resolveStyleSheetNames(XmlFile file) {
    // hm, just to init the instance
    init(file);
    HashSet<String> set = new HashSet<String>(Arrays.asList(myXhtmlFileInfo.getReferencedStylesheetNames()));
    set.remove(PERSISTENT_STYLE_SHEET_NAME);
    return ArrayUtil.toStringArray(set);
  }

  /**
   * Keeps rulesets that have a selector matching the tag. The match maps are cleared first, but
   * myStyleSheetName is not reset, so it keeps the filter set by the last resolve.
   */
  public CssRuleset[] resolveAllRulesetsForTag(XmlTag tag) {
    MyTagResolveAndCollectProcessor processor = new MyTagResolveAndCollectProcessor();
    myTag = tag;
    clearMatches();
    processStyles(new XmlFile[] { (XmlFile) getTopLevelFile(tag) }, processor);
    return processor.matchedRulesets.toArray(new CssRuleset[processor.matchedRulesets.size()]);
  }

  /**
   * Uses the tag's own containing file when the top-level file is not XML.
   */
  private static PsiFile getTopLevelFile(final XmlTag tag) {
    PsiFile file = InjectedLanguageUtil.getTopLevelFile(tag);
    if (!(file instanceof XmlFile)) file = tag.getContainingFile();
    return file;
  }

  private void clearMatches() {
    myMatchMap.clear();
    myPseudoClassesMatchMap.clear();
  }

  public CssDeclaration[] resolve(XmlTag tag, XmlFile[] xhtmlFiles) {
    return resolve(tag, xhtmlFiles, null);
  }

  /**
   * doResolve fills the match maps; the result is the set of winning declarations, plain ones
   * first and then those under pseudo-classes.
   */
  public CssDeclaration[] resolve(XmlTag tag, XmlFile[] xhtmlFiles, String styleSheet) {
    doResolve(tag, xhtmlFiles, styleSheet);
    return getDeclarationsFromMatchMap();
  }

  @NotNull
  public CssFile[] resolveStyleSheets(@NotNull XmlFile file, @Nullable String styleSheet) {
    Set<CssFile> myFileSet = null;

    init(file);
    // An explicit name passed in takes priority over the document's preferred stylesheet name.
    myStyleSheetName = (styleSheet != null) ? styleSheet:myXhtmlFileInfo.getPreferredStylesheetName();
    CssStylesheet[] stylesheets = myXhtmlFileInfo.getLinkStylesheets();
    String[] stylesheetNames = myXhtmlFileInfo.getReferencedStylesheetNames();

    // stylesheetNames has one entry per stylesheet referenced from this file, so index advances
    // only for those. Example: for stylesheets [A referenced, B not, C referenced], A is checked
    // against names[0] and C against names[1], while B is always accepted.
    for(int index = 0, i = 0; i < stylesheets.length; i++) {
      CssStylesheet stylesheet = stylesheets[i];
      boolean styleSheetReferencedFromOurFile = myXhtmlFileInfo.isReferencedStyleSheet(stylesheet);
      if (!styleSheetReferencedFromOurFile || isAcceptableStyleSheetName(stylesheetNames[index])) {
        PsiFile psiFile = stylesheet.getContainingFile();

        if (psiFile instanceof CssFile && !"css2default_.css".equals(psiFile.getName())) {
          if (myFileSet == null) {
            myFileSet = new LinkedHashSet<CssFile>(stylesheetNames.length);
          }
          myFileSet.add((CssFile)psiFile);
        }
      }
      if (styleSheetReferencedFromOurFile) index++;
    }

    return myFileSet != null ? myFileSet.toArray(new CssFile[myFileSet.size()]) : CssFile.EMPTY_ARRAY;
  }

  private boolean isAcceptableStyleSheetName(String styleSheetName) {
    return myStyleSheetName == null || myStyleSheetName.equals(styleSheetName) || PERSISTENT_STYLE_SHEET_NAME.equals(styleSheetName);
  }

  /**
   * Stylesheet rules are processed first and the tag's inline style after them. When compareTo
   * ranks two matches equal, the later one wins, so inline declarations replace earlier entries on
   * a tie.
   */
  private void doResolve(@NotNull XmlTag tag, XmlFile[] xhtmlFiles, String styleSheet) {
    init((XmlFile)tag.getContainingFile());
    myStyleSheetName = (styleSheet != null) ? styleSheet:myXhtmlFileInfo.getPreferredStylesheetName();
    myTag = tag;
    clearMatches();
    MyTagResolveProcessor processor = new MyTagResolveProcessor();
    processStyles(xhtmlFiles, processor);
    // A non-null attribute value means getAttribute("style", null) finds the attribute here.
    if(myTag.getAttributeValue("style")!=null){
      final XmlAttributeValue attributeValue = myTag.getAttribute("style", null).getValueElement();
      final CssBlock childOfType =  (CssBlock) PsiTreeUtil.getChildOfType(attributeValue, CssBlock.class);
      boolean seenDcls = false;

      if (childOfType != null) {

        // Each inline declaration becomes a Match with no selector and no pseudo-class, so it is
        // stored in myMatchMap.
        final CssDeclaration[] declarations = childOfType.getDeclarations();
        for (CssDeclaration declaration : declarations) {
          processor.process(declaration);
          seenDcls = true;
        }
      }

      // When the style value holds no parsed CssBlock, CSS injected into any attribute value is
      // used instead; only the block of the first ruleset of each injected CSS file is read.
      if (!seenDcls) {
        for(XmlAttribute attr:myTag.getAttributes()) {
           XmlAttributeValue valueElement = attr.getValueElement();
           if (valueElement != null) {
             List<Pair<PsiElement, TextRange>> list = ((PsiLanguageInjectionHost)valueElement).getInjectedPsi();
             if (list != null) {
               for (Pair<PsiElement, TextRange> pair:list) {
                 if (pair.getFirst() instanceof CssFile) {
                   CssBlock block = ((CssFile)pair.getFirst()).getStylesheet().getRulesets()[0].getBlock();

                   for (CssDeclaration declaration : block.getDeclarations()) {
                     processor.process(declaration);
                   }
                 }
               }
             }
           }
        }
      }
    }
  }

  public Map<String, Map<String,CssDeclaration>> resolveActiveDeclarations(XmlTag tag, XmlFile[] xhtmlFiles){
    return resolveActiveDeclarations(tag, xhtmlFiles, null);
  }

  /**
   * The result maps "" to the plain property-to-declaration map and each pseudo-class name to its
   * own map, each holding the winning declaration per canonical property name.
   */
  public Map<String, Map<String,CssDeclaration>> resolveActiveDeclarations(XmlTag tag, XmlFile[] xhtmlFiles, @Nullable String stylesheetName) {
    doResolve(tag, xhtmlFiles, stylesheetName);
    Map<String, Map<String,CssDeclaration>> resultMap = new HashMap<String, Map<String,CssDeclaration>>(1);
    Map<String,CssDeclaration> result = new HashMap<String,CssDeclaration>(myMatchMap.size());
    resultMap.put("", result);
    for(Map.Entry<String,Match> match:myMatchMap.entrySet()){
      result.put(match.getKey(), match.getValue().getDeclaration());
    }
    for(Map.Entry<String,Map<String,Match>> mapEntry: myPseudoClassesMatchMap.entrySet()){
      result = new HashMap<String, CssDeclaration>(mapEntry.getValue().size());
      resultMap.put(mapEntry.getKey(), result);
      for(Map.Entry<String,Match> match:mapEntry.getValue().entrySet()){
        result.put(match.getKey(), match.getValue().getDeclaration());
      }
    }
    return resultMap;
  }

  /**
   * Processes one CSS file if it belongs to one of the given modules and counts it. Returns false
   * once the shared counter reaches MAX_CSSFILES_SCANNED_WITHOUT_EXPLICIT_LINK, which tells the
   * caller to stop. Example: with the cap at 20, the 20th counted file is still processed and then
   * false is returned. Files outside the modules, invalid files and files that are not CSS are
   * neither counted nor processed.
   */
  private static boolean doProcess(final PsiFile psifile,
                                   final ProjectFileIndex fileIndex,
                                   final int[] processedCssFilesCount,
                                   final Set<Module> modules,
                                   final CssElementProcessor processor,
                                   final PsiFile containingFile) {
    if (psifile instanceof CssFile && psifile.isValid()) {
      Module moduleForCss = fileIndex.getModuleForFile(psifile.getVirtualFile());

      if (modules.contains(moduleForCss)) {
        processedCssFilesCount[0]++;
        CssResolverImpl.processStylesheet(((CssFile)psifile).getStylesheet(), processor, true);

        if (processedCssFilesCount[0] == MAX_CSSFILES_SCANNED_WITHOUT_EXPLICIT_LINK) return false;
      }
    }
    return true;
  }

  /**
   * Feeds the project's CSS files that belong to the module or one of its dependencies to the
   * processor, stopping at the file cap that doProcess enforces.
   */
  public static void processStyles(@NotNull final Module module, final CssElementProcessor processor, @Nullable final PsiFile expectedFile) {
    final Project project = module.getProject();
    final CssResolveManagerHelper cssResolveHelper = CssResolveManagerHelper.getInstance(project);

    VirtualFile[] cssFiles = cssResolveHelper.getCssFiles();
    PsiManager manager = PsiManager.getInstance(project);
    ProjectFileIndex fileIndex = ProjectRootManager.getInstance(project).getFileIndex();
    // One-element array so doProcess can increment a counter the caller shares.
    int[] processedCssFilesCount = new int[1];

    Module[] dependencies = ModuleRootManager.getInstance(module).getDependencies();
    Set<Module> modules = new HashSet<Module>(dependencies.length + 1);
    ContainerUtil.addAll(modules, dependencies);
    modules.add(module);

    for (VirtualFile file:cssFiles) {
      if (file == expectedFile) continue;

      if (file.isValid()) {
        PsiFile psifile = manager.findFile(file);
        if (!doProcess(psifile, fileIndex, processedCssFilesCount, modules, processor, null)) return;
      }
    }
  }

  /**
   * Returns nothing; results build up in the processor. cssStylesheetsScanned is true when any
   * file had links or style-tag CSS. The module-wide fallback runs only for template files or
   * fragments whose root tag is not html, when none of these was found, strict mode is off and a
   * tag is set.
   */
  private void processStyles(XmlFile[] xhtmlFiles, CssElementProcessor processor) {
    processDefaultStylesheet(processor);
    boolean seenJspFile = false;
    boolean seenOnlyFragments = false;
    boolean cssStylesheetsScanned = false;

    for (XmlFile xhtmlFile : xhtmlFiles) {
      // Null entries are skipped here, but the fallback below also requires xhtmlFiles[0] itself
      // to be non-null.
      if (xhtmlFile == null) continue;
      cssStylesheetsScanned |= processOneFile(xhtmlFile, processor, true, null, true);

      seenJspFile |= LanguageUtil.isInTemplateLanguageFile(xhtmlFile);
      XmlDocument doc = HtmlUtil.getRealXmlDocument(xhtmlFile.getDocument());
      XmlTag rootTag = doc != null? doc.getRootTag() : null;
      // A root tag whose local name is not html marks the file as a fragment; a file with no root
      // tag does not.
      seenOnlyFragments |= rootTag != null && !"html".equals(rootTag.getLocalName());
    }

    // The fallback ends without processing anything when the first file has no virtual file or
    // does not belong to a module.
    if ((seenJspFile || seenOnlyFragments) && !cssStylesheetsScanned && !myStrictResolveMode && xhtmlFiles[0] != null && myTag != null) {
      Project project = myTag.getProject();
      XmlFile xhtmlFile = xhtmlFiles[0];
      VirtualFile virtualFile = xhtmlFile.getOriginalFile().getVirtualFile();
      if (virtualFile == null) return;

      ProjectFileIndex fileIndex = ProjectRootManager.getInstance(project).getFileIndex();
      Module moduleForFile = fileIndex.getModuleForFile(virtualFile);
      if (moduleForFile == null) return;

      Module[] dependencies = ModuleRootManager.getInstance(moduleForFile).getDependencies();
      Set<Module> modules = new HashSet<Module>(dependencies.length + 1);
      ContainerUtil.addAll(modules, dependencies);
      modules.add(moduleForFile);

      VirtualFile[] cssFiles = CssResolveManagerHelper.getInstance(project).getCssFiles();
      PsiManager psiManager = PsiManager.getInstance(project);

      int[] processedCssFilesCount = new int[1];
      // The attribute-based lookup is used only when getOriginalFile returns the file itself;
      // otherwise selector stays null and the plain file scan below runs.
      String resolvedAttrName = xhtmlFile.getOriginalFile() == xhtmlFile ? getResolvedAttrName() : null;
      String selector = resolvedAttrName != null ? myTag.getAttributeValue(resolvedAttrName, null) : null;

      // No class attribute value: scan the module's CSS files in order until doProcess reports the
      // cap.
      if (selector == null) {
        for (VirtualFile file:cssFiles) {
          if (file.isValid()) {
            PsiFile psifile = psiManager.findFile(file);

            if (!doProcess(psifile, fileIndex, processedCssFilesCount, modules, processor, myTag.getContainingFile())) return;
          }
        }
      }  else {
        XmlAttribute attribute = myTag.getAttribute(resolvedAttrName);
        if (attribute != null) {
          XmlAttributeValue valueElement = attribute.getValueElement();

          if (valueElement != null) {
            // Each class name in the attribute value is looked up in the CSS index across the
            // whole project. Every file found is passed to doProcess, which still filters by
            // module, but its stop result is ignored here. A file holding several of the names is
            // processed once per name; the equals check in MyTagResolveProcessor keeps an existing
            // match when the same declaration comes again.
            List<String> classNames = CssInHtmlClassOrIdReferenceProvider.getClassNames(valueElement.getValue(), valueElement,
                                                                                             null);
            FileBasedIndex index = FileBasedIndex.getInstance();
            FileBasedIndex.ValueProcessor<List<CssIndex.Entry>> valueProcessor = new FileBasedIndex.ValueProcessor<List<CssIndex.Entry>>() {
              public boolean process(VirtualFile file, List<CssIndex.Entry> value) {
                PsiFile psiFile = PsiManager.getInstance(project).findFile(file);

                if (psiFile != null) {
                  doProcess(psiFile, fileIndex, processedCssFilesCount, modules, processor, myTag.getContainingFile());
                }
                return true;
              }
            };

            for (String className:classNames) {
              index.processValues(CssIndex.CSS_INDEX, className, null, valueProcessor, GlobalSearchScope.allScope(project));
            }
            // Then adds stylesheets supplied by CssInclusionContext extensions for the tag's file.
            processContextJspFileDeclarations(myTag.getContainingFile(), processor);
          }
        }
      }
    }
  }

  /**
   * Each registered CssInclusionContext may name context files for the given file; the stylesheet
   * of each one is processed. Null file arrays and null stylesheets are skipped.
   */
  private static void processContextJspFileDeclarations(@NotNull PsiFile containingFile, CssElementProcessor processor) {
    CssInclusionContext[] contexts = Extensions.getExtensions(CssInclusionContext.EXTENSION_POINT_NAME);
    for (CssInclusionContext context : contexts) {
      PsiFile[] contextFiles = context.getContextFiles(containingFile);
      if (contextFiles != null) {
        for (PsiFile contextFile : contextFiles) {
          CssStylesheet stylesheet = context.getStylesheet(contextFile);
          if (stylesheet != null) processStylesheet(stylesheet, processor, true);
        }
      }
    }
  }

  /**
   * Public entry for a single top-level file with a fresh visited set; withImports is passed as
   * fromResolve, which controls links, static includes and runtime includes.
   */
  public boolean processOneFile(XmlFile xmlFile, CssElementProcessor processor, boolean withImports) {
    return processOneFile(xmlFile, processor, true, null, withImports);
  }

  /**
   * Returns true when stylesheet content was found: links exist (when fromResolve is set), a style
   * tag or injected style supplied CSS, or an included file did. init replaces the shared
   * myXhtmlFileInfo, so processLinks reads the file being handled; after recursing into included
   * files the field refers to the last file processed. Invalid or null files return false.
   */
  private boolean processOneFile(XmlFile xhtmlFile, CssElementProcessor processor, boolean top, Set<PsiFile> visited, boolean fromResolve) {
    if (xhtmlFile == null || !xhtmlFile.isValid()) return false;
    init(xhtmlFile);
    boolean result = fromResolve && processLinks(processor);
    XmlDocument document = xhtmlFile.getDocument();
    result |= processStyleTag(document, processor, fromResolve);
    XmlTag headTag = document == null ? null : AbstractTagUtil.findGenericHeadTag(document);
    // Extra handling for template-language files, which may lack a head tag and may pull in other
    // files.
    if (LanguageUtil.isInTemplateLanguageFile(xhtmlFile)) {
      if (top) {
        // Without a head tag, style tags can sit anywhere, so the root and every following
        // top-level tag are searched recursively, and injected content in the document is checked
        // too.
        if (headTag == null && document != null) {
          XmlTag rootTag = document.getRootTag();
          if (rootTag != null) {
            result |= processStylesRecursively(rootTag, processor, result, fromResolve);

            for(PsiElement el = rootTag.getNextSibling(); el != null; el = el.getNextSibling()) {
              if (el instanceof XmlTag) {
                result |= processStylesRecursively((XmlTag)el, processor, result, fromResolve);
              }
            }
            result |= processInjectedContent(xhtmlFile.getDocument(), processor, fromResolve);
          }
        }
        final boolean[] includeResult = new boolean[1];

        // Static includes are processed with top false, so an included file does not repeat the
        // head-less scan or resolve its own static includes; only runtime includes go deeper.
        if (fromResolve) {
          PsiFile psiFile = PsiUtilBase.getTemplateLanguageFile(xhtmlFile);

          if (psiFile != null) {
            VirtualFile virtualFile = psiFile.getVirtualFile();
            if (virtualFile != null) {
              VirtualFile[] files =
                FileIncludeManager.getManager(xhtmlFile.getProject()).getIncludedFiles(virtualFile, false);
              for (VirtualFile file:files) {
                PsiFile includedFile = PsiManager.getInstance(xhtmlFile.getProject()).findFile(file);
                if (includedFile instanceof XmlFile) {
                  includeResult[0] |= processOneFile((XmlFile) includedFile, processor, false, visited, true);
                }
              }
            }
          }
        }
        result |= includeResult[0];
      }

      // Runtime includes are read from the PSI of the base language, where include tags appear.
      if (fromResolve) {
        FileViewProvider viewProvider = xhtmlFile.getViewProvider();
        PsiFile psiFile = viewProvider.getPsi(viewProvider.getBaseLanguage());

        if (psiFile instanceof XmlFile){ // JSP etc

          XmlDocument templateDocument = ((XmlFile)psiFile).getDocument();
          if (templateDocument != null) {
            XmlTag rootTag = templateDocument.getRootTag();
            if (rootTag != null) {
              result |= processRuntimeIncludes(rootTag, processor, visited);
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Namespace of the JSP include tag; a tag counts as an include only when both its local name and
   * its namespace match.
   */
  @NonNls private static final String INCLUDE_TAG_1_2_NAMESPACE = "http://java.sun.com/JSP/Page";

  /**
   * Depth-first search of the subtags for include tags, which are not descended into. The page
   * attribute's last reference gives the target, and only template-language files not yet in
   * visited are processed. The visited set is created on first use and shared across the
   * recursion, so A including B including A stops at the second A.
   */
  private boolean processRuntimeIncludes(XmlTag rootTag, CssElementProcessor processor, Set<PsiFile> visited) {
    if (visited == null) visited = new HashSet<PsiFile>(4);
    visited.add(rootTag.getContainingFile());
    boolean result = false;

    for (XmlTag tag:rootTag.getSubTags()) {
      if (INCLUDE_TAG_NAME.equals(tag.getLocalName()) && INCLUDE_TAG_1_2_NAMESPACE.equals(tag.getNamespace())) {
          XmlAttribute attribute = tag.getAttribute("page", null);

          if (attribute != null) {
            XmlAttributeValue valueElement = attribute.getValueElement();
            if (valueElement != null) {
              PsiReference[] references = valueElement.getReferences();

              if (references.length > 0) {
                PsiElement psiElement = references[references.length - 1].resolve();
                if (psiElement instanceof PsiFile && LanguageUtil.isInTemplateLanguageFile(psiElement) && !visited.contains(psiElement)) {
                  result |= processOneFile((XmlFile)psiElement, processor, false, visited, true);
                }
              }
            }
          }
      } else {
         result |= processRuntimeIncludes(tag, processor, visited);
      }
    }
    return result;
  }

  /**
   * Loads the file information, including its linked and referenced stylesheets, with or without
   * the agent stylesheet depending on the flag.
   */
  private void init(XmlFile xhtmlFile) {
    myXhtmlFileInfo = XhtmlFileInfo.getInfo(xhtmlFile, myUseAgentStylesheet);
  }

  /**
   * Default stylesheets are processed before anything else, so on equal compareTo ranking later
   * document rules replace them.
   */
  private void processDefaultStylesheet(CssElementProcessor processor) {
    CssStylesheet[] defaultStylesheets = myDefaultStylesheets;
    if (defaultStylesheets != null) {
      for (CssStylesheet defaultStylesheet : defaultStylesheets) {
        processStylesheet(defaultStylesheet, processor, true);
        
      }
    }
  }

  /**
   * Processes linked stylesheets, filtered by the selected stylesheet name in the same way as
   * resolveStyleSheets. Returns true whenever the file has links, even if the name filter rejected
   * all of them.
   */
  private boolean processLinks(CssElementProcessor processor) {
    CssStylesheet[] stylesheets = myXhtmlFileInfo.getLinkStylesheets();
    String[] stylesheetNames = myXhtmlFileInfo.getReferencedStylesheetNames();

    for(int index = 0, i = 0; i < stylesheets.length; i++) {
      CssStylesheet stylesheet = stylesheets[i];
      boolean styleSheetReferencedFromOurFile = myXhtmlFileInfo.isReferencedStyleSheet(stylesheet);
      if (!styleSheetReferencedFromOurFile || isAcceptableStyleSheetName(stylesheetNames[index])) {
        processStylesheet(stylesheet, processor, true);
      }
      if (styleSheetReferencedFromOurFile) index++;
    }
    return myXhtmlFileInfo.getLinksCount() > 0;
  }

  /**
   * Searches the head tag, or a style tag found in the document when there is no head, plus the
   * body tag. Returns true when any style tag or injected style supplied CSS; a null document
   * returns false.
   */
  private static boolean processStyleTag(XmlDocument document, CssElementProcessor processor, boolean fromRefes) {
    boolean result = false;
    if (document == null) return result;
    List<XmlTag> tags2look = new ArrayList<XmlTag>();
    XmlTag headTag = AbstractTagUtil.findGenericHeadTag(document);

    if (headTag != null) {
      tags2look.add(headTag);
    } else {
      XmlTag styleTag = AbstractTagUtil.findStyleTag(document);
      if (styleTag != null) tags2look.add(styleTag);
    }
    XmlTag bodyTag = AbstractTagUtil.findGenericBodyTag(document);
    if (bodyTag != null) tags2look.add(bodyTag);

    for (XmlTag xmlTag : tags2look) {
      // HTML tags and prefixed tags are compared in lower case, while plain XML keeps its case.
      // Example: an HtmlTag STYLE becomes style and matches; an unprefixed XML STYLE does not.
      String tagName = (!(xmlTag instanceof HtmlTag) && xmlTag.getNamespacePrefix().length() <= 0) ? xmlTag.getLocalName() :
                       xmlTag.getLocalName().toLowerCase();
      // The candidate can be the style tag itself only in the no-head case; injected content is
      // then searched in its parent, or in its following siblings when it has no parent.
      if (STYLE_TAG_NAME.equals(tagName)) {
        result |= processStyleTag(xmlTag, processor, fromRefes);
        XmlTag parentTag = xmlTag.getParentTag();

        if (parentTag != null) {
          result |= processInjectedContent(parentTag, processor, fromRefes);
        } else {
          PsiElement element = xmlTag.getNextSibling();
          for(;element != null; element = element.getNextSibling()) {
            result |= processInjectedContent(element, processor, fromRefes);
          }
        }
      } else {
        // Otherwise only direct style children of the head or body are processed, then CSS
        // injected into its text and comments.
        XmlTag[] styles = xmlTag.findSubTags(STYLE_TAG_NAME);
        for (XmlTag styleTag : styles) {
          result |= processStyleTag(styleTag, processor, fromRefes);
        }
        result |= processInjectedContent(xmlTag, processor, fromRefes);
      }
    }
    return result;
  }

  /**
   * Visits injected XML in comments or text under element and processes top-level style tags among
   * the injected root tag and its siblings, without descending into them. A comment is used
   * directly when it is an injection host; XmlText is searched through its host children; any
   * other element through its XmlText and XmlComment children. Returns true when any injected
   * style tag supplied CSS.
   */
  private static boolean processInjectedContent(PsiElement element, final CssElementProcessor processor, final boolean fromRefes) {
    final boolean[] result = {false};
    PsiLanguageInjectionHost.InjectedPsiVisitor injectedPsiVisitor = new PsiLanguageInjectionHost.InjectedPsiVisitor() {
      public void visit(@NotNull PsiFile injectedPsi, @NotNull List<PsiLanguageInjectionHost.Shred> places) {
        if (injectedPsi instanceof XmlFile) {
          XmlDocument injectedDocument = ((XmlFile)injectedPsi).getDocument();

          if (injectedDocument != null) {
            XmlTag rootTag = injectedDocument.getRootTag();
            if (rootTag != null) {
              for(PsiElement element = rootTag; element != null; element = element.getNextSibling()) {
                if (element instanceof XmlTag) {
                  final XmlTag tag = (XmlTag)element;
                  String tagName = tag.getLocalName();
                  // Same case rule as in processStyleTag: lower-case only for HTML or prefixed
                  // tags.
                  if (element instanceof HtmlTag || tag.getNamespacePrefix().length() > 0) tagName = tagName.toLowerCase();
                  if (STYLE_TAG_NAME.equals(tagName)) {
                    result[0] |= processStyleTag(tag, processor, fromRefes);
                  }
                }
              }
            }
          }
        }
      }
    };

    if (element instanceof XmlComment && ((element instanceof PsiLanguageInjectionHost))) {
      ((PsiLanguageInjectionHost)element).processInjectedPsi(injectedPsiVisitor);
    } else if (element instanceof XmlText) {
      for(PsiElement childElement:element.getChildren()) {
        if (childElement instanceof PsiLanguageInjectionHost) ((PsiLanguageInjectionHost)childElement).processInjectedPsi(injectedPsiVisitor);
      }
    } else {
      XmlText[] texts = PsiTreeUtil.getChildrenOfType(element, XmlText.class);
      if (texts != null && texts.length > 0) {
        for (XmlText text:texts) {
          for(PsiElement childElement:text.getChildren()) {
            if (childElement instanceof PsiLanguageInjectionHost) ((PsiLanguageInjectionHost)childElement).processInjectedPsi(injectedPsiVisitor);
          }
        }
      }
      XmlComment[] comments = PsiTreeUtil.getChildrenOfType(element, XmlComment.class);
      if (comments != null && comments.length > 0) {
        for (XmlComment comment:comments) {
          if (comment instanceof PsiLanguageInjectionHost) ((PsiLanguageInjectionHost)comment).processInjectedPsi(injectedPsiVisitor);
        }
      }
    }
    return result[0];
  }

  /**
   * Style tags, matched by full name ignoring case, are processed and not descended into; other
   * tags are searched recursively. Injected content is checked at every visited tag. The incoming
   * result is carried through with or, so a true value stays true.
   */
  private static boolean processStylesRecursively(final XmlTag tag, final CssElementProcessor processor, boolean result, boolean fromRefes) {
    if (STYLE_TAG_NAME.equalsIgnoreCase(tag.getName())) {
      result |= processStyleTag(tag, processor, fromRefes);
    } else {
      for (XmlTag subTag:tag.getSubTags()) {
        result |= processStylesRecursively(subTag, processor, result, fromRefes);
      }
    }
    result |= processInjectedContent(tag, processor, fromRefes);
    return result;
  }

  /**
   * Uses the parsed stylesheet child of the style tag, or else CSS injected into the first child
   * of the tag value. When several injected CSS files are visited, the last one wins. Returns
   * whether a stylesheet was processed.
   */
  private static boolean processStyleTag(XmlTag styleTag, CssElementProcessor processor, boolean fromRefes) {
    boolean result = false;

    CssStylesheet stylesheet = (CssStylesheet)PsiTreeUtil.getChildOfType(styleTag, CssStylesheet.class);
    if (stylesheet != null) {
      processStylesheet(stylesheet, processor, fromRefes);
      result = true;
    } else {
      // may be injected
      XmlTagChild[] tagChildren = styleTag.getValue().getChildren();
      if (tagChildren.length > 0 && tagChildren[0] instanceof PsiLanguageInjectionHost) {
        final CssStylesheet[] resultArray = new CssStylesheet[1];
        ((PsiLanguageInjectionHost)tagChildren[0]).processInjectedPsi(new PsiLanguageInjectionHost.InjectedPsiVisitor() {
          public void visit(@NotNull PsiFile injectedPsi, @NotNull List<PsiLanguageInjectionHost.Shred> places) {
            if (injectedPsi instanceof CssFile) {
              resultArray[0] = ((CssFile)injectedPsi).getStylesheet();
            }
          }
        });

        if (resultArray[0] != null) {
          processStylesheet(resultArray[0], processor, fromRefes);
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * Takes the target of the element's last reference when it is a file. Otherwise it strips quotes
   * from the element's text and looks the path up relative to base. Returns null when neither
   * finds a file.
   */
  public static PsiFile resolveFile(final PsiElement uriElement, final PsiFile base) {
    PsiFile file = null;
    PsiReference[] references = uriElement.getReferences (); 
    if (references.length > 0){
      PsiElement psiElement = references[references.length - 1].resolve();
      if (psiElement instanceof PsiFile) file = (PsiFile)psiElement;
    }
    if (file == null) {
      final String text = StringUtil.stripQuotesAroundValue(uriElement.getText());
      file = VirtualFileUtil.findPsiFile(base, text);
    }
    return file;
  }

  /**
   * Collects rulesets that are valid, have a selector list and have a selector matching myTag, in
   * the order they are processed.
   */
  class MyTagResolveAndCollectProcessor implements CssElementProcessor {
    List<CssRuleset> matchedRulesets = new LinkedList<CssRuleset>();

    public void process(CssRuleset ruleset) {
      if (!ruleset.isValid()) return;
      final CssSelectorList selectorList = ruleset.getSelectorList();

      if (selectorList != null){
        CssSelector matchingSelector = getMatchingSelector (selectorList.getSelectors());

        if (matchingSelector != null) { // only matches count for resolve
          matchedRulesets.add(ruleset);
        }
      }
    }

    public void process(CssStylesheet stylesheet) {
    }

    public void process(CssDeclaration declaration) {
    }
  }

  /**
   * Also serves as the PropertyNameProcessor for processDependentProperties, which calls back
   * process(name, realOne); myMatchMapToUse and myMatchToTest must be set by processMatch before
   * each callback.
   */
  class MyTagResolveProcessor implements CssElementProcessor, PropertyNameProcessor {
    private Map<String,Match> myMatchMapToUse;
    private Match myMatchToTest;

    public void process(CssRuleset ruleset) {
      final Match[] matches = getMatches(ruleset);
      processMatches(matches);
    }

    private void processMatches(final Match[] matches) {
      for (Match matchToProcess : matches) {
        processMatch(matchToProcess);
      }
    }

    /**
     * Chooses the target map by pseudo-class, creating it on first use, records the declaration's
     * own canonical property name, then the shorthand and longhand names it covers, all with the
     * same match.
     */
    private void processMatch(Match matchToProcess) {
      final CssDeclaration declaration = matchToProcess.getDeclaration();
      String propertyName = CssDescriptorsUtil.getCannonicalPropertyName(declaration);

      String pseudoClass = matchToProcess.getPseudoClass();
      if (pseudoClass != null){
        Map<String,Match> map = myPseudoClassesMatchMap.get(pseudoClass);
        if (map == null){
          map = new LinkedHashMap<String,Match>(5);
          myPseudoClassesMatchMap.put(pseudoClass, map);
        }

        myMatchMapToUse = map;
      }
      else{
        myMatchMapToUse = myMatchMap;
      }

      myMatchToTest = matchToProcess;
      process(propertyName, true);

      // handle short-hand styles
      processDependentProperties(declaration, this);
    }

    /**
     * Inline declarations arrive here; their Match has no selector and no pseudo-class, so they go
     * to myMatchMap.
     */
    public void process(CssDeclaration declaration) {
      processMatch(CssResolverImpl.getMatch(declaration));
    }

    public void process(CssStylesheet stylesheet) {
    }

    /**
     * No entry yet: store the match only for a real name, so shorthand names found by prefix
     * stripping never create entries and only update existing ones. Same declaration: keep the
     * existing match. Different declaration: the new match wins when existing.compareTo(new) is at
     * most 0, so ties go to the later one, and the listener hears which declaration overrode
     * which. Always returns true, so the traversal never stops here.
     */
    public boolean process(String propertyName, boolean realOne) {
      Match existingMatch = myMatchMapToUse.get(propertyName);
      Match match = null;
      if (existingMatch == null) {
        if (realOne) {
          match = myMatchToTest;
          if(myListener!=null) myListener.propertyMatched(propertyName, match.getDeclaration());
        }
      } else {
        if (!existingMatch.getDeclaration().equals(myMatchToTest.getDeclaration())) {
          match = (existingMatch.compareTo(myMatchToTest) <= 0) ? myMatchToTest : existingMatch;

          if(match == myMatchToTest){
            if(myListener!=null) myListener.propertyOverriden(propertyName, existingMatch.getDeclaration(),
                                                              myMatchToTest.getDeclaration());
          }
          else {
            if(myListener!=null) myListener.propertyOverriden(propertyName, myMatchToTest.getDeclaration(),
                                                              existingMatch.getDeclaration());
          }
        }
        else match = existingMatch;
      }
      if (match != null) myMatchMapToUse.put(propertyName, match);
      return true;
    }
  }

  /**
   * The processor is told about the stylesheet first, then each of its rulesets in order. With
   * fromRefes false, the rulesets come from the ruleset list, and a missing list processes none.
   */
  public static void processStylesheet(CssStylesheet stylesheet, final CssElementProcessor processor, boolean fromRefes) {
    processor.process(stylesheet);
    CssRuleset[] rulesets;

    if (fromRefes) rulesets = stylesheet.getRulesets();
    else {
      CssRulesetList rulesetList = stylesheet.getRulesetList();
      rulesets = rulesetList != null ? rulesetList.getRulesets():null;
    }
    if (rulesets == null) return;
    for (CssRuleset ruleset : rulesets) {
      processor.process(ruleset);
    }
  }

  /**
   * Plain winners come first, then those of each pseudo-class map; the set drops a declaration
   * that won several property names, such as a shorthand and its longhands.
   */
  private CssDeclaration[] getDeclarationsFromMatchMap() {
    final Set<CssDeclaration> set = new LinkedHashSet<CssDeclaration>(myMatchMap.size());

    for(Match match:myMatchMap.values()){
      set.add(match.getDeclaration());
    }
    for(Map<String,Match> map:myPseudoClassesMatchMap.values()){
      for(Match match:map.values()){
        set.add(match.getDeclaration());
      }
    }
    return set.toArray(new CssDeclaration[set.size()]);
  }

  private static Match getMatch(CssDeclaration declaration) {
    return new Match(null, declaration, null);
  }

  /**
   * Builds one Match per declaration of the ruleset, all sharing the first matching selector. A
   * selector list with errors, no matching selector or no block gives no matches. The pseudo-class
   * is taken from the last suffix of the last simple selector. Example: in ul li a:hover that
   * suffix is hover, while in a:hover span the last part has no suffix and the matches go to
   * myMatchMap.
   */
  private Match[] getMatches(CssRuleset ruleset) {
    final CssSelectorList selectorList = ruleset.getSelectorList();
    final Match[] matches;
    if(selectorList.containsErrors()) matches = ZERO_MATCHES;
    else{
      CssSelector selector = getMatchingSelector(selectorList.getSelectors());
      CssDeclaration[] declarations = selector != null && ruleset.getBlock() != null ? ruleset.getBlock().getDeclarations():ZERO_DECLARATIONS;
      matches = new Match[declarations.length];
      // The empty declaration array doubles as an empty element array when no selector matched.
      PsiElement[] elements = selector != null ? selector.getElements() : ZERO_DECLARATIONS;
      String pseudoClass = null;

      if (elements.length > 0) {
        final PsiElement element = elements[elements.length - 1];
        if(element instanceof CssSimpleSelector){
          CssSelectorSuffix[] selectorSuffixes = ((CssSimpleSelector)element).getSelectorSuffixes();

          if (selectorSuffixes.length > 0) {
            CssSelectorSuffix selectorSuffix = selectorSuffixes[selectorSuffixes.length - 1];
            if(selectorSuffix instanceof CssPseudoClass){
              pseudoClass = ((CssPseudoClass)selectorSuffix).getName();
            }
          }
        }
      }

      for (int i = 0; i < matches.length; i++) {
        matches[i] = new Match (selector, declarations[i], pseudoClass);
      }
    }
    return matches;
  }

  /**
   * Returns the first valid selector in source order that matches myTag, not the most specific
   * one, or null when none matches or the array is null.
   */
  @Nullable
  private CssSelector getMatchingSelector(CssSelector[] selectors) {
    CssSelector result = null;

    if (selectors != null) {
      for (CssSelector selector : selectors) {
        if (selector.isValid() && selector.isMatch(myTag, this)) {
          result = selector;
          break;
        }
      }
    }
    return result;
  }

  /**
   * For a shorthand descriptor, each referenced name is reported as real and then expanded in
   * turn: a nested shorthand recursively, otherwise through handleElementaryProperty. The result
   * is false as soon as the processor returns false. A null descriptor or one with no referenced
   * names does nothing and returns true.
   */
  private static boolean processDependentPropertiesInner(String propertyName, CssPropertyDescriptor d, PropertyNameProcessor processor) {
    if (d == null) return true;
    String[] refNames = d.getRefNames();

    if (refNames != null) {
      for (String name : refNames) {
        // A reference to border-top-color is renamed to the current shorthand plus -color.
        // Example: while expanding border-left it becomes border-left-color.
        if (BORDER_TOP_COLOR_PROPERTY_NAME.equals(name)) name = propertyName + COLOR_PROPERTY_SUFFIX;
        if (!processor.process(name, true)) return false;
        CssPropertyDescriptor nestedDescriptor = CssDescriptorsUtil.getPropertyDescriptor(name, null);

        if (nestedDescriptor != null && nestedDescriptor.getRefNames() != null) {
          if (!processDependentPropertiesInner(name, nestedDescriptor, processor)) return false;
        }
        else {
          if (!handleElementaryProperty(name, null, processor)) return false;
        }
      }
    }
    return true;
  }

  /**
   * Each table maps a family base and each suffixed name to the base. Example: padding and
   * padding-top both map to padding, overflow-x maps to overflow, and border-radius-top-left maps
   * to border-radius.
   */
  private static final Map<String,String> ElementaryPropertiesWithPositionedSuffixes = new HashMap<String, String>();
  private static final Map<String,String> ElementaryPropertiesWithPositionedSuffixes2 = new HashMap<String, String>();
  private static final Map<String,String> ElementaryPropertiesWithPositionedSuffixes3 = new HashMap<String, String>();

  /**
   * Suffix tables used with the three maps above, in the order handleElementaryProperty generates
   * names.
   */
  @NonNls private static final String[] POSITION_SUFFIXES = {"-top","-right","-bottom","-left"};
  @NonNls private static final String[] POSITION_SUFFIXES2 = {"-x", "-y"};
  @NonNls private static final String[] POSITION_SUFFIXES3 = {"-top-left","-top-right","-bottom-left","-bottom-right"};

  static {
    // Suffixes are appended to the whole base name, so keys such as border-width-top exist;
    // handleElementaryProperty inserts the suffix after the first word instead.
    String[] POSITIONED_ELEMENTS = {"padding","margin","border-width","border-style","border-color"};
    String[] POSITIONED_ELEMENTS2 = {"overflow"};
    String[] POSITIONED_ELEMENTS3 = {"border-radius"};

    for (String el : POSITIONED_ELEMENTS) {
      ElementaryPropertiesWithPositionedSuffixes.put(el, el);
      for (String s : POSITION_SUFFIXES) {
        ElementaryPropertiesWithPositionedSuffixes.put(el + s, el);
      }
    }

    for (String el : POSITIONED_ELEMENTS2) {
      ElementaryPropertiesWithPositionedSuffixes2.put(el, el);
      for (String s : POSITION_SUFFIXES2) {
        ElementaryPropertiesWithPositionedSuffixes2.put(el + s, el);
      }
    }

    for (String el : POSITIONED_ELEMENTS3) {
      ElementaryPropertiesWithPositionedSuffixes3.put(el, el);
      for (String s : POSITION_SUFFIXES3) {
        ElementaryPropertiesWithPositionedSuffixes3.put(el + s, el);
      }
    }
  }

  /**
   * Returns false only when the declaration has no descriptor. A shorthand is expanded through its
   * referenced names. Otherwise every prefix ending before a dash, longest first, is reported as a
   * non-real name when it has a descriptor, and then positioned longhands of the name itself are
   * added. Example: for border-top-width the prefixes border-top and then border are offered, and
   * the existing entries for them are updated.
   */
  public static boolean processDependentProperties(CssDeclaration declaration, PropertyNameProcessor processor) {

    CssPropertyDescriptor descriptor = declaration.getDescriptor();
    String propertyName = CssDescriptorsUtil.getCannonicalPropertyName(declaration);
    if (descriptor == null) return false;
    String shortHandPropertyName;

    if (descriptor.getRefNames() != null) {
      // it is a short-hand alias property
      processDependentPropertiesInner(propertyName, descriptor, processor);
      return true;
    }

    for(int ind = propertyName.lastIndexOf('-'); ind != -1; ind = propertyName.lastIndexOf('-', ind - 1)) {
      String elementName;
      shortHandPropertyName = propertyName.substring(0,ind);
      // A prefix that is itself a key of one of the tables is replaced by its family base before
      // its descriptor is looked up.
      elementName = ElementaryPropertiesWithPositionedSuffixes.get(shortHandPropertyName);
      if (elementName == null) elementName = ElementaryPropertiesWithPositionedSuffixes2.get(shortHandPropertyName);
      if (elementName == null) elementName = ElementaryPropertiesWithPositionedSuffixes3.get(shortHandPropertyName);
      if (elementName != null) shortHandPropertyName = elementName;
      CssPropertyDescriptor nestedDescriptor = CssDescriptorsUtil.getPropertyDescriptor(shortHandPropertyName, declaration);
      if(nestedDescriptor!=null && !processor.process(shortHandPropertyName, false)) return false;
      // A name starting with a dash reaches index 0, where the prefix is empty; the loop ends
      // there.
      if (ind <= 0) break;
    }
    return handleElementaryProperty(propertyName, declaration, processor);
  }

  /**
   * Expands a family base name into its positioned longhands, each reported as real when it has a
   * descriptor. A name that is already a positioned longhand, such as padding-top, maps to a
   * different base and is left alone. Returns false only when the processor asks to stop.
   */
  private static boolean handleElementaryProperty(String propertyName, PsiElement context, PropertyNameProcessor processor) {
    String positionedPropertyName = ElementaryPropertiesWithPositionedSuffixes.get(propertyName);
    String[] table = POSITION_SUFFIXES;
    if (positionedPropertyName == null) {
      positionedPropertyName = ElementaryPropertiesWithPositionedSuffixes2.get(propertyName);
      table = POSITION_SUFFIXES2;
    }
    if (positionedPropertyName == null) {
      positionedPropertyName = ElementaryPropertiesWithPositionedSuffixes3.get(propertyName);
      table = POSITION_SUFFIXES3;
    }
    if (propertyName.equals(positionedPropertyName)) {
      int i = propertyName.indexOf('-');
      // The suffix goes after the first word. Example: border-width gives border-top-width through
      // border-left-width, border-radius gives border-top-left-radius, and padding, which has no
      // dash, gives padding-top.
      String shortHandPropertyName = (i != -1) ? propertyName.substring(0, i):propertyName;
      String propertySuffix = (i != -1) ? propertyName.substring(i):"";

      for (String s : table) {
        String definedPropertyName = shortHandPropertyName + s + propertySuffix;
        CssPropertyDescriptor nestedDescriptor = CssDescriptorsUtil.getPropertyDescriptor(definedPropertyName, context);

        if (nestedDescriptor != null && !processor.process(definedPropertyName, true)) return false;
      }
    }
    return true;
  }
}
