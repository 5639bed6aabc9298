// Stand-in for the IDE host: the spinning "working" icon.
package com.intellij.util.ui;

import javax.swing.*;

public class AsyncProcessIcon extends JComponent {
  public AsyncProcessIcon(String name) {
    setName(name);
  }

  public AsyncProcessIcon(String name, Icon[] icons, Icon passive) {
    setName(name);
  }
}
