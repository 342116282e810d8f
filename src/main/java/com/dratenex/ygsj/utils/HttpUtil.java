/*
 * Sends one form-encoded POST to the server and returns the response body as trimmed UTF-8 text.
 * The body always starts with clienttype set to the action, then each params entry in the map's
 * iteration order, and authType picks the path appended to SERVER_DOMAIN_CODE. Any non-200 status
 * or exception is reported as an empty string, so callers cannot tell a failure from an empty
 * reply.
 */
package com.dratenex.ygsj.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 接口请求：以表单POST方式提交到服务器，返回服务器回复的JSON文本，失败时返回""
 */
public class HttpUtil {

    /**
     * In milliseconds, applied separately to connecting and to each blocking read.
     */
    private static final int TIMEOUT = 15000;

    /**
     * @param action   接口动作，作为clienttype提交
     * @param params   参数，可为null
     * @param authType 认证类型，见EnumUtil.AuthenticationType
     */
    public static String getJSONArrayByPost(String action, Map<String, Object> params, Integer authType) {
        // authType 1 and 2 select the secured paths; null or any other value keeps the default
        // path.
        String path = ConstantsUtil.SERVER_ACTION;
        if (authType != null && authType == 1) {
            path = ConstantsUtil.SERVER_ACTION_SECURITY1;
        } else if (authType != null && authType == 2) {
            path = ConstantsUtil.SERVER_ACTION_SECURITY2;
        }
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Example: action "login" with params {name=A B} gives clienttype=login&name=A+B; a
            // null action or a null value is sent as an empty field.
            body.append("clienttype=").append(URLEncoder.encode(action == null ? "" : action, "UTF-8"));
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    Object value = entry.getValue();
                    body.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
                }
            }
            // setFixedLengthStreamingMode must receive the UTF-8 byte count, not the character
            // count, or the request fails when the written length differs.
            byte[] data = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(ConstantsUtil.SERVER_DOMAIN_CODE + path).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.flush();
            os.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            return new String(bos.toByteArray(), "UTF-8").trim();
        } catch (Exception e) {
            // Logged with the action so the failing call can be identified; the exception is not
            // rethrown.
            System.out.println("----HttpUtil getJSONArrayByPost " + action + "-->" + e.getMessage());
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
