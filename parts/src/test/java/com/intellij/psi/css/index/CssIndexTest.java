/*
 * Looks up CSS index extensions registered at startup and feeds them the fixed TEXT directly. The
 * first test records each (offset, type, value) callback of the index provider as
 * "type:value@offset". The second runs the font-family indexer's map over a hand-made FileContent
 * that answers only the file type and the text.
 */
package com.intellij.psi.css.index;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.css.CssSupportLoader;
import com.intellij.util.indexing.FileContent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CssIndexTest {
  /**
   * In the expected offsets, "menu" is at 1 just past its dot, the id is at 6 on its '#', and the
   * colour is at 20 on its '#'. The colour value is expanded from "abc" to "aabbcc".
   */
  private static final String TEXT = ".menu #top { color: #abc; font-family: Arial, 'Times New Roman'; }\n@media print { .x { font: 12pt Serif } }\n";

  @Test
  void theRegisteredIndexProviderFindsClassesIdsAndColours(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    CssIndexProvider provider = (CssIndexProvider)Registry.extensions("com.intellij.css.cssIndexProvider").get(0);
    List<String> found = new ArrayList<>();
    provider.indexValues(CssSupportLoader.CSS_FILE_TYPE.getLanguage(), TEXT, (offset, type, value) -> found.add(type + ":" + value + "@" + offset));
    // the colour of a declaration block; a class in a media block is a class
    assertEquals(List.of("1:menu@1", "0:top@6", "2:aabbcc@20", "1:x@83"), found);
  }

  @Test
  void theFontFamilyIndexTakesTheFamiliesOfFontAndFontFamily(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    CssFontFamilyIndex index = null;
    // If several registered extensions are CssFontFamilyIndex instances, the last one found is
    // kept.
    for (Object extension : Registry.extensions("com.intellij.fileBasedIndex")) if (extension instanceof CssFontFamilyIndex) index = (CssFontFamilyIndex)extension;
    Map<String, Void> keys = index.getIndexer().map(new FileContent() {
      // A null file is handed over, so the expected keys come from TEXT and the file type alone.
      @Override public VirtualFile getFile() { return null; }
      @Override public FileType getFileType() { return CssSupportLoader.CSS_FILE_TYPE; }
      @Override public FileType getFileTypeWithoutSubstitution() { return CssSupportLoader.CSS_FILE_TYPE; }
      @Override public CharSequence getContentAsText() { return TEXT; }
    });
    // every identifier and string of the value counts, the unit of a size too
    assertEquals(java.util.Set.of("Arial", "Times New Roman", "pt", "Serif"), keys.keySet());
  }
}
