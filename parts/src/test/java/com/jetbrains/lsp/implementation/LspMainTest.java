package com.jetbrains.lsp.implementation;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LspMainTest {
  /** The demo program: a request answered, two notifications handled, a hanging request cancelled on the server side. */
  @Test
  void demoRunsRequestsNotificationsAndCancellation() {
    PrintStream saved = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    try {
      LspMainKt.main();
    }
    finally {
      System.setOut(saved);
    }
    List<String> lines = bytes.toString(StandardCharsets.UTF_8).lines().toList();
    assertEquals(List.of("Hello, World", "server: Hello World", "server: Hello World", "request cancelled"), lines.subList(0, 4), lines.toString());
    // the server notices the cancellation within the demo's 100 ms grace: on a loaded machine its line may come after
    // "quitting", or not before the program ends
    assertTrue(lines.subList(4, lines.size()).contains("quitting"), lines.toString());
    assertTrue(java.util.Set.of("cancelled by client", "quitting").containsAll(lines.subList(4, lines.size())), lines.toString());
  }
}
