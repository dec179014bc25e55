package com.neusoft.nmaf.contact;

import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Matcher;

/** Topic templates and random identifiers of the IM client. */
public class DateFormatter {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Replaces each {key} of the template by its value. */
    public static String formatTemplate(String template, Map<String, String> values) {
        if (template == null || values == null) return template;
        for (Map.Entry<String, String> e : values.entrySet()) {
            template = template.replaceAll("\\{" + e.getKey() + "\\}", Matcher.quoteReplacement(String.valueOf(e.getValue())));
        }
        return template;
    }

    /** Random lower-case letters and digits. */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return sb.toString();
    }
}
