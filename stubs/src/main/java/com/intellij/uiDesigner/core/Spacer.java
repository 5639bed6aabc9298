// Stand-in for the IDE host (forms runtime): empty space in a grid.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;
import javax.swing.*;

public class Spacer extends JComponent {
}
