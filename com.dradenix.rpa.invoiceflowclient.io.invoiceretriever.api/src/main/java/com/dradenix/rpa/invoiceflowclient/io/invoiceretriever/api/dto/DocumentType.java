/*
 * Kinds of document an invoice retriever hands out; index files store them by name.
 */
package com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto;

public enum DocumentType {
    INVOICE,
    CREDIT_NOTE
}
