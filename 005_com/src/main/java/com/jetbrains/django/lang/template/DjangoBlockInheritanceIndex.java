/*
 * A file-based index whose keys are Django block tag names and whose values are empty, so each key
 * records the files that contain such a block. Only Django template, HTML and XML files pass the
 * input filter. For each of them, MyDataIndexer takes the Django template view of the parsed file
 * and runs a recursive Visitor that collects block names. getItemsByName answers inheritor queries
 * through DefinitionsSearch and keeps only block-name elements.
 */
package com.jetbrains.django.lang.template;

import com.google.common.collect.Lists;
import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.searches.DefinitionsSearch;
import com.intellij.util.Processor;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.ScalarIndexExtension;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.django.lang.template.psi.impl.DjangoBlockNameImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateFileImpl;
import com.jetbrains.django.lang.template.tags.DjangoBlockTag;

import gnu.trove.THashMap;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DjangoBlockInheritanceIndex extends ScalarIndexExtension<String> {
  public static final ID<String,Void> DJANGO_BLOCK_INHERITANCE_INDEX = ID.create("DjangoBlockInheritanceIndex");

  /**
   * Any change to how keys are computed needs a higher version, so that the platform discards
   * previously stored index data.
   */
  private static final int indexVersion = 0;

  private final DataIndexer<String, Void, FileContent> indexer = new MyDataIndexer();

  @NotNull
  @Override
  public ID<String, Void> getName() {
    return DJANGO_BLOCK_INHERITANCE_INDEX;
  }

  @Override
  public int getVersion() {
    return indexVersion;
  }

  @Override
  public boolean dependsOnFileContent() {
    // Because the index depends on content, the indexer reads each file's parsed contents and runs
    // again when they change.
    return true;
  }

  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return new EnumeratorStringDescriptor();
  }

  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return DJANGO_TEMPLATE_INPUT_FILTER;
  }

  @NotNull
  @Override
  public DataIndexer<String, Void, FileContent> getIndexer() {
    return indexer;
  }

  private static class MyDataIndexer implements DataIndexer<String, Void, FileContent> {
    @NotNull
    @Override
    public Map<String, Void> map(final FileContent content) {
      final PsiFile psiFile = content.getPsiFile();
      // A template with two content blocks and one title block yields the keys content and title,
      // because repeated names collapse in the map.
      final Map<String, Void> result = new THashMap<String, Void> ();

      final PsiFile djangoFile = DjangoTemplateLanguage.getDjangoTemplateFile(psiFile);
      // A file whose Django view is not a DjangoTemplateFileImpl produces an empty map and so
      // appears under no key.
      if (djangoFile instanceof DjangoTemplateFileImpl) {
        for (String blockName : collectBlockNames((DjangoTemplateFileImpl) djangoFile)) {
          result.put(blockName, null);
        }
      }
      return result;
    }
  }

  /**
   * Only files of the Django template, HTML or XML file type are indexed. Templates of any other file
   * type never reach the indexer.
   */
  public static final FileBasedIndex.InputFilter DJANGO_TEMPLATE_INPUT_FILTER = new FileBasedIndex.InputFilter() {
    @Override
    public boolean acceptInput(final VirtualFile file) {
      return file.getFileType() == DjangoTemplateFileType.INSTANCE || file.getFileType() == HtmlFileType.INSTANCE ||
             file.getFileType() == XmlFileType.INSTANCE;
    }
  };

  /**
   * Returns every DjangoBlockNameImpl found as a definition of the given block, in search order.
   * Other kinds of definition are dropped, and no match gives an empty list.
   */
  public static List<DjangoBlockNameImpl> getItemsByName(final DjangoBlockNameImpl baseBlock) {
    final List<DjangoBlockNameImpl> result = Lists.newArrayList();

    DefinitionsSearch.search(baseBlock).forEach(new Processor<PsiElement>() {
      @Override
      public boolean process(final PsiElement element) {
        if (element instanceof DjangoBlockNameImpl) {
          result.add((DjangoBlockNameImpl)element);
        }
        // Returning true keeps the search going, so every result is collected.
        return true;
      }
    });

    return result;
  }

  private static List<String> collectBlockNames(@NotNull final DjangoTemplateFileImpl file) {
    final Visitor visitor = new Visitor();
    file.accept(visitor);
    return visitor.getBlockNames();
  }

  private static class Visitor extends DjangoTemplateRecursiveVisitor {
    /**
     * Names are kept in visiting order with duplicates included; map is the only caller that reads
     * them.
     */
    private List<String> blockNames = Lists.newArrayList();

    @Override
    public void visitBlockTag(DjangoBlockTag blockTag) {
      final String name = blockTag.getBlockName();
      // A block tag with no name adds nothing.
      if (name != null) {
        blockNames.add(name);
      }
    }

    public List<String> getBlockNames() {
      return blockNames;
    }
  }
}
