// Stand-in for the IDE host: a card layout.
package com.intellij.ui;

import java.awt.CardLayout;

public class JBCardLayout extends CardLayout {
}
