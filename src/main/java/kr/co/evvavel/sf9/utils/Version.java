/*
 * Parses and orders dotted numeric versions. The constructor rejects anything other than digit
 * groups separated by single dots. compareTo splits both strings and compares them part by part as
 * longs, treating a missing part as 0, and equals is true exactly when compareTo gives 0.
 */
package kr.co.evvavel.sf9.utils;

/**
 * A dotted version such as "1.2.10", ordered part by part as numbers; missing parts count as 0, so
 * "1.2" equals "1.2.0".
 */
public class Version implements Comparable<Version> {
    public final String version;

    public Version(String version) {
        if (version == null || !version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format: " + version);
        }
        this.version = version;
    }

    @Override
    public int compareTo(Version that) {
        String[] thisParts = this.version.split("\\.");
        String[] thatParts = that.version.split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            // Parts are compared as numbers, not text, so "1.10" is above "1.9": at index 1, 10 >
            // 9.
            long thisPart = i < thisParts.length ? Long.parseLong(thisParts[i]) : 0;
            long thatPart = i < thatParts.length ? Long.parseLong(thatParts[i]) : 0;
            if (thisPart != thatPart) {
                return thisPart < thatPart ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof Version && compareTo((Version) that) == 0;
    }
}
