/*
 * Builds and sends Apache HttpClient 5 requests (HEAD, GET, JSON POST and multipart POST) and
 * turns the reply into a String, a byte array or a header map. Each public entry point builds its
 * request, logs the call, and applies the caller's headers, a "mainThread" trace header and
 * timeouts through initHeader. It then hands the request to send. send uses a plain client, or,
 * for URLs starting with "https", a client with a fresh pooling connection manager backed by an
 * SSL context from the platform's default trust managers. baseHttp builds a new client for each
 * call, routes it through the instance's optional proxy and uses the reply's Content-Type to
 * choose between text and bytes.
 */
package com.evvivex.utils;

import com.evvivex.context.ThreadLocalContext;
import com.evvivex.logger.Ulog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpHead;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.routing.DefaultProxyRoutePlanner;
import org.apache.hc.client5.http.io.HttpClientConnectionManager;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.util.Timeout;

class HttpUtilBase {

    /**
     * Proxy used for every request this instance sends, over both http and https; null means
     * direct connections.
     */
    private HttpHost proxy;


    /**
     * The result starts as a copy of the request headers, so headers must not be null, because the
     * HashMap copy constructor throws on null. Reply headers then overwrite entries with the same
     * name: sending {"X-Id":"a"} to a server that answers with X-Id: b leaves "b".
     */
    public Map<String, String> sendHeader(String url, Map<String, String> headers,
                                          int timeout, String defaultCharset, boolean isString) {
        HttpHead httpHead = new HttpHead(url);
        initHeader(headers, timeout, httpHead);
        Map<String, String> headerMap = new HashMap<>(headers);
        send(url, httpHead, defaultCharset, true, hds -> {
            if (hds == null) {
                return;
            }
            // A repeated header name, for example two Set-Cookie lines, keeps its values joined by ", ".
            headerMap.putAll(Arrays.stream(hds).collect(Collectors.toMap(NameValuePair::getName,
                    NameValuePair::getValue, (first, second) -> first + ", " + second)));
        });
        return headerMap;
    }

