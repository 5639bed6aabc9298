// Stand-in for the IDE host: makes popups; without a display a balloon prints its text.
package com.intellij.openapi.ui.popup;

import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.*;
import java.awt.*;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public BalloonBuilder createBalloonBuilder(JComponent content) {
    return new BalloonBuilder() {
      @Override public BalloonBuilder setFadeoutTime(long fadeoutTime) { return this; }
      @Override public BalloonBuilder setFillColor(Color color) { return this; }
      @Override public Balloon createBalloon() {
        return (target, position) -> Main.output().println("balloon: " + (content instanceof JLabel label ? label.getText() : content));
      }
    };
  }

  public RelativePoint guessBestPopupLocation(DataContext dataContext) {
    return new RelativePoint();
  }
}
