/*
 * Immutable result of a put operation that holds a status code and optional response content,
 * where null means no content was returned.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto;

import java.net.HttpURLConnection;

public class PutResult implements Result {
  private static final String NO_CONTENT = null;
  /**
   * Shared success instance with code 200 and no content.
   */
  public static final PutResult OK = new PutResult(HttpURLConnection.HTTP_OK, NO_CONTENT);

  private final int resultCode;
  private final String content;

  public PutResult(int resultCode, String content) {
    this.resultCode = resultCode;
    this.content = content;
  }

  @Override
  public int getResultCode() {
    return resultCode;
  }

  /**
   * @return returned content if such exists, else null
   */
  @Override
  public String getContent() {
    return content;
  }

  @Override
  public String toString() {
    return "PutResult{" +
            "resultCode=" + resultCode +
            ", content='" + content + '\'' +
            '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PutResult)) {
      return false;
    }
    PutResult putResult = (PutResult) o;
    // Only the result code is compared and content plays no part, which matches hashCode returning
    // the code itself.
    return resultCode == putResult.resultCode;
  }

  @Override
  public int hashCode() {
    return resultCode;
  }
}
