/*
 * Builds a file-based index whose keys are the family names written in font and font-family
 * declarations of CSS files on the local or temporary file system. The input filter decides which
 * files reach the indexer. The indexer lexes each file with the CSS highlighting lexer and uses
 * two flags to track whether the current token sits inside the value of such a property. Each
 * non-empty identifier or unquoted string found there becomes a key with no value, so the index
 * records only which files mention a family.
 */
package com.intellij.psi.css.index;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;
import com.intellij.psi.css.CssSupportLoader;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighterLexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.HashMap;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.ScalarIndexExtension;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CssFontFamilyIndex extends ScalarIndexExtension<String> {
  public static final String FONT_PROPERTY = "font";
  public static final ID<String, Void> INDEX_ID = ID.create("css.font.family.index");

  private final DataIndexer<String, Void, FileContent> myIndexer = new DataIndexer<String, Void, FileContent>() {
    @NotNull
    public Map<String,Void> map(final FileContent inputData) {
      final CharSequence input = inputData.getContentAsText();
      // The cast relies on the input filter, which only passes files of the CSS file type.
      final Language language = ((LanguageFileType)inputData.getFileType()).getLanguage();


      if (language == CssSupportLoader.CSS_FILE_TYPE.getLanguage()) {
        final Lexer lexer = new CssHighlighterLexer();
        lexer.start(input);
        final Map<String,Void> result = new HashMap<String, Void>();
        IElementType tokenType = lexer.getTokenType();
        boolean afterFontFamily = false;
        boolean insidePropertyValue = false;
        while (tokenType != null) {
          if (tokenType == CssElementTypes.CSS_PROPERTY_NAME) {
            String s = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd()).toString();
            // Set on every property name and not cleared at a semicolon, so it stays true until
            // the next property name is read.
            afterFontFamily = isFontOrFontFamily(s);
          } else if (tokenType == CssElementTypes.CSS_COLON) {
            insidePropertyValue = true;
          } else if (tokenType == CssElementTypes.CSS_SEMICOLON || tokenType == CssElementTypes.CSS_RBRACE) {
            // A semicolon or closing brace ends the value, so identifiers in selectors or in later
            // text are not taken as families.
            insidePropertyValue = false;
          } else if (afterFontFamily && insidePropertyValue &&
                     (tokenType == CssElementTypes.CSS_IDENT || tokenType == CssElementTypes.CSS_STRING_TOKEN)) {
            String fontFamily = input.subSequence(lexer.getTokenStart(), lexer.getTokenEnd()).toString();
            // For font-family: "Times New Roman", serif; the string token is unquoted to Times New
            // Roman and serif is kept as is, giving two keys.
            fontFamily = StringUtil.unquoteString(fontFamily);
            if (fontFamily.length() > 0) {
              result.put(fontFamily, null);
            }
          }
          lexer.advance();
          tokenType = lexer.getTokenType();
        }
        return result;
      }
      return Collections.emptyMap();
    }
  };

  public static boolean isFontOrFontFamily(final String s) {
    return s.equals("font-family") || s.equals("font");
  }

  private final FileBasedIndex.InputFilter myInputFilter = new FileBasedIndex.InputFilter() {
    public boolean acceptInput(final VirtualFile file) {
      return (file.getFileSystem() == LocalFileSystem.getInstance() || file.getFileSystem() instanceof TempFileSystem) &&
             file.getFileType() == CssSupportLoader.CSS_FILE_TYPE;
    }
  };



  public ID<String, Void> getName() {
    return INDEX_ID;
  }

  public DataIndexer<String, Void, FileContent> getIndexer() {
    return myIndexer;
  }

  public KeyDescriptor<String> getKeyDescriptor() {
    return new EnumeratorStringDescriptor();
  }

  public FileBasedIndex.InputFilter getInputFilter() {
    return myInputFilter;
  }

  public boolean dependsOnFileContent() {
    return true;
  }

  /**
   * A changed number makes the platform rebuild this index's stored data.
   */
  public int getVersion() {
    return 0; 
  }
}
