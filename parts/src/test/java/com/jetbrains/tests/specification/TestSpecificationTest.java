/*
 * Tests for a test-spec DSL and its helpers, called from Java through the Kotlin top-level
 * functions. The @BeforeAll method starts the application once for the whole class and checks its
 * captured console output before any test runs. The tests then build suites and cases and render
 * them to Markdown, parse metadata text, split free text into syntax nodes, scale progress ratios
 * through a sub-listener, and check that generated pairwise cases cover every value pair. The only
 * shared state is NO_DESCRIPTION, which the Markdown test passes to the renderer.
 */
package com.jetbrains.tests.specification;

import com.intellij.idea.Main;
import com.jetbrains.integrations.core.FunctionsKt;
import com.jetbrains.integrations.core.MetadataDescription;
import com.jetbrains.integrations.core.ProgressListener;
import com.jetbrains.integrations.core.imports.codegen.markdown.BulletedListSplitter;
import com.jetbrains.integrations.core.imports.codegen.markdown.ListNode;
import com.jetbrains.integrations.core.imports.codegen.markdown.MarkdownSyntaxNode;
import com.jetbrains.integrations.core.imports.codegen.markdown.ParagraphNode;
import com.jetbrains.integrations.core.imports.codegen.markdown.ParagraphSplitter;
import com.jetbrains.test.ide.tms.data.conversion.ConvertingToMarkdownKt;
import com.jetbrains.test.ide.tms.data.conversion.MdConversionOptions;
import com.jetbrains.test.ide.tms.pairwase.PairwiseCase;
import com.jetbrains.test.ide.tms.pairwase.PairwiseGenerator;
import com.jetbrains.test.ide.tms.pairwase.PairwiseParameter;
import com.jetbrains.test.ide.tms.pairwase.PairwiseParameterValues;
import com.jetbrains.test.ide.tms.pairwase.PairwiseParametersData;
import com.jetbrains.tests.specification.steps.manual.InstructionStepsReceiverKtKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** 017's test-spec DSL, its Markdown rendering, text splitting, progress fan-out and pairwise cases. */
class TestSpecificationTest {
  /**
   * Runs once for the class on a JUnit temporary folder of its own; a failed assertion here fails
   * the class before any test runs.
   */
  @BeforeAll
  static void start(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // Autoflush is on, so each printed line reaches the buffer before it is read on the next line.
    Main.start(folder, new PrintStream(output, true));
    // The captured text is the failure message, so a failed start shows everything that was
    // printed.
    assertTrue(output.toString().contains("part 017_jetbrains:"), output.toString());
  }

  /**
   * Adds nothing to the rendering: no TMS id, no hidden keys, and no preconditions or expected
   * result. Every metadata key counts as a case field and keeps its own name as its label, which
   * is why the Markdown below shows "priority" unchanged.
   */
  private static final MetadataDescription NO_DESCRIPTION = new MetadataDescription() {
    @Override public Integer getNumericTmsId(MetadataProvider provider) { return null; }
    @Override public Set<String> getTmsHiddenMetadataKeys() { return Set.of(); }
    @Override public String getCaseFieldLabel(String name) { return name; }
    @Override public boolean isCaseField(String name) { return true; }
    @Override public String getPreconditions(MetadataProvider provider) { return null; }
    @Override public String getExpectedResult(MetadataProvider provider) { return null; }
  };

  @Test
  void specWrittenInTheDslRendersAsMarkdown() {
    TestSuite suite = new TestSuite("Login", "Signing in");
    // The case gets an empty description and the tag "smoke"; the lambda returns Unit.INSTANCE
    // because a Kotlin function type called from Java must return Unit.
    TestCase testCase = TestCaseReceiverKt.test(suite, "Valid password", "", c -> {
      c.tag("smoke");
      return Unit.INSTANCE;
    });
    // The text is split at "=", and the space before the value is dropped, so the stored value is
    // "high".
    MetadataReceiverKtKt.meta(testCase, "priority = high");
    InstructionStepsReceiverKtKt.arrange(testCase, "open the sign-in page", step -> Unit.INSTANCE);
    InstructionStepsReceiverKtKt.act(testCase, "enter the password", step -> {
      // An arrange step inside the act step; it renders one bullet level deeper than the act step.
      InstructionStepsReceiverKtKt.arrange(step, "caps lock off", inner -> Unit.INSTANCE);
      return Unit.INSTANCE;
    });

    // Calling test(...) with the suite is what attaches the case to it, so the suite holds exactly
    // this one case.
    assertEquals(List.of(testCase), suite.getTestCases());
    // The id joins a dotted prefix, the suite name and the case name, and keeps the space inside
    // the case name.
    assertEquals("com.jetbrains.tests.specification.Login.Valid password", testCase.getId().toString());
    assertEquals("high", testCase.getMetadata().get("priority"));
    // ThisAndDescendants renders the suite with its case and every step level beneath it.
    String markdown = ConvertingToMarkdownKt.toMarkdownString(suite, NO_DESCRIPTION, MdConversionOptions.ThisAndDescendants, 1, true, true, false);
    // Each step level indents two more spaces. Tag and metadata lines start with <br/>, metadata
    // values are italic, and the nested Arrange sits under the Act it was added to.
    assertEquals("""
                   # Login
                   Signing in
                   * Valid password
                   <br/>  **Tags:** smoke
                   <br/>  **priority:** _high_
                     * Arrange
                       open the sign-in page
                     * Act
                       enter the password
                       * Arrange
                         caps lock off
                   """, markdown);
  }

