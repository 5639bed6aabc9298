package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.jetbrains.django.lang.template.tags.DjangoTag;
import com.jetbrains.django.ui.DjangoBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores information about Django incompatibility for {@link com.jetbrains.django.lang.template.inspection.incompatible.DjangoIncompatibleInspection}
 */
abstract class DjangoCompatibilityInfo<T extends DjangoTag> {
  private final int myDjangoVersion;
  @NotNull
  private final Class<? extends DjangoTag> myTagClass;

  @Nullable
  private final String myMessage;

  /**
   * @param djangoVersion minor version of Django 1.x that caused incompatibility
   * @param what  name of incompatible entity
   * @param tagClass class that denotes tag
   */
  protected DjangoCompatibilityInfo(final int djangoVersion, @Nullable String what, @NotNull final Class<T> tagClass) {
    myDjangoVersion = djangoVersion;
    myTagClass = tagClass;
    // A null 'what' leaves the message null, so such a subclass must never call getMessage().
    if (what != null) {
      // The version is written as "1.%s", so 9 becomes "1.9"; only 1.x versions can be named this
      // way.
      myMessage = DjangoBundle.message("inspection.incompatible.error",
                                       what,
                                       String.format("1.%s", djangoVersion)
      );
    } else {
      myMessage = null;
    }
  }

  /**
   * @return Django version that caused incompatibility
   */
  int getDjangoVersion() {
    // This is a minor version of 1.x, e.g. 5 for Django 1.5.
    return myDjangoVersion;
  }

  /**
   * @return class of the tag this incompatibility applies to
   */
  @NotNull
  Class<? extends DjangoTag> getTagClass() {
    return myTagClass;
  }

  /**
   *
   * @return problem descriptor for this incompatibility
   * @param isVersionGreater    flag that true if current version is greater than or equal to
   * {@link #getDjangoVersion()}
   * @param tag current{@link #getTagClass()}
   * @param inspectionManager inspection manager to create {@link ProblemDescriptor}
   */
  @Nullable
  abstract ProblemDescriptor processVersion(final boolean isVersionGreater, @NotNull final T tag, @NotNull final InspectionManager inspectionManager);

  /**
   * @return error message that should describe this problem
   */
  @NotNull
  protected final String getMessage() {
    // Throws when a subclass passed null for 'what' but still asks for the message.
    if (myMessage == null) {
      throw new IllegalStateException("'what' not provided, can't use this API");
    }
    return myMessage;
  }
}
