/*
 * Downloads new invoices for one OAuth account and reports each outcome back. run keeps fetching
 * batches until a batch is empty or the thread is interrupted. Each invoice is handled on its own,
 * so one failure does not stop the rest of its batch. A valid invoice is copied into its target
 * folder, recorded in an index file under the account's index location, and reported as
 * downloaded. An invalid invoice, or one whose file or index cannot be written, is reported as an
 * error instead. The index files written here are the ones the feedback task later reads.
 */
package com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community.internal;

import com.google.gson.Gson;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.InvoiceRetriever;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.FeedbackResult;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.Invoice;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.Invoices;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.RequestData;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.exception.InvoiceRetrieverException;
import com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community.internal.serviceloader.InvoiceRetrieverFactory;
import com.dradenix.rpa.invoiceflowclient.model.invoice.util.file.CopyFile;
import com.dradenix.rpa.invoiceflowclient.model.invoice.util.index.IndexPayload;
import com.dradenix.rpa.invoiceflowclient.model.invoice.util.index.InvoiceIndex;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Processes all new invoices available in the invoice retriever.
 * As long as new invoices are available, they will be written to disk and set to downloaded in the invoiceretriever afterwards.
 */
class InvoiceReceiverTask implements Task {

    private static final Logger LOGGER = LoggerFactory.getLogger(InvoiceReceiverTask.class);

    private static final String LOGGER_MDC_KEY_INVOICE_ID = "invoiceId";
    private static final String LOGGER_MDC_KEY_INVOICE_TARGET_FOLDER = "targetFolder";
    private static final String LOGGER_MDC_KEY_INVOICE_FILENAME = "targetFilename";
    private static final String LOGGER_MDC_KEY_INVOICE_INDEX_FILE = "indexFile";
    private static final String LOGGER_MDC_KEY_FEEDBACK_SUCCESS = "feedbackSuccess";
    private static final String LOGGER_MDC_KEY_FEEDBACK_MESSAGE = "feedbackMessage";

    private final OAuth2Config oAuth2Config;
    private final String indexLocation;
    private final InvoiceRetriever invoiceRetriever;

    /**
     * Constructor.
     *
     * @param oAuth2Config  The single endpoint config
     * @param indexLocation The root index folder location
     */
    InvoiceReceiverTask(OAuth2Config oAuth2Config, String indexLocation) {
        this(oAuth2Config, indexLocation, InvoiceRetrieverFactory.create());
    }

    /**
     * Constructor.
     *
     * @param oAuth2Config    The single endpoint config
     * @param indexLocation   The root index folder location
     * @param invoiceRetriever An invoice retriever implementation
     */
    InvoiceReceiverTask(OAuth2Config oAuth2Config, String indexLocation, InvoiceRetriever invoiceRetriever) {
        this.oAuth2Config = oAuth2Config;
        this.indexLocation = indexLocation;
        this.invoiceRetriever = invoiceRetriever;
    }

    @Override
    public void run() throws InvoiceRetrieverException {
        LOGGER.info("Retrieving new invoices");

        Invoices invoices;
        // The interrupt check comes first, so an interrupted thread makes no further fetch. Each
        // pass fetches a fresh batch, and the loop stops on the first batch for which hasInvoices
        // is false. An InvoiceRetrieverException from fetching leaves run and reaches the caller.
        while (notInterrupted() && (invoices = getNewInvoices()).hasInvoices()) {
            processInvoices(invoices);
        }

        LOGGER.info("No more invoices available, all done");
    }


    private void processInvoices(Invoices invoices) {
        LOGGER.info("Got {} new invoices to process", invoices.size());
        // Try-with-resources closes Invoices once the batch has been walked, even if forEach exits
        // with an exception.
        try (invoices) {
            invoices.forEach(this::processInvoice);
        }
    }

    private void processInvoice(Invoice invoice) {
        MDC.put(LOGGER_MDC_KEY_INVOICE_ID, invoice.getId());
        LOGGER.info("Processing invoice");

        try {
            if (invoice.isInvalid()) {
                processInvalidInvoice(invoice);
            } else {
                processValidInvoice(invoice);
            }
        } catch (Exception e) {
            LOGGER.error("Error while processing invoice", e);
        } finally {
            // Clears every key the helpers may have set, so one invoice's values never appear on
            // the next invoice's log lines.
            MDC.remove(LOGGER_MDC_KEY_INVOICE_ID);
            MDC.remove(LOGGER_MDC_KEY_INVOICE_TARGET_FOLDER);
            MDC.remove(LOGGER_MDC_KEY_INVOICE_FILENAME);
            MDC.remove(LOGGER_MDC_KEY_INVOICE_INDEX_FILE);
            MDC.remove(LOGGER_MDC_KEY_FEEDBACK_SUCCESS);
            MDC.remove(LOGGER_MDC_KEY_FEEDBACK_MESSAGE);
        }
    }

    private void processValidInvoice(Invoice invoice) throws InvoiceRetrieverException {
        try {
            // Order matters: the index is written only after the file exists, and downloaded
            // feedback goes out only after both succeed.
            File copiedFile = writeInvoiceFile(invoice);
            writeIndex(copiedFile, invoice);
            sendDownloadedFeedback(invoice);

            LOGGER.info("Successfully processed invoice");
        } catch (IOException | InvalidPathException e) {
            LOGGER.info("Given target path is unreachable, putting invoice in error", e);

            processInvalidInvoice(invoice);
        }
    }

