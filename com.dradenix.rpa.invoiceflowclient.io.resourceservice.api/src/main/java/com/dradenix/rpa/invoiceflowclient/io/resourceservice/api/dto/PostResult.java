/*
 * Immutable result of a post operation that holds only a status code; content is always null, and
 * equality and hash use the code alone.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto;

import java.net.HttpURLConnection;

public class PostResult implements Result {
  public static final PostResult OK = new PostResult(HttpURLConnection.HTTP_OK);
  private final int resultCode;

  public PostResult(int resultCode) {
    this.resultCode = resultCode;
  }

  @Override
  public int getResultCode() {
    return resultCode;
  }

  @Override
  public String getContent() {
    return null;
  }

  @Override
  public String toString() {
    return "PostResult{" +
            "resultCode=" + resultCode +
            '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PostResult)) {
      return false;
    }
    PostResult that = (PostResult) o;
    return resultCode == that.resultCode;
  }

  @Override
  public int hashCode() {
    // The code itself serves as the hash, so equal codes give equal hashes; for example, 201
    // hashes to 201.
    return resultCode;
  }
}
