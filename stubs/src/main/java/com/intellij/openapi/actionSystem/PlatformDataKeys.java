// Stand-in for the IDE host: the platform's keys of the data context (the common ones included).
package com.intellij.openapi.actionSystem;

public class PlatformDataKeys extends CommonDataKeys {
  public static final DataKey<com.intellij.openapi.fileEditor.FileEditor> FILE_EDITOR = DataKey.create("fileEditor");
  public static final DataKey<String> HELP_ID = DataKey.create("helpId");
  public static final DataKey<java.awt.Component> CONTEXT_COMPONENT = DataKey.create("contextComponent");
  public static final DataKey<Object> CUT_PROVIDER = DataKey.create("cutProvider");
  public static final DataKey<Object> PASTE_PROVIDER = DataKey.create("pasteProvider");
  public static final DataKey<com.intellij.ide.DefaultTreeExpander> TREE_EXPANDER = DataKey.create("treeExpander");
  public static final DataKey<Object> COPY_PROVIDER = DataKey.create("copyProvider");
  public static final DataKey<Object> DELETE_ELEMENT_PROVIDER = DataKey.create("deleteElementProvider");
  public static final DataKey<Boolean> IS_MODAL_CONTEXT = DataKey.create("isModalContext");
  /**
   * These are new keys, where the platform reuses CommonDataKeys'; lookups go by name, so only
   * NAVIGATABLE_ARRAY misses data put under the inherited key.
   */
  public static final DataKey<com.intellij.pom.Navigatable> NAVIGATABLE = DataKey.create("Navigatable");
  public static final DataKey<com.intellij.pom.Navigatable[]> NAVIGATABLE_ARRAY = DataKey.create("NavigatableArray");
  public static final DataKey<String> PREDEFINED_TEXT = DataKey.create("predefined.text.value");
}
