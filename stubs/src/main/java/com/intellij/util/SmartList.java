// Stand-in for the IDE host: a list made for few elements.
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
  }
}
