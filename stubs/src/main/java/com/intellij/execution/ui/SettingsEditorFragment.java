// Stand-in for the IDE host: one part (fragment) of a run configuration's editor: a component reset from and applied to the settings.
package com.intellij.execution.ui;

import com.intellij.openapi.options.SettingsEditor;

import javax.swing.JComponent;
import java.util.function.BiConsumer;

public class SettingsEditorFragment<Settings, C extends JComponent> extends SettingsEditor<Settings> {
  private final String myId;
  private final C myComponent;
  private final BiConsumer<? super Settings, ? super C> myReset;
  private final BiConsumer<? super Settings, ? super C> myApply;

  public SettingsEditorFragment(String id, C component, BiConsumer<? super Settings, ? super C> reset, BiConsumer<? super Settings, ? super C> apply) {
    myId = id;
    myComponent = component;
    myReset = reset;
    myApply = apply;
  }

  public String getId() {
    return myId;
  }

  public C component() {
    return myComponent;
  }

  @Override
  protected void resetEditorFrom(Settings s) {
    myReset.accept(s, myComponent);
  }

  @Override
  protected void applyEditorTo(Settings s) {
    myApply.accept(s, myComponent);
  }

  @Override
  protected JComponent createEditor() {
    return myComponent;
  }
}
