/*
 * Turns raw main-method arguments into kernel flags. fromMainArgs scans the array through a
 * private builder into an immutable instance, and asKernelFlags maps each option that is set onto
 * a Flag. Only three options are recognised, and any other argument is ignored.
 */
package com.dradenix.rpa.invoiceflowclient.ui.cli.arg;

import com.dradenix.rpa.invoiceflowclient.core.kernel.Flag;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplicationArguments {

    private static final String FLAG_BACKGROUND_PROCESS = "--background-process";
    private static final String FLAG_CONFIG_MODE = "--config-mode";
    private static final String FLAG_ENV = "--env=";

    private final boolean asBackgroundProcess;
    private final boolean asConfigMode;
    private final String env;

    private ApplicationArguments(Builder builder) {
        this.asBackgroundProcess = builder.asBackgroundProcess;
        this.asConfigMode = builder.asConfigMode;
        this.env = builder.env;
    }

    /**
     * With no options set this returns an empty array; the HashSet gives the returned flags no
     * fixed order.
     */
    public Flag[] asKernelFlags() {
        Set<Flag> flags = new HashSet<>();

        if (asBackgroundProcess) {
            flags.add(Flag.BACKGROUND_PROCESS);
        }

        if (asConfigMode) {
            flags.add(Flag.CONFIG_MODE);
        }

        // A null env means no argument starting with --env= was given.
        if (env != null) {
            flags.add(Flag.ENV.updateValue(env));
        }

        return flags.toArray(new Flag[]{});
    }

    //region Builder
    private static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The builder is private, so fromMainArgs is the only way to create instances.
     */
    private final static class Builder {
        private boolean asBackgroundProcess;
        private boolean asConfigMode;
        private String env;

        public Builder withAsBackgroundProcess(boolean val) {
            this.asBackgroundProcess = val;
            return this;
        }

        public Builder withAsConfigMode(boolean val) {
            this.asConfigMode = val;
            return this;
        }

        public Builder withEnv(String val) {
            this.env = val;
            return this;
        }

        public ApplicationArguments build() {
            return new ApplicationArguments(this);
        }
    }
    //endregion

    public static ApplicationArguments fromMainArgs(String[] mainArgs) {
        Builder builder = newBuilder();

        // A null array yields the defaults: both booleans false and env null.
        if (mainArgs != null) {
            List<String> flags = Arrays.asList(mainArgs);

            // Matching uses exact, case-sensitive equality, so "--background-process=true" does
            // not set the option.
            builder.withAsBackgroundProcess(flags.contains(FLAG_BACKGROUND_PROCESS));
            builder.withAsConfigMode(flags.contains(FLAG_CONFIG_MODE));
            // Only the first --env= argument counts: "--env=test" strips the six-character prefix
            // to give "test", and a later "--env=prod" is ignored.
            flags.stream()
                    .filter(flag -> flag.startsWith(FLAG_ENV))
                    .map(envFlag -> envFlag.substring(FLAG_ENV.length()))
                    .findFirst()
                    .ifPresent(builder::withEnv);
        }

        return builder.build();
    }
}
