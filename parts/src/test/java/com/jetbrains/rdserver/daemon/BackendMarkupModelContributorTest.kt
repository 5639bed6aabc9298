/*
 * Checks that binding a markup contributor to a document, or to an editor over it, sends
 * highlighter models to an RdMarkupModel and answers the client's settings, revalidation and
 * resend requests. Setup opens a two-line file through Main.start, takes its document and markup
 * model, and records each added highlighter model and each removed id from the model's signals.
 * Each test creates its highlighters first and then calls bind, so highlighters that already exist
 * when binding starts are sent. The single lifetime ends both the recording and the contributor's
 * bindings when stop runs, or earlier if a test terminates it.
 */
package com.jetbrains.rdserver.daemon

import com.intellij.codeInsight.codeVision.EditorCodeVisionContext
import com.intellij.codeInsight.codeVision.codeVisionEntryOnHighlighterKey
import com.intellij.codeInsight.codeVision.lensContext
import com.intellij.codeInsight.codeVision.ui.model.CounterCodeVisionEntry
import com.intellij.codeInsight.codeVision.ui.model.RichTextCodeVisionEntry
import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting
import com.intellij.codeInsight.daemon.impl.analysis.HighlightLevelUtil
import com.intellij.codeInsight.daemon.impl.analysis.HighlightingSettingsPerFile
import com.intellij.codeInsight.template.impl.TemplateState
import com.intellij.idea.Main
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.ui.SimpleColoredText
import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.ide.model.highlighterRegistration.LightTextAttributesKey
import com.jetbrains.rd.ide.document.DocumentSynchronizer
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.CodeVisionHighlighterModel
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.ide.model.HighlighterIdList
import com.jetbrains.rd.ide.model.HighlightingSettingModel
import com.jetbrains.rd.ide.model.HighlightingSettingState
import com.jetbrains.rd.ide.model.LiveTemplateHighlighterModel
import com.jetbrains.rd.ide.model.MarkupRevalidation
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentModel
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdHighlighterPosition
import com.jetbrains.rd.ide.model.RdMarkupModel
import com.jetbrains.rd.ide.model.RdTextRange
import com.jetbrains.rd.ide.model.RevalidateMarkupRequest
import com.jetbrains.rd.ide.model.RevalidateMarkupResponse
import com.jetbrains.rd.ide.model.RevalidateMarkupResult
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.platform.util.IDocumentRangeShifter
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.OutputStream
import java.io.PrintStream
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

/** A shared document's markup reaches the client's markup model through the registered handlers, and the client's requests come back. */
class BackendMarkupModelContributorTest {
  /**
   * Shared by the signal subscriptions and the contributor's extensions; terminating it cuts both
   * at once.
   */
  private val lifetime = LifetimeDefinition()
  private lateinit var project: Project
  private lateinit var file: PsiFile
  private lateinit var document: Document
  private lateinit var markup: MarkupModelEx
  /**
   * Reported by the synchronizer as the document version; the revalidation test asks with 1,0 to
   * match it and with 2,0 to miss it.
   */
  private var version: AbstractDocumentVersion = RdDocumentVersion(1, 0)
  /**
   * The one revalidation entry the model is built with; its signals carry requests and responses
   * in the revalidation test.
   */
  private val revalidation = MarkupRevalidation("MARKUP_REVALIDATION_KEY")
  private val model = RdMarkupModel(listOf(revalidation))
  /**
   * A copy-on-write list, so the polling loop in the code vision test can read it while entries
   * are being added.
   */
  private val added = CopyOnWriteArrayList<HighlighterModel>()
  /**
   * Ids of highlighters the client was told to drop, in the order the removals came.
   */
  private val removed = CopyOnWriteArrayList<Long>()

