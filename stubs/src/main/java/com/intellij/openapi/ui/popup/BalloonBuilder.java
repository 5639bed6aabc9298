// Stand-in for the IDE host: builds a balloon hint.
package com.intellij.openapi.ui.popup;

import java.awt.*;

public interface BalloonBuilder {
  BalloonBuilder setFadeoutTime(long fadeoutTime);

  BalloonBuilder setFillColor(Color color);

  Balloon createBalloon();

  default BalloonBuilder setHideOnLinkClick(boolean hide) {
    return this;
  }
}
