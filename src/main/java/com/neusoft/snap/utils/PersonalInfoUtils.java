package com.neusoft.snap.utils;

import com.neusoft.snap.vo.PersonalInfoVO;

import java.lang.reflect.Field;
import java.util.Collection;

/** The 12 profile fields counted for profile completeness, read from PersonalInfoVO by field name. */
public class PersonalInfoUtils {
    public static final String[] fieldNames = {"avatars", "name", "gender", "birthday", "hometown", "mobilephone",
            "email", "dept", "pos", "hobbies", "speciality", "introduce"};

    /** Text of the field, "" for an empty list, null when unset or unknown. */
    public static String getPersonalInfoValue(String fieldName, PersonalInfoVO info) {
        try {
            Field field = PersonalInfoVO.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(info);
            if (value instanceof Collection) return ((Collection<?>) value).isEmpty() ? "" : value.toString();
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