  @Test
  void metadataTextIsSplitAtTheFirstEqualsSign() {
    TestCase testCase = new TestCase("Search", "", null);
    // Traces: " os = linux " gives key "os" and value "linux ", with only the leading space
    // dropped. "=orphan" has an empty key. "flaky" has no "=" and gets a null value. The URL is
    // split at its first "=" only, so its own "=" stays in the value.
    MetadataReceiverKtKt.meta(testCase, " os = linux ", "=orphan", "flaky", "url=http://host/?a=b");
    assertEquals("linux ", testCase.getMetadata().get("os"));
    assertEquals("http://host/?a=b", testCase.getMetadata().get("url"));
    assertTrue(testCase.getMetadata().containsKey("flaky"));
    assertNull(testCase.getMetadata().get("flaky"));
    // Three keys, not four, because the entry with an empty key is not stored.
    assertEquals(3, testCase.getMetadata().size());
  }

  @Test
  void freeTextSplitsIntoParagraphsWithNestedLists() {
    // Blank lines split the text into three blocks. The list block becomes children of the
    // "Options:" paragraph instead of a node of its own, so the result has two top-level nodes.
    List<MarkdownSyntaxNode> nodes = new ParagraphSplitter(new BulletedListSplitter()).split("Options:\n\n- one\n- two\n\nDone.");
    assertEquals(2, nodes.size());
    assertInstanceOf(ParagraphNode.class, nodes.get(0));
    // List nodes compare by their text, and each one keeps its "- " marker.
    assertEquals(List.of(new ListNode("- one"), new ListNode("- two")), nodes.get(0).getChildren());
    assertEquals("Done.", nodes.get(1).getText());
  }

  @Test
  void progressOfEachElementIsASliceOfTheWhole() {
    List<Double> ratios = new ArrayList<>();
    ProgressListener listener = new ProgressListener() {
      // A null ratio is a text-only update, so it is not recorded.
      @Override public void progress(Double ratio, Function0<? extends CharSequence> text) { if (ratio != null) ratios.add(ratio); }
      @Override public boolean isCanceled() { return false; }
    };
    // Element 2 of 4 owns the slice from 0.5 to 0.75. Half of that slice is 0.5 + 0.5 × 0.25 =
    // 0.625.
    FunctionsKt.subProgressFor(listener, 2, 4).progress(0.5, () -> "half");
    assertEquals(List.of(0.625), ratios);
    // Element indexes run from 0 to 3 when the count is 4, so index 4 is rejected.
    assertThrows(IllegalArgumentException.class, () -> FunctionsKt.subProgressFor(listener, 4, 4));
  }

  @Test
  void pairwiseCasesCoverEveryPairOfValues() {
    // The full product of these values is 3 × 2 × 2 = 12 combinations.
    PairwiseParametersData<String> data = new PairwiseParametersData<>(List.of(
      new PairwiseParameterValues<>("browser", List.of("chrome", "firefox", "safari")),
      new PairwiseParameterValues<>("os", List.of("linux", "windows")),
      new PairwiseParameterValues<>("locale", List.of("en", "de"))));
    List<PairwiseCase<String>> cases = new PairwiseGenerator<String>().generate(data);
    // Pairwise generation has to give fewer cases than the 12 in the full product.
    assertTrue(cases.size() < 3 * 2 * 2, cases.toString());
    Set<String> covered = new HashSet<>();
    for (PairwiseCase<String> c : cases) {
      // Collects every ordered pair of values inside each case, including a value paired with
      // itself. No value string appears under two parameters, so the joined keys cannot collide.
      for (PairwiseParameter<String> a : c.getValues()) for (PairwiseParameter<String> b : c.getValues()) covered.add(a.getValue() + "+" + b.getValue());
    }
    // Together with the os-locale loop below, these checks cover every pair of values from
    // different parameters.
    for (String browser : List.of("chrome", "firefox", "safari")) {
      for (String other : List.of("linux", "windows", "en", "de")) assertTrue(covered.contains(browser + "+" + other), browser + "+" + other + " in " + cases);
    }
    for (String os : List.of("linux", "windows")) for (String locale : List.of("en", "de")) assertTrue(covered.contains(os + "+" + locale), os + "+" + locale);
  }
}
