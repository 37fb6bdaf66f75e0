package com.dradenix.rpa.invoiceflowclient.model.account.oauth.api.impl.community.internal;

import java.nio.file.Path;

/**
 * Static class containing the index constants.
 */
public class Index {

    /**
     * The index folder location.
     */
    static final String LOCATION = Path
            .of(System.getProperty("user.home"), ".config", "synqup-community-index")
            .toString();

}
