// Stand-in for the TestRail client library: a request of one page of a bulk list of the TestRail API (offset and limit),
// whose answer holds the items under the entities' name.
package com.codepine.api.testrail;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

public abstract class PageRequest<T> extends Request<PageRequest.Page<T>> {
  private final JavaType myItemsType;
  private final String myItemsName;

  PageRequest(TestRail client, String restPath, Class<T> itemClass, String itemsName) {
    super(client, Method.GET, restPath, Request.JSON.getTypeFactory().constructType(Page.class));
    myItemsType = Request.JSON.getTypeFactory().constructCollectionType(List.class, itemClass);
    myItemsName = itemsName;
  }

  public PageRequest<T> offset(int offset) {
    myParameters.put("offset", offset);
    return this;
  }

  public PageRequest<T> limit(int limit) {
    myParameters.put("limit", limit);
    return this;
  }

  @Override
  Page<T> read(JsonNode json) throws IOException {
    // a server before paged lists answers with the bare array
    JsonNode items = json.isArray() ? json : json.get(myItemsName);
    Request<List<T>> reader = new Request<>(null, Method.GET, "", myItemsType) {
      @Override
      Object getSupplementForDeserialization() {
        return PageRequest.this.getSupplementForDeserialization();
      }
    };
    return new Page<>(items == null ? List.of() : reader.read(items));
  }

  public static final class Page<T> {
    private final List<T> myItems;

    public Page(List<T> items) {
      myItems = items;
    }

    public List<T> getItems() {
      return myItems;
    }
  }
}
