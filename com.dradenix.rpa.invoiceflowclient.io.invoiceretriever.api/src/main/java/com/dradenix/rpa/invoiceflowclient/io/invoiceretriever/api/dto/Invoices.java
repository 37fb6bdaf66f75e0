/*
 * One batch of invoices from an invoice retriever. Closing the batch deletes the attachment files
 * the retriever wrote for it, so it is meant for try-with-resources.
 */
package com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Invoices implements Iterable<Invoice>, AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(Invoices.class);

    private final List<Invoice> invoices;

    public Invoices(List<Invoice> invoices) {
        this.invoices = List.copyOf(invoices);
    }

    public boolean hasInvoices() {
        return !invoices.isEmpty();
    }

    public int size() {
        return invoices.size();
    }

    @Override
    public Iterator<Invoice> iterator() {
        return invoices.iterator();
    }

    @Override
    public void close() {
        for (Invoice invoice : invoices) {
            File attachment = invoice.getAttachment();
            if (attachment != null && attachment.exists() && !attachment.delete()) {
                LOGGER.warn("Can't delete attachment '{}'", attachment);
            }
        }
    }
}
