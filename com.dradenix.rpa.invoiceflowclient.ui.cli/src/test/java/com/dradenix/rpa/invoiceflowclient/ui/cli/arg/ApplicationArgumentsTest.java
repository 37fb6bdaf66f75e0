/*
 * Checks that ApplicationArguments.fromMainArgs turns command-line options into Kernel flags;
 * Kernel.INSTANCE is shared by all tests, so its flags are reset after each one.
 */
package com.dradenix.rpa.invoiceflowclient.ui.cli.arg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradenix.rpa.invoiceflowclient.core.kernel.Flag;
import com.dradenix.rpa.invoiceflowclient.core.kernel.Kernel;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ApplicationArgumentsTest {

    @AfterEach
    void resetKernel() {
        Kernel.INSTANCE.resetFlags();
    }

    @Test
    void optionsBecomeKernelFlagsAndTheFirstEnvironmentCounts() {
        // The unknown option is dropped and the two --env options give one ENV flag whose first
        // value wins, as the environment check below shows.
        Flag[] flags = ApplicationArguments
                .fromMainArgs(new String[]{"--config-mode", "--env=dev", "--env=test", "--unknown"})
                .asKernelFlags();

        assertEquals(Set.of(Flag.CONFIG_MODE, Flag.ENV), Set.of(flags));
        Kernel.INSTANCE.enableFlags(flags);
        assertEquals("dev", Kernel.INSTANCE.getEnvironment());
        assertTrue(Kernel.INSTANCE.isFlagEnabled(Flag.CONFIG_MODE));
    }

    @Test
    void withoutOptionsNoFlagIsSetAndTheEnvironmentIsProduction() {
        // A null argument array is accepted and gives an empty flag array.
        Flag[] flags = ApplicationArguments.fromMainArgs(null).asKernelFlags();

        assertEquals(0, flags.length);
        Kernel.INSTANCE.enableFlags(flags);
        assertEquals("production", Kernel.INSTANCE.getEnvironment());
    }
}
