/*
 * Gson wrappers and a hand-built JSON writer for feature maps. toJson, toJsonIgnoreNull and
 * fromJson each build a fresh Gson that sees only fields marked @Expose; fromJson logs failures
 * through CustomUtils.e and returns null. serializeFeatures and serializeFeature assemble JSON
 * text from HashMaps, writing "geometry" first through converterGeometry and then the other keys.
 * fromFeatureJson registers PropertyResutlDeserializer for the requested type, so untyped JSON
 * becomes Maps, Lists, Strings, Booleans and Integer, Long or Double.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * JSON转换器
 */
public class JsonConverter {
    /**
     * 序列化JSON
     *
     * @param object 对象
     * @return String
     */
    public static String toJson(Object object) {
        GsonBuilder builder = new GsonBuilder();
        // Null @Expose fields are written as "name":null here, while toJsonIgnoreNull leaves them
        // out.
        builder.serializeNulls();
        // Fields without @Expose are skipped entirely, so a class must annotate each field it
        // wants in the JSON.
        Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(object);
    }

    /**
     * 序列化JSON为空的不导入
     *
     * @param object 对象
     * @return String
     */
    public static String toJsonIgnoreNull(Object object) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(object);
    }


    /**
     * 反解析JSON
     *
     * @param jsonString json String
     * @param type       Type
     * @return object
     */
    public static Object fromJson(String jsonString, Type type) {
        Object object = null;
        GsonBuilder builder = new GsonBuilder();
        // serializeNulls only affects writing; parsing here honours @Expose just as toJson does.
        builder.serializeNulls();
        Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();
        try {
            object = gson.fromJson(jsonString, type);
        } catch (Exception e) {
            // On a parse error the object stays null, the same result as a JSON "null" input.
            CustomUtils.e("fromJson", "出错：" + e.getMessage());
        }
        return object;
    }

    /**
     * 解析多个<Feature></>
     *
     * @param list List<HashMap<String, Object>>
     * @return String
     */
    public static String serializeFeatures(List<HashMap<String, Object>> list) {

        StringBuilder sbBuilder = new StringBuilder();

        // 注意解析规则如果geometry放在最后,如果只是AttributeName不是geometry的无法解析
        sbBuilder.append('[');

        // A null or empty list yields "[]".
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, Object> hashMap = list.get(i);
                String json = serializeFeature(hashMap);
                sbBuilder.append(json);
                sbBuilder.append(',');
            }
            // 去掉最后一个逗号
            if (sbBuilder.lastIndexOf(",") == sbBuilder.length() - 1) {
                sbBuilder.deleteCharAt(sbBuilder.length() - 1);
            }
        }


        sbBuilder.append(']');

        return sbBuilder.toString();
    }

    /**
     * 解析单个<Feature></>
     *
     * @param hashMap HashMap<String, Object>
     * @return String
     */
    public static String serializeFeature(HashMap<String, Object> hashMap) {

        StringBuilder sbBuilder = new StringBuilder();
        sbBuilder.append("{");

        // A null or empty map yields "{}".
        if (hashMap != null && hashMap.size() > 0) {
            Set<String> keySet = hashMap.keySet();
            // Attribute order follows HashMap iteration, so only "geometry" has a fixed position
            // in the output.
            Object[] keys = keySet.toArray();

            // 先解析geometry
            if (hashMap.containsKey("geometry")) {
                sbBuilder.append("\"geometry\":");
                Object geometry = hashMap.get("geometry");
                String json = converterGeometry(geometry);
                sbBuilder.append(json);
                sbBuilder.append(',');
            }
            // 因为 AttributeName会变,只能根据HashMap解析
            for (int i = 0; i < keys.length; i++) {
                String objKey = (String) keys[i];
                if (!objKey.equals("geometry")) {
                    // JsonPrimitive's toString writes the key quoted and escaped.
                    sbBuilder.append(new JsonPrimitive(objKey)); // 带引号并转义
                    sbBuilder.append(":");
                    Object objValue = hashMap.get(objKey);
                    if (objValue != null) {
                        // POPUP values are inserted unquoted via toString, so they must already be
                        // JSON text.
                        if (objKey.equals("POPUP")) {
                            sbBuilder.append(objValue.toString());
                        } else {
                            if (objValue instanceof String) {
                                sbBuilder.append(new JsonPrimitive((String) objValue)); // 带引号并转义
                            } else {
                                // Numbers and booleans print as JSON literals through toString.
                                sbBuilder.append(objValue.toString());
                            }
                        }
                    } else {
                        sbBuilder.append("null");
                    }
                    sbBuilder.append(",");
                }
            }
            // 去掉最后一个逗号
            if (sbBuilder.lastIndexOf(",") == sbBuilder.length() - 1) {
                sbBuilder.deleteCharAt(sbBuilder.length() - 1);
            }
        }

        sbBuilder.append("}");

        return sbBuilder.toString();
    }

    /**
     * geometry Object 转换为 String
     *
     * @param geometry Object
     * @return String
     */
    public static String converterGeometry(Object geometry) {
        // Requires a LinkedHashMap with non-null "coordinates" and "interiorPoint"; otherwise the
        // cast or toString throws. "type" is wrapped in quotes without escaping, and "length" is
        // written raw.
        LinkedHashMap<String, Object> geometryhHashMap =
                (LinkedHashMap<String, Object>) geometry;
        String json = "{\"type\":" + "\"" + geometryhHashMap.get
                ("type") + "\"" + ",\"coordinates\":" + geometryhHashMap.get
                ("coordinates").toString() + ",\"length\":" + geometryhHashMap.get
                ("length") + ",\"interiorPoint\":" + geometryhHashMap.get
                ("interiorPoint").toString() + "}";
        return json;
    }

    /**
     * 专门解析底图的json
     *
     * @param json String
     * @param type Type
     * @return object
     */
    public static <T> T fromFeatureJson(String json, Type type) {
        // Returns null when parsing throws; the cast to T is unchecked.
        Object object = null;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            PropertyResutlDeserializer deserializer = new PropertyResutlDeserializer();
            // The deserializer is bound only to the exact type passed in; values nested inside are
            // handled by its own recursion.
            gsonBuilder.registerTypeAdapter(type, deserializer);
            Gson gson = gsonBuilder.create();
            object = gson.fromJson(json, type);
        } catch (Exception e) {
            CustomUtils.e("解析json", "出错：" + e.getMessage());
        }
        return (T) object;
    }

    /**
     * 解析底图的json
     */
    private static class PropertyResutlDeserializer implements JsonDeserializer<Object> {

        @SuppressWarnings("UnnecessaryBoxing")
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Dispatches on the four Gson element kinds; JSON null maps to Java null.
            Object result = "";
            if (json.isJsonNull()) {
                result = null;
            } else if (json.isJsonPrimitive()) {
                result = handlePrimitive(json.getAsJsonPrimitive());
            } else if (json.isJsonArray()) {
                result = handleArray(json.getAsJsonArray(), context);
            } else if (json.isJsonObject()) {
                result = handleObject(json.getAsJsonObject(), context);
            } else {
                result = "";
            }
            return result;
        }

        private Object handlePrimitive(JsonPrimitive json) {

            Object primitive;
            if (json.isBoolean()) {
                primitive = json.getAsBoolean();
            } else if (json.isString()) {
                primitive = json.getAsString();
            } else {
                // Whole numbers become Integer, or Long when outside int range; numbers with a
                // fraction become Double, e.g. 3 gives 3, 3000000000 gives 3000000000L, 2.0 gives
                // 2 and 2.5 gives 2.5.
                BigDecimal bigDec = json.getAsBigDecimal();
                // Find out if it is an int type
                try {
                    bigDec.toBigIntegerExact();
                    try {
                        primitive = bigDec.intValueExact();
                    } catch (ArithmeticException e) {
                        primitive = bigDec.longValue();
                    }
                } catch (ArithmeticException e) {
                    // Every fractional number also writes an error line through CustomUtils.e.
                    CustomUtils.e("handlePrimitive", e.getMessage());
                    primitive = bigDec.doubleValue();
                }
            }
            return primitive;
        }

        private Object handleArray(JsonArray json, JsonDeserializationContext context) {

            List<Object> list = new ArrayList<Object>();
            if (json != null) {
                for (int i = 0; i < json.size(); i++) {
                    // Elements recurse through deserialize directly, so nested arrays and objects
                    // follow the same rules.
                    list.add(deserialize(json.get(i), Object.class, context));
                }
            }
            return list;
        }

        private Object handleObject(JsonObject json, JsonDeserializationContext context) {

            // HashMap, so the input's key order is not kept.
            Map<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonElement element = entry.getValue();
                // For a nested object, Gson's getAsBigDecimal throws
                // UnsupportedOperationException, so control reaches the last catch and the object
                // is built by recursing into handleObject.
                if (element.isJsonObject()) {
                    try {
                        BigDecimal bigDec = element.getAsBigDecimal();
                        String numStr = bigDec + "";
                        if (numStr.contains(".")) {
                            map.put(entry.getKey(), context.deserialize(entry.getValue(), Object.class));
                        } else {
                            int primitive = bigDec.toBigIntegerExact().intValue();
                            map.put(entry.getKey(), primitive);
                        }
                    } catch (ArithmeticException e) {
                        map.put(entry.getKey(), context.deserialize(entry.getValue(), Object.class));
                    } catch (NumberFormatException e) {
                        map.put(entry.getKey(), context.deserialize(entry.getValue(), Object.class));
                    } catch (Exception e) {
                        map.put(entry.getKey(), handleObject(element.getAsJsonObject(), context));
                    }
                } else {
                    // Non-object values go through deserialize, giving null, primitives or lists.
                    map.put(entry.getKey(), (deserialize(entry.getValue(), Object.class, context)));
                }
            }
            return map;
        }
    }
}
