// Stand-in for the IDE host: a combo box model over a list.
package com.intellij.ui;

import javax.swing.DefaultComboBoxModel;
import java.util.List;

public class CollectionComboBoxModel extends DefaultComboBoxModel {
  public CollectionComboBoxModel(List items, Object selection) {
    super(items.toArray());
    setSelectedItem(selection);
  }
}
