// Stand-in for the IDE host: the Settings dialog's editor (here no dialog holds one).
package com.intellij.openapi.options.newEditor;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.SearchableConfigurable;

public interface OptionsEditor {
  DataKey<OptionsEditor> KEY = DataKey.create("options.editor");

  SearchableConfigurable findConfigurableById(String id);

  void clearSearchAndSelect(Configurable configurable);
}
