/*
 * Processes the invoices of one OAuth account per call. It tags the logging context with the
 * account id and runs the task that downloads new invoices. If the user is rejected, it tells the
 * failure listener. Any exception from the download task is caught and logged here, so the caller
 * learns of failure only through the listener, and only for the exact unauthorized message. The
 * feedback step runs the task that confirms picked-up invoices, unless COMMUNITY_FEEDBACK_DISABLED
 * is set, as it is now; then it only logs that it is disabled.
 */
package com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community;

import com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.dto.OAuth2Config;
import com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.FailureListener;
import com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.InvoiceFlowOAuthAccount;
import com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community.internal.TaskFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Implementation of {@link InvoiceFlowOAuthAccount} for community.
 */
public class CommunityInvoiceFlowOAuthAccount implements InvoiceFlowOAuthAccount {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommunityInvoiceFlowOAuthAccount.class);
    private static final String LOGGER_MDC_KEY_OAUTH_USER = "oauthUser";
    private static final boolean COMMUNITY_FEEDBACK_DISABLED = true;

    @Override
    public void processInvoices(OAuth2Config oAuth2Config, FailureListener failureListener) {
        MDC.put(LOGGER_MDC_KEY_OAUTH_USER, oAuth2Config.getId());

        LOGGER.info("Processing invoices");

        runInvoiceRetrieverTask(oAuth2Config, failureListener);
        runInvoiceFeedbackTask(oAuth2Config, failureListener);

        LOGGER.info("Processing done");

        // The MDC is per thread, so the key is removed to keep the account id off later log lines
        // written by the same thread.
        MDC.remove(LOGGER_MDC_KEY_OAUTH_USER);
    }

    private void runInvoiceRetrieverTask(OAuth2Config oAuth2Config, FailureListener failureListener) {
        try {
            TaskFactory.createInvoiceRetrieverTask(oAuth2Config).run();
        } catch (Exception e) {
            LOGGER.error("Can't retrieve invoices ({})", e.getMessage(), e);
            exitOnUnauthorized(e, failureListener);
        }
    }

    private void runInvoiceFeedbackTask(OAuth2Config oAuth2Config, FailureListener failureListener) {
        if (COMMUNITY_FEEDBACK_DISABLED) {
            LOGGER.debug("Community feedback is disabled, not running feedback task!");
            return;
        }
        try {
            TaskFactory.createInvoiceFeedbackTask(oAuth2Config).run();
        } catch (Exception e) {
            LOGGER.error("Can't send invoice feedback ({})", e.getMessage(), e);
        }
    }

    private void exitOnUnauthorized(Exception e, FailureListener failureListener) {
        // The check ignores case but needs the whole message to match. For example, "user NOT
        // allowed" triggers the listener, while "User not allowed: expired" does not.
        if (e != null && e.getMessage() != null && e.getMessage().equalsIgnoreCase("User not allowed")) {
            LOGGER.info("User isn't allowed to perform requests, signaling halt...");
            failureListener.notifyUnauthorized();
        }
    }

}
