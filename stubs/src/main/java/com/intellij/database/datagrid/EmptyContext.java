// Stand-in for the IDE host: a data grid request's context that says nothing.
package com.intellij.database.datagrid;

public class EmptyContext implements GridDataRequest.Context {
}
