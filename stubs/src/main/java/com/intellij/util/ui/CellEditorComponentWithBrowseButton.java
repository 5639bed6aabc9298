// Stand-in for the IDE host: a component with a browse button, shown as a table cell's editor.
package com.intellij.util.ui;

import com.intellij.openapi.ui.ComponentWithBrowseButton;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;
import java.awt.BorderLayout;

public class CellEditorComponentWithBrowseButton<Comp extends JComponent> extends JPanel {
  private final ComponentWithBrowseButton<Comp> myComponent;

  public CellEditorComponentWithBrowseButton(ComponentWithBrowseButton<Comp> component, TableCellEditor editor) {
    super(new BorderLayout());
    myComponent = component;
    add(component, BorderLayout.CENTER);
  }

  public Comp getChildComponent() {
    return myComponent.getChildComponent();
  }
}
