// Stand-in for the IDE host: builds a balloon hint.
package com.intellij.openapi.ui.popup;

import java.awt.*;

public interface BalloonBuilder {
  BalloonBuilder setFadeoutTime(long fadeoutTime);

  BalloonBuilder setFillColor(Color color);

  Balloon createBalloon();

  /**
   * These defaults ignore their argument; the IDE's builder applies each.
   */
  default BalloonBuilder setBorderInsets(java.awt.Insets insets) {
    return this;
  }

  default BalloonBuilder setBorderColor(Color color) {
    return this;
  }

  default BalloonBuilder setHideOnClickOutside(boolean hide) {
    return this;
  }

  default BalloonBuilder setHideOnFrameResize(boolean hide) {
    return this;
  }

  default BalloonBuilder setHideOnLinkClick(boolean hide) {
    return this;
  }
}
