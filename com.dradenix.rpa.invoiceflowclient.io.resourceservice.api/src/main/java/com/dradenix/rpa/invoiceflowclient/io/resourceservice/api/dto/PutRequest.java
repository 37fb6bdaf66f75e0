/*
 * Immutable put request that pairs request parameters with a payload given either as text or as a
 * file. Each public constructor fills one payload form and leaves the other null, so consumers
 * must check which getter returns a value.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto;

import java.io.File;
import java.util.Objects;

public class PutRequest {
  // The payload is given either as a string or as a file.
  private final RequestParameters requestParameters;
  private final String payload;
  private final File payloadAsFile;


  public PutRequest(RequestParameters requestParameters, String payload) {
    this(requestParameters, payload, null);
  }
  public PutRequest(RequestParameters requestParameters, File payloadAsFile) {
    this(requestParameters,null,payloadAsFile);
  }

  /**
   * Both public constructors delegate here, and because it is private, callers cannot set a text
   * payload and a file payload together.
   */
  private PutRequest(RequestParameters requestParameters, String payload, File payloadAsFile) {
    this.requestParameters = requestParameters;
    this.payload = payload;
    this.payloadAsFile = payloadAsFile;
  }

  public RequestParameters getRequestParameters() {
    return requestParameters;
  }

  public String getPayload() {
    return payload;
  }

  public File getPayloadAsFile() {
    return payloadAsFile;
  }

  @Override
  public String toString() {
    // A missing text payload prints as 'null' inside quotes, and a missing file prints as null.
    return "PutRequest{" +
            "requestParameters=" + requestParameters +
            ", payload='" + payload + '\'' +
            ", payloadAsFile=" + payloadAsFile +
            '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PutRequest)) {
      return false;
    }
    PutRequest that = (PutRequest) o;
    // All three fields count, so a text-payload request and a file-payload request with the same
    // parameters differ unless both payloads are null.
    return Objects.equals(requestParameters, that.requestParameters) &&
            Objects.equals(payload, that.payload) &&
            Objects.equals(payloadAsFile, that.payloadAsFile);
  }

  @Override
  public int hashCode() {
    return Objects.hash(requestParameters, payload, payloadAsFile);
  }
}
