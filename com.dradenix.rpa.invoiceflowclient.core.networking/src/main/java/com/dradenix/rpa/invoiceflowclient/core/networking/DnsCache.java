/*
 * Sets the JVM-wide security property that controls how long successful DNS lookups stay cached,
 * either to a 30-second default or to a given number of seconds. The TTL is put in the logging MDC
 * during the attempt so both log lines carry it, and a failure is logged rather than thrown.
 */
package com.dradenix.rpa.invoiceflowclient.core.networking;

import java.security.Security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class DnsCache {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DnsCache.class);
	private static final int DEFAULT_CACHE_TTL_IN_SECONDS = 30;
	
	private static final String LOGGER_MDC_KEY_TTL_IN_SECONDS = "ttlInSeconds";

	/**
	 * Set default dns cache TTL to 30 seconds.
	 */
	public static void setTtl() {
		setTtl(DEFAULT_CACHE_TTL_IN_SECONDS);
	}

	/**
	 * Set dns cache TTL.
	 *
	 * @param ttlInSeconds time to live of cached DNS lookups, in seconds
	 */
	public static void setTtl(int ttlInSeconds) {
		String ttlAsString = String.valueOf(ttlInSeconds);
		MDC.put(LOGGER_MDC_KEY_TTL_IN_SECONDS, ttlAsString);
		try {
			LOGGER.info("Setting DNS cache TTL...");
			Security.setProperty("networkaddress.cache.ttl", ttlAsString);
			LOGGER.info("DNS cache TTL successfully set");
		} catch (Exception e) {
			LOGGER.error("Can't set DNS TTL", e);
		} finally {
			// MDC entries are per thread, so removing the key in finally keeps it out of this
			// thread's later log lines even when setting fails.
			MDC.remove(LOGGER_MDC_KEY_TTL_IN_SECONDS);
		}
	}
}