    private void processInvalidInvoice(Invoice invoice) throws InvoiceRetrieverException {
        sendErrorFeedback(invoice);

        LOGGER.info("Invalid invoice successfully processed");
    }

    private File writeInvoiceFile(Invoice invoice) throws IOException {
        String targetFolder = invoice.getTargetLocation();
        String filename = invoice.getAttachmentFilename();

        MDC.put(LOGGER_MDC_KEY_INVOICE_TARGET_FOLDER, targetFolder);
        MDC.put(LOGGER_MDC_KEY_INVOICE_FILENAME, filename);

        // Runs before the copy, so a rejected name writes nothing.
        ensureWithinTargetFolder(targetFolder, filename);

        File copiedFile = CopyFile.fromSource(invoice.getAttachment()).toDestination(targetFolder, filename);

        LOGGER.info("Invoice file successfully written to destination");

        return copiedFile;
    }

    private void ensureWithinTargetFolder(String targetFolder, String filename) throws IOException {
        // If either value is null, the check is skipped and the copy alone decides what happens.
        if (targetFolder == null || filename == null) {
            return;
        }
        // For example, folder "/data/in" with name "../x.pdf" resolves to "/data/x.pdf", which is
        // outside the base, so it is rejected. An absolute name replaces the base on resolve and
        // fails the same way. Path.startsWith compares whole name elements, so "/data/inbox/x.pdf"
        // does not count as inside "/data/in".
        Path base = Path.of(targetFolder).toAbsolutePath().normalize();
        Path target = base.resolve(filename).normalize();
        // A name such as "." or "sub/.." normalizes to the folder itself, and the equals test
        // rejects that.
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IOException("Attachment filename resolves outside of the target folder");
        }
    }

    private void writeIndex(File copiedFile, Invoice invoice) throws IOException {
        String payload = getIndexPayload(copiedFile, invoice);

        // The index is keyed by account id under the shared index location. It stores the invoice
        // date and the JSON payload, and the returned File is the new index entry.
        File indexFile = InvoiceIndex.forAccount(oAuth2Config.getId(), indexLocation).write(copiedFile, invoice.getInvoiceDate(), payload);

        MDC.put(LOGGER_MDC_KEY_INVOICE_INDEX_FILE, indexFile.getAbsolutePath());
        LOGGER.info("Index file written");
    }

    private String getIndexPayload(File copiedFile, Invoice invoice) {
        // Location is stored as an absolute path, so the feedback task's existence check does not
        // depend on its working directory. The document type is stored by enum name, so valueOf
        // can restore it.
        IndexPayload indexPayload = IndexPayload.newBuilder()
                .withDocumentId(invoice.getId())
                .withDocumentTypeCode(invoice.getDocumentType().name())
                .withLocation(copiedFile.getAbsolutePath())
                .build();

        return new Gson().toJson(indexPayload, IndexPayload.class);
    }

    private void sendDownloadedFeedback(Invoice invoice) throws InvoiceRetrieverException {
        LOGGER.info("Sending feedback (downloaded)");

        // Downloaded and error feedback use different endpoints from the config but the same
        // access token.
        FeedbackResult feedbackResult = invoiceRetriever.sendDownloadedFeedback(
                toRequestData(oAuth2Config.getEndpointFeedbackDelivered()), invoice);

        MDC.put(LOGGER_MDC_KEY_FEEDBACK_SUCCESS, Boolean.toString(feedbackResult.isSuccess()));
        MDC.put(LOGGER_MDC_KEY_FEEDBACK_MESSAGE, feedbackResult.getMessage());

        if (feedbackResult.isSuccess()) {
            LOGGER.info("Feedback (downloaded) sent successfully");
        } else {
            // Throwing makes processInvoice log the failure and move on to the next invoice.
            throw new InvoiceRetrieverException("Couldn't send feedback (downloaded)!");
        }
    }

    private void sendErrorFeedback(Invoice invoice) throws InvoiceRetrieverException {
        LOGGER.info("Sending feedback (error)");

        FeedbackResult feedbackResult = invoiceRetriever.sendErrorFeedback(
                toRequestData(oAuth2Config.getEndpointFeedbackError()), invoice);

        MDC.put(LOGGER_MDC_KEY_FEEDBACK_SUCCESS, Boolean.toString(feedbackResult.isSuccess()));
        MDC.put(LOGGER_MDC_KEY_FEEDBACK_MESSAGE, feedbackResult.getMessage());

        if (feedbackResult.isSuccess()) {
            LOGGER.info("Feedback (error) sent successfully");
        } else {
            throw new InvoiceRetrieverException("Couldn't send feedback (error)!");
        }
    }

    private RequestData toRequestData(String endpoint) {
        // The OAuth access token is sent in the password field.
        return RequestData.newBuilder()
        .withEndpoint(endpoint)
        .withPassword(oAuth2Config.getAccessToken())
        .build();
    }

    private Invoices getNewInvoices() throws InvoiceRetrieverException {
        // Builds the same request as toRequestData, but with the invoice retrieval endpoint.
        return invoiceRetriever.retrieve(
                RequestData.newBuilder()
                        .withEndpoint(oAuth2Config.getEndpointRetrieveInvoices())
                        .withPassword(oAuth2Config.getAccessToken())
                        .build()
        );
    }

    private boolean notInterrupted() {
        return !Thread.currentThread().isInterrupted();
    }

}
