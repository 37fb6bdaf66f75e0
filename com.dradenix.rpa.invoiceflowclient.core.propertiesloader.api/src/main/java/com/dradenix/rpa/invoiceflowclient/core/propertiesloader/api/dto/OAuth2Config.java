/*
 * Carries OAuth2 credentials, a country, a community name and four endpoint strings, all of which
 * may be null. isValid looks only at the refresh token, so an instance with a blank or missing
 * access token still counts as valid. unauthenticated returns an instance with every field null,
 * which isValid reports as invalid.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class OAuth2Config {

  private String id;
  private String accessToken;
  private String refreshToken;
  private String country;
  private String communityName;
  private String endpointRetrieveInvoices;
  private String endpointFeedbackDelivered;
  private String endpointFeedbackProcessed;
  private String endpointFeedbackError;

  public OAuth2Config() {
  }

  public OAuth2Config(String id, String accessToken, String refreshToken, String country,
      String communityName, String endpointRetrieveInvoices, String endpointFeedbackDelivered,
      String endpointFeedbackProcessed, String endpointFeedbackError) {
    this.id = id;
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
    this.country = country;
    this.communityName = communityName;
    this.endpointRetrieveInvoices = endpointRetrieveInvoices;
    this.endpointFeedbackDelivered = endpointFeedbackDelivered;
    this.endpointFeedbackProcessed = endpointFeedbackProcessed;
    this.endpointFeedbackError = endpointFeedbackError;
  }

  public String getId() {
    return id;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public String getCountry() {
    return country;
  }

  public String getCommunityName() {
    return communityName;
  }

  public String getEndpointRetrieveInvoices() {
    return endpointRetrieveInvoices;
  }

  public String getEndpointFeedbackDelivered() {
    return endpointFeedbackDelivered;
  }

  public String getEndpointFeedbackProcessed() {
    return endpointFeedbackProcessed;
  }

  public String getEndpointFeedbackError() {
    return endpointFeedbackError;
  }

  /**
   * Non-blank means not null, not empty and not only whitespace, so a refresh token of "  " fails.
   */
  public boolean isValid() {
    return StringUtils.isNotBlank(refreshToken);
  }

  @Override
  public String toString() {
    return "OAuth2Config{" + "id='" + id + '\'' + ", accessToken='" + accessToken + '\''
        + ", refreshToken='" + refreshToken + '\'' + ", country='" + country + '\''
        + ", communityName='" + communityName + '\'' + ", endpointRetrieveInvoices='"
        + endpointRetrieveInvoices + '\'' + ", endpointFeedbackDelivered='"
        + endpointFeedbackDelivered + '\'' + ", endpointFeedbackProcessed='"
        + endpointFeedbackProcessed + '\'' + ", endpointFeedbackError='" + endpointFeedbackError
        + '\'' + '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof OAuth2Config)) {
      return false;
    }
    OAuth2Config that = (OAuth2Config) o;
    // Equality and hashCode both leave out id, so two configs that differ only in id are equal and
    // hash alike. The two methods must keep the same set of fields.
    return Objects.equals(accessToken, that.accessToken) && Objects.equals(refreshToken,
        that.refreshToken) && Objects.equals(country,
        that.country) && Objects.equals(communityName,
        that.communityName) && Objects.equals(endpointRetrieveInvoices,
        that.endpointRetrieveInvoices) && Objects.equals(endpointFeedbackDelivered,
        that.endpointFeedbackDelivered) && Objects.equals(endpointFeedbackProcessed,
        that.endpointFeedbackProcessed) && Objects.equals(endpointFeedbackError,
        that.endpointFeedbackError);
  }

  @Override
  public int hashCode() {
    return Objects.hash(accessToken, refreshToken, country, communityName, endpointRetrieveInvoices,
        endpointFeedbackDelivered, endpointFeedbackProcessed, endpointFeedbackError);
  }

  /**
   * Returns a new all-null instance on each call rather than a shared constant. If stored in
   * AppProperties, isOAuth2ConfigBased would still report true, since that check tests only
   * presence, while isValid here returns false.
   */
  public static OAuth2Config unauthenticated() {
    return new OAuth2Config();
  }
}
