/*
 * Sends one request to the monitoring backend and returns the response body as text. A caller
 * builds it from a TYPE_ constant, headers (usually from getCommonHeaders) and a body, then calls
 * request(). configureRequest maps the type to a URL and an HTTP method. The request then goes
 * through the host app's OkHttp client if the agent config supplies one, and through
 * HttpURLConnection otherwise. Both paths decode the body with readResponse and return it only on
 * status 200. OkHttpRequest reads the package-private url, headers, body and method fields, so
 * configureRequest must run before it is used.
 */
package com.netease.mam.agent.net;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.util.DebugLogger;
import com.netease.mam.agent.util.ListUtils;
import com.netease.mam.agent.util.LocationUtils;
import com.talriza.chat.net.BackendSetting;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest2 {
    /**
     * These codes pick the endpoint and method in configureRequest; a value outside 0 to 8 matches
     * no case and leaves url and method null.
     */
    public static final int TYPE_DATA = 0;
    public static final int TYPE_DIAGNOSE = 1;
    public static final int TYPE_INTERACTION = 2;
    public static final int TYPE_LOG = 3;
    public static final int TYPE_CONFIG = 4;
    public static final int TYPE_CLIENT_IP = 5;
    public static final int TYPE_INFO_JS = 6;
    public static final int TYPE_ANR = 7;
    public static final int TYPE_ANR_START_USER = 8;

    private static final String METHOD_GET = "GET";
    static final String METHOD_POST = "POST";
    /**
     * Paths are appended with no separator, so they carry no leading slash; for example, PATH_LOG
     * gives BASE_URL followed by "api/v1/log".
     */
    public static final String BASE_URL = "http://mam.example/";
    private static final String PATH_ANR = "anr";
    private static final String PATH_DATA = "data";
    private static final String PATH_DIAGNOSE = "diagnose";
    private static final String PATH_INTERACTION = "interaction";
    private static final String PATH_LOG = "api/v1/log";
    private static final String PATH_GET_CONFIG = "api/v1/getconfig";
    private static final String PATH_CLIENT_IP = "api/config/getClientIp";
    /**
     * This full URL is used without BASE_URL, and its response is decoded line by line in
     * readResponse.
     */
    private static final String INFO_JS_URL = "http://nstool.example/info.js";
    private static final String PATH_ANR_START_USER = "anr/startUser";


    private static final int CONNECT_TIMEOUT_MS = 5 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;

    private int type;
    /**
     * These fields are package-private so that OkHttpRequest can read them when it builds its own
     * request.
     */
    Map<String, String> headers;
    byte[] body;
    String url;
    String method;

    /**
     * Only stores its arguments; url and method stay unset until request() calls configureRequest.
     */
    public HttpRequest2(int type, Map<String, String> headers, byte[] body) {
        this.type = type;
        this.headers = headers;
        this.body = body;
    }

    /**
     * Request common headers
     */
    public static Map<String, String> getCommonHeaders() {
        // Needs MamAgent.get() to return a running agent with a config. A fresh map is built on
        // every call, and ClientTime is the time of that call. ProductDeviceId, geo and location
        // are added only when they are non-null. Other values may still be null, and both send
        // paths skip null values.
        AgentConfig config = MamAgent.get().getConfig();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-MAM-ProductKey", config.getProductKey());
        headers.put("X-MAM-DeviceId", config.getDeviceId());
        headers.put("X-MAM-ChannelInfo", config.getChannel());
        if(config.getProductDeviceId() != null) {
            headers.put("X-MAM-ProductDeviceId", config.getProductDeviceId());
        }
        headers.put("X-MAM-ProductUserId", config.getProductUserId());
        headers.put("X-NAPM-SDKVersion", AgentConfig.getSdkVersion());
        headers.put("X-NAPM-DeviceVersion", ListUtils.getDeviceVersion());
        headers.put("X-NAPM-AppVersion", ListUtils.getAppVersion(MamAgent.get().getAgentContext()));
        headers.put("X-NAPM-Platform", ListUtils.getPlatform());
        headers.put("X-NAPM-DeviceName", ListUtils.getDeviceName());
        headers.put("X-MAM-ClientTime", String.valueOf(System.currentTimeMillis()));
        String geo = LocationUtils.getLastKnownLocation();
        if (geo != null) {
            headers.put("X-NAPM-Geo", geo);
        }
        String location = LocationUtils.getLocation(MamAgent.get().getAgentContext());
        if (location != null) {
            headers.put("X-NAPM-Location", location);
        }
        DebugLogger.debug("getCommonHeader : " + headers.toString());
        return headers;
    }

    /**
     * @return response body if status code is 200, otherwise null.
     */
    public String request() throws Exception {

        // Must come first, because both send paths read url and method.
        configureRequest();
        // The OkHttp path is taken whenever the config holds a user HTTP client. Its exceptions
        // reach the caller, while the URL connection path catches them and returns null.
        if (MamAgent.get() != null && MamAgent.get().getConfig().getUserHttpClient() != null) {
            return requestWithOkHttp();
        }
        return requestWithUrlConnection();
    }

    private String requestWithUrlConnection() {

        HttpURLConnection conn = null;
        try {
            // The connection goes to the URL returned by BackendSetting.rewrite. When originalHost
            // returns a value, it is sent in the HEADER_BACKEND_HOST header.
            URL url = new URL(BackendSetting.rewrite(this.url));
            conn = (HttpURLConnection) url.openConnection();
            String backendHost = BackendSetting.originalHost(this.url);
            if (backendHost != null) {
                conn.setRequestProperty(BackendSetting.HEADER_BACKEND_HOST, backendHost);
            }
            conn.setRequestMethod(method);
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        conn.addRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            // Only POST sends a body, so body must be non-null for POST types. A null body makes
            // the write throw, which is caught below and results in null.
            if (method.equals(METHOD_POST)) {
                conn.setDoOutput(true);
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);
                OutputStream os = conn.getOutputStream();
                os.write(this.body);
                os.close();
            }
            // Any other status, including other 2xx codes, falls through and returns null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                return readResponse(in);
            }
        } catch (Exception e) {
            DebugLogger.error("getResponseWithURLConnection Exception : "+ e.toString());
        } finally {
            // The connection is disconnected on every path, including early returns and
            // exceptions.
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    private String requestWithOkHttp() throws Exception {

        // getHttpClient returns an untyped object; OkHttpRequest checks its type and throws if it
        // is not an OkHttpClient.
        Object client =  MamAgent.get().getConfig().getUserHttpClient().getHttpClient();
        return new OkHttpRequest(client, this).execute();
    }

    private void configureRequest() {
        // There is no default case, so an unknown type leaves the previous (initially null) url
        // and method.
        switch (type) {
            case TYPE_DATA:
                this.url = buildUrl(PATH_DATA);
                this.method = METHOD_POST;
                break;
            case TYPE_DIAGNOSE:
                this.url = buildUrl(PATH_DIAGNOSE);
                this.method = METHOD_POST;
                break;
            case TYPE_INTERACTION:
                this.url = buildUrl(PATH_INTERACTION);
                this.method = METHOD_POST;
                break;
            case TYPE_LOG:
                this.url = buildUrl(PATH_LOG);
                this.method = METHOD_POST;
                break;
            case TYPE_CONFIG:
                this.url = buildUrl(PATH_GET_CONFIG);
                this.method = METHOD_GET;
                break;
            case TYPE_CLIENT_IP:
                this.url = buildUrl(PATH_CLIENT_IP);
                this.method = METHOD_GET;
                break;
            case TYPE_INFO_JS:
                this.url = INFO_JS_URL;
                this.method = METHOD_GET;
                break;
            case TYPE_ANR:
                this.url = buildUrl(PATH_ANR);
                this.method = METHOD_POST;
                break;
            case TYPE_ANR_START_USER:
                this.url = buildUrl(PATH_ANR_START_USER);
                this.method = METHOD_POST;
                break;
        }
    }

    private String buildUrl(String path) {
        return BASE_URL + path;
    }

    String readResponse(InputStream in) throws IOException {
        // The info.js response is decoded as GB2312 and rebuilt line by line with "\n" after each
        // line. Any original line endings such as CRLF become "\n", and an empty body gives "".
        if (type == TYPE_INFO_JS) {
            String charset = "GB2312";
            String result = "";
            BufferedReader br = new BufferedReader(new InputStreamReader(in, charset));
            String s = "";
            while ((s = br.readLine()) != null) {
                result = result + s + "\n";
            }

            in.close();
            br.close();
            return result;
        }

        // Every other type is copied in 1024-byte chunks and decoded with the platform's default
        // charset by toString.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];

        int r = -1;
        while ((r = in.read(buff)) != -1) {
            os.write(buff, 0, r);
        }

        in.close();
        String response = os.toString();
        os.close();
        return response;
    }
}
