package com.valsaren;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Dieu huong lien ket theo menu.json.
 */
public final class LinkRouter {

    private LinkRouter() {}

    // ===================== Doc menu.json =====================

    /** Doc menu.json trong filesDir. null neu khong doc duoc. */
    static JSONObject load(Context context) {
        // The file is read again on every call, with the same leading-'{' trimming as
        // FloatingMenu.readUrl.
        if (context == null) return null;
        FileInputStream input = null;
        try {
            File source = new File(context.getFilesDir(), "menu.json");
            if (!source.isFile()) return null;
            input = new FileInputStream(source);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) >= 0) output.write(buffer, 0, read);
            String text = new String(output.toByteArray(), "UTF-8");
            // With no '{', the text is left as is; parsing then fails and null is returned.
            int start = text.indexOf('{');
            if (start > 0) text = text.substring(start);
            return new JSONObject(text);
        } catch (Throwable ignored) {
            return null;
        } finally {
            // Closing in finally releases the stream on read and parse errors too.
            if (input != null) {
                try { input.close(); } catch (Throwable ignored) {}
            }
        }
    }

    /** Tra URL cho 1 khoa; null neu khong co/khong doc duoc. Khong throw. */
    static String get(JSONObject menu, String key) {
        // Blank and absent values are treated alike.
        if (menu == null || key == null || key.length() == 0) return null;
        String value = menu.optString(key, "").trim();
        return value.length() > 0 ? value : null;
    }

    // ===================== Phan loai host =====================

    /** youtube | discord | facebook | home(rong) | null(host la -> giu) */
    static String classify(String url) {
        // url must be non-null. Matching is by substring anywhere in the text, and checks run in
        // order, so youtube wins over later patterns.
        String lower = url.toLowerCase(Locale.US);
        // Empty input maps to the "home" key.
        if (lower.length() == 0) return "home";
        if (lower.contains("youtube.com") || lower.contains("youtu.be")) return "youtube";
        if (lower.contains("discord.gg") || lower.contains("discord.com")
                || lower.contains("discordapp.")) return "discord";
        if (lower.contains("facebook.com") || lower.contains("fb.com") || lower.contains("fb.me")
                || lower.contains("fb.gg") || lower.contains("m.me/")) return "facebook";
        return null; // host la -> giu y
    }

    // ===================== Bo dinh tuyen =====================

    /**
     * Tra URL dich cho mot lien ket. Khong throw.
     */
    public static String resolve(Context context, String input) {
        // Lookup order: "menu:" prefix, then the exact text as a key, then the host category, then
        // "fanpage" for Facebook links, then the text itself.
        String text = input == null ? "" : input.trim();
        JSONObject menu = load(context);
        // URI menu:<key> -> khoa menu.json
        if (text.regionMatches(true, 0, "menu:", 0, 5)) {
            String key = text.substring(5).trim();
            String fromKey = get(menu, key);
            return fromKey != null ? fromKey : "https://example.com/" + key;
        }
        String byKey = get(menu, text);
        if (byKey != null) return byKey;                  // key menu hoac key bat ky
        String kind = classify(text);
        String byKind = get(menu, kind);
        // Lets Facebook links reuse the "fanpage" key that FloatingMenu's contact button reads.
        if (byKind == null && "facebook".equals(kind)) byKind = get(menu, "fanpage");
        if (byKind != null) return byKind;
        // fallback khi menu.json khong co khoa phu hop
        if (text.length() == 0) return "https://example.com/home";
        // khong co scheme -> coi la host, them https://
        if (text.indexOf(':') < 0) return "https://" + text;
        return text;
    }

    // ===================== Chia se =====================

    /**
     * Neu type la "3", mo URL "share" tu menu.json roi tra true.
     * Khong bao gio throw.
     */
    public static boolean share(Context context, HashMap info) {
        // Any failure, including no app for the URL, returns false.
        try {
            Object type = info == null ? null : info.get("type");
            // Compared as a string, so Integer 3 and "3" both match.
            if (context == null || type == null || !"3".equals(String.valueOf(type).trim())) {
                return false;
            }
            String url = get(load(context), "share");
            // False when menu.json has no usable "share" key, leaving the caller to handle
            // sharing.
            if (url == null) return false;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
