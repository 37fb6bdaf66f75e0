package com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api;

import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.FeedbackResult;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.Invoice;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.Invoices;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.RequestData;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.exception.InvoiceRetrieverException;

/**
 * Generic interface for invoice retrieval implementations
 */
public interface InvoiceRetriever {

    /**
     * Retrieve invoices for processing
     * @param requestData Parameters that can affect implementations
     * @return List of invoices for processing
     * @throws InvoiceRetrieverException
     */
    Invoices retrieve(RequestData requestData) throws InvoiceRetrieverException;

    /**
     * Issues a Downloaded feedback call for invoice
     * @param requestData Parameters that can affect implementations
     * @param invoice to be notified
     * @return result of the operation
     * @throws InvoiceRetrieverException
     */
    FeedbackResult sendDownloadedFeedback(final RequestData requestData, final Invoice invoice)
            throws InvoiceRetrieverException;

    /**
     * Issues a Processed feedback call for invoice
     * @param requestData Parameters that can affect implementations
     * @param invoice to be notified
     * @return result of the operation
     * @throws InvoiceRetrieverException
     */
    FeedbackResult sendProcessedFeedback(final RequestData requestData, final Invoice invoice)
            throws InvoiceRetrieverException;

    /**
     * Sends an Error feedback call for invoice
     * @param requestData Parameters that can affect implementations
     * @param invoice to be notified
     * @return result of the operation
     * @throws InvoiceRetrieverException
     */
    FeedbackResult sendErrorFeedback(final RequestData requestData, final Invoice invoice)
            throws InvoiceRetrieverException;
}
