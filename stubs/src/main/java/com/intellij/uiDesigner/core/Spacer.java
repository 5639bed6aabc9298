// Stand-in for the forms runtime: empty space in a grid layout.
package com.intellij.uiDesigner.core;

import javax.swing.*;

public class Spacer extends JComponent {
}
