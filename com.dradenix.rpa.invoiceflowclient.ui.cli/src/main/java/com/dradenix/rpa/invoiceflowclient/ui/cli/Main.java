/*
 * Starts the client from the command line with the given arguments.
 */
package com.dradenix.rpa.invoiceflowclient.ui.cli;

import com.dradenix.rpa.invoiceflowclient.ui.cli.arg.ApplicationArguments;
import com.dradenix.rpa.invoiceflowclient.ui.cli.instance.ApplicationInstance;

public class Main {

    public static void main(String[] args) {
        new ApplicationInstance().run(ApplicationArguments.fromMainArgs(args));
    }
}
