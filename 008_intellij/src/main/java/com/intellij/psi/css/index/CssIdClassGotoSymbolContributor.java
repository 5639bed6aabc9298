/*
 * Supplies the go-to-symbol popup with the CSS ids and class names held in CssIndex. getNames
 * lists every key of that index for the project. Once a name is chosen, getItemsByName reads the
 * index entries for it within project scope and keeps only files on the local file system that
 * have a PSI file and a relative path. It wraps each ID or CLASS entry of those files in a
 * navigation item. Each item opens the file at the text offset of the element found at the indexed
 * offset, and exposes that element to the data context.
 */
package com.intellij.psi.css.index;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.FileStatusManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelperRegistrar;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.PsiFileSystemItemUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssIdClassGotoSymbolContributor implements ChooseByNameContributor {
  public String[] getNames(final Project project, final boolean includeNonProjectItems) {
    // Keys are the values of all entry types, so any value the providers index, not just ids and
    // classes, can be listed here.
    final Collection<String> strings = FileBasedIndex.getInstance().getAllKeys(CssIndex.CSS_INDEX, project);
    return strings.toArray(new String[strings.size()]);
  }

  public NavigationItem[] getItemsByName(final String name, final String pattern, final Project project, final boolean includeNonProjectItems) {
    GlobalSearchScope scope = GlobalSearchScope.projectScope(project);
    final List<NavigationItem> result = new ArrayList<NavigationItem>();
    final PsiManager manager = PsiManager.getInstance(project);
    FileBasedIndex.getInstance().processValues(CssIndex.CSS_INDEX, name, null, new FileBasedIndex.ValueProcessor<List<CssIndex.Entry>>() {
      public boolean process(final VirtualFile file, final List<CssIndex.Entry> ids) {
        // Called once per file holding the name, so a long search can be cancelled between files.
        ProgressManager.checkCanceled();
        if (file.getFileSystem() instanceof LocalFileSystem) {
          final PsiFile psiFile = manager.findFile(file);
          // Returning true skips this file but lets processing go on with the next one.
          if (psiFile == null) return true;
          final String relativePath = getRelativePath(psiFile);
          if (relativePath == null) return true;
          for (CssIndex.Entry entry: ids) {
            // Only ID and CLASS entries become items; other entry types fall to the default branch
            // and are dropped.
            switch(entry.type) {
              case CssIndex.Entry.ID:{
                // The stored offset is resolved again against the current PSI file, and an offset
                // with no element at it adds nothing.
                final PsiElement element = psiFile.findElementAt(entry.offset);
                if (element != null) {
                  result.add(new XmlIdNavigationItem(name, file, relativePath, entry.offset, true, element));
                }
                break;
              }
              case CssIndex.Entry.CLASS:{
                final PsiElement element = psiFile.findElementAt(entry.offset);
                if (element != null) {
                  result.add(new XmlIdNavigationItem(name, file, relativePath, entry.offset, false, element));
                }
                break;
              }
              default:
                break;
            }
          }
        }
        return true;
      }
    }, scope);
    return result.toArray(new NavigationItem[result.size()]);
  }

  @Nullable
  private static String getRelativePath(final PsiFile psiFile) {
    final VirtualFile vfile = psiFile.getVirtualFile();
    if (vfile == null) return null;
    // The path runs from the root that the file reference helper finds for this file to the file
    // itself.
    final FileReferenceHelper helper = FileReferenceHelperRegistrar.getNotNullHelper(psiFile);
    final PsiFileSystemItem root = helper.findRoot(psiFile.getProject(), vfile);
    return PsiFileSystemItemUtil.getRelativePath(root, helper.getPsiFileSystemItem(psiFile.getProject(), vfile));
  }

  /**
   * Navigation entry for one id or class occurrence; the boolean picks the id or the class icon.
   */
  private static class XmlIdNavigationItem implements NavigationItem, DataProvider {
    private final String myName;
    private final OpenFileDescriptor myDescriptor;
    private final String myRelativePath;
    private final boolean myId;
    private final PsiElement myElement;
    private int myOffset;

    public XmlIdNavigationItem(final @NotNull String name,
                               final @NotNull VirtualFile file,
                               final @NotNull String relativePath,
                               final int offset,
                               final boolean id,
                               final @NotNull PsiElement element) {
      myName = name;
      // Navigation targets the element's text offset, while the location string shows the indexed
      // offset, so the two can differ.
      myDescriptor = new OpenFileDescriptor(element.getProject(), file, element.getTextOffset());
      myRelativePath = relativePath;
      myId = id;
      myElement = element;
      myOffset = offset;
    }

    public Object getData(@NonNls final String dataId) {
      // Hands the resolved element to actions that ask the data context for a PSI element.
      if (LangDataKeys.PSI_ELEMENT.is(dataId)) {
        return myElement;
      }
      return null;
    }

    public String getName() {
      return myName;
    }

    public ItemPresentation getPresentation() {
      return new ItemPresentation() {
        public String getPresentableText() {
          return myName;
        }

        public String getLocationString() {
          // For example, relative path css/site.css and offset 120 give (css/site.css:120).
          return "(" + myRelativePath + ":" + myOffset + ")";
        }

        public Icon getIcon(boolean open) {
          return myId ? IconLoader.getIcon("/xml/html_id.png") : IconLoader.getIcon("/xml/css_class.png");
        }

        public TextAttributesKey getTextAttributesKey() {
          return null;
        }
      };
    }

    public FileStatus getFileStatus() {
      // File status, such as version-control state, comes from the project's status manager for
      // the descriptor's file.
      return FileStatusManager.getInstance(myDescriptor.getProject()).getStatus(myDescriptor.getFile());
    }

    public void navigate(final boolean requestFocus) {
      myDescriptor.navigate(requestFocus);
    }

    public boolean canNavigate() {
      return myDescriptor.canNavigate();
    }

    public boolean canNavigateToSource() {
      return myDescriptor.canNavigateToSource();
    }
  }
}
