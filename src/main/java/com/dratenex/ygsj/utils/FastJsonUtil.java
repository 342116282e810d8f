/*
 * Static helpers over fastjson's JSON class that serialize an object to a JSON string, or parse
 * one into a bean, a bean list, a map or a list of maps.
 */
package com.dratenex.ygsj.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;

public class FastJsonUtil {

    public static String getJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T getJsonBean(String jsonStr, Class<T> c) {
        return JSON.parseObject(jsonStr, c);
    }

    public static <T> List<T> getJsonToListBean(String jsonStr, Class<T> c) {
        return JSON.parseArray(jsonStr, c);
    }

    /**
     * The anonymous TypeReference subclass keeps the generic Map type at runtime, which a plain
     * Class argument would lose to erasure.
     */
    public static Map<String, Object> getJsonToMap(String jsonStr) {
        return JSON.parseObject(jsonStr, new TypeReference<Map<String, Object>>() {
        });
    }

    public static List<Map<String, Object>> getJsonToListMap(String jsonStr) {
        return JSON.parseObject(jsonStr, new TypeReference<List<Map<String, Object>>>() {
        });
    }
}
