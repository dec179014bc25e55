/*
 * Builds an instance of a given class from a JSONObject by reflection, walking the class's
 * declared fields and invoking a setter for each one. String, primitive, List and other object
 * fields each take their own branch. Lists go through listFromJson, which calls back into fromJson
 * for each object element, and nested objects recurse into fromJson directly. Setter names come
 * from buildAccessorName, so each field needs a setter declared on the class itself, named set
 * plus the capitalized field name, and the class needs a no-argument constructor.
 */
package com.neusoft.snap.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析工具类
 */
public class JsonBeanParser {

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(JSONObject jo, Class c)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException,
            InvocationTargetException, JSONException {
        // newInstance needs an accessible no-argument constructor; getDeclaredFields and
        // getDeclaredMethod see only members declared on c itself, not inherited ones.
        T t = (T) c.newInstance();
        Field[] fields = c.getDeclaredFields();
        for (Field field : fields) {
            Class<?> type = field.getType();

            if (String.class.equals(type)) {
                // String fields are set even when the key is absent, because optString then
                // returns the "" fallback.
                Method m = c.getDeclaredMethod(
                        buildAccessorName(field.getName(), "set"),
                        String.class);
                String string;
                if ((jo.optString(field.getName(), "")) == null) {
                    string = "";
                } else {
                    string = jo.optString(field.getName(), "");
                }
                // optString turns a JSON null into the text "null", and this step maps it, along
                // with a literal "null" string, back to a Java null.
                if ("null".equals(string)) {
                    string = null;
                }
                m.invoke(t, string);
            } else if (type.isPrimitive()) {
                // Absent keys are skipped for primitives, so the field keeps its Java default,
                // such as 0 or false.
                if (jo.has(field.getName())) {
                    Method m = c.getDeclaredMethod(
                            buildAccessorName(field.getName(), "set"),
                            type);
                    // For int, long, double and boolean the generic type prints as the bare
                    // keyword, so "int" becomes "getInt" in buildAccessorName and
                    // JSONObject.getInt is called by reflection.
                    String typeName = field.getGenericType().toString();
                    Object value;
                    // JSONObject has no getFloat, getShort, getByte or getChar: those are read as a
                    // double, an int or a string and narrowed to the field's type
                    if (float.class.equals(type)) {
                        value = (float) jo.getDouble(field.getName());
                    } else if (short.class.equals(type)) {
                        value = (short) jo.getInt(field.getName());
                    } else if (byte.class.equals(type)) {
                        value = (byte) jo.getInt(field.getName());
                    } else if (char.class.equals(type)) {
                        // Only the first character of the JSON string is kept; an empty string
                        // makes charAt(0) throw.
                        value = jo.getString(field.getName()).charAt(0);
                    } else {
                        Method gm = JSONObject.class.getDeclaredMethod(
                                buildAccessorName(typeName, "get"),
                                String.class);
                        value = gm.invoke(jo, field.getName());
                    }
                    m.invoke(t, value);
                }
            } else if (List.class.equals(type)) {
                // The field must be declared as List with a type argument, such as List<Foo>; the
                // cast needs that parameterized type.
                ParameterizedType pt = (ParameterizedType) field
                        .getGenericType();
                Method m = c.getDeclaredMethod(
                        buildAccessorName(field.getName(), "set"),
                        type);
                // The type argument prints as, for example, "class com.x.Foo", so the last
                // space-separated token is the class name passed to Class.forName.
                String rawType = pt.getActualTypeArguments()[0].toString();
                String[] split = rawType.split(" ");
                Class<?> entryClass = Class
                        .forName(split[split.length - 1]);
                // A missing key passes null, which listFromJson turns into an empty list, so list
                // fields are always set.
                m.invoke(
                        t,
                        listFromJson(
                                jo.has(field.getName()) ? jo.getJSONArray(field
                                        .getName()) : null, entryClass));
            } else {
                // Any other field type must arrive as a JSON object and is built by recursing into
                // fromJson with the field's declared type.
                if (jo.has(field.getName())) {
                    Method m = c.getDeclaredMethod(
                            buildAccessorName(field.getName(), "set"),
                            type);
                    m.invoke(t, new Object[]{fromJson(jo.getJSONObject(field.getName()),
                            type)});
                }
            }
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> listFromJson(JSONArray ja, Class c)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException,
            InvocationTargetException, JSONException {
        List<T> list = new ArrayList<T>();
        // A null array yields an empty, non-null list rather than null.
        if (ja == null) {
            return list;
        }
        for (int i = 0; i < ja.length(); i++) {
            // String elements are added as ja.get returns them; for any other class each element
            // must be a JSONObject, or the cast throws.
            if (String.class.equals(c)) {
                list.add((T) ja.get(i));
            } else {
                list.add(fromJson((JSONObject) ja.get(i), c));
            }
        }
        return list;
    }

    // 首字母转大写并加前缀，如 set + name -> setName
    private static String buildAccessorName(String fieldName, String prefix) {
        // Subtracting 32 turns an ASCII lowercase letter into uppercase, e.g. 'n' (110) - 32 = 'N'
        // (78), giving setName; the first character must be a lowercase ASCII letter, and an empty
        // name throws.
        char[] chars = fieldName.toCharArray();
        chars[0] -= 32;
        return prefix + String.valueOf(chars);
    }
}
