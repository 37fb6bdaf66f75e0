/*
 * Immutable post request that pairs request parameters with an optional text payload, where null
 * means the request has no body.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto;

import java.util.Objects;

/**
 * WebResourceService sends the payload as a string body and returns only the response status, not
 * the response body.
 */
public class PostRequest {
  private final RequestParameters requestParameters;
  private final String payload;

  /**
   * Gives a post with a null payload, which goes out with no body at all rather than an empty
   * string body.
   */
  public PostRequest(RequestParameters requestParameters) {
    this(requestParameters, null);
  }

  public PostRequest(RequestParameters requestParameters, String payload) {
    this.requestParameters = requestParameters;
    this.payload = payload;
  }

  public RequestParameters getRequestParameters() {
    return requestParameters;
  }

  public String getPayload() {
    return payload;
  }

  @Override
  public String toString() {
    return "PostRequest{" +
            "requestParameters=" + requestParameters +
            ", payload='" + payload + '\'' +
            '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PostRequest)) {
      return false;
    }
    PostRequest that = (PostRequest) o;
    // Payloads compare by content, so a null payload and "" make different requests, just as one
    // sends no body and the other an empty string body.
    return Objects.equals(requestParameters, that.requestParameters) &&
            Objects.equals(payload, that.payload);
  }

  @Override
  public int hashCode() {
    return Objects.hash(requestParameters, payload);
  }
}
