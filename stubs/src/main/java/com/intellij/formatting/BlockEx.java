// Stand-in for the IDE host: a formatter block that names its language.
package com.intellij.formatting;

import com.intellij.lang.Language;

public interface BlockEx extends Block {
  Language getLanguage();
}
