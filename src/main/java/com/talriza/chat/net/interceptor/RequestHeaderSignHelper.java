/*
 * Computes a request signature from a canonical string of selected request data. joinParams
 * gathers three whitelisted headers, all query parameters and, for POST, the multipart, JSON or
 * form body fields into a key-sorted map. joinToQueryString then renders that map as key=value
 * pairs joined by &. The private sign hashes the string, hashes it again for an odd timestamp, and
 * deletes three characters chosen by the timestamp's last three digits. Headers count only if they
 * are already on the request when it is signed.
 */
package com.talriza.chat.net.interceptor;

import com.alibaba.fastjson.JSONArray;
import com.network.request.RequestBodyWrapper;
import com.galviza.utils.Logger;
import com.transsion.cache.util.KeyHasher;
import com.talriza.chat.util2.StringEncoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class RequestHeaderSignHelper {

    private static final String TAG = "RequestHeaderSignHelper";

    private static final String CONTENT_TYPE_MULTIPART = "multipart/form-data";
    private static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";

    /**
     * Only these header names, matched in exact case, enter the signature; every other header is
     * ignored.
     */
    private static final List<String> INCLUDE_HEADERS = Arrays.asList(
            "X-Trassnet-Client", "X-Trassnet-RequestId", "X-Trassnet-Timestamp"
    );

    private static final String UTF_8 = "UTF-8";

    private static RequestHeaderSignHelper sInstance;

    public static RequestHeaderSignHelper getInstance() {
        if (sInstance == null) {
            synchronized (RequestHeaderSignHelper.class) {
                if (sInstance == null) {
                    sInstance = new RequestHeaderSignHelper();
                }
            }
        }
        return sInstance;
    }

    private RequestHeaderSignHelper() {
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public String generateUniqueID() {
        UUID uuid = UUID.randomUUID();
        // The 36-character UUID text loses its four dashes, leaving 32 hex digits.
        return uuid.toString().replaceAll("-", "");
    }


    /**
     *
     * @param time 时间戳
     * @param request 请求信息
     * @return 签名
     * */
    public String sign(long time, Request request) {
        String params = joinParams(request);
        return sign(time, params);
    }


    /**
     * The timestamp shapes the result: an odd value hashes the hash once more, and its last three
     * decimal digits pick which characters to drop.
     */
    private String sign(long time, String input) {
        String md5 = KeyHasher.hash(StringEncoder.encode(input));
        if ((time & (long)1) == 1) {
            md5 = KeyHasher.hash(md5);
        }

        // Example: time 1234567 is odd, so the hash is hashed twice, and diff 567 gives indexes 5,
        // 6 and 7. Each removal works on the already shortened string, so the characters removed
        // are those originally at 5, 7 and 9, and the result is three characters shorter.
        long diff = (long)(time % 1000);
        int index1 = (int)(diff / 100);
        int index2 = (int)(diff % 100) / 10;
        int index3 = (int)(diff % 10);

        md5 = removeIndex(md5, index1);
        md5 = removeIndex(md5, index2);
        md5 = removeIndex(md5, index3);

        return md5;
    }

    private String removeIndex(String str, int index) {
        // Drops the single character at index; index must be below the string length.
        return str.substring(0,index) +  str.substring(index+1);
    }

    private String joinParams(Request request) {
        //sort by params key
        SortedMap<String, List<String>> params = new TreeMap<>();

        // Headers, query and body all feed the same map, so a name used in more than one place
        // gathers several values, which joinToQueryString renders as one JSON array.
        Headers headers = request.headers();
        appendHeaders(params, headers);

        HttpUrl url = request.url();
        appendQueryStringParameters(params, url);

        String method = request.method();
        // Bodies are signed for POST only; other methods contribute just headers and query, even
        // when they carry a body.
        if ("POST".equals(method.toUpperCase())) {
            RequestBody body = request.body();
            appendBodyParameters(params, body);
        }

        return joinToQueryString(params);
    }



    private void appendHeaders(SortedMap<String, List<String>> map, Headers headers) {
        if (headers == null) {
            return;
        }
        int size = headers.size();
        for(int index = 0; index < size; index++) {
            final String key = headers.name(index);
            if (INCLUDE_HEADERS.contains(key)) {
                final String value = headers.value(index);
                appendToMap(map, key, value);
            }
        }
    }

    private void appendQueryStringParameters(SortedMap<String, List<String>> map, HttpUrl url) {
        if (url == null) {
            return;
        }
        Set<String> names = url.queryParameterNames();
        for (String name : names) {
            List<String> values = url.queryParameterValues(name);
            if (values.isEmpty()) {
                continue;
            }

            String query;
            // Repeated query names are folded into one JSON array string here. For example,
            // ?a=1&a=2 adds the single value ["1","2"] under a.
            if (values.size() > 1) {
                query = JSONArray.toJSONString(values);
            } else {
                query = values.get(0);
            }

            appendToMap(map, name, query);
        }
    }

    private void appendBodyParameters(SortedMap<String, List<String>> map, RequestBody body) {
        if (body == null) {
            return;
        }
        // Multipart is detected first from the content type, then JSON from the content type, then
        // a form by class; any other body adds nothing.
        if (isMultipartBody(body.contentType())) {
            appendMultipart(map, body);
            return;
        }
        String bodyString = bodyToString(body);
        if (isJsonBody(body.contentType())) {
            appendJsonBody(map, bodyString);
            return;
        }
        if (isFormBody(body)) {
            appendFormBody(map, body);
            return;
        }

        // do nothing
    }

    private void appendMultipart(SortedMap<String, List<String>> map, RequestBody body) {
        // Precondition: multipart bodies must arrive as a RequestBodyWrapper holding a
        // MultipartBody, or these casts throw ClassCastException.
        RequestBodyWrapper multipartBody = (RequestBodyWrapper) body;
        MultipartBody realBody = (MultipartBody) multipartBody.getRequestBody();
        List<MultipartBody.Part> parts = realBody.parts();
        for (MultipartBody.Part part : parts) {
            MediaType mediaType = part.body().contentType();
            // Parts that have a content type are skipped; only parts without one are signed, by
            // their name and text.
            if (mediaType != null) {
                String type = mediaType.type();
                Logger.d(TAG, "appendMultipart ignore mediaType:" + type);
                continue;
            }
            appendPart(map, part);
        }
    }

    private void appendJsonBody(SortedMap<String, List<String>> map, String jsonBody) {
        Map<String, String> bodyMap = JsonBodyToMapHelper.getInstance().toMap(jsonBody);
        for (Map.Entry<String, String> entry : bodyMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            appendToMap(map, key, value);
        }
    }

    private void appendFormBody(SortedMap<String, List<String>> map, RequestBody body) {
        FormBody formBody = (FormBody) body;
        int size = formBody.size();
        for (int i = 0; i < size; i++) {
            // FormBody keeps names and values encoded, so they are URL-decoded here to sign the
            // plain text.
            final String name = decode(formBody.encodedName(i));
            final String value = decode(formBody.encodedValue(i));
            appendToMap(map, name, value);
        }
    }

    private void appendPart(SortedMap<String, List<String>> map, MultipartBody.Part part) {
        if(part == null) {
            return;
        }
        String name = getPartHeaderName(part.headers());
        String value = bodyToString(part.body());
        appendToMap(map, name, value);
    }

    private void appendToMap(SortedMap<String, List<String>> map, String name, String value) {
        List<String> list = map.get(name);
        if (list == null) {
            list = new ArrayList<>(2);
            map.put(name, list);
        }
        list.add(value);
    }

    private String getPartHeaderName(Headers headers) {
        // Assumes the first part header is Content-Disposition with a quoted name; the name is the
        // text between the first and last double quote.
        String dis = headers.value(0);
        //dis = Content-Disposition: form-data; name="argument"
        int first = dis.indexOf('"');
        int last = dis.lastIndexOf('"');

        return dis.substring(first + 1, last);
    }

    /**
     * Reads the request body as a string.
     * */
    private String bodyToString(RequestBody requestBody) {
        if (requestBody == null) {
            return "";
        }
        okio.Buffer buffer = new okio.Buffer();
        String result = "";
        try {
            // UTF-8 is the default, and a charset in the body's content type overrides it; a write
            // failure is printed and yields an empty string.
            Charset charset = Charset.forName(UTF_8);
            requestBody.writeTo(buffer);
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            result = buffer.readString(charset);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private String joinToQueryString(SortedMap<String, List<String>> queryMap) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : queryMap.entrySet()) {
            String key = entry.getKey();
            // Example: a map of a=[1] and b=[x,y] renders as a=1&b=["x","y"]. Values are appended
            // raw, without URL encoding, and a key with an empty list is written bare, without
            // '='.
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(key);
            List<String> values = entry.getValue();
            if (values == null || values.isEmpty()) {
                continue;
            }
            builder.append('=');
            String valueString;
            if (values.size() > 1) {
                valueString = JSONArray.toJSONString(values);
            } else {
                valueString = values.get(0);
            }
            builder.append(valueString);
        }
        return builder.toString();
    }

    private boolean isMultipartBody(MediaType contentType) {
        // Matching is a case-insensitive substring test on the whole media type, so extra
        // parameters such as a boundary or charset do not prevent a match.
        return contentType != null && contentType.toString()
                .toLowerCase(Locale.ENGLISH).contains(CONTENT_TYPE_MULTIPART);
    }

    private boolean isJsonBody(MediaType contentType) {
        return contentType != null && contentType.toString()
                .toLowerCase(Locale.ENGLISH).contains(CONTENT_TYPE_APPLICATION_JSON);
    }

    private boolean isFormBody(RequestBody body) {
        return body instanceof FormBody;
    }

    private String decode(String params) {
        if (params == null) {
            return params;
        }
        try {
            return URLDecoder.decode(params, UTF_8);
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, e.getMessage());
            return params;
        }
    }
}
