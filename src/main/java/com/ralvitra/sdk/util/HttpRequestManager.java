/*
 * Sends ApiRequest objects over HTTP on background threads and routes each reply back into the
 * request. sendRequest refuses duplicate URLs and offline sends, numbers the request and starts a
 * thread running performRequest. performRequest builds the HTTP method, appends a ts query
 * parameter, adds signed headers for JSON requests and hands a 200 reply to handleResponse.
 * handleResponse passes text or JSON to parseResponse as a string, passes null for HTML, and saves
 * any other body as a file whose name is then reported as a small JSON object. Failures are
 * reported by setting an error code on the request rather than by throwing, and all requests share
 * one pooled HttpClient built on first use.
 */
package com.ralvitra.sdk.util;

import com.ralvitra.sdk.request.ApiRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequestManager {
    private static final String logTag = HttpRequestManager.class
            .getSimpleName();

    /**
     * Both timeouts are in milliseconds and are read only once, when HttpClientHolder's static
     * block builds the client, so a change made after the first getClient call has no effect.
     */
    private static int socketTimeout = 10000;
    private static int connectTimeout = 10000;
    /**
     * Holds the built URL of each request whose worker thread has not yet finished; duplicates are
     * found with String.equals.
     */
    private static List<String> activeUrls = new ArrayList<String>();
    /**
     * Serial number for the next accepted request; in this class it appears only in log lines,
     * where it pairs each request with its response.
     */
    private static int requestCounter = 0;

    /**
     * activeUrls stops a second request for the same URL while one is pending. It is a plain
     * ArrayList that both callers and worker threads change, so every use of it and of the counter
     * holds the class lock. If no network is present, error "-18" is set and no thread starts.
     */
    public static synchronized void sendRequest(final ApiRequest request) {
        // 检查是否url已经在请求中
        if (!activeUrls.contains(request.buildUrl())) {
            // 检查是否有网络连接
            if (!NetworkUtil.isNetworkAvailable(SdkSession.getInstance().getContext())) {
                Log.e(logTag, request.buildUrl() + ":network unavailable");
                request.setErrorCode(SDKErrorCode.SDK_ERROR_NETWORK_UNAVAILABLE);
                return;
            }
            // The serial and the URL registration both happen under the class lock, so two
            // concurrent sends always get distinct serials.
            request.setRequestSerial(requestCounter++);
            // Registering before the thread starts means a second sendRequest for the same URL,
            // arriving while this one runs, takes the else branch and is only logged.
            activeUrls.add(request.buildUrl());
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    performRequest(request);
                    // Removal happens after performRequest returns, so the URL stays blocked for
                    // the whole exchange, including any file download; the lock is needed because
                    // sendRequest may be reading the list at the same time.
                    synchronized (HttpRequestManager.class) {
                        // buildUrl must return the same string here as when the entry was added,
                        // or the entry is never removed and that URL stays blocked.
                        activeUrls.remove(request.buildUrl());
                    }
                }
            }, "HttpManager");
            t.start();
        } else {
            Log.i(logTag, request.buildUrl() + ":正在发送中，不要重复发送");
        }
    }

    /**
     * The first call loads HttpClientHolder, whose static initializer builds the client, so the
     * client is created lazily and only once.
     */
    public static HttpClient getClient() {
        return HttpClientHolder.client;
    }

    /**
     * Runs synchronously on the calling thread; calling it directly skips both the duplicate-URL
     * check and the network check done in sendRequest.
     */
    public static void performRequest(ApiRequest request) {
        String url = request.buildUrl();
        // A null URL returns without setting any error code on the request.
        if (url == null) {
            Log.e(logTag, "Load url为空.");
            return;
        }
        HttpClient httpclient = getClient();

        String method = request.getHttpMethod();
        // Appends the current time in milliseconds, joined with & when a query already exists; for
        // example /a?x=1 becomes /a?x=1&ts=12345. The entry in activeUrls keeps the URL without
        // ts.
        if (url.contains("?")) {
            url += "&ts=" + System.currentTimeMillis();
        } else {
            url += "?ts=" + System.currentTimeMillis();
        }
        Log.i(logTag, "[" + request.getRequestSerial() + "]Load " + method
                + " url:" + url);
        HttpRequestBase httpRequest;
        // Methods are matched case-insensitively; any other value, including null, falls back to
        // GET.
        if ("POST".equalsIgnoreCase(method)) {
            httpRequest = new HttpPost(url);
            // 二进制流
            if (request.buildParams() != null) {
                // The body is the buildParams string encoded with getBytes(), which uses the
                // platform default charset, and sent as application/octet-stream; buildParams is
                // called again on each use.
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(
                        request.buildParams().getBytes());
                byteArrayEntity.setContentType("application/octet-stream");
                ((HttpPost) httpRequest).setEntity(byteArrayEntity);
            }
        } else if ("DELETE".equalsIgnoreCase(method)) {
            // DELETE and GET send no body; any buildParams value for them is only logged below.
            httpRequest = new HttpDelete(url);
        } else if ("PUT".equalsIgnoreCase(method)) {
            httpRequest = new HttpPut(url);
            if (request.buildParams() != null) {
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(
                        request.buildParams().getBytes());
                byteArrayEntity.setContentType("application/octet-stream");
                ((HttpPut) httpRequest).setEntity(byteArrayEntity);
            }
        } else {
            httpRequest = new HttpGet(url);
        }

        if (request.buildParams() != null) {
            Log.i(logTag, "API请求参数内容: " + request.buildParams());
        }
        
        // Only requests that parse JSON get the three auth headers: ts (its own clock read, so it
        // may differ from the query ts), the session user's uid, and key, computed by
        // CryptoPacketUtil.md5Hex from the session token followed by ts; a null token is
        // concatenated as the text null.
        if (request.isParseJson()) {
        	String ts = String.valueOf(new Date().getTime());
        	httpRequest.setHeader("ts", ts);
        	httpRequest.setHeader("uid", SdkSession.getInstance().getUser().getUid());
        	String sign = CryptoPacketUtil.md5Hex(SdkSession.getInstance().getToken()+ts,32);
        	httpRequest.setHeader("key", sign);
        }
        try {
            // Only status 200 counts as success; any other code, including other 2xx codes, aborts
            // the request and sets an operation-fail code.
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            if (null != httpResponse
                    && httpResponse.getStatusLine().getStatusCode() == 200) {
                handleResponse(httpResponse, request);
            } else {
                // Aborting releases the pooled connection, because the unread response body is not
                // consumed on this path.
                httpRequest.abort();
                if (null != httpResponse) {
                    Log.d(logTag, "[" + request.getRequestSerial() + "]Resp:"
                            + httpResponse.getStatusLine().getReasonPhrase());
                    request.setErrorCode(SDKErrorCode.SDK_ERROR_OPERATION_FAIL);

                } else {
                    Log.d(logTag,"[" + request.getRequestSerial() + "]Resp:response null");
                    request.setErrorCode(SDKErrorCode.SDK_ERROR_SERVER_RESPONSE_ERROR);
                }
            }
        } catch (Exception e) {
            // Exceptions from execute and from handleResponse (stream, charset, parse or file
            // errors) all end here, so a failure after a 200 reply gets the same server-unconnect
            // code as a network failure.
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
            Log.e(logTag, "[" + request.getRequestSerial() + "]Resp:"+ e.getMessage());
            httpRequest.abort();
            request.setErrorCode(SDKErrorCode.SDK_ERROR_SERVER_UNCONNECT);
        }
    }

    /**
     * Chooses how to read the body from Content-Type; when that header is absent it assumes
     * application/json in UTF-8.
     */
    private static void handleResponse(HttpResponse httpResponse,
            ApiRequest request) throws Exception {
        String charset = "utf-8";
        String contentType = "application/json";
        Header header = httpResponse.getFirstHeader("Content-Type");
        if (null != header) {
            contentType = header.getValue();
            if (contentType != null
                    && contentType.toLowerCase(
                            SdkSession.getInstance().fetchLocale()).contains(
                            "charset")) {
                // The charset is the trimmed text after the last '=', so "application/json;
                // charset=ISO-8859-1" gives ISO-8859-1.
                charset = contentType.substring(
                        contentType.lastIndexOf("=") + 1).trim();
            }
        }
        InputStream in = httpResponse.getEntity().getContent();

        Log.i(logTag, "ContentType=" + contentType);

        // This is reached only when the header exists but has a null value; the request then gets
        // neither a parsed response nor an error code.
        if (contentType == null) {
            Log.e(logTag, "平台未返回contentType，无法解析");
            return;
        }

        // Any type containing "text" or "/json" is read as text, but "text/html" must be excluded
        // explicitly because it also contains "text".
        if ((contentType.contains("text") || contentType.contains("/json"))
                && !contentType.contains("text/html")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in,
                    charset));
            StringBuffer response = new StringBuffer();
            String strLine;
            while ((strLine = reader.readLine()) != null) {
                // Each line is prefixed with a newline and the first one is removed below, so
                // lines are rejoined with \n whatever terminators the server sent; an empty body
                // yields "".
                response.append("\n").append(strLine);
            }
            if (null != httpResponse.getEntity()) {
                httpResponse.getEntity().consumeContent();
            }
            String responsesString = response.toString().replaceFirst("\n", "");
            Log.i(logTag, "[" + request.getRequestSerial() + "]Resp:"
                    + responsesString);
            request.parseResponse(responsesString);
        } else if (contentType.contains("text/html")) {
            Log.e(logTag, "[" + request.getRequestSerial() + "]Resp:"
                    + "返回内容为网页类型.");
            // A null response string tells the request that an HTML page came back instead of
            // data.
            request.parseResponse(null);
        } else {
            String fileName = null;
            // An unknown length stays -1, which saveToSdCard replaces for its progress.
            long total = httpResponse.getEntity().getContentLength();
            // The name is the text after the last '=' with one pair of surrounding quotes removed;
            // for example attachment; filename="a.png" gives a.png. If the header lacks
            // "filename", the name stays null and the error branch below runs.
            header = httpResponse.getFirstHeader("Content-Disposition");
            if (null != header) {
                String s = header.getValue();
                if (s != null
                        && s.toLowerCase(SdkSession.getInstance().fetchLocale())
                                .contains("filename")) {
                    fileName = s.substring(s.lastIndexOf("=") + 1).trim();
                    if (fileName.startsWith("\"") && fileName.endsWith("\"")) {
                        fileName = fileName
                                .substring(1, fileName.length() - 1);
                    }
                }
            } else {
                // Without a Content-Disposition header, the name is everything after the last '/'
                // of the built URL, including any query string.
                fileName = request.buildUrl().substring(
                        request.buildUrl().lastIndexOf("/") + 1);
            }
            // The same transformed name is used for the existence check, the saved file and the
            // reported JSON.
            fileName = CryptoPacketUtil.stripImageExtension(fileName);
            // A picture already stored in the request's image folder is not downloaded again;
            // fileExists also accepts the name's extension variants.
            if (request.isPicture()
                    && SdCardFileStore.fileExists(request.getImageDir(),
                            fileName)) {
                Log.i(logTag, "[" + request.getRequestSerial() + "]Resp:" + "文件"
                        + fileName + "存在无需下载.");
                in.close();
                request.parseResponse("{\"fileName\":\"" + fileName + "\"}");

                return;
            }
            if (fileName != null) {

                // With no recorded errors the file goes to external storage with progress
                // callbacks; otherwise it goes to app-private storage under the bare name, without
                // progress.
                if (request.getErrorCount() == 0) {
                    request.setFileName(fileName);
                    SdCardFileStore.saveToSdCard(total, in, request);
                } else {
                    SdCardFileStore.saveToPrivateFile(fileName, in);
                }

                request.parseResponse("{\"fileName\":\"" + fileName + "\"}");
                Log.i(logTag, "[" + request.getRequestSerial() + "]Resp:" + "文件"
                        + fileName + "下载成功.");
            } else {
                request.setErrorCode(SDKErrorCode.SDK_ERROR_SERVER_RESPONSE_ERROR);
                Log.i(logTag, "[" + request.getRequestSerial() + "]Resp:"
                        + "HTTP响应为文件类型，但未返回文件名称.");
            }
        }
        in.close();
    }

    /**
     * The nested holder keeps client creation lazy; the JVM runs its static initializer once, on
     * first access, and serializes that initialization between threads.
     */
    private static class HttpClientHolder {
        private static HttpParams params = new BasicHttpParams();

        private static ClientConnectionManager connManager;
        
        public static HttpClient client;
        static {
        	HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        	HttpProtocolParams.setContentCharset(params, "UTF-8");
        	// With expect-continue on, POST and PUT send their headers first and wait for the
        	// server's 100 Continue before sending the body.
        	HttpProtocolParams.setUseExpectContinue(params, true);
        	HttpProtocolParams.setUserAgent(params, "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
        	
        	// At most 20 pooled connections in total; the per-route limit of 400 is higher, so the
        	// total limit is the one that applies.
        	ConnManagerParams.setMaxTotalConnections(params, 20);
        	ConnPerRouteBean connPerRoute = new ConnPerRouteBean(400);
        	ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        	
        	// Waiting longer than 1000 ms for a free pooled connection throws, which
        	// performRequest reports as a server-unconnect error.
        	ConnManagerParams.setTimeout(params, 1000);  // 设置获取连接超时时间

        	HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        	HttpConnectionParams.setSoTimeout(params, socketTimeout);
        	
        	SchemeRegistry schemeRegistry = new SchemeRegistry();
        	// Only http on port 80 and https on port 443 are registered; URLs with any other
        	// scheme cannot be executed by this client.
        	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        	schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        	// The thread-safe manager lets the many worker threads started by sendRequest share
        	// this one client.
        	connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        	client = new DefaultHttpClient(connManager, params);
        }
        
    }
}
