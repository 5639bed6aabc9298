// Stand-in for the IDE host: a text field that shows icons (extensions) inside it.
package com.intellij.ui.components.fields;

import javax.swing.Icon;
import java.util.List;

public interface ExtendableTextComponent {
  List<Extension> getExtensions();

  void addExtension(Extension extension);

  void removeExtension(Extension extension);

  /** An icon inside the field. */
  interface Extension {
    Icon getIcon(boolean hovered);
  }
}
