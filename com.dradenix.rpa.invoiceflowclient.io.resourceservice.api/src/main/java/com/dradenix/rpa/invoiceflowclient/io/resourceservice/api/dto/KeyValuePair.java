/*
 * Immutable key and value of one request header, with the headers this client sends as shared
 * constants.
 */
package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto;

import java.util.Objects;

public class KeyValuePair {
  public static final KeyValuePair ACCEPT_JSON = new KeyValuePair("Accept", "application/json");
  public static final KeyValuePair CONTENT_TYPE_JSON = new KeyValuePair("Content-Type", "application/json");
  public static final KeyValuePair CONTENT_TYPE_ZIP = new KeyValuePair("Content-Type", "application/zip");

  private final String key;
  private final String value;

  public KeyValuePair(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public static KeyValuePair authorizationBearerFor(String token) {
    return new KeyValuePair("Authorization", "Bearer " + token);
  }

  @Override
  public String toString() {
    // The value is left out, since it may hold a token.
    return "KeyValuePair{" +
            "key='" + key + '\'' +
            '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof KeyValuePair)) {
      return false;
    }
    KeyValuePair that = (KeyValuePair) o;
    return Objects.equals(key, that.key) && Objects.equals(value, that.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(key, value);
  }
}
