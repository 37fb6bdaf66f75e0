/*
 * Retrieves invoices from the invoice web service with the OAuth access token as bearer token,
 * through the ResourceService that the service loader finds. retrieve GETs one batch: a JSON array
 * of objects with id, documentType, targetLocation, attachmentFilename, invoiceDate and the
 * attachment's content in base64, each attachment written to a temporary file that closing the
 * batch deletes. An empty array means there is nothing left. The feedback calls POST the invoice's
 * id and document type to their endpoint. A 401 or 403 answer throws "User not allowed", which the
 * account compares whole to stop the user.
 */
package com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.impl.web;

import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.InvoiceRetriever;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.InvoiceRetrieverMetadata;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.DocumentType;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.FeedbackResult;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.Invoice;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.Invoices;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.dto.RequestData;
import com.dradenix.rpa.invoiceflowclient.io.invoiceretriever.api.exception.InvoiceRetrieverException;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.ResourceService;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.GetRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.GetResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.KeyValuePair;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PostRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PostResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.RequestParameters;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.Result;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@InvoiceRetrieverMetadata(hasOAuth2Support = true)
public class WebInvoiceRetriever implements InvoiceRetriever {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebInvoiceRetriever.class);

    private static final String USER_NOT_ALLOWED = "User not allowed";

    @Override
    public Invoices retrieve(RequestData requestData) throws InvoiceRetrieverException {
        // The list is declared outside the try so the catch can clean up the attachments already
        // written.
        List<Invoice> invoices = new ArrayList<>();
        try {
            GetResult getResult = getResourceService().get(new GetRequest(parametersFor(requestData)));
            // The status is checked before parsing: 401 or 403 throws USER_NOT_ALLOWED, and any
            // other status outside 200 to 299 throws with the code, so an error body is never
            // parsed.
            verify(getResult);
            // A body that is not a JSON array, or an element that is not an object, throws a
            // runtime exception that the catch handles like an I/O error.
            for (JsonElement element : JsonParser.parseString(getResult.getContent()).getAsJsonArray()) {
                invoices.add(toInvoice(element.getAsJsonObject()));
            }
        } catch (IOException | RuntimeException e) {
            // Attachments already written are removed with the partial batch.
            new Invoices(invoices).close();
            // One bad invoice fails the whole batch; none of the invoices parsed before it are
            // returned.
            throw new InvoiceRetrieverException("Can't retrieve invoices: " + e.getMessage(), e);
        }
        LOGGER.debug("Retrieved {} invoices", invoices.size());
        // The caller owns the returned batch and must close it so the temporary attachment files
        // are removed.
        return new Invoices(invoices);
    }

    @Override
    public FeedbackResult sendDownloadedFeedback(RequestData requestData, Invoice invoice)
            throws InvoiceRetrieverException {
        // The three feedback calls send the same payload, and only requestData's endpoint tells
        // them apart, so the caller must pass the endpoint that matches the kind of feedback.
        return sendFeedback(requestData, invoice);
    }

    @Override
    public FeedbackResult sendProcessedFeedback(RequestData requestData, Invoice invoice)
            throws InvoiceRetrieverException {
        return sendFeedback(requestData, invoice);
    }

    @Override
    public FeedbackResult sendErrorFeedback(RequestData requestData, Invoice invoice)
            throws InvoiceRetrieverException {
        return sendFeedback(requestData, invoice);
    }

    private FeedbackResult sendFeedback(RequestData requestData, Invoice invoice) throws InvoiceRetrieverException {
        JsonObject payload = new JsonObject();
        payload.addProperty("id", invoice.getId());
        // An invoice without a document type sends a JSON null for it.
        payload.addProperty("documentType", invoice.getDocumentType() == null ? null : invoice.getDocumentType().name());
        try {
            PostResult postResult = getResourceService().post(new PostRequest(parametersFor(requestData), payload.toString()));
            // Only 401 and 403 throw; other failures are reported in the result, so a 500 gives
            // success false with the message "HTTP status 500".
            verifyAllowed(postResult);
            return new FeedbackResult(isSuccess(postResult), "HTTP status " + postResult.getResultCode());
        } catch (IOException e) {
            throw new InvoiceRetrieverException("Can't send feedback: " + e.getMessage(), e);
        }
    }

    /**
     * An unknown documentType name makes valueOf throw IllegalArgumentException, and a JSON null
     * there makes it throw NullPointerException, either of which fails the batch in retrieve.
     */
    private Invoice toInvoice(JsonObject json) throws IOException {
        return Invoice.newBuilder()
                .withId(stringOf(json, "id"))
                .withDocumentType(json.has("documentType") ? DocumentType.valueOf(stringOf(json, "documentType")) : null)
                .withTargetLocation(stringOf(json, "targetLocation"))
                .withAttachmentFilename(stringOf(json, "attachmentFilename"))
                .withInvoiceDate(stringOf(json, "invoiceDate"))
                .withAttachment(attachmentOf(stringOf(json, "attachment")))
                .build();
    }

    /**
     * A missing or null attachment gives no file. Otherwise the base64 is decoded into a new
     * temporary file; invalid base64 throws IllegalArgumentException before that file is written.
     */
    private File attachmentOf(String base64) throws IOException {
        if (base64 == null) {
            return null;
        }
        Path attachment = Files.createTempFile("invoice", ".tmp");
        return Files.write(attachment, Base64.getDecoder().decode(base64)).toFile();
    }

    /**
     * A missing member and a JSON null both give null; an object or array member throws from
     * getAsString.
     */
    private String stringOf(JsonObject json, String member) {
        JsonElement element = json.get(member);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private void verify(Result result) throws InvoiceRetrieverException {
        verifyAllowed(result);
        if (!isSuccess(result)) {
            throw new InvoiceRetrieverException("Unexpected HTTP status " + result.getResultCode());
        }
    }

    private boolean isSuccess(Result result) {
        // Any 2xx code counts as success, both ends included.
        return result.getResultCode() >= 200 && result.getResultCode() <= 299;
    }

    private void verifyAllowed(Result result) throws InvoiceRetrieverException {
        if (result.getResultCode() == 401 || result.getResultCode() == 403) {
            throw new InvoiceRetrieverException(USER_NOT_ALLOWED);
        }
    }

    private RequestParameters parametersFor(RequestData requestData) {
        // Every request carries the password as a bearer token and declares JSON both for the body
        // it sends and for the answer it accepts.
        return RequestParameters.newBuilder()
                .withEndpoint(requestData.getEndpoint())
                .withKeyValuePairs(KeyValuePair.authorizationBearerFor(requestData.getPassword()),
                        KeyValuePair.ACCEPT_JSON, KeyValuePair.CONTENT_TYPE_JSON)
                .build();
    }

    private ResourceService getResourceService() throws InvoiceRetrieverException {
        // The service loader is asked again on each call, and the first implementation found is
        // used; with none available the call fails with an InvoiceRetrieverException.
        return ServiceLoader.load(ResourceService.class).findFirst()
                .orElseThrow(() -> new InvoiceRetrieverException("No resource service implementation available"));
    }
}
