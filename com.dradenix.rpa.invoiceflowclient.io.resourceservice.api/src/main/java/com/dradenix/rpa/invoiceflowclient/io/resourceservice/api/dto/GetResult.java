/*
 * Immutable result of a get operation that holds a status code and the response content.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto;

/**
 * WebResourceService fills it for every status it receives, 404 as well as 200, so callers must
 * check the code themselves.
 */
public class GetResult implements Result {
  private final int resultCode;
  private final String content;

  /**
   * Takes the status and body as given, with no check on the code's range.
   */
  public GetResult(int resultCode, String content) {
    this.resultCode = resultCode;
    this.content = content;
  }

  @Override
  public int getResultCode() {
    return resultCode;
  }

  @Override
  public String getContent() {
    // The response body, decoded as a string by WebResourceService's string handler.
    return content;
  }

  @Override
  public String toString() {
    return "GetResult{" +
            "resultCode=" + resultCode +
            ", content='" + content + '\'' +
            '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof GetResult)) {
      return false;
    }
    GetResult getResult = (GetResult) o;
    return resultCode == getResult.resultCode;
  }

  @Override
  public int hashCode() {
    return resultCode;
  }
}
