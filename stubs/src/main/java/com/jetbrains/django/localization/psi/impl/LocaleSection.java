// Stand-in for the IDE host (the Django plug-in's gettext .po language): one entry of a locale file.
package com.jetbrains.django.localization.psi.impl;

import java.util.List;

public interface LocaleSection {
  List<LocaleMsgid> getIds();
}
