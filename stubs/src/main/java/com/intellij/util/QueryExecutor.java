// Stand-in for the IDE host: a plug-in's part of a search, handing each result it finds to the consumer.
package com.intellij.util;

public interface QueryExecutor<Result, Param> {
  boolean execute(Param queryParameters, Processor<? super Result> consumer);
}
