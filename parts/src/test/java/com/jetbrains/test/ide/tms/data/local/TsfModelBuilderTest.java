/*
 * Feeds a TsfModelBuilder suite headers, a description, a case, tags, metadata and a step in
 * reading order, then checks the tree it builds. Header level decides nesting: a level-2 header
 * goes under the last level-1 one, a further level-2 becomes its sibling, and a new level-1 starts
 * another top suite. A second case shows that suites added before the file is marked as a test
 * specification are dropped.
 */
package com.jetbrains.test.ide.tms.data.local;

import com.intellij.psi.SmartPsiElementPointer;
import com.jetbrains.integrations.core.ImportedTestSuite;
import com.jetbrains.tests.specification.TestCase;
import com.jetbrains.tests.specification.TestSuite;
import com.jetbrains.tests.specification.steps.manual.TestCaseAction;
import kotlin.Pair;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** 017's local TMS model: headers, cases and steps of a suite file, in the order the Markdown reader hands them on. */
class TsfModelBuilderTest {
  /**
   * Source pointer whose element is always null; none of these checks look at sources.
   */
  private static final SmartPsiElementPointer<?> NO_SOURCE = () -> null;

  @Test
  void nestsSuitesByHeaderDepthAndGivesCasesTheirSteps() {
    TsfModelBuilder builder = new TsfModelBuilder();
    // Must come first, because without it the builder keeps nothing, as the second test shows.
    builder.tsfDetected();
    builder.add(new PsiSourcedTestSuite(NO_SOURCE, 1, 0, "Shop", ""), 1);
    builder.add(new PsiSourcedTestSuite(NO_SOURCE, 2, 0, "Cart", ""), 2);
    // The description, tags, metadata and step each attach to the most recently added suite or
    // case: the description to Cart, the rest to the case.
    builder.addDescription("The basket");
    PsiSourcedTestCase addItem = new PsiSourcedTestCase(NO_SOURCE, "Add an item", "", null);
    builder.add(addItem);
    builder.addTags(List.of("smoke"));
    builder.addMeta(List.of(new Pair<>("priority", "high")));
    builder.add(new TestCaseAction("press Add"));
    // A second level-2 header ends Cart and becomes its sibling under Shop.
    builder.add(new PsiSourcedTestSuite(NO_SOURCE, 3, 0, "Payment", ""), 2);
    // Back at level 1, Admin starts a new top-level suite beside Shop.
    builder.add(new PsiSourcedTestSuite(NO_SOURCE, 4, 0, "Admin", ""), 1);

    List<ImportedTestSuite> suites = builder.getSuites();
    assertEquals(List.of("Shop", "Admin"), suites.stream().map(TestSuite::getTitle).toList());
    List<TestSuite> shop = suites.get(0).getSuites();
    assertEquals(List.of("Cart", "Payment"), shop.stream().map(TestSuite::getTitle).toList());
    assertEquals("The basket", shop.get(0).getDescription());
    assertEquals(List.of(addItem), shop.get(0).getTestCases());
    TestCase testCase = shop.get(0).getTestCases().get(0);
    // The case links back to the very suite object that holds it.
    assertSame(shop.get(0), testCase.getSuite());
    assertEquals(java.util.Set.of("smoke"), testCase.getTags());
    assertEquals("high", testCase.getMetadata().get("priority"));
    assertEquals(List.of("press Add"), testCase.getSteps().stream().map(s -> ((TestCaseAction)s).getDescription()).toList());
  }

  @Test
  void readsNothingUntilTheFileIsATestSpecification() {
    TsfModelBuilder builder = new TsfModelBuilder();
    // Without tsfDetected this header is ignored, so the result is empty.
    builder.add(new PsiSourcedTestSuite(NO_SOURCE, 1, 0, "Notes", ""), 1);
    assertEquals(List.of(), builder.getSuites());
  }
}
