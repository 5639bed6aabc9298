// Stand-in for the IDE host: a text field with icons (extensions) inside it; the icons are kept, not drawn.
package com.intellij.ui.components.fields;

import javax.swing.JTextField;
import java.util.ArrayList;
import java.util.List;

public class ExtendableTextField extends JTextField implements ExtendableTextComponent {
  private final List<Extension> myExtensions = new ArrayList<>();

  public ExtendableTextField() {
  }

  public ExtendableTextField(int columns) {
    super(columns);
  }

  @Override
  public List<Extension> getExtensions() {
    return List.copyOf(myExtensions);
  }

  @Override
  public void addExtension(Extension extension) {
    if (!myExtensions.contains(extension)) myExtensions.add(extension);
  }

  @Override
  public void removeExtension(Extension extension) {
    myExtensions.remove(extension);
  }
}
