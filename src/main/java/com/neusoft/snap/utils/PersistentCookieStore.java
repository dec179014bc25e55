/*
 * Keeps HTTP cookies in a concurrent in-memory map and mirrors those that have an expiry date into
 * a KeyValueStore file, so they survive restarts. Each such cookie is stored as JSON under
 * "cookie_" plus its key, and a comma-joined list of all map keys is kept under "names". The
 * constructor reads both back, decodes each entry and drops expired ones. addCookie, clear and
 * clearExpired change the map and the stored entries together, committing through one editor per
 * call.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

import com.neusoft.nmaf.contact.KeyValueStore;

/**
 * 持久化cookie内容
 */
public class PersistentCookieStore implements CookieStore{

    private final KeyValueStore prefs;
    /**
     * Keyed by getCookieKey, so cookies with the same name but a different domain or path are kept
     * apart.
     */
    private final ConcurrentHashMap<String, Cookie> cookies;
    /**
     * When true, addCookie ignores cookies that are not persistent.
     */
    private boolean persistentOnly = false;

    public PersistentCookieStore(Context context) {
        prefs = new KeyValueStore("CookiePrefsFile");
        cookies = new ConcurrentHashMap<String, Cookie>();

        String storedCookieNames = prefs.getString("names", null);
        if (storedCookieNames != null) {
            String[] cookieNames = TextUtils.split(storedCookieNames, ",");
            for (String name : cookieNames) {

                String encodedCookie = prefs.getString("cookie_" + name, null);
                if (encodedCookie != null) {
                    Cookie decodedCookie = deserializeCookie(encodedCookie);
                    if (decodedCookie != null) {
                        cookies.put(name, decodedCookie);
                    }
                }
            }
            // 清除已过期的cookie
            clearExpired(new Date());
        }
    }
    /**
     * Concatenates name, domain and path with no separator, e.g. "sid", "a.com" and "/" give
     * "sida.com/"; a null path adds nothing.
     */
    public String getCookieKey(Cookie cookie) {
        return cookie.getName() + cookie.getDomain() + ((cookie.getPath() != null) ? cookie.getPath() : "");
    }

    @Override
    public void addCookie(Cookie cookie) {
        if (!persistentOnly || cookie.isPersistent()) {
            String name = getCookieKey(cookie);

            // Only an unexpired cookie that has an expiry date is written to storage; "names" is
            // rebuilt from the whole map each time.
            if (!cookie.isExpired(new Date()) && cookie.getExpiryDate() != null) {
                cookies.put(name, cookie);
                KeyValueStore.Editor editor = prefs.edit();

                editor.putString("names", TextUtils.join(",", cookies.keySet()));
                editor.putString("cookie_" + name, serializeCookie(cookie));
                editor.commit();
            } else {
                // expiry date is null (session cookie) --> kept in memory only; already expired --> removed
                if (cookie.isExpired(new Date())) {
                    // An expired cookie is dropped from memory, and the editor below also deletes
                    // any stored copy under its key.
                    cookies.remove(name);
                } else {
                    cookies.put(name, cookie);
                }

                KeyValueStore.Editor editor = prefs.edit();
                // "names" still lists session cookies, but they have no "cookie_" entry, so the
                // loading loop skips them after a restart.
                editor.putString("names", TextUtils.join(",", cookies.keySet()));
                editor.remove("cookie_" + name);
                editor.commit();
            }
        }
    }

    @Override
    public void clear() {
        KeyValueStore.Editor editor = prefs.edit();
        for (String name : cookies.keySet()) {
            editor.remove("cookie_" + name);
        }
        editor.remove("names");
        editor.commit();
        cookies.clear();
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean clearedAny = false;
        KeyValueStore.Editor editor = prefs.edit();
        // Removing entries while iterating works because ConcurrentHashMap iterators do not throw
        // ConcurrentModificationException.
        for (ConcurrentHashMap.Entry<String, Cookie> entry : cookies.entrySet()) {
            String name = entry.getKey();
            Cookie cookie = entry.getValue();
            if (cookie.isExpired(date)) {
                // löschen
                cookies.remove(name);

                // Anstehendes Editieren für diesen Eintrag
                editor.remove("cookie_" + name);

                clearedAny = true;
            }
        }

        //  Falls Änderungen gegeben haben
        if (clearedAny) {
            editor.putString("names", TextUtils.join(",", cookies.keySet()));
        }
        // commit runs even when nothing was removed; "names" is rewritten only if something was.
        editor.commit();

        return clearedAny;
    }

    @Override
    public List<Cookie> getCookies() {
        // An empty map triggers a reload from storage into local prefs and cookies variables that
        // shadow the fields, so the reloaded cookies are returned while the field map stays empty.
        if ((cookies == null) || cookies.isEmpty()){
            KeyValueStore prefs = new KeyValueStore("CookiePrefsFile");
            ConcurrentHashMap<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

            String storedCookieNames = prefs.getString("names", null);
            if (storedCookieNames != null) {
                String[] cookieNames = TextUtils.split(storedCookieNames, ",");
                for (String name : cookieNames) {

                    String encodedCookie = prefs.getString("cookie_" + name, null);
                    if (encodedCookie != null) {
                        Cookie decodedCookie = deserializeCookie(encodedCookie);
                        if (decodedCookie != null) {
                            cookies.put(name, decodedCookie);
                        }
                    }
                }
                // 清除已过期的cookie
                this.clearExpired(new Date());
                return new ArrayList<Cookie>(cookies.values());
            }
        }
        // Returns a new list, so changes to it do not reach the store.
        return new ArrayList<Cookie>(cookies.values());
    }



    /**
     * A null cookie gives null, and any exception while building the JSON is printed and also
     * yields null.
     */
    protected String serializeCookie(Cookie cookie) {
        if(cookie == null)
            return null;

        String serializedCookie = null;

        try {
            JSONObject json = new JSONObject();
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("comment", cookie.getComment());
            json.put("domain", cookie.getDomain());

            // expiryDate is written as epoch milliseconds and left out entirely for cookies
            // without one.
            if(cookie.getExpiryDate() != null) {
                json.put("expiryDate", cookie.getExpiryDate().getTime());
            }

            json.put("path", cookie.getPath());
            json.put("version", cookie.getVersion());
            json.put("secure", cookie.isSecure());
            serializedCookie = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serializedCookie;
    }

    /**
     * If reading fails after the cookie object is created, the partly filled cookie is still
     * returned; a failure before that returns null.
     */
    protected Cookie deserializeCookie(String serializedCookie) {
        Cookie deserializedCookie = null;

        try {
            JSONObject json = new JSONObject(serializedCookie);
            String name = JsonUtils.getString(json, "name");
            String value = JsonUtils.getString(json, "value");

            BasicClientCookie clientCookie = new BasicClientCookie(name, value);
            deserializedCookie = clientCookie;
            clientCookie.setComment(JsonUtils.getString(json, "comment"));
            clientCookie.setDomain(JsonUtils.getString(json, "domain"));

            // Epoch milliseconds as written by serializeCookie; without a value the cookie gets no
            // expiry date.
            Long expiryDate = JsonUtils.getLong(json, "expiryDate");
            if(expiryDate != null) {
                clientCookie.setExpiryDate(new Date(expiryDate));
            } else {
                clientCookie.setExpiryDate(null);
            }
            clientCookie.setPath(JsonUtils.getString(json, "path"));
            clientCookie.setVersion(JsonUtils.getInt(json, "version", 0));
            clientCookie.setSecure(JsonUtils.getBoolean(json, "secure", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deserializedCookie;
    }

}
