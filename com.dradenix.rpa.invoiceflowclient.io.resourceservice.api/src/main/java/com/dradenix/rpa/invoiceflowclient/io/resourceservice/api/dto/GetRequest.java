/*
 * Immutable get request that holds only the request parameters.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto;

import java.util.Objects;

/**
 * WebResourceService sends it as a GET without a body and returns any status, unlike fetch, which
 * rejects anything outside 2xx.
 */
public class GetRequest {
  private final RequestParameters requestParameters;

  public GetRequest(RequestParameters requestParameters) {
    this.requestParameters = requestParameters;
  }

  public RequestParameters getRequestParameters() {
    return requestParameters;
  }

  @Override
  public String toString() {
    return "GetRequest{" +
            "requestParameters=" + requestParameters +
            '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof GetRequest)) {
      return false;
    }
    GetRequest that = (GetRequest) o;
    // Equality and hash rest only on the parameters, so two requests to the same endpoint with
    // equal headers are equal.
    return Objects.equals(requestParameters, that.requestParameters);
  }

  @Override
  public int hashCode() {
    return Objects.hash(requestParameters);
  }
}
