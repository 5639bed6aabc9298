/*
 * Runs each registered compatibility check over every Django template tag it visits and collects
 * the problems they report. For each tag, the visitor keeps the checks whose tag class fits and
 * asks the version obtainer whether the project is at least that check's 1.x version. It skips the
 * check when the version is unknown. It then hands the flag to the check and stores any descriptor
 * it returns.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.django.lang.template.inspection.DjangoInspectionVisitorAdapter;
import com.jetbrains.django.lang.template.inspection.DjangoLocalInspectionTool;
import com.jetbrains.django.lang.template.tags.DjangoTag;
import com.jetbrains.django.ui.DjangoBundle;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inspection that finds incompatibilities between current Django version and
 * used tags
 */
public class DjangoIncompatibleInspection extends DjangoLocalInspectionTool {
  /**
   * Shared by all instances. The list order sets the order in which a tag's problems are added; a
   * check typed on DjangoTag, like the now-tag check, is tried on every tag.
   */
  private static final List<DjangoCompatibilityInfo<?>> COMPATIBILITY_INFOS = Arrays.<DjangoCompatibilityInfo<?>>asList(
    new DjangoUrlParamCompatibilityInfo(),
    new DjangoBlockTransTrimmedCompatibilityInfo(),
    new DjangoBlockTransAsVarCompatibilityInfo(),
    new DjangoNowAsCompatibilityInfo(),
    new DjangoIfIsCompatibilityInfo()
  );
  @NotNull
  private final DjangoVersionObtainer myVersionObtainer;

  @SuppressWarnings("UnusedDeclaration")
  public DjangoIncompatibleInspection() {
    // The no-argument constructor builds its own obtainer; the other constructor lets callers
    // supply a different one.
    this(new DjangoVersionObtainer());
  }

  /**
   * @param versionObtainer  object used to get Django version
   */
  public DjangoIncompatibleInspection(@NotNull DjangoVersionObtainer versionObtainer) {
    myVersionObtainer = versionObtainer;
  }

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return DjangoBundle.message("inspection.incompatible.display-name");
  }

  @Override
  protected PsiElementVisitor createInspectionVisitor(InspectionManager manager) {
    return new DjangoIncompatibleVisitor(manager);
  }

  private final class DjangoIncompatibleVisitor extends DjangoInspectionVisitorAdapter {
    private DjangoIncompatibleVisitor(@NotNull final InspectionManager manager) {
      super(manager);
    }

    @Override
    public void visitTag(@NotNull DjangoTag djangoTag) {

      for (final DjangoCompatibilityInfo<?> compatibilityInfo : COMPATIBILITY_INFOS) {

        // isAssignableFrom also accepts subclasses of the check's tag class, so one tag can match
        // several checks.
        if (compatibilityInfo.getTagClass().isAssignableFrom(djangoTag.getClass())) {

          // The minor version is passed along with the tag, so the answer can depend on where the
          // tag sits; for example, 9 asks whether the version is 1.9 or later.
          final Boolean isVersionGreater = myVersionObtainer.getIsDjangoVersionOrMore(compatibilityInfo.getDjangoVersion(), djangoTag);
          // Null means unknown, and that check is skipped for this tag so no guess is reported.
          if (isVersionGreater == null) { // unknown version
            continue;
          }
          final ProblemDescriptor descriptor = processVersionSafely(djangoTag, compatibilityInfo, isVersionGreater);
          if (descriptor != null) {
            myProblems.add(descriptor);
          }
        }
      }
    }

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    @Nullable
    private ProblemDescriptor processVersionSafely(@NotNull final DjangoTag djangoTag,
                                                   @NotNull final DjangoCompatibilityInfo<? extends DjangoTag> info,
                                                   final boolean isVersionGreater) {
      assert info.getTagClass().isAssignableFrom(djangoTag.getClass()) : "bad django tag type"; // runtime safety check for generic
      // The wildcard type cannot take a DjangoTag argument, so the info is cast. visitTag has
      // already checked the tag class, and the assert repeats that check when assertions are on.
      final DjangoCompatibilityInfo<DjangoTag> saveInfo = (DjangoCompatibilityInfo<DjangoTag>)info;
      return saveInfo.processVersion(isVersionGreater, djangoTag, myManager);
    }
  }
}
