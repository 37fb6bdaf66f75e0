/*
 * A dotted version such as 1.10.0, ordered part by part as numbers, so 1.10.0 is newer than 1.9.2.
 * A missing part counts as 0, so 1.2 equals 1.2.0. Anything after the numeric start of a part, such
 * as "-SNAPSHOT", is ignored.
 */
package com.dradenix.rpa.invoiceflowclient.core.versioning.internal;

import com.google.common.base.Splitter;

import java.util.List;
import java.util.stream.Collectors;

public class VersionNumber implements Comparable<VersionNumber> {

    private final List<Integer> parts;

    private VersionNumber(List<Integer> parts) {
        this.parts = parts;
    }

    public static VersionNumber parse(String version) {
        if (version == null || version.isBlank()) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        return new VersionNumber(Splitter.on('.').trimResults().splitToStream(version)
                .map(VersionNumber::parsePart)
                .collect(Collectors.toList()));
    }

    private static int parsePart(String part) {
        String digits = part.replaceFirst("^(\\d+).*$", "$1");
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid version part: " + part, e);
        }
    }

    @Override
    public int compareTo(VersionNumber other) {
        for (int i = 0; i < Math.max(parts.size(), other.parts.size()); i++) {
            int result = Integer.compare(partAt(i), other.partAt(i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private int partAt(int index) {
        return index < parts.size() ? parts.get(index) : 0;
    }

    @Override
    public String toString() {
        return parts.stream().map(String::valueOf).collect(Collectors.joining("."));
    }
}
