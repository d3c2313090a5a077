package com.lordatra.dexpack;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.lordatra.smi.SmiManager;

public final class HttpClientHelper {
    private static int flowIndex = 1;
    private static int flowState;
    private static long decodeKey;
    private static char[] decodeTable;
    private static ClientConnectionManager connectionManager;
    private static SchemeRegistry schemeRegistry;
    private static HttpParams httpParams;
    private static int defaultTimeoutSec = 10;
    private static int shortTimeoutSec = 5;
    private static int activeTimeoutSec = defaultTimeoutSec;
    private static String encoding;
    private static int maxRetries = 2;
    private static final int HTTP_OK = 200;
    private static int lastStatusCode = HTTP_OK;
    private static int httpPort = 80;
    private static int httpsPort = 443;
    private static String cachedDeviceId = "";
    private static String localIpAddress = null;

    static {
        initDecodeTable();
        encoding = decodeString(794, 5, '\u1557').intern();
        int step = flowState + 45;
        flowIndex = step % 128;
        if (step % 2 == 0) {
            int unused = 87 / 0;
        }
    }

    static void initDecodeTable() {
        try {
            decodeKey = -6021030136859455253L;
            char[] table = new char[799];
            ByteBuffer.wrap("".getBytes("")).asCharBuffer().get(table, 0, 799);
            decodeTable = table;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static boolean isNotProxied(String str) {
        int step = flowState + 37;
        flowIndex = step % 128;
        boolean result = true;
        boolean matchResult;
        if (step % 2 == 0) {
            if (str == null) {
                step = flowIndex + 117;
                flowState = step % 128;
                return result;
            }
            matchResult = true;
        } else {
            if (str == null) {
                result = false;
                step = flowIndex + 117;
                flowState = step % 128;
                return result;
            }
            matchResult = false;
        }
        if (!str.contains(decodeString(519, 7, '\0').intern())) {
            result = matchResult;
        } else {
            step = flowIndex + 51;
            flowState = step % 128;
            if (step % 2 != 0) {
                result = false;
            }
        }
        step = flowIndex + 117;
        flowState = step % 128;
        return result;
    }

    // Rebuilds the scheme registry and connection pool when none exists or a default port was reset.
    private static void initConnectionManager(String url) throws Exception {
        URL parsed = new URL(url);
        int port = parsed.getPort();
        String protocol = parsed.getProtocol();
        boolean changed = true;

        if (protocol.equals(decodeString(0, 4, '\u4022').intern())) {
            int step = flowState + 71;
            int next = step % 128;
            flowIndex = next;
            if (step % 2 == 0) {
                throw null;
            }
            if (port == -1) {
                next += 37;
                flowState = next % 128;
                boolean portDiffers = next % 2 != 0 ? httpPort != 96 : httpPort != 80;
                if (portDiffers) {
                    httpPort = 80;
                } else {
                    changed = false;
                }
            } else {
                changed = false;
            }
        } else if (protocol.equals(decodeString(4, 5, '\udab6').intern())) {
            int index = flowIndex;
            int step = index + 99;
            flowState = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            if (port == -1 && httpsPort != 443) {
                flowState = (index + 105) % 128;
                httpsPort = 443;
                flowState = (index + 79) % 128;
            } else {
                changed = false;
            }
        } else {
            changed = false;
        }

        if (schemeRegistry != null && !changed) {
            decodeString(9, 13, '\0').intern();
            decodeString(50, 32, '\u2373').intern();
        } else {
            decodeString(9, 13, '\0').intern();
            decodeString(22, 28, '\0').intern();
            schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme(decodeString(0, 4, '\u4022').intern(), PlainSocketFactory.getSocketFactory(), httpPort));
            schemeRegistry.register(new Scheme(decodeString(4, 5, '\udab6').intern(), new TlsSocketFactory(), httpsPort));

            httpParams = new BasicHttpParams();

            if (AuthTask.connected2) {
                if (Build.VERSION.SDK_INT < 21) {
                    HttpConnectionParams.setConnectionTimeout(httpParams, shortTimeoutSec * 1000);
                    HttpConnectionParams.setSoTimeout(httpParams, shortTimeoutSec * 1000);
                } else {
                    activeTimeoutSec = shortTimeoutSec;
                }
            } else {
                if (Build.VERSION.SDK_INT < 21) {
                    HttpConnectionParams.setConnectionTimeout(httpParams, defaultTimeoutSec * 1000);
                    HttpConnectionParams.setSoTimeout(httpParams, defaultTimeoutSec * 1000);
                } else {
                    activeTimeoutSec = defaultTimeoutSec;
                }
            }

            if (connectionManager != null) {
                connectionManager.shutdown();
            }

            connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        }
    }

    private static String getStorageInfo() {
        try {
            StatFs statFs = new StatFs(SmiManager.getInstance().getContext().getCacheDir().getParent());
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < 18) {
                return String.valueOf((long) statFs.getBlockSize() * statFs.getAvailableBlocks() / 1048576L);
            }
            int step = flowState + 103;
            flowIndex = step % 128;
            long available;
            long totalBytes;
            boolean decimalUnits;
            if (step % 2 == 0) {
                available = statFs.getBlockSizeLong() / statFs.getAvailableBlocksLong();
                totalBytes = statFs.getTotalBytes();
                decimalUnits = sdk >= 0;
            } else {
                available = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
                totalBytes = statFs.getTotalBytes();
                decimalUnits = sdk >= 26;
            }
            long freeMB, totalMB;
            if (decimalUnits) {
                step = flowIndex + 9;
                flowState = step % 128;
                freeMB = available / 1000000L;
                totalMB = totalBytes / 1000000L;
            } else {
                freeMB = available / 1048576L;
                totalMB = totalBytes / 1048576L;
                step = flowIndex + 25;
                flowState = step % 128;
            }
            return new StringBuilder().append(freeMB).append(decodeString(82, 1, '\u5303').intern()).append(totalMB)
                    .toString();
        } catch (Exception e) {
            decodeString(9, 13, '\0').intern();
            decodeString(691, 23, '\uc1d3').intern();
            ErrorReporter.report(ErrorReporter.resolve(ErrorReporter.EventKind.STORAGE),
                    ErrorReporter.resolve(ErrorReporter.LogCategory.ERROR),
                    new StringBuilder()
                            .append(decodeString(714, 18, '\ue83c').intern())
                            .append(e)
                            .toString(), -1);
            return "";
        }
    }

