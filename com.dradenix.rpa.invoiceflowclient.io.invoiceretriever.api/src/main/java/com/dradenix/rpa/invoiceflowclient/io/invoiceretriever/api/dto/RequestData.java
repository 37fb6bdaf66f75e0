/*
 * Immutable parameters of one retriever call: the endpoint to talk to and the password (for OAuth
 * accounts, the access token) to authenticate with.
 */
package com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto;

public class RequestData {
    private final String endpoint;
    private final String password;

    private RequestData(Builder builder) {
        this.endpoint = builder.endpoint;
        this.password = builder.password;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // The password is left out on purpose.
        return "RequestData{" +
                "endpoint='" + endpoint + '\'' +
                '}';
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String endpoint;
        private String password;

        private Builder() {
        }

        public Builder withEndpoint(String val) {
            endpoint = val;
            return this;
        }

        public Builder withPassword(String val) {
            password = val;
            return this;
        }

        public RequestData build() {
            return new RequestData(this);
        }
    }
}
