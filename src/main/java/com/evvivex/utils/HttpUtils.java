/*
 * Gives static and instance entry points over HttpUtilBase. Instance methods forward to one
 * HttpUtilBase that carries the proxy given to the constructor or to setProxy. Static shortcuts
 * fill in an empty header map, the TIMEOUT default and a UTF-8 fallback charset, and each call
 * builds a fresh HttpUtilBase with no proxy. Text methods return the reply as a String. Binary
 * methods return a byte[] or throw HttpUtilsException when the server answers with text.
 */
package com.evvivex.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.hc.core5.http.HttpHost;

public class HttpUtils {
    /**
     * Kept for getProxy; requests use the copy pushed into base, so both must change together.
     */
    private HttpHost proxy;

    private HttpUtilBase base = new HttpUtilBase();

    public HttpUtils() {
    }

    /**
     * Passes the proxy on to base so that every instance request goes through it.
     */
    public HttpUtils(HttpHost proxy) {
        this.proxy = proxy;
        this.base.setProxy(proxy);
    }

    public String jsonPost(String url, String bodyJson, Map<String, String> headers,
                           int timeout, String defaultCharset) {
        return base.jsonPost(url, bodyJson, headers, timeout, defaultCharset);
    }

    public String formPost(String url, Map<String, ?> body, Map<String, String> headers, int timeout,
                           String defaultCharset) {
        return base.formPost(url, body, headers, timeout, defaultCharset);
    }

    /**
     * The fallback charset is fixed to UTF-8 here; use jsonPost or formPost to choose another.
     */
    public String getRequest(String url, Map<String, String> headers, int timeout) {
        return base.sendGet(url, headers, timeout, "UTF-8", true).toString();
    }

    public byte[] binary4Post(String url, String bodyJson, Map<String, String> headers,
                              int timeout, String defaultCharset) throws HttpUtilsException {
        return base.binaryPost(url, bodyJson, headers, timeout, defaultCharset);
    }

    public byte[] binary4Get(String url, Map<String, String> headers, int timeout) {
        // The cast cannot fail, because sendGet with isString false returns a byte[] or throws
        // HttpUtilsException.
        return (byte[]) base.sendGet(url, headers, timeout, "UTF-8", false);
    }

    public HttpHost getProxy() {
        return proxy;
    }

    public void setProxy(HttpHost proxy) {
        // Updating both fields keeps getProxy in step with the proxy base actually uses.
        this.proxy = proxy;
        this.base.setProxy(proxy);
    }

    // 以下为静态方法，用于快捷调用
    public static String formPost(String url) {
        return formPost(url, new HashMap<>());
    }

    public static String formPost(String url, Map<String, ?> body) {
        return formPost(url, body, new HashMap<>());
    }

    public static String formPost(String url, Map<String, ?> body, Map<String, String> headers) {
        return formPost(url, body, headers, TIMEOUT);
    }

    public static String formPost(String url, Map<String, ?> body, Map<String, String> headers, int timeout) {
        // Static shortcuts never use a proxy, even when an HttpUtils instance has one, because
        // each call builds its own HttpUtilBase.
        return new HttpUtilBase().formPost(url, body, headers, timeout, "UTF-8");
    }

    public static String jsonPost(String url) {
        // The one-argument form sends an empty application/json body.
        return jsonPost(url, "");
    }

    public static String jsonPost(String url, String bodyJson) {
        return jsonPost(url, bodyJson, new HashMap<>());
    }

    public static String jsonPost(String url, String bodyJson, Map<String, String> headers) {
        return jsonPost(url, bodyJson, headers, TIMEOUT);
    }

    public static String jsonPost(String url, String bodyJson, Map<String, String> headers, int timeout) {
        return new HttpUtilBase().jsonPost(url, bodyJson, headers, timeout, "UTF-8");
    }

    public static byte[] binaryPost(String url) throws HttpUtilsException {
        return binaryPost(url, "");
    }

    public static byte[] binaryPost(String url, String bodyJson) throws HttpUtilsException {
        return binaryPost(url, bodyJson, new HashMap<>());
    }

    public static byte[] binaryPost(String url, String bodyJson, Map<String, String> headers) throws HttpUtilsException {
        return binaryPost(url, bodyJson, headers, TIMEOUT);
    }

    public static byte[] binaryPost(String url, String bodyJson, Map<String, String> headers,
                                    int timeout) throws HttpUtilsException {
        return new HttpUtilBase().binaryPost(url, bodyJson, headers, timeout, "UTF-8");
    }

    public static String get(String url) {
        return get(url, new HashMap<>());
    }

    public static String get(String url, Map<String, String> headers) {
        return get(url, headers, TIMEOUT);
    }

    public static String get(String url, Map<String, String> headers, int timeout) {
        // Text is decoded with UTF-8 only when the reply names no charset of its own.
        return new HttpUtilBase().sendGet(url, headers, timeout, "UTF-8", true).toString();
    }

    public static byte[] binaryGet(String url) throws HttpUtilsException {
        return binaryGet(url, new HashMap<>());
    }

    public static byte[] binaryGet(String url, Map<String, String> headers) throws HttpUtilsException {
        return binaryGet(url, headers, TIMEOUT);
    }

    public static byte[] binaryGet(String url, Map<String, String> headers, int timeout) {
        // The cast cannot fail: with isString false the result is a byte[], or an
        // HttpUtilsException is thrown.
        return (byte[]) new HttpUtilBase().sendGet(url, headers, timeout, "UTF-8", false);
    }

    public static Map<String, String> header(String url) {
        return header(url, new HashMap<>());
    }

    public static Map<String, String> header(String url, int timeout) {
        return header(url, new HashMap<>(), timeout);
    }

    public static Map<String, String> header(String url, Map<String, String> headers) {
        return header(url, headers, TIMEOUT);
    }

    public static Map<String, String> header(String url, Map<String, String> headers, int timeout) {
        // Sends a HEAD request; the map holds the headers sent plus the reply headers, and reply
        // values win on matching names.
        return new HttpUtilBase().sendHeader(url, headers, timeout, "UTF-8", true);
    }
    public static SSLContext createIgnoreVerifySSL() {
        // Builds a new context on every call, using the platform's default trust managers.
        return new HttpUtilBase().createIgnoreVerifySSL();
    }

    /**
     * Default timeout for the static shortcuts; HttpUtilBase passes it to Timeout.ofSeconds for
     * both connect and connection-request timeouts.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Prints whether a JSON content type contains "json", the same test baseHttp uses, then
     * formats a fixed millisecond value with DateUtils.
     */
    public static void main(String[] args) {
        String contentType = "application/json; charset=UTF-8";
        System.out.println(contentType.contains("json"));



        Double millis = 1596598657416d;
        System.out.println(millis.longValue());
        Date date = new Date(millis.longValue());
        System.out.println(DateUtils.date2String(date,"yyyy-MM-dd HH:mm:ss"));
        System.out.println(DateUtils.date2String(date,"HH"));
    }

}
