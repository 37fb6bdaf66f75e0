/*
 * Holds the five text fields that describe an indexed document: id, company code and name,
 * document type code and location. It can be filled through the public no-argument constructor and
 * setters, or through the fluent Builder, whose build copies its current values into a new
 * instance via those same setters. The package is opened to Gson in the module descriptor, and the
 * class is Serializable.
 */
package com.dradenix.rpa.invoiceflowclient.model.invoice.util.index;

import java.io.Serializable;

public class IndexPayload implements Serializable {
    private static final long serialVersionUID = -357169891206100432L;
    private String documentId;
    private String companyCode;
    private String companyName;
    private String documentTypeCode;
    private String location;

    /**
     * Needed for reflective creation such as Gson's; leaves every field null.
     */
    public IndexPayload() {
    }

    /**
     * Goes through the setters, so any logic added to them also applies to built instances.
     */
    private IndexPayload(Builder builder) {
        setDocumentId(builder.documentId);
        setCompanyCode(builder.companyCode);
        setCompanyName(builder.companyName);
        setDocumentTypeCode(builder.documentTypeCode);
        setLocation(builder.location);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDocumentTypeCode() {
        return documentTypeCode;
    }

    public void setDocumentTypeCode(String documentTypeCode) {
        this.documentTypeCode = documentTypeCode;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        // Unset fields print as the text null inside the quotes.
        return "IndexPayload{" +
                "documentId='" + documentId + '\'' +
                ", companyCode='" + companyCode + '\'' +
                ", companyName='" + companyName + '\'' +
                ", documentTypeCode='" + documentTypeCode + '\'' +
                ", location='" + location + '\'' +
                '}';
    }

    /**
     * Fields start null; each with method overwrites one value and returns the same builder for
     * chaining.
     */
    public static final class Builder {
        private String documentId;
        private String companyCode;
        private String companyName;
        private String documentTypeCode;
        private String location;

        private Builder() {
        }

        public Builder withDocumentId(String val) {
            documentId = val;
            return this;
        }

        public Builder withCompanyCode(String val) {
            companyCode = val;
            return this;
        }

        public Builder withCompanyName(String val) {
            companyName = val;
            return this;
        }

        public Builder withDocumentTypeCode(String val) {
            documentTypeCode = val;
            return this;
        }

        public Builder withLocation(String val) {
            location = val;
            return this;
        }

        /**
         * Each call makes a fresh instance from the current values, so one builder can yield
         * several payloads and later builder changes leave earlier ones untouched.
         */
        public IndexPayload build() {
            return new IndexPayload(this);
        }
    }
}
