/*
 * Immutable description of where a resource is located: its endpoint and the headers to send.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * WebResourceService uses the endpoint as the request URI and sends each pair as a header, in list
 * order.
 */
public class RequestParameters {
  private final String endpoint;
  private final List<KeyValuePair> keyValuePairs;

  private RequestParameters(Builder builder) {
    this.endpoint = builder.endpoint;
    // Takes the builder's current list, which is immutable either way, and a later
    // withKeyValuePairs call replaces the builder's list rather than changing it, so built
    // parameters stay as they were.
    this.keyValuePairs = builder.keyValuePairs;
  }

  public String getEndpoint() {
    return endpoint;
  }

  public List<KeyValuePair> getKeyValuePairs() {
    return keyValuePairs;
  }

  @Override
  public String toString() {
    // Header values stay out of this text because KeyValuePair.toString leaves them out.
    return "RequestParameters{" +
            "endpoint='" + endpoint + '\'' +
            ", keyValuePairs=" + keyValuePairs +
            '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof RequestParameters)) {
      return false;
    }
    RequestParameters that = (RequestParameters) o;
    return Objects.equals(endpoint, that.endpoint) && Objects.equals(keyValuePairs, that.keyValuePairs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(endpoint, keyValuePairs);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private String endpoint;
    /**
     * Defaults to an empty immutable list, so parameters built without pairs send no headers and
     * never hold a null list.
     */
    private List<KeyValuePair> keyValuePairs = Collections.emptyList();

    private Builder() {
    }

    public Builder withEndpoint(String val) {
      endpoint = val;
      return this;
    }

    public Builder withKeyValuePairs(KeyValuePair... val) {
      // Copies the varargs into an immutable list, so later changes to the caller's array don't
      // show; List.copyOf throws NullPointerException on a null element.
      keyValuePairs = List.copyOf(Arrays.asList(val));
      return this;
    }

    public RequestParameters build() {
      return new RequestParameters(this);
    }
  }
}
