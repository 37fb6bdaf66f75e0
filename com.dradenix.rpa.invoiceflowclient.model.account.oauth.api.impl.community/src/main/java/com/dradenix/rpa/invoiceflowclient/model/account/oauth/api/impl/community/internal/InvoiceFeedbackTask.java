/*
 * Sends "processed" feedback for invoices whose downloaded files are gone from disk; the code
 * takes a missing file to mean an outside package picked it up. run walks the account's index
 * files, which the receiver task writes under the index location. For each file it reads the JSON
 * payload and checks whether the invoice file still exists; if not, it sends feedback and then
 * deletes the index file. An index file stays whenever the invoice file still exists or feedback
 * fails, so it is checked again on the next run. Per-file logging context keys are cleared after
 * each file.
 */
package com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community.internal;

import com.google.gson.Gson;
import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.InvoiceRetriever;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.DocumentType;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.FeedbackResult;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.Invoice;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.RequestData;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.exception.InvoiceRetrieverException;
import com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community.internal.serviceloader.InvoiceRetrieverFactory;
import com.dradenix.rpa.invoiceflowclient.model.invoice.util.index.IndexPayload;
import com.dradenix.rpa.invoiceflowclient.model.invoice.util.index.InvoiceIndex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Processes all invoice index files for the organization of a user's oauth config.
 * If the invoice file has been picked up (i.e. was deleted) it will be confirmed.
 */
class InvoiceFeedbackTask implements Task {

    private static final Logger LOGGER = LoggerFactory.getLogger(InvoiceFeedbackTask.class);

    private static final String LOGGER_MDC_KEY_INDEXED_FILE = "indexedFile";
    private static final String LOGGER_MDC_KEY_INVOICE_FILE = "invoiceFile";
    private static final String LOGGER_MDC_KEY_INVOICE_ID = "invoiceId";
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
    InvoiceFeedbackTask(OAuth2Config oAuth2Config, String indexLocation) {
        // Gets the retriever through the service loader factory; the three-argument constructor
        // takes one supplied by the caller instead.
        this(oAuth2Config, indexLocation, InvoiceRetrieverFactory.create());
    }

    /**
     * Constructor.
     *
     * @param oAuth2Config    The single endpoint config
     * @param indexLocation   The root index folder location
     * @param invoiceRetriever An invoice retriever implementation
     */
    InvoiceFeedbackTask(OAuth2Config oAuth2Config, String indexLocation, InvoiceRetriever invoiceRetriever) {
        this.oAuth2Config = oAuth2Config;
        this.indexLocation = indexLocation;
        this.invoiceRetriever = invoiceRetriever;
    }

    @Override
    public void run() {
        LOGGER.info("Sending feedback for processed invoices");
        try {
            // An IOException from InvoiceIndex.forAccount or its iteration ends the whole pass and
            // is only logged; files already handled keep their outcome.
            for (File indexedFile : InvoiceIndex.forAccount(oAuth2Config.getId(), indexLocation)) {
                verifyIndexedFile(indexedFile);

                // Checked after each file, so an interrupt stops the pass between files and the
                // remaining index files wait for the next run.
                if (isInterrupted()) {
                    break;
                }
            }
        } catch (IOException e) {
            LOGGER.error("Could not process invoice index", e);
        }

        LOGGER.info("No more feedback to send, all done");
    }

    private void verifyIndexedFile(File indexedFile) {
        try {
            MDC.put(LOGGER_MDC_KEY_INDEXED_FILE, indexedFile.getAbsolutePath());
            LOGGER.debug("Handling invoice");

            IndexPayload indexPayload = getIndexPayload(indexedFile);
            // Feedback comes before removal: if sendFeedback throws, removeIndex is skipped and
            // the index file remains for a retry.
            if (isProcessed(indexPayload)) {
                sendFeedback(indexPayload);
                removeIndex(indexedFile);
            }
        } catch (IOException | InvoiceRetrieverException e) {
            LOGGER.error("Could not handle invoice", e);
        } finally {
            // The helpers called above may have set any of these keys, and MDC is per thread.
            // Clearing them all stops one file's values from showing up on the next file's log
            // lines.
            MDC.remove(LOGGER_MDC_KEY_INDEXED_FILE);
            MDC.remove(LOGGER_MDC_KEY_INVOICE_FILE);
            MDC.remove(LOGGER_MDC_KEY_INVOICE_ID);
            MDC.remove(LOGGER_MDC_KEY_FEEDBACK_SUCCESS);
            MDC.remove(LOGGER_MDC_KEY_FEEDBACK_MESSAGE);
        }
    }

    private IndexPayload getIndexPayload(File indexedFile) throws IOException {
        // The payload's documentId, documentTypeCode and location fields are the ones
        // InvoiceReceiverTask.getIndexPayload writes.
        IndexPayload indexPayload = new Gson().fromJson(Files.readString(indexedFile.toPath()), IndexPayload.class);

        MDC.put(LOGGER_MDC_KEY_INVOICE_FILE, indexPayload.getLocation());
        MDC.put(LOGGER_MDC_KEY_INVOICE_ID, indexPayload.getDocumentId());

        return indexPayload;
    }

    private boolean isProcessed(IndexPayload indexPayload) {
        Path invoiceFilePath = Path.of(indexPayload.getLocation());
        // For example, if "/inbox/a.pdf" still exists the invoice counts as not yet picked up, so
        // the method returns false; once the file is gone it returns true. Any absence counts,
        // whatever removed the file.
        if (!Files.exists(invoiceFilePath)) {
            LOGGER.info("Invoice file has been picked up by external accountancy package");
            return true;
        }

        LOGGER.debug("Invoice file has not been picked up yet by external accountancy package");
        return false;
    }

    private void sendFeedback(IndexPayload indexPayload) throws InvoiceRetrieverException {
        LOGGER.info("Sending feedback");

        Invoice invoice = Invoice.newBuilder()
                .withId(indexPayload.getDocumentId())
                .withDocumentType(DocumentType.valueOf(indexPayload.getDocumentTypeCode()))
                .build();

        FeedbackResult feedbackResult = invoiceRetriever.sendProcessedFeedback(
                RequestData.newBuilder()
                        .withEndpoint(oAuth2Config.getEndpointFeedbackProcessed())
                        .withPassword(oAuth2Config.getAccessToken())
                        .build(),
                invoice);

        MDC.put(LOGGER_MDC_KEY_FEEDBACK_SUCCESS, Boolean.toString(feedbackResult.isSuccess()));
        MDC.put(LOGGER_MDC_KEY_FEEDBACK_MESSAGE, feedbackResult.getMessage());

        if (feedbackResult.isSuccess()) {
            LOGGER.info("Feedback sent successfully");
        } else {
            // Throwing here, rather than returning, is what makes verifyIndexedFile keep the index
            // file.
            throw new InvoiceRetrieverException("Couldn't send feedback!");
        }
    }

    private void removeIndex(File indexedFile) {
        LOGGER.info("Removing index file");
        if (!indexedFile.delete()) {
            LOGGER.warn("Can't delete index file, this means the feedback will be sent again next time!");
        } else {
            LOGGER.info("Index file removed");
        }
    }

    private boolean isInterrupted() {
        // isInterrupted only reads the flag and does not clear it, so the interrupt status stays
        // set for the caller.
        return Thread.currentThread().isInterrupted();
    }

}
