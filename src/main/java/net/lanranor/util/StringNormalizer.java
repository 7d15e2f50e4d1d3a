package net.lanranor.util;

import java.text.Normalizer;
import java.util.Locale;

/** Text as search compares it: accents dropped and lower case, e.g. "São Paulo" → "sao paulo". */
public class StringNormalizer {
    public static String normalize(String text) {
        if (text == null) return "";
        // NFD splits accents into combining marks, which \p{M} removes; Locale.ROOT keeps
        // lower-casing independent of the device language.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
