/*
 * Finds the CSS stylesheets that an XHTML file pulls in through its link tags, along with their
 * screen imports, and caches the result for each file as a CachedValue stored in the file's user
 * data. getInfo builds an instance whose constructor runs initStylesheets: gatherLinks picks the
 * href value elements of qualifying link tags, getStylesheets resolves each one and follows
 * imports depth first, and each link gets a title-based name. Accessors call checkIfModified,
 * which rebuilds the stylesheet state when a recorded modification stamp no longer matches. A
 * project-wide default stylesheet, parsed from a bundled resource, is put first when agent
 * stylesheet use is on.
 */
package com.intellij.psi.css.resolve.impl;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.css.CssSupportLoader;
import com.intellij.psi.css.impl.SplitUtil;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Processor;
import com.intellij.xml.util.HtmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XhtmlFileInfo {
  /**
   * Key under which getInfo stores the cached value in the XmlFile's user data.
   */
  private static final Key<CachedValue<XhtmlFileInfo>> XHTML_FILE_INFO = Key.create("XhtmlFileInfo");
  private static final Logger LOG = Logger.getInstance("#com.intellij.psi.css.resolve.impl.XhtmlFileInfo");

  private final XmlFile myXhtmlFile;
  /**
   * Stamp of the XHTML file read at construction; checkIfModified compares the current stamp
   * against it.
   */
  private final long myModificationStamp;
  /**
   * One entry per collected stylesheet, imported ones included, holding its containing file and
   * that file's stamp as read at construction.
   */
  private final Pair[] myPairs;

  /**
   * Stylesheets in discovery order: each linked sheet is followed by its screen imports, depth
   * first, with duplicates dropped.
   */
  private CssStylesheet[] myStylesheets = new CssStylesheet[0];
  /**
   * Parallel to the link elements, not to myStylesheets: entry i is the title of link i, a
   * generated alternate name, or the persistent name.
   */
  @NonNls private String[] myReferencedStylesheetNames;
  /**
   * Index of the first titled link that is not an alternate; -1 means there is none.
   */
  private int myPreferredCssStylesheetIndex = -1;
  /**
   * Holds only sheets reached directly from a link; imported sheets go into myStylesheets alone.
   */
  private final Set<CssStylesheet> myReferencedStylesheets;

  private static final Key<CachedValue<CssStylesheet>> PREDEFINED_STYLESHEET = Key.create("CssPredefinedStylesheet");

  @NonNls public static final String DEFAULT_STYLESHEET_FILE_NAME = "css2default_.css";
  @NonNls private static final String _INTERNAL_DEFAULT_CSS_NAME = "css2default.css.txt";

  /**
   * getInfo overwrites this on every call, so the shared cached instance reflects the most recent
   * caller's choice.
   */
  private boolean myUseAgentStylesheet;
  private CssStylesheet myPredefinedStylesheet;

  @NonNls private static final String CSS_SUFFIX = ".css";
  @NonNls private static final String TEXT_CSS_TYPE = "text/css";

  XhtmlFileInfo(XmlFile xhtmlFile) {
    assert xhtmlFile != null;
    myXhtmlFile = xhtmlFile;
    myModificationStamp = xhtmlFile.getModificationStamp();
    myReferencedStylesheets = new HashSet<CssStylesheet>(2);
    initStylesheets();
    // Must run after initStylesheets, because getPairs reads the myStylesheets array that
    // initStylesheets fills.
    myPairs = getPairs();
  }

  @Nullable
  private static CssStylesheet  getPredefinedStylesheet(@NotNull final Project project) {
    // One cached value per project, so every file of the project shares the parsed default
    // stylesheet.
    CachedValue<CssStylesheet> cachedValue = project.getUserData(PREDEFINED_STYLESHEET);

    if (cachedValue == null) {
      final PsiManager manager = PsiManager.getInstance(project);
      CachedValuesManager cachedValuesManager = CachedValuesManager.getManager(manager.getProject());

      cachedValue = cachedValuesManager.createCachedValue(new CachedValueProvider<CssStylesheet>() {
        // Parses the bundled text as a CSS file and yields its stylesheet; the result is null when
        // loading fails or the parsed file is not a CssFile.
        public Result<CssStylesheet> compute() {
          String s = loadDefaultCssContent();
          if (s!=null) {
            final PsiFile fileFromText =
              PsiFileFactory.getInstance(manager.getProject()).createFileFromText(DEFAULT_STYLESHEET_FILE_NAME,
                                                                                  CssSupportLoader.CSS_FILE_TYPE,
                                                                                  s);
            if (fileFromText instanceof CssFile) {
              CssFile cssFile = (CssFile)fileFromText;
              return new Result<CssStylesheet>(cssFile.getStylesheet(), null);
            }
          }
          return new Result<CssStylesheet>(null, null);
        }
      });
      project.putUserData(PREDEFINED_STYLESHEET,cachedValue);
    }

    return cachedValue.getValue();
  }

  @Nullable
  private static String loadDefaultCssContent() {
    // The resource name is resolved relative to this class's package.
    final InputStream stream = XhtmlFileInfo.class.getResourceAsStream(_INTERNAL_DEFAULT_CSS_NAME);
    try {
      return FileUtil.loadTextAndClose(new InputStreamReader(stream));
    }
    catch (IOException e) {
      LOG.error(e);
      return null;
    } finally {
      try {
        stream.close();
      } catch (IOException e) {
        LOG.error(e);
      }
    }
  }

  private void initStylesheets() {
    // Rebuilds the stylesheets, names and referenced set from the current file content.
    myPredefinedStylesheet = getPredefinedStylesheet(myXhtmlFile.getProject());
    myReferencedStylesheets.clear();

    final PsiElement[] linkUrls = gatherLinks(myXhtmlFile);

    if (linkUrls != null) {
      myStylesheets = getStylesheets(linkUrls);
      myReferencedStylesheetNames = new String[linkUrls.length];
      int nonQualifiedAlternateCount = 0;

      for(int i = 0; i < linkUrls.length; ++i) {
        // Each link element is an href attribute value, so its parent is the attribute and the
        // attribute's parent is the link tag.
        final XmlTag tag = (XmlTag)linkUrls[i].getParent().getParent();
        String title = tag.getAttributeValue("title");
        final String rel = tag.getAttributeValue("rel");
        // Substring match, so a rel of "alternate stylesheet" counts as an alternate.
        final boolean isAlternate = rel != null && rel.indexOf("alternate") != -1;

        if (title == null && rel != null && isAlternate) {
          // Untitled alternates are numbered: the first gets "alternate" because the
          // pre-incremented count is 1, the second gets "alternate2", the third "alternate3".
          title = "alternate" + (++nonQualifiedAlternateCount != 1 ? String.valueOf(nonQualifiedAlternateCount):"");
        }
        if (!isAlternate) {
          // Only the first titled non-alternate link becomes the preferred one; later titled links
          // keep their names but do not replace it.
          if (title != null && myPreferredCssStylesheetIndex == -1) {
            myPreferredCssStylesheetIndex = i;
          }
        }
        myReferencedStylesheetNames[i] = (title == null) ? CssResolverImpl.PERSISTENT_STYLE_SHEET_NAME : title;
      }
    } else {
      myStylesheets = new CssStylesheet[0];
      myReferencedStylesheetNames = ArrayUtil.EMPTY_STRING_ARRAY;
    }
  }

  /**
   * Applies processLinkTag to each tag that HtmlUtil.processLinks reports; returning true keeps
   * the walk going, so the result follows document order.
   */
  public static PsiElement[] gatherLinks(final XmlFile xhtmlFile) {
    final List<PsiElement> result = new ArrayList<PsiElement>();

    HtmlUtil.processLinks(xhtmlFile,new Processor<XmlTag>() {
      public boolean process(XmlTag xmlTag) {
        processLinkTag(xmlTag, result);
        return true;
      }
    });

    return result.toArray(new PsiElement[result.size()]);
  }

  private CssStylesheet[] getStylesheets(@NotNull final PsiElement[] linkElements) {
    final List<CssStylesheet> result = new ArrayList<CssStylesheet>();

    for (final PsiElement linkElement : linkElements) {
      findOneStyleSheet(linkElement, result, myXhtmlFile, true);
    }
    return ArrayUtil.toObjectArray(result, CssStylesheet.class);
  }

  /**
   * Keeps a link only if it has an href, a missing type is backed by a ".css" href, any type given
   * is "text/css", and media is absent or lists screen or all. Example: href "a.css" with no type
   * and media "print" is skipped, while media "print,screen" is kept.
   */
  private static void processLinkTag(@NotNull final XmlTag tag, @NotNull final List<PsiElement> result) {
    final String type = tag.getAttributeValue("type");
    final String href = tag.getAttributeValue("href");

    if (href == null) return;
    if (type == null && !href.endsWith(CSS_SUFFIX)) return;
    String media = tag.getAttributeValue("media");
    if ( (type == null || TEXT_CSS_TYPE.equals(type)) &&
         ( media == null ||
           SplitUtil.contains(media,"screen",",") ||
           SplitUtil.contains(media,"all",",")
         )
       )
    {
      final XmlAttribute attribute = tag.getAttribute("href");
      if (attribute != null) {
        XmlAttributeValue valueElement = attribute.getValueElement();
        if (valueElement != null) result.add(valueElement);
      }
    }
  }

  /**
   * True only for sheets linked directly, not for sheets reached through imports.
   */
  boolean isReferencedStyleSheet(final CssStylesheet stylesheet) {
    return myReferencedStylesheets.contains(stylesheet);
  }

  @Nullable
  String getPreferredStylesheetName() {
    // Returns null when no titled non-alternate link exists.
    return (myPreferredCssStylesheetIndex == -1) ? null : myReferencedStylesheetNames[myPreferredCssStylesheetIndex];
  }

  public CssStylesheet[] getLinkStylesheets() {
    checkIfModified();

    return getLinkStylesheets(myUseAgentStylesheet);
  }

  private CssStylesheet[] getLinkStylesheets(boolean withAgentStylesheet) {
    // The default sheet goes first, ahead of every linked sheet; a new array is built here,
    // whereas the other path returns the internal array itself.
    if (withAgentStylesheet && myPredefinedStylesheet != null) {
      final List<CssStylesheet> result = new ArrayList<CssStylesheet>(Arrays.asList(myStylesheets));
      result.add(0,myPredefinedStylesheet);

      return result.toArray(new CssStylesheet[result.size()]);
    }
    return myStylesheets;
  }

  @NonNls
  String[] getReferencedStylesheetNames() {
    checkIfModified();
    return myReferencedStylesheetNames;
  }

  public XmlFile getXhtmlFile() {
    return myXhtmlFile;
  }

  private void checkIfModified() {
    // Modified means the XHTML stamp or any recorded stylesheet file stamp differs from the value
    // read at construction.
    boolean modified = false;

    if (myModificationStamp == myXhtmlFile.getModificationStamp()) {
      for (Pair pair : myPairs) {
        if (pair.getModificationStamp() != pair.getFile().getModificationStamp()) {
          modified = true;
          break;
        }
      }
    } else {
      modified = true;
    }

    if (modified) {
      initStylesheets();
    }
  }

  private void findOneStyleSheet(final PsiElement linkUrl, final List<CssStylesheet> collection, final PsiFile base,
                                 final boolean referenced)
  {
    // A CssFile argument is used as is; anything else is resolved against base, and a resolved
    // non-CSS file is asked for its CSS-language view.
    CssFile file = null;

    if (!(linkUrl instanceof CssFile)) {
      final PsiFile psiFile = CssResolverImpl.resolveFile(linkUrl, base);

      if (psiFile instanceof CssFile) {
        file = (CssFile)psiFile;
      } else if (psiFile != null) {
        PsiFile cssfile = psiFile.getViewProvider().getPsi(CssSupportLoader.CSS_FILE_TYPE.getLanguage());

        if (cssfile instanceof CssFile) {
          file = (CssFile)cssfile;
        }
      }
    } else {
      file = (CssFile)linkUrl;
    }

    if (file == null) return;

    final CssStylesheet stylesheet = file.getStylesheet();

    // Skipping sheets already collected avoids duplicates and stops endless recursion when
    // stylesheets import each other.
    if (collection.contains(stylesheet)) return;

    if (referenced) myReferencedStylesheets.add(stylesheet);
    collection.add(stylesheet);

    for (final CssImport anImport : stylesheet.getImports()) {
      // Imports are resolved against the importing file so relative URIs work, and they are passed
      // as not referenced.
      if (anImport.isScreen()) findOneStyleSheet(anImport.getUriElement(), collection, file, false);
    }
  }

  private Pair[] getPairs() {
    // Records each collected sheet's file and its current stamp, which checkIfModified compares
    // against later.
    Collection<Pair> collection = new ArrayList<Pair>();

    for (final CssStylesheet myStylesheet : myStylesheets) {
      final PsiFile containingFile = myStylesheet.getContainingFile();
      collection.add(new Pair(containingFile, containingFile.getModificationStamp()));
    }
    return ArrayUtil.toObjectArray(collection, Pair.class);
  }

  public void setUseAgentStyleSheet(boolean useAgentStylesheet) {
    myUseAgentStylesheet = useAgentStylesheet;
  }

  @Nullable
  public static XhtmlFileInfo getInfo(@NotNull final XmlFile file, boolean useAgentStylesheets) {
    // The cached value is created once per file; later calls only read it and update the agent
    // stylesheet flag.
    CachedValue<XhtmlFileInfo> cachedValue = file.getUserData(XHTML_FILE_INFO);

    if (cachedValue == null) {
      final Project project = file.getProject();
      final PsiManager manager = PsiManager.getInstance(project);
      CachedValuesManager cachedValuesManager = CachedValuesManager.getManager(manager.getProject());
      cachedValue = cachedValuesManager.createCachedValue(new CachedValueProvider<XhtmlFileInfo>() {
          public Result<XhtmlFileInfo> compute() {
            final XhtmlFileInfo info = new XhtmlFileInfo(file);

            final Set<PsiFile> stylesheetFiles = new HashSet<PsiFile>();
            // A fresh instance starts with the agent flag off, so the dependencies cover only the
            // file and its linked and imported stylesheet files, not the default sheet.
            final CssStylesheet[] stylesheets = info.getLinkStylesheets();
            for (final CssStylesheet stylesheet : stylesheets) {
              stylesheetFiles.add(stylesheet.getContainingFile());
            }

            final Object[] dependencies = ArrayUtil.toObjectArray(stylesheetFiles);
            return new Result<XhtmlFileInfo>(info, new Object[]{file, dependencies});
          }
        }, false);
      file.putUserData(XHTML_FILE_INFO, cachedValue);
    }

    final XhtmlFileInfo fileInfo = cachedValue.getValue();

    if (fileInfo != null) {
      fileInfo.setUseAgentStyleSheet(useAgentStylesheets);
    }
    return fileInfo;
  }

  private static final class Pair {
    private final PsiFile myFile;
    private final long myModificationStamp;

    private Pair(final PsiFile file, final long modificationStamp) {
      myFile = file;
      myModificationStamp = modificationStamp;
    }

    private PsiFile getFile() {
      return myFile;
    }

    private long getModificationStamp() {
      return myModificationStamp;
    }
  }

  public int getLinksCount() {
    // Counts every collected stylesheet, imported ones included, not just the link tags.
    return myStylesheets.length;
  }
}
