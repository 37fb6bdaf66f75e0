/*
 * Immutable patch request that holds only the request parameters.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto;

import java.util.Objects;

/**
 * WebResourceService sends a patch with an empty body, so only the endpoint and headers reach the
 * server, and only the status comes back.
 */
public class PatchRequest {
  private final RequestParameters requestParameters;

  public PatchRequest(RequestParameters requestParameters) {
    this.requestParameters = requestParameters;
  }

  public RequestParameters getRequestParameters() {
    return requestParameters;
  }

  @Override
  public String toString() {
    return "PatchRequest{" +
            "requestParameters=" + requestParameters +
            '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PatchRequest)) {
      return false;
    }
    PatchRequest that = (PatchRequest) o;
    // Equal when the parameters are equal, which matches hashCode below.
    return Objects.equals(requestParameters, that.requestParameters);
  }

  @Override
  public int hashCode() {
    return Objects.hash(requestParameters);
  }
}
