/*
 * ObjectMapper preset for lenient JSON. Unknown properties and empty beans don't fail, and
 * unquoted field names and single quotes parse. Empty strings read as null objects, null fields
 * are left out of output, and dates use a fixed pattern with no zone.
 */
package com.weldetra.plugins.customsion.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.text.SimpleDateFormat;

/**
 * @Description:自定义jackson的解析
 */
public class CustomJackson extends ObjectMapper {
    private static final long serialVersionUID = 1L;
    /**
     * Each new instance repeats this setup: JsonUtil shares one mapper, while CustomHttpClient
     * makes its own per client.
     */
    public CustomJackson() {
        //设置忽略未知属性
        this.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        //设置允许序列化空的对象
        this.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // 允许使用未带引号的字段名
        this.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        // 允许使用单引号
        this.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        //空字符串当作null对象
        this.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        //设置序列化时的包含属性
        this.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        //设置日期格式
        this.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));
    }
}
