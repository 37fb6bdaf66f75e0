/*
 * Immutable result of a patch operation that carries only a status code, so getContent always
 * returns null.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto;

import java.net.HttpURLConnection;
import java.util.Objects;

public class PatchResult implements Result {
  /**
   * Shared success instance whose code is HttpURLConnection.HTTP_OK, which is 200.
   */
  public static final PatchResult OK = new PatchResult(HttpURLConnection.HTTP_OK);

  private final int resultCode;

  public PatchResult(int resultCode) {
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
    return "PatchResult{" +
            "resultCode=" + resultCode +
            '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PatchResult)) {
      return false;
    }
    PatchResult that = (PatchResult) o;
    return resultCode == that.resultCode;
  }

  @Override
  public int hashCode() {
    // Objects.hash on a single int gives 31 plus the code, so a code of 200 hashes to 231.
    return Objects.hash(resultCode);
  }
}
