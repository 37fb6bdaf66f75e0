/*
 * Immutable invoice handed out by an invoice retriever: its id and document type, the folder and
 * file name it must be written to, its date and its attachment as a local file. An invoice missing
 * its attachment, target location or file name is invalid and can't be written.
 */
package com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto;

import com.google.common.base.Strings;

import java.io.File;

public class Invoice {
    private final String id;
    private final DocumentType documentType;
    private final String targetLocation;
    private final String attachmentFilename;
    /**
     * Local file holding the document's content; Invoices.close deletes it once the batch is done,
     * so it must not be used after that.
     */
    private final File attachment;
    private final String invoiceDate;

    /**
     * Copies each builder field at construction, so later changes to the builder leave this
     * invoice untouched and one builder can yield several invoices.
     */
    private Invoice(Builder builder) {
        this.id = builder.id;
        this.documentType = builder.documentType;
        this.targetLocation = builder.targetLocation;
        this.attachmentFilename = builder.attachmentFilename;
        this.attachment = builder.attachment;
        this.invoiceDate = builder.invoiceDate;
    }

    public String getId() {
        return id;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public String getTargetLocation() {
        return targetLocation;
    }

    public String getAttachmentFilename() {
        return attachmentFilename;
    }

    public File getAttachment() {
        return attachment;
    }

    /**
     * The date as yyyy-MM-dd or yyyyMMdd, which is what InvoiceIndex parses.
     */
    public String getInvoiceDate() {
        return invoiceDate;
    }

    /**
     * Only the attachment, target location and file name decide validity, and an empty string
     * fails just like null. A missing id, document type or date still passes. For example, a
     * target location of "" with the file present makes the invoice invalid.
     */
    public boolean isInvalid() {
        return attachment == null
                || Strings.isNullOrEmpty(targetLocation)
                || Strings.isNullOrEmpty(attachmentFilename);
    }

    @Override
    public String toString() {
        // Lists every field, with the attachment shown as its path, so a log line shows where an
        // invoice would be written.
        return "Invoice{" +
                "id='" + id + '\'' +
                ", documentType=" + documentType +
                ", targetLocation='" + targetLocation + '\'' +
                ", attachmentFilename='" + attachmentFilename + '\'' +
                ", attachment=" + attachment +
                ", invoiceDate='" + invoiceDate + '\'' +
                '}';
    }

    /**
     * Starts from a builder whose fields are all null.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Setters may be called in any order and more than once, and the last value wins; fields never
     * set stay null.
     */
    public static final class Builder {
        private String id;
        private DocumentType documentType;
        private String targetLocation;
        private String attachmentFilename;
        private File attachment;
        private String invoiceDate;

        private Builder() {
        }

        public Builder withId(String val) {
            id = val;
            return this;
        }

        public Builder withDocumentType(DocumentType val) {
            documentType = val;
            return this;
        }

        public Builder withTargetLocation(String val) {
            targetLocation = val;
            return this;
        }

        public Builder withAttachmentFilename(String val) {
            attachmentFilename = val;
            return this;
        }

        public Builder withAttachment(File val) {
            attachment = val;
            return this;
        }

        public Builder withInvoiceDate(String val) {
            invoiceDate = val;
            return this;
        }

        /**
         * Runs no checks, so an incomplete builder still gives an Invoice; call isInvalid before
         * writing it.
         */
        public Invoice build() {
            return new Invoice(this);
        }
    }
}
