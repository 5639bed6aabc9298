// Stand-in for the IDE host (the Django plug-in's gettext .po language): the msgid of a locale entry.
package com.jetbrains.django.localization.psi.impl;

public interface LocaleMsgid {
  String getId();
}
