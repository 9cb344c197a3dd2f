/*
 * Binds one controller method to its target object and turns a request, made of a URL query string
 * plus an optional JSON body, into arguments for a reflective call. The constructor records the
 * name and generic type of each @Param parameter, in declaration order. getParams merges query
 * values with the body's top-level fields, and the body wins when a key appears in both.
 * invoke(Map) converts each named value through Jackson into the recorded type and calls the
 * method. Register creates one of these for every mapped method.
 */
package com.weldetra.plugins.customsion.mvc;

import android.net.Uri;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.getcapacitor.PluginCall;
import com.weldetra.plugins.customsion.util.CustomJackson;
import com.weldetra.plugins.customsion.util.StringUtils;
import com.weldetra.plugins.customsion.util.annotation.Param;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/// 控制器的反射类
public class ControllerHelper {
    Object target;
    boolean async;
    List<String> paramNames;
    List<Type> paramTypes;
    Method method;
    boolean namedParams;
    CustomJackson jackson;

    public Object getTarget() {
        return target;
    }

    public Method getMethod() {
        return method;
    }

    public List<String> getParamNames() {
        return paramNames;
    }

    public boolean isNamedParams() {
        return namedParams;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * async is unboxed, so a null Boolean throws NullPointerException.
     */
    public ControllerHelper(Method method, Object target, Boolean async, CustomJackson jackson) {
        this.method = method;
        this.target = target;
        this.jackson = jackson;
        this.async = async;
        paramNames = new ArrayList<>();
        paramTypes = new ArrayList<>();
        Type[] types = method.getGenericParameterTypes();
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        // Only the first @Param found on a parameter is used, and its value() becomes the lookup
        // name.
        for (int i = 0; i < parameterAnnotations.length; i++) {
            boolean hasRequestParam = false;
            Param requestParam = null;
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation.annotationType() == Param.class) {
                    hasRequestParam = true;
                    requestParam = (Param) annotation;
                    break;
                }
            }
            if (hasRequestParam) {
                namedParams = true;
                paramNames.add(requestParam.value());
                paramTypes.add(types[i]);
            }
        }
    }

    public Type findTypeByName(String name) {
        // indexOf gives -1 for an unknown name, and get(-1) then throws IndexOutOfBoundsException;
        // invoke only passes names taken from paramNames.
        int index = paramNames.indexOf(name);
        return paramTypes.get(index);
    }

    public Type findTypeByIndex(int index) {
        return paramTypes.get(index);
    }

    public Map<String, Object> getParams(String url, String body) throws IOException {
        return getParams(Uri.parse(url), body);
    }

    public Map<String, Object> getParams(Uri uri, String body) throws IOException {
        Map<String, Object> params = getParams(uri);
        Map<String, Object> jsonMap = parseJsonBody(body);
        // An empty body, or a JSON body of "null", gives a null map.
        if (jsonMap != null) {
            // Body fields overwrite query values, e.g. "?id=1" with body {"id":2} gives id 2.
            params.putAll(jsonMap);
        }
        return params;
    }

    public Map<String, Object> getParams(Uri uri) {
        Map<String, Object> params = new HashMap<>();
        if (uri.getQuery() != null) {
            // Example: "a=1&a=2&b" gives a → [1, 2] and b → null; for "a=x=y" only "x" is kept as
            // the value.
            String[] queries = uri.getQuery().split("&");
            for (String query : queries) {
                String[] split = query.split("=");
                String name = split[0];
                String value = null;
                if (split.length > 1) value = split[1];
                if (params.containsKey(name)) {
                    Object existingValue = params.get(name);
                    ArrayList<Object> values;
                    if (existingValue instanceof List) {
                        // Any list found here was created by this loop as an ArrayList, so the
                        // cast holds for query-only maps.
                        values = (ArrayList<Object>) existingValue;
                    } else {
                        values = new ArrayList<Object>();
                        values.add(existingValue);
                        params.put(name, values);
                    }
                    values.add(value);
                } else {
                    params.put(name, value);
                }
            }
        }
        return params;
    }

    public Map<String, Object> parseJsonBody(String body) throws IOException {
        // A body that StringUtils.isEmpty reports as empty gives null, which the caller skips
        // instead of merging.
        if (StringUtils.isEmpty(body)) return null;
        return jackson.readValue(body, new TypeReference<HashMap<String, Object>>() {
        });
    }

    public Object invoke(String uri, String body, PluginCall pluginCall) throws IOException, InvocationTargetException, IllegalAccessException {
        Map<String, Object> params = getParams(uri, body);
        // Stored under the fixed key "PluginCall", which invoke(Map) checks before converting any
        // named value.
        params.put("PluginCall", pluginCall);
        return invoke(params);
    }

    public Object invoke(String uri, String body) throws IOException, InvocationTargetException, IllegalAccessException {
        Map<String, Object> params = getParams(uri, body);
        return invoke(params);
    }

    public Object invoke(Uri url) throws IOException, InvocationTargetException, IllegalAccessException {
        Map<String, Object> params = getParams(url);
        return invoke(params);
    }

    public Object invoke(Map<String, Object> params) throws IOException, InvocationTargetException, IllegalAccessException {
        List<Object> objs = new ArrayList<>();
        for (String paramName : getParamNames()) {
            if (paramName == null) {
                continue;
            }
            // Once the map holds a PluginCall, every named parameter receives that call object,
            // and no JSON conversion takes place.
            if (params.get("PluginCall") != null) {
                objs.add(params.get("PluginCall"));
                continue;
            }
            // 把 Java 对象序列化成 json
            String json = jackson.writeValueAsString(params.get(paramName));
            // 构造参数对应的 java 类型
            JavaType javaType = jackson.getTypeFactory().constructType(findTypeByName(paramName));
            // 解析参数 把 json 串 解析成 java 对象
            Object value = jackson.readValue(json, javaType);
            objs.add(value);
        }

        // Arguments follow paramNames order; an exception thrown by the target method arrives
        // wrapped in InvocationTargetException.
        return getMethod().invoke(getTarget(), objs.toArray());
    }

}
