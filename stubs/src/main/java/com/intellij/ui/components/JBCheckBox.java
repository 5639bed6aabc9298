// Stand-in for the IDE host: a check box.
package com.intellij.ui.components;

import javax.swing.*;

public class JBCheckBox extends JCheckBox {
}
