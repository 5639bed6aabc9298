/*
 * Indexes, per file, the id, class and color values that language-specific providers report, keyed
 * by the value text and storing for each key the list of its occurrences. The constructor loads
 * providers from the extension point into a map keyed by language. The input filter admits only
 * files whose language has a provider, and the indexer asks that provider to report each
 * occurrence through a callback. The externalizer writes and reads the occurrence lists in a fixed
 * binary layout, and callers such as the go-to-symbol contributor read them by key.
 */
package com.intellij.psi.css.index;

import com.intellij.lang.Language;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import com.intellij.util.containers.FactoryMap;
import com.intellij.util.containers.HashMap;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CssIndex extends FileBasedIndexExtension<String, List<CssIndex.Entry>> {
  private static final Logger LOG = Logger.getInstance("#com.intellij.psi.css.index.CssIdClassIndex");
  /**
   * One occurrence: its offset in the file text, its kind from the byte constants below, and the
   * value text; equality and hash cover all three fields.
   */
  public static class Entry {
    public final static byte ID = 0;
    public final static byte CLASS = 1;
    public final static byte COLOR_VALUE = 2;
    public final static byte COLOR_VALUE_RGB = 3;
    public final byte type;
    public final String value;
    public final int offset;

    Entry(int offset, byte type, String value) {
      this.offset = offset;
      this.type = type;
      this.value = value;
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final Entry entry = (Entry)o;

      if (offset != entry.offset) return false;
      if (type != entry.type) return false;
      if (value != null ? !value.equals(entry.value) : entry.value != null) return false;

      return true;
    }

    public int hashCode() {
      int result = type;
      result = 31 * result + (value != null ? value.hashCode() : 0);
      result = 31 * result + offset;
      return result;
    }


  }

  public static final ID<String, List<Entry>> CSS_INDEX = ID.create("CssIndex");
  private final EnumeratorStringDescriptor myKeyDescriptor = new EnumeratorStringDescriptor();
  private final Map<Language, CssIndexProvider> myProviders = new HashMap<Language, CssIndexProvider>();

  private final FileBasedIndex.InputFilter myInputFilter = new FileBasedIndex.InputFilter() {
    public boolean acceptInput(final VirtualFile file) {
      final FileType fileType = file.getFileType();
      // A file type that is not a language file type, or a language with no registered provider,
      // is never indexed.
      return fileType instanceof LanguageFileType && myProviders.containsKey(((LanguageFileType)fileType).getLanguage());
    }
  };

  private final DataExternalizer<List<Entry>> myValueExternalizer = new DataExternalizer<List<Entry>>() {
    public void save(final DataOutput out, final List<Entry> value) throws IOException {
      // The layout is a short entry count, then for each entry an int offset, a byte type and a
      // modified-UTF-8 value; read must consume the fields in exactly this order.
      out.writeShort(value.size());
      for (Entry item: value) {
        out.writeInt(item.offset);
        out.writeByte(item.type);
        out.writeUTF(item.value);
      }
    }

    private Entry readEntry(@NotNull DataInput in) throws IOException {
      return new Entry(
        in.readInt(),
        in.readByte(),
        in.readUTF()
      );
    }

    public List<Entry> read(final DataInput in) throws IOException {
      final int savedSize = in.readShort();
      // A single entry is returned as an immutable singleton list; any other count, including
      // zero, produces a new ArrayList.
      if (savedSize == 1) return Collections.singletonList(readEntry(in));
      final ArrayList<Entry> result = new ArrayList<Entry>();
      for(int i = 0; i < savedSize;++i) {
        result.add(readEntry(in));
      }
      return result;
    }
  };

  public CssIndex() {
    // Every provider is registered here, so the language map is complete before the filter or the
    // indexer use it.
    for(CssIndexProvider provider: (CssIndexProvider[])Extensions.getExtensions(CssIndexProvider.EXTENSION_POINT_NAME)) {
      registerProvider(provider);
    }
  }

  static Collection<String> getAllClassesAndIds(final Project project) {
    return FileBasedIndex.getInstance().getAllKeys(CSS_INDEX, project);
  }

  private void registerProvider(final @NotNull CssIndexProvider provider) {
    final Language[] languages = provider.getSupportedLanguages();
    for(Language language: languages) {
      // A duplicate language is logged as an error, and the later provider still replaces the
      // earlier one.
      if (myProviders.containsKey(language)) {
        LOG.error("CssIndexProvider for language: "+language.getID()+" was already registered!");
      }
      myProviders.put(language, provider);
    }
  }

  public ID<String, List<Entry>> getName() {
    return CSS_INDEX;
  }

  public DataIndexer<String, List<Entry>, FileContent> getIndexer() {
    return new DataIndexer<String,  List<Entry>, FileContent>() {
      @NotNull
      public Map<String,  List<Entry>> map(final FileContent inputData) {
        // The factory map creates an empty list the first time a value is looked up, so
        // occurrences group by value: class btn reported at offsets 10 and 40 yields key btn with
        // two entries.
        final Map<String,  List<Entry>> result = new FactoryMap<String,  List<Entry>>() {
          protected List<CssIndex.Entry> create(final String key) {
            return new ArrayList<CssIndex.Entry>();
          }
        };
        final VirtualFile file = inputData.getFile();
        // Files that are not NewVirtualFile instances produce an empty map.
        if (!(file instanceof NewVirtualFile)) return result;
        final Language language = ((LanguageFileType)inputData.getFileType()).getLanguage();
        CssIndexProvider idIndexProvider = myProviders.get(language);
        // When the substituted language has no provider, the lookup retries with the language of
        // the unsubstituted file type.
        if (idIndexProvider == null) {
          idIndexProvider = myProviders.get(((LanguageFileType)inputData.getFileTypeWithoutSubstitution()).getLanguage());
        }
        idIndexProvider.indexValues(language, inputData.getContentAsText(), new CssIndexProvider.CssIndexCallback() {
          public void index(final int offset, final byte type, final @NotNull String value) {
            result.get(value).add(new Entry(offset, type, value));
          }
        });
        return result;
      }
    };
  }

  public KeyDescriptor<String> getKeyDescriptor() {
    return myKeyDescriptor;
  }

  public DataExternalizer<List<Entry>> getValueExternalizer() {
    return myValueExternalizer;
  }

  public FileBasedIndex.InputFilter getInputFilter() {
    return myInputFilter;
  }
      
  public boolean dependsOnFileContent() {
    return true;
  }

  /**
   * A changed number makes the platform discard and rebuild the stored data, so a change to the
   * layout above must come with a new number here.
   */
  public int getVersion() {
    return 1; 
  }
}