  @BeforeEach
  fun start(@TempDir folder: Path) {
    // The project is started in the temp folder with its console output discarded.
    project = Main.start(folder, PrintStream(OutputStream.nullOutputStream()))
    // Offsets: "first line" spans 0 to 10 and "second line" spans 11 to 22, which the tests'
    // ranges rely on.
    Files.writeString(folder.resolve("a.txt"), "first line\nsecond line\n")
    file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("a.txt").toString())!!)!!
    document = PsiDocumentManager.getInstance(project).getDocument(file)!!
    markup = document.getMarkupModel(project) as MarkupModelEx
    // Each signal carries a batch, so its elements are flattened into the list one by one.
    model.highlightersAdded.advise(lifetime) { list -> list.elements.forEach { added.add(it.highlighter) } }
    model.highlightersRemoved.advise(lifetime) { removed.addAll(it.elements) }
  }

  @AfterEach
  fun stop() = lifetime.terminate()

  /**
   * Marks the highlighter with the template key; a highlighter without it is not sent, as the
   * first test shows with the one at 6 to 10.
   */
  private fun templateHighlighter(start: Int, end: Int): RangeHighlighter =
    markup.addRangeHighlighter(TextAttributesKey.createTextAttributesKey("LIVE_TEMPLATE_SEGMENT"), start, end, 100, HighlighterTargetArea.EXACT_RANGE)
      .also { it.putUserData(TemplateState.TEMPLATE_RANGE_HIGHLIGHTER_KEY, true) }

  /**
   * With no editor the document-level contributor is bound, with one the editor contributor, which
   * also carries code vision lenses.
   */
  private fun bind(editor: Editor? = null) {
    // Only the lifetime, document, receiving flag and version are backed; the other members throw,
    // so the test fails if the contributor reads them.
    val synchronizer = object : DocumentSynchronizer {
      override val documentLifetime get() = lifetime
      override val documentId: RdDocumentId get() = throw UnsupportedOperationException()
      override val modelDocument: RdDocumentModel get() = throw UnsupportedOperationException()
      override val document get() = this@BackendMarkupModelContributorTest.document
      override val isReceivingChange get() = false
      // Reads the field on each call, so the contributor sees whatever version the test holds at
      // that moment.
      override val version get() = this@BackendMarkupModelContributorTest.version
      override val session: ClientAppSession get() = throw UnsupportedOperationException()
      override fun createRangeShifter(): IDocumentRangeShifter = throw UnsupportedOperationException()
    }
    // A dynamic proxy that answers getProject with the test's project and null for every other
    // method.
    val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ClientProjectSession::class.java)) { _, method, _ ->
      if (method.name == "getProject") project else null
    } as ClientProjectSession
    val contributor = if (editor == null) BackendMarkupModelContributor(synchronizer, model, session)
                      else BackendEditorMarkupModelContributor(editor, synchronizer, model, session)
    // Binding starts here; highlighters already in the markup model are sent at this call.
    contributor.bindExtensions(lifetime)
  }

  /** The document's live-template highlighters go to the client as models, removed ones are withdrawn, others are not sent. */
  @Test
  fun highlightersOfTheDocumentReachTheClient() {
    // Offsets 0 to 5 cover "first"; the helper gives it layer 100, which the assertion below
    // expects back.
    val template = templateHighlighter(0, 5)
    markup.addRangeHighlighter(null, 6, 10, 0, HighlighterTargetArea.EXACT_RANGE)
    bind()

    // The plain highlighter added at 6 to 10 carries no template key, so the single sent model is
    // the template one.
    val sent = added.single() as LiveTemplateHighlighterModel
    assertEquals(listOf((template as RangeHighlighterEx).id, 0L, 5L, 100L),
                 listOf(sent.id, sent.startOffset.toLong(), sent.endOffset.toLong(), sent.layer.toLong()))
    assertEquals(LightTextAttributesKey("LIVE_TEMPLATE_SEGMENT"), sent.textAttributesKey)
    assertEquals("LIVE_TEMPLATE_SEGMENT", sent.properties.attributeId)
    assertEquals(version, sent.documentVersion)

    // The withdrawal carries the same id the model was sent with.
    markup.removeHighlighter(template)
    assertEquals(listOf(sent.id), removed)

    // after the binding's lifetime the client hears nothing more
    val other = templateHighlighter(1, 2)
    // The second template highlighter is added while still bound; once the lifetime ends, removing
    // it reports nothing, so the removed list keeps one id.
    lifetime.terminate()
    markup.removeHighlighter(other)
    assertEquals(listOf(sent.id), removed)
  }

  /** The document's highlighting level is the client's to read, and a level set on either side is set on the other. */
  @Test
  fun highlightingLevelIsKeptInStepBothWays() {
    bind()
    // No per-file level has been set in this fresh project, and the client reads
    // ForceHighlighting.
    assertEquals(HighlightingSettingModel(HighlightingSettingState.ForceHighlighting), model.daemon.settings.valueOrNull)

    // A value written on the client side lands in the per-file highlighting settings for the
    // file's root.
    model.daemon.settings.set(HighlightingSettingModel(HighlightingSettingState.SkipInspection))
    assertEquals(FileHighlightingSetting.SKIP_INSPECTION, HighlightingSettingsPerFile.getInstance(project).getHighlightingSettingForRoot(file))

    // A level forced on the backend side is written back into the model's setting.
    HighlightLevelUtil.forceRootHighlighting(file, FileHighlightingSetting.ESSENTIAL)
    assertEquals(HighlightingSettingState.Essential, model.daemon.settings.valueOrNull?.state)
  }

  /** Revalidation answers the positions of the sent highlighters in the asked ranges, or Retry for another version; resending sends known ids again. */
  @Test
  fun revalidationAndResend() {
    // The second highlighter covers "second" at 11 to 17, outside both requested ranges.
    val first = templateHighlighter(0, 5)
    templateHighlighter(11, 17)
    bind()
    val responses = mutableListOf<RevalidateMarkupResponse>()
    revalidation.highlightersRevalidated.advise(lifetime) { responses.add(it) }
    val firstId = (first as RangeHighlighterEx).id

    // Both ranges, 2 to 3 and 0 to 1, fall inside the first highlighter's 0 to 5 and neither
    // touches 11 to 17, so exactly one position comes back, with the ranges echoed in the order
    // asked.
    val ranges = listOf(RdTextRange(2, 3), RdTextRange(0, 1))
    assertEquals(RevalidateMarkupResult.Ok, revalidation.requestRevalidation.sync(RevalidateMarkupRequest(ranges, RdDocumentVersion(1, 0))))
    assertEquals(listOf(RdHighlighterPosition(firstId, 0, 5)), responses.single().positions)
    assertEquals(ranges, responses.single().ranges)

    // Version 2,0 differs from the synchronizer's 1,0, so the answer is Retry and no response is
    // fired.
    assertEquals(RevalidateMarkupResult.Retry, revalidation.requestRevalidation.sync(RevalidateMarkupRequest(ranges, RdDocumentVersion(2, 0))))
    assertEquals(1, responses.size)

    // Cleared so that only what the resend produces is checked.
    added.clear()
    // Id -1 matches no sent highlighter, so only firstId is withdrawn and sent again, still at
    // offset 0.
    revalidation.resendHighlighters.fire(HighlighterIdList(listOf(firstId, -1L)))
    assertEquals(listOf(firstId), removed)
    assertEquals(listOf(firstId), added.map { it.id })
    assertTrue(added.single().startOffset == 0)
  }

  /** An editor's code vision lenses go to the client with their entries; the lenses it drops are withdrawn and new ones sent, batched. */
  @Test
  fun codeVisionLensesOfTheEditorReachTheClient() {
    // A real editor over the same document; the lens context set on it is where the editor
    // contributor takes lenses from.
    val editor = EditorFactory.getInstance().createEditor(document, project, null, false)
    val context = EditorCodeVisionContext().also { editor.lensContext = it }
    // Marker 0 to 10 covers "first line" and carries a counter entry with count 3.
    val usages = document.createRangeMarker(0, 10)
    usages.putUserData(codeVisionEntryOnHighlighterKey, CounterCodeVisionEntry(3, "usages", "references"))
    context.setResults(listOf(usages))
    bind(editor)

    val lens = added.single() as CodeVisionHighlighterModel
    assertEquals(listOf((usages as RangeMarkerEx).id, 0L, 10L), listOf(lens.id, lens.startOffset.toLong(), lens.endOffset.toLong()))
    // The sent entry is the protocol's counter type, named in full to keep it apart from the
    // imported IntelliJ class of the same name.
    val entry = lens.entry as com.jetbrains.rd.ide.model.CounterCodeVisionEntry
    assertEquals(listOf<Any>(3, "usages", "references"), listOf(entry.count, entry.text, entry.providerId))
    // Lenses carry the fixed attribute id IJ.CODE.VISION rather than a text attributes key.
    assertEquals("IJ.CODE.VISION", lens.properties.attributeId)

    val author = document.createRangeMarker(11, 22)
    author.putUserData(codeVisionEntryOnHighlighterKey, RichTextCodeVisionEntry("vcs.author", SimpleColoredText("alice", SimpleTextAttributes.REGULAR_ATTRIBUTES)))
    // The new results hold only the author marker at 11 to 22, so the usages lens is dropped and
    // the author lens added.
    context.setResults(listOf(author))
    // The change reaches the client later, so this waits up to 100 × 50 ms = 5 s for a second
    // added model.
    for (i in 0 until 100) if (added.size < 2) Thread.sleep(50)
    assertEquals(listOf(lens.id), removed)
    val authorLens = added.last() as CodeVisionHighlighterModel
    assertEquals((author as RangeMarkerEx).id, authorLens.id)
    // The plain text of the SimpleColoredText arrives as one rich string.
    assertEquals(RichTextModel(listOf(RichStringModel("alice"))), (authorLens.entry as com.jetbrains.rd.ide.model.RichTextCodeVisionEntry).text)
  }
}