    private static String getAppVersionHeader(Context ctx) throws PackageManager.NameNotFoundException {
        int step = flowIndex + 113;
        flowState = step % 128;
        String result = "";
        PackageInfo pkgInfo;
        if (step % 2 == 0) {
            pkgInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } else {
            pkgInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 1);
        }
        if (pkgInfo != null) {
            result = new StringBuilder().append(ctx.getPackageName()).append(decodeString(82, 1, '\u5303').intern())
                    .append(pkgInfo.versionName).toString();
        }
        step = flowState + 61;
        flowIndex = step % 128;
        return result;
    }

    // Returns the first non-loopback IPv4 address of the device, or an empty string.
    private static String getLocalIpAddress() {
        int step = flowState + 71;
        flowIndex = step % 128;
        Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (Exception e) {
            decodeString(9, 13, '\0').intern();
            return "";
        }
        step = flowIndex + 29;
        flowState = step % 128;
        try {
            nextInterface:
            while (interfaces.hasMoreElements()) {
                step = flowIndex + 31;
                flowState = step % 128;
                if (step % 2 != 0) {
                    interfaces.nextElement().getInetAddresses();
                    throw null;
                }
                Enumeration<InetAddress> addrs = interfaces.nextElement().getInetAddresses();
                InetAddress addr;
                do {
                    if (!addrs.hasMoreElements()) {
                        continue nextInterface;
                    }
                    addr = addrs.nextElement();
                } while (addr.isLoopbackAddress() || !(addr instanceof Inet4Address));
                step = flowState + 63;
                flowIndex = step % 128;
                if (step % 2 != 0) {
                    return addr.getHostAddress();
                }
                String value = addr.getHostAddress();
                int unused = 54 / 0;
                return value;
            }
            return "";
        } catch (Exception e) {
            decodeString(9, 13, '\0').intern();
            return "";
        }
    }

    public static JSONObject postJson(Context ctx, String baseUrl, String payload,
                                      boolean noProxy, Endpoints endpoint) throws Exception {
        decodeString(9, 13, '\0').intern();
        JSONObject result = new JSONObject();
        defaultTimeoutSec = AuthTask.getSequence();
        maxRetries = AuthTask.getErrorCode();
        int attempt = 0;
        while (true) {
            Exception error;
            try {
                String urlBase;
                if (!AuthTask.connected2) {
                    new UrlResolver();
                    urlBase = UrlResolver.resolveUrl(baseUrl, endpoint, attempt);
                } else {
                    urlBase = baseUrl;
                }
                if (maxRetries == attempt) {
                    if (isNotProxied(urlBase)) {
                        urlBase = new StringBuilder(decodeString(511, 8, '\u37a1').intern())
                                .append(urlBase.substring(decodeString(519, 7, '\0').intern().length()))
                                .toString();
                    }
                    decodeString(9, 13, '\0').intern();
                    decodeString(526, 13, '\0').intern();
                    decodeString(539, 13, '\0').intern();
                }
                decodeString(144, 18, '\u26e2').intern();
                lastStatusCode = HTTP_OK;
                initConnectionManager(urlBase);
                DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, httpParams);
                if (!noProxy) {
                    httpClient.setRoutePlanner(new DefaultHttpRoutePlanner(schemeRegistry));
                }
                final HttpPost post = new HttpPost(urlBase);
                post.setHeader(
                        decodeString(162, 12, '\0').intern(),
                        decodeString(174, 16, '\0').intern()
                );
                post.setHeader(decodeString(190, 13, '\u619b').intern(), decodeString(203, 7, '\u5e3d').intern());
                post.setHeader(decodeString(210, 9, '\0').intern(), getAppVersionHeader(ctx));
                String storageHeader = getStorageInfo();
                if (!storageHeader.isEmpty()) {
                    post.setHeader(decodeString(219, 11, '\0').intern(), storageHeader);
                }
                boolean addDeviceHeaders;
                if (Endpoints.THIRD == endpoint) {
                    addDeviceHeaders = true;
                } else {
                    int step = flowIndex + 105;
                    flowState = step % 128;
                    if (step % 2 != 0) {
                        throw null;
                    }
                    addDeviceHeaders = Endpoints.SECOND == endpoint;
                }
                if (addDeviceHeaders) {
                    post.setHeader(decodeString(83, 10, '\0').intern(), Build.MANUFACTURER);
                    post.setHeader(decodeString(93, 10, '\0').intern(), ConfigStrings.path);
                    if (Endpoints.SECOND != endpoint) {
                        post.setHeader(
                                decodeString(103, 9, '\u12b0').intern(),
                                decodeString(117, 5, '\ubaf2').intern()
                        );
                    } else {
                        int step = flowState + 115;
                        flowIndex = step % 128;
                        post.setHeader(
                                decodeString(103, 9, '\u12b0').intern(),
                                decodeString(112, 5, '\u7ce2').intern()
                        );
                    }
                    String extraHeader = AuthTask.getExtraHeaderValue();
                    if (extraHeader != null && !extraHeader.isEmpty()) {
                        post.setHeader(decodeString(122, 9, '\u3645').intern(), extraHeader);
                    }
                    String cachedValue = AuthTask.getCachedValue();
                    if (cachedValue != null && !cachedValue.isEmpty()) {
                        post.setHeader(decodeString(131, 9, '\0').intern(), cachedValue);
                    }
                }
                String timeToken = HashUtil.getTimeToken();
                if (timeToken == null) {
                    throw new Exception(decodeString(230, 21, '\u3513').intern());
                }
                String sessionToken = EventUploader.getSessionToken();
                if (sessionToken != null) {
                    int step = flowState + 39;
                    flowIndex = step % 128;
                    if (step % 2 == 0) {
                        throw null;
                    }
                    if (!sessionToken.isEmpty()) {
                        post.setHeader(decodeString(251, 10, '\u9720').intern(), EventUploader.getSessionToken());
                    }
                }
                if (cachedDeviceId.isEmpty()) {
                    SmiManager.getInstance();
                    cachedDeviceId = SmiManager.getStoredSecret();
                }
                post.setHeader(decodeString(261, 13, '\ud23f').intern(), cachedDeviceId);
                post.setHeader(decodeString(274, 19, '\ub6e5').intern(), timeToken);
                String verVal = new StringBuilder()
                        .append(ConfigStrings.Tokens.combined)
                        .append(Build.VERSION.RELEASE)
                        .toString();
                post.setHeader(decodeString(293, 9, '\0').intern(), verVal);
                Boolean smiEnabled = SmiManager.getInstance().isEnabled();
                post.setHeader(decodeString(302, 8, '\ua46c').intern(), String.valueOf(smiEnabled));
                decodeString(310, 24, '\0').intern();
                RandomIdGenerator.getId();
                post.setHeader(decodeString(334, 20, '\0').intern(), RandomIdGenerator.getId());
                if (AuthTask.isReady2()) {
                    post.setHeader(decodeString(354, 8, '\uf94a').intern(), decodeString(362, 1, '\0').intern());
                } else {
                    post.setHeader(decodeString(354, 8, '\uf94a').intern(), decodeString(363, 1, '\ud23c').intern());
                }
                if (Endpoints.FIRST == endpoint) {
                    int step = flowIndex + 121;
                    flowState = step % 128;
                    String webviewVersion = getWebViewVersion();
                    if (webviewVersion != null) {
                        step = flowState + 123;
                        flowIndex = step % 128;
                        if (!webviewVersion.isEmpty()) {
                            post.addHeader(decodeString(364, 8, '\0').intern(), webviewVersion);
                        }
                    }
                    post.setHeader(decodeString(372, 13, '\0').intern(), decodeString(385, 1, '\u9f5e').intern());
                }
                post.setHeader(decodeString(421, 6, '\u35bc').intern(), decodeString(174, 16, '\0').intern());
                post.setEntity(new StringEntity(payload, encoding));
                if (Endpoints.FIRST != endpoint) {
                    post.setHeader(decodeString(427, 12, '\u3d8c').intern(), String.valueOf(isInstallerAllowed(false)));
                } else {
                    post.setHeader(decodeString(427, 12, '\u3d8c').intern(), String.valueOf(isInstallerAllowed(true)));
                }
                String ipKey = decodeString(439, 9, '\0').intern();
                if (localIpAddress == null) {
                    localIpAddress = getLocalIpAddress();
                }
                post.setHeader(ipKey, localIpAddress);
                Timer timer;
                if (Build.VERSION.SDK_INT >= 21) {
                    // Aborts the request once the active timeout has elapsed.
                    TimerTask delayedRemoval = new TimerTask() {
                        private static int taskState;
                        private static int taskIndex = 1;
                        private static char[] pairTable = {};
                        private static char pairKey = '\u0005';

                        private static String decodePairs(String input, byte shift, int length) {
                            int step = taskIndex + 115;
                            taskState = step % 128;
                            if (step % 2 != 0) {
                                throw null;
                            }
                            char[] chars = null;
                            if (input != null) {
                                chars = input.toCharArray();
                                int tableStep = taskIndex + 9;
                                taskState = tableStep % 128;
                            }
                            char[] table = pairTable;
                            char key = pairKey;
                            char[] output = new char[length];
                            if (length % 2 != 0) {
                                length--;
                                output[length] = (char) (chars[length] - shift);
                            }
                            if (length > 1) {
                                for (int i = 0; i < length; i += 2) {
                                    int loopStep = taskIndex + 107;
                                    taskState = loopStep % 128;
                                    char first = chars[i];
                                    int next = i + 1;
                                    char second = chars[next];
                                    if (first == second) {
                                        output[i] = (char) (first - shift);
                                        output[next] = (char) (second - shift);
                                    } else {
                                        int quotient1 = ArithmeticUtil.quotient(first, key);
                                        int remainder1 = ArithmeticUtil.remainder(first, key);
                                        int quotient2 = ArithmeticUtil.quotient(second, key);
                                        int remainder2 = ArithmeticUtil.remainder(second, key);
                                        if (remainder1 == remainder2) {
                                            int branchStep = taskState + 79;
                                            taskIndex = branchStep % 128;
                                            int wrapped1 = ArithmeticUtil.wrapIndex(quotient1, key);
                                            int wrapped2 = ArithmeticUtil.wrapIndex(quotient2, key);
                                            output[i] = table[ArithmeticUtil.multiplyAdd(wrapped1, remainder1, key)];
                                            output[next] = table[ArithmeticUtil.multiplyAdd(wrapped2, remainder2, key)];
                                        } else if (quotient1 == quotient2) {
                                            int branchStep = taskState + 99;
                                            taskIndex = branchStep % 128;
                                            int wrapped1 = ArithmeticUtil.wrapIndex(remainder1, key);
                                            int wrapped2 = ArithmeticUtil.wrapIndex(remainder2, key);
                                            output[i] = table[ArithmeticUtil.multiplyAdd(quotient1, wrapped1, key)];
                                            output[next] = table[ArithmeticUtil.multiplyAdd(quotient2, wrapped2, key)];
                                            branchStep = taskState + 5;
                                            taskIndex = branchStep % 128;
                                        } else {
                                            output[i] = table[ArithmeticUtil.multiplyAdd(quotient1, remainder2, key)];
                                            output[next] = table[ArithmeticUtil.multiplyAdd(quotient2, remainder1, key)];
                                        }
                                    }
                                }
                            }
                            String result = new String(output);
                            step = taskState + 125;
                            taskIndex = step % 128;
                            if (step % 2 != 0) {
                                return result;
                            }
                            throw null;
                        }

                        @Override
                        public final void run() {
                            if (post != null) {
                                int temp = taskState + 33;
                                taskIndex = temp % 128;
                                decodePairs("", (byte) 126, 13).intern();
                                decodePairs("", (byte) 6, 13).intern();
                                post.abort();
                                lastStatusCode = 100012;
                                temp = taskState + 27;
                                taskIndex = temp % 128;
                            }
                        }
                    };
                    timer = new Timer(true);
                    timer.schedule(delayedRemoval, activeTimeoutSec * 1000);
                } else {
                    timer = null;
                }
                decodeString(448, 13, '\u7ce1').intern();
                HttpResponse response;
                try {
                    response = httpClient.execute(post);
                    decodeString(461, 11, '\0').intern();
                } finally {
                    // cancelled on a failure too: else it fires during a later request
                    if (timer != null) {
                        timer.cancel();
                    }
                }

                Header[] headers = response.getHeaders(
                        decodeString(405, 16, '\0').intern()
                );
                int msgLen = headers.length;
                boolean isGzipped = false;
                int i = 0;
                while (i < msgLen) {
                    if (headers[i].getValue().equals(decodeString(401, 4, '\u731b').intern())) {
                        isGzipped = true;
                        break;
                    }
                    i++;
                }
                Header idHeader = response.getFirstHeader(decodeString(334, 20, '\0').intern());
                if (idHeader != null) {
                    RandomIdGenerator.setId(idHeader.getValue());
                }
                HttpEntity respEntity = response.getEntity();
                String body;
                if (isGzipped) {
                    InputStream ungzipped = AndroidHttpClient.getUngzippedContent(respEntity);
                    BufferedReader stringReader = new BufferedReader(
                            new InputStreamReader(ungzipped, encoding), 8192
                    );
                    StringBuilder builder = new StringBuilder();
                    String streamChunk;
                    while ((streamChunk = stringReader.readLine()) != null) {
                        builder.append(streamChunk);
                    }
                    body = builder.toString();
                } else {
                    int step = flowIndex + 93;
                    flowState = step % 128;
                    if (step % 2 != 0) {
                        EntityUtils.toString(respEntity, encoding);
                        throw null;
                    }
                    body = EntityUtils.toString(respEntity, encoding);
                }
                result = new JSONObject(body);
                lastStatusCode = response.getStatusLine().getStatusCode();
                if (lastStatusCode != HTTP_OK) {
                    response.getStatusLine().getReasonPhrase();
                }
                return result;
            } catch (JSONException e) {
                error = e;
                lastStatusCode = 100016;
            } catch (ConnectTimeoutException e) {
                error = e;
                lastStatusCode = 100012;
            } catch (UnknownHostException e) {
                error = e;
                e.printStackTrace();
                lastStatusCode = 100011;
            } catch (SocketException e) {
                error = e;
                decodeString(475, 24, '\ub97e').intern();
                lastStatusCode = 100020;
                schemeRegistry = null;
            } catch (Exception e) {
                error = e;
            }
            decodeString(499, 12, '\0').intern();
            attempt++;
            if (attempt <= maxRetries) {
                int step = flowIndex + 53;
                flowState = step % 128;
                if (step % 2 == 0) {
                    if (lastStatusCode == 100012) {
                        continue;
                    }
                } else {
                    int current = lastStatusCode;
                    int unused = 26 / 0;
                    if (current == 100012) {
                        continue;
                    }
                }
                step = flowIndex + 53;
                flowState = step % 128;
                if (!AuthTask.connected2) {
                    continue;
                }
                step = flowState + 37;
                flowIndex = step % 128;
                if (step % 2 == 0) {
                    throw null;
                }
                if (lastStatusCode == 100020) {
                    continue;
                }
            }
            throw error;
        }
    }

    public static int getLastStatusCode() {
        int step = flowState + 33;
        flowIndex = step % 128;
        if (step % 2 != 0) {
            return lastStatusCode;
        }
        throw null;
    }

    public static JSONObject getJson(Context ctx, String url, boolean noProxy) throws Exception {
        decodeString(9, 13, '\0').intern();
        JSONObject result = new JSONObject();
        Exception error = null;
        defaultTimeoutSec = AuthTask.getSequence();
        maxRetries = AuthTask.getErrorCode();
        int attempt = 0;

        while (true) {
            try {
                lastStatusCode = HTTP_OK;
                initConnectionManager(url);
                DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, httpParams);
                if (!noProxy) {
                    httpClient.setRoutePlanner(new DefaultHttpRoutePlanner(schemeRegistry));
                }

                final HttpGet get = new HttpGet(url);
                get.setHeader(
                        decodeString(162, 12, '\0').intern(),
                        decodeString(174, 16, '\0').intern()
                );
                get.setHeader(
                        decodeString(190, 13, '\u619b').intern(),
                        decodeString(203, 7, '\u5e3d').intern()
                );
                get.setHeader(
                        decodeString(210, 9, '\0').intern(),
                        getAppVersionHeader(ctx)
                );
                String storageInfo = getStorageInfo();
                if (!storageInfo.isEmpty()) {
                    get.setHeader(
                            decodeString(219, 11, '\0').intern(),
                            storageInfo
                    );
                }
                String timeToken = HashUtil.getTimeToken();
                if (timeToken == null) {
                    throw new Exception(decodeString(230, 21, '\u3513').intern());
                }
                String uploadToken = EventUploader.getSessionToken();
                if (uploadToken != null && !uploadToken.isEmpty()) {
                    int step = flowIndex + 61;
                    flowState = step % 128;
                    get.setHeader(decodeString(251, 10, '\u9720').intern(), EventUploader.getSessionToken());
                }
                if (cachedDeviceId.isEmpty()) {
                    SmiManager.getInstance();
                    cachedDeviceId = SmiManager.getStoredSecret();
                }
                get.setHeader(decodeString(261, 13, '\ud23f').intern(), cachedDeviceId);
                get.setHeader(decodeString(274, 19, '\ub6e5').intern(), timeToken);
                String verValue = new StringBuilder()
                        .append(ConfigStrings.Tokens.combined)
                        .append(Build.VERSION.RELEASE)
                        .toString();
                get.setHeader(decodeString(293, 9, '\0').intern(), verValue);
                decodeString(310, 24, '\0').intern();
                RandomIdGenerator.getId();
                get.setHeader(decodeString(334, 20, '\0').intern(), RandomIdGenerator.getId());
                if (AuthTask.isReady2()) {
                    get.setHeader(decodeString(354, 8, '\uf94a').intern(), decodeString(362, 1, '\0').intern());
                } else {
                    get.setHeader(decodeString(354, 8, '\uf94a').intern(), decodeString(363, 1, '\ud23c').intern());
                }
                get.setHeader(decodeString(421, 6, '\u35bc').intern(), decodeString(174, 16, '\0').intern());
                get.setHeader(decodeString(427, 12, '\u3d8c').intern(), String.valueOf(isInstallerAllowed(false)));
                String localIpHeader = decodeString(439, 9, '\0').intern();
                if (localIpAddress == null) {
                    localIpAddress = getLocalIpAddress();
                }
                get.setHeader(localIpHeader, localIpAddress);
                Timer timer;
                if (Build.VERSION.SDK_INT >= 21) {
                    // Aborts the request once the active timeout has elapsed.
                    TimerTask timedTask = new TimerTask() {
                        private static char charMask = '\uc48b';
                        private static int intMask;
                        private static int taskIndex = 1;
                        private static long longMask;
                        private static int taskState;

                        private static String decodeWithKey(String input, String key, String extra, char mask,
                                                            int offset) {
                            int state = taskState;
                            int step = state + 121;
                            taskIndex = step % 128;
                            if (step % 2 == 0) {
                                int unused = 83 / 0;
                            }
                            char[] data = null;
                            if (extra != null) {
                                state += 33;
                                taskIndex = state % 128;
                                if (state % 2 == 0) {
                                    extra.toCharArray();
                                    throw null;
                                }
                                data = extra.toCharArray();
                            }
                            char[] keyChars = key != null ? key.toCharArray() : null;
                            char[] inputChars = input != null ? input.toCharArray() : null;
                            char[] keyState = keyChars.clone();
                            char[] inputState = inputChars.clone();
                            keyState[0] = (char) (mask ^ keyState[0]);
                            inputState[2] += (char) offset;
                            int length = data.length;
                            char[] outputArr = new char[length];
                            for (int i = 0; i < length; i++) {
                                CharMixer.mixPair(keyState, inputState, i);
                                outputArr[i] = (char) (int) (data[i] ^ keyState[(i + 3) % 4] ^ longMask
                                        ^ intMask ^ charMask);
                            }
                            String finalResult = new String(outputArr);
                            step = taskIndex + 27;
                            taskState = step % 128;
                            if (step % 2 == 0) {
                                return finalResult;
                            }
                            throw null;
                        }

                        @Override
                        public final void run() {
                            if (get != null) {
                                int flowStep = taskState + 67;
                                taskIndex = flowStep % 128;
                                if (flowStep % 2 == 0) {
                                    decodeWithKey("", "", "", '\u6d6a', -1492282359).intern();
                                    decodeWithKey("", "", "", '\uc921', 1982823205).intern();
                                    get.abort();
                                    lastStatusCode = 100012;
                                    throw null;
                                }
                                decodeWithKey("", "", "", '\u6d6a', -1492282359).intern();
                                decodeWithKey("", "", "", '\uc921', 1982823205).intern();
                                get.abort();
                                lastStatusCode = 100012;
                            }
                            int temp = taskState + 111;
                            taskIndex = temp % 128;
                            if (temp % 2 != 0) {
                                return;
                            }
                            throw null;
                        }
                    };
                    timer = new Timer(true);
                    timer.schedule(timedTask, activeTimeoutSec * 1000);
                } else {
                    timer = null;
                }
                decodeString(448, 13, '\u7ce1').intern();
                HttpResponse response;
                try {
                    response = httpClient.execute(get);
                    decodeString(461, 11, '\0').intern();
                } finally {
                    // cancelled on a failure too: else it fires during a later request
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                Header[] headers = response.getHeaders(
                        decodeString(405, 16, '\0').intern()
                );
                int headerCount = headers.length;
                int i = 0;
                boolean gzipFlag = false;
                while (i < headerCount) {
                    Header header = headers[i];
                    decodeString(552, 14, '\ue7eb').intern();
                    header.getName();
                    decodeString(566, 16, '\u19cd').intern();
                    header.getValue();
                    if (header.getValue().equals(decodeString(401, 4, '\u731b').intern())) {
                        gzipFlag = true;
                    } else if (header.getName().equalsIgnoreCase(
                            decodeString(334, 20, '\0').intern())) {
                        int step = flowIndex + 29;
                        flowState = step % 128;
                        RandomIdGenerator.setId(header.getValue());
                    }
                    i++;
                }
                HttpEntity responseEntity = response.getEntity();
                String body;
                if (!gzipFlag) {
                    body = EntityUtils.toString(responseEntity, encoding);
                } else {
                    InputStream ungzipped = AndroidHttpClient.getUngzippedContent(responseEntity);
                    BufferedReader stringReader = new BufferedReader(
                            new InputStreamReader(ungzipped, encoding), 8192
                    );
                    StringBuilder responseBuilder = new StringBuilder();
                    int step = flowState + 65;
                    flowIndex = step % 128;
                    while (true) {
                        String line = stringReader.readLine();
                        if (line == null) {
                            body = responseBuilder.toString();
                            break;
                        }
                        step = flowIndex + 125;
                        flowState = step % 128;
                        if (step % 2 != 0) {
                            responseBuilder.append(line);
                            throw null;
                        }
                        responseBuilder.append(line);
                    }
                }
                result = new JSONObject(body);
                lastStatusCode = response.getStatusLine().getStatusCode();
                if (lastStatusCode != HTTP_OK) {
                    response.getStatusLine().getReasonPhrase();
                }
                return result;
            } catch (JSONException e) {
                error = e;
                lastStatusCode = 100016;
            } catch (ConnectTimeoutException e) {
                error = e;
                lastStatusCode = 100012;
            } catch (UnknownHostException e) {
                error = e;
                e.printStackTrace();
                lastStatusCode = 100011;
            } catch (Exception e) {
                error = e;
            }
            decodeString(499, 12, '\0').intern();
            attempt++;
            if (attempt <= maxRetries && !AuthTask.connected2) {
                continue;
            }
            if (error != null) {
                throw error;
            }
            return result;
        }
    }

    // Decodes an entry of the obfuscated string table.
    private static String decodeString(int offset, int length, char mask) {
        int step = flowIndex + 91;
        flowState = step % 128;
        char[] temp = new char[length];
        for (int j = 0; j < length; j++) {
            int loopStep = flowState + 75;
            flowIndex = loopStep % 128;
            temp[j] = (char) (decodeTable[offset + j] ^ j * decodeKey ^ mask);
        }
        return new String(temp);
    }

    // Reports whether the app's installer is in the list of accepted installer packages.
    public static boolean isInstallerAllowed(boolean withWarning) {
        int step = flowState + 113;
        flowIndex = step % 128;
        boolean result = false;
        try {
            SmiManager manager = SmiManager.getInstance();
            String installer = manager.getContext().getPackageManager()
                    .getInstallerPackageName(manager.getContext().getPackageName());
            if (!TextUtils.isEmpty(installer)) {
                decodeString(9, 13, '\0').intern();
                decodeString(582, 15, '\udb8e').intern();
                List<String> installers = new ArrayList<>();
                String garbledFlag = decodeString(732, 19, '\0').intern();
                String storedPref = SharedPrefsStore.getString(decodeString(751, 20, '\u4619').intern(), (String) null);
                if (!TextUtils.isEmpty(storedPref)) {
                    installers = new ArrayList<>(Arrays.asList(storedPref.split(decodeString(771, 1, '\0').intern())));
                }
                if (!installers.contains(garbledFlag)) {
                    installers.add(garbledFlag);
                }
                decodeString(9, 13, '\0').intern();
                decodeString(772, 22, '\ua0f5').intern();
                result = installers.contains(installer);
                if (withWarning) {
                    SmiManager.logWarning(new StringBuilder().append(decodeString(597, 15, '\0').intern())
                            .append(installer)
                            .toString());
                }
            }
        } catch (Throwable t) {
            decodeString(9, 13, '\0').intern();
            decodeString(612, 32, '\u223b').intern();
            return result;
        }
        step = flowState + 109;
        flowIndex = step % 128;
        return result;
    }

    private static String getWebViewVersion() {
        int step = flowState + 109;
        flowIndex = step % 128;
        String result = null;
        if (step % 2 == 0) {
            SmiManager.getInstance().getContext();
            throw null;
        }
        if (SmiManager.getInstance().getContext() != null) {
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    // null when no WebView package is enabled
                    PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
                    if (webViewPackage != null) {
                        result = new StringBuilder().append(webViewPackage.packageName)
                                .append(decodeString(82, 1, '\u5303').intern()).append(webViewPackage.versionName)
                                .toString();
                    }
                } else {
                    PackageInfo pi = SmiManager.getInstance().getContext().getPackageManager()
                            .getPackageInfo(decodeString(644, 18, '\u5cbb').intern(), 0);
                    result = new StringBuilder().append(pi.packageName).append(decodeString(82, 1, '\u5303').intern())
                            .append(pi.versionName).toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                decodeString(9, 13, '\0').intern();
                decodeString(662, 12, '\ud434').intern();
            }
        }
        decodeString(9, 13, '\0').intern();
        decodeString(674, 17, '\0').intern();
        step = flowState + 53;
        flowIndex = step % 128;
        return result;
    }

}