    /**
     * Runs send with isString true; any HttpUtilsException from it is rethrown wrapped in a
     * RuntimeException.
     */
    public String jsonPost(String url, String bodyJson, Map<String, String> headers,
                           int timeout, String defaultCharset) {
        HttpPost httpPost = initHttpPost(url, bodyJson, headers, timeout);
        try {
            return send(url, httpPost, defaultCharset, true, null).toString();
        } catch (HttpUtilsException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends a multipart body. String values become text parts and File values file parts. byte[],
     * Byte[] and InputStream values become binary parts named by the matching "<key>_name" entry. Values
     * of any other type are not sent. The "_name" entries are Strings, so they also go out as text
     * parts.
     */
    public String formPost(String url, Map<String, ?> body, Map<String, String> headers, int timeout,
                           String defaultCharset) {
        // Used only for logging: file and binary values are replaced by short placeholders such as
        // "File /tmp/a.txt" or "byte[]", so the log never holds their contents.
        Map<String, String> bodyParam = new HashMap<String, String>();
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        if (null != body && !body.isEmpty()) {
            for (Map.Entry<String, ?> entry : body.entrySet()) {
                if (entry.getValue() instanceof String) {
                    builder.addTextBody(entry.getKey(), (String) entry.getValue());
                    bodyParam.put(entry.getKey(), (String) entry.getValue());
                    continue;
                }
                if (entry.getValue() instanceof File) {
                    builder.addBinaryBody(entry.getKey(), (File) entry.getValue());
                    bodyParam.put(entry.getKey(), "File " + ((File) entry.getValue()).getPath());
                    continue;
                }
                // A boxed Byte[] is unboxed element by element first, because addBinaryBody takes
                // a primitive byte[].
                if (entry.getValue() instanceof byte[] || entry.getValue() instanceof Byte[]) {
                    String fileName = checkFileName(body, entry);
                    byte[] bytes;
                    if (entry.getValue() instanceof Byte[]) {
                        Byte[] boxed = (Byte[]) entry.getValue();
                        bytes = new byte[boxed.length];
                        for (int i = 0; i < boxed.length; i++) {
                            bytes[i] = boxed[i];
                        }
                    } else {
                        bytes = (byte[]) entry.getValue();
                    }
                    builder.addBinaryBody(entry.getKey(), bytes, ContentType.DEFAULT_BINARY, fileName);
                    bodyParam.put(entry.getKey(), "byte[]");
                    continue;
                }
                if (entry.getValue() instanceof InputStream) {
                    String fileName = checkFileName(body, entry);
                    builder.addBinaryBody(entry.getKey(), (InputStream) entry.getValue(),
                            ContentType.DEFAULT_BINARY, fileName);
                    bodyParam.put(entry.getKey(), "InputStream");
                }
            }
        }
        // Logged before the request is built, so the logged headers are the caller's, without the
        // mainThread header added later.
        logParam(url, JsonUtils.toJson(bodyParam), headers);
        HttpPost httpPost = new HttpPost(url);
        initHeader(headers, timeout, httpPost);
        httpPost.setEntity(builder.build());
        try {
            return send(url, httpPost, defaultCharset, true, null).toString();
        } catch (HttpUtilsException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks up "<key>_name" in the same body map, so key "img" reads "img_name". The trimmed value
     * becomes the part's file name. A value that StrUtils.isNull rejects stops the whole post with
     * a RuntimeException.
     */
    private String checkFileName(Map<String, ?> body, Map.Entry<String, ?> entry) {
        String fileName = StrUtils.trimStr(body.get(entry.getKey() + "_name"));
        if (StrUtils.isNull(fileName)) {
            throw new RuntimeException("文件名称[" + entry.getKey() + "_name]不能为空");
        }
        return fileName;
    }

    /**
     * Runs send with isString false, so the result is the raw body bytes; a reply typed as text,
     * JSON or XML raises HttpUtilsException carrying that text.
     */
    public byte[] binaryPost(String url, String bodyJson, Map<String, String> headers,
                             int timeout, String defaultCharset) throws HttpUtilsException {
        HttpPost httpPost = initHttpPost(url, bodyJson, headers, timeout);
        return (byte[]) send(url, httpPost, defaultCharset, false, null);
    }

    /**
     * The JSON string goes out as an application/json entity with a known length rather than
     * chunked; an empty bodyJson sends an empty JSON-typed body.
     */
    private HttpPost initHttpPost(String url, String bodyJson, Map<String, String> headers, int timeout) {
        logParam(url, bodyJson, headers);
        HttpPost httpPost = new HttpPost(url);
        initHeader(headers, timeout, httpPost);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(bodyJson, ContentType.APPLICATION_JSON, false);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        httpPost.setEntity(stringEntity);
        return httpPost;
    }

    /**
     * Logs with a null body, so only the URL and headers are written.
     */
    private HttpGet initHttpGet(String url, Map<String, String> headers, int timeout) {
        HttpGet httpGet = new HttpGet(url);
        logParam(url, null, headers);
        initHeader(headers, timeout, httpGet);
        return httpGet;
    }

    private Object send(String url, HttpUriRequestBase http, String defaultCharset,
                        boolean isString, Consumer<Header[]> headerCb) throws HttpUtilsException {
        long start = System.currentTimeMillis();
        try {
            if (!isHttps(url)) {
                return baseHttp(http, defaultCharset, isString, null, headerCb);
            }
            // HttpUtilsException passes through unchanged, so binaryPost callers still see it; any
            // other failure comes up wrapped in a RuntimeException.
            try {
                return sendHttps(http, defaultCharset, isString, headerCb);
            } catch (HttpUtilsException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } finally {
            Ulog.info("调用结束[" + (System.currentTimeMillis() - start) / 1000.0 + "]秒");
        }
    }

    /**
     * With isString false the result is always a byte[], because a text reply throws instead of
     * returning a String.
     */
    public Object sendGet(String url, Map<String, String> headers, int timeout,
                          String defaultCharset, boolean isString) {
        HttpGet httpGet = initHttpGet(url, headers, timeout);
        return send(url, httpGet, defaultCharset, isString, null);
    }

    /**
     * Builds a new socket-factory registry and pooling connection manager on every call;
     * try-with-resources closes the manager only after baseHttp has read the whole body.
     */
    private Object sendHttps(HttpUriRequestBase http, String defaultCharset, boolean isString,
                             Consumer<Header[]> headerCb) {
        SSLContext sslcontext = createIgnoreVerifySSL();
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.INSTANCE)
                .register(HTTPS, new SSLConnectionSocketFactory(sslcontext)).build();
        try (PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);) {
            return baseHttp(http, defaultCharset, isString, connManager, headerCb);
        }
    }

    /**
     * Uses the "SSL" protocol name with trust managers from the platform default
     * TrustManagerFactory. That factory is initialised with a null KeyStore, so the JVM's default
     * trust store decides which certificates are accepted. Each checked exception is rethrown as a
     * RuntimeException.
     */
    public SSLContext createIgnoreVerifySSL() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("SSL");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        // 创建信任管理器，使用平台默认的证书验证
        TrustManager[] trustManagers;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            trustManagers = tmf.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new RuntimeException(e);
        }

        try {
            sc.init(null, trustManagers, null);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }
        return sc;
    }

    private Object sendHttp(HttpUriRequestBase http, String defaultCharset,
                            boolean isString, Consumer<Header[]> headerCb) {
        return baseHttp(http, defaultCharset, isString, null, headerCb);
    }


    /**
     * connManager is null for plain HTTP, which leaves the builder's default connection manager in
     * place; try-with-resources closes both client and response before the method returns.
     */
    private Object baseHttp(HttpUriRequestBase http, String defaultCharset, boolean isString,
                            HttpClientConnectionManager connManager, Consumer<Header[]> headerCb) {
        HttpClientBuilder builder = HttpClients.custom();
        if (connManager != null) {
            builder.setConnectionManager(connManager);
        }
        if (proxy != null) {
            builder.setRoutePlanner(new DefaultProxyRoutePlanner(proxy));
        }
        try (CloseableHttpClient httpClient = builder.build();
             CloseableHttpResponse response = httpClient.execute(http)) {
            if (headerCb != null) {
                headerCb.accept(response.getHeaders());
            }
            HttpEntity entity = response.getEntity();
            // A reply without an entity, such as 204, gives an empty String or byte array.
            Object body = isString ? "" : new byte[0];
            // The Content-Type decides between text and bytes, not isString. A missing type, or
            // one containing "text", "json" or "xml", is decoded as a String with defaultCharset
            // as the fallback charset; anything else is read raw. For example, "application/json;
            // charset=UTF-8" gives a String and "image/png" gives a byte[].
            if (entity != null) {
                if (entity.getContentType() == null || (entity.getContentType() != null &&
                        (entity.getContentType().contains("text") ||
                                entity.getContentType().contains("json") ||
                                entity.getContentType().contains("xml")))) {
                    body = EntityUtils.toString(entity, defaultCharset);
                } else {
                    body = EntityUtils.toByteArray(entity);
                }
            }

            // 打印响应内容
            Ulog.info("返回报文：" + body);
            // 释放资源
            EntityUtils.consume(entity);
            // A binary caller that gets a text reply receives an HttpUtilsException whose message
            // is the reply text, for example a JSON error body returned in place of a file.
            if (!isString && body instanceof String) {
                throw new HttpUtilsException(body.toString());
            }
            return body;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Caller headers are set first, so the mainThread header set afterwards replaces any caller
     * value with that name.
     */
    private void initHeader(Map<String, String> headers, int timeout, HttpUriRequestBase httpBase) {
        if (null != headers && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpBase.setHeader(entry.getKey(), entry.getValue());
            }
        }
        // Uses the context's main-thread value, or its thread UUID when StrUtils.isNull rejects
        // that value.
        String mainThread = ThreadLocalContext.get().getMainThread();
        if (StrUtils.isNull(mainThread)) {
            mainThread = ThreadLocalContext.get().getThreadUUID();
        }
        httpBase.setHeader("mainThread", mainThread);

        // 设置连接超时时间和请求超时时间
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(Timeout.ofSeconds(timeout))
                .setConnectionRequestTimeout(Timeout.ofSeconds(timeout)).build();
        // timeout is taken as seconds and limits both connecting and leasing a connection from the
        // pool; no response timeout is set here.
        httpBase.setConfig(requestConfig);
    }

    private void logParam(String url, String bodyJson, Map<String, String> headers) {
        Ulog.info("开始调用[" + url + "]");
        if (bodyJson != null) {
            Ulog.info("请求参数：" + bodyJson);
        }
        Ulog.info("请求头信息：" + JsonUtils.toJson(headers));
    }

    private boolean isHttps(String url) {
        return StrUtils.trimStr(url).toLowerCase().startsWith(HTTPS);
    }

    public HttpHost getProxy() {
        return proxy;
    }

    /**
     * Returns this so calls can be chained; baseHttp reads the proxy on every send, so a change
     * affects later requests.
     */
    public HttpUtilBase setProxy(HttpHost proxy) {
        this.proxy = proxy;
        return this;
    }

    private static final String HTTPS = "https";
}
