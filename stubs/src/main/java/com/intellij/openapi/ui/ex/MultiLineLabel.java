// Stand-in for the IDE host: a label whose text may have several lines.
package com.intellij.openapi.ui.ex;

import javax.swing.JLabel;

public class MultiLineLabel extends JLabel {
}
