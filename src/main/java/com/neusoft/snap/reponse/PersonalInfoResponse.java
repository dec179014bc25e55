/*
 * Parses a personal-info JSON response into a PersonalInfoVO and scores how complete that profile
 * is. jsonToPersonalInfo reads the "result" object. It passes the "avatars" array through
 * jsonArrayToArrayList and copies each string field into the matching setter. getCompletion then
 * counts the non-empty values over PersonalInfoUtils.fieldNames.
 */
package com.neusoft.snap.reponse;

import com.neusoft.snap.utils.PersonalInfoUtils;
import com.neusoft.snap.vo.PersonalInfoVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoResponse implements Serializable {

    /**
     * 解析个人信息json
     * @param data 返回信息
     * @param info 保存个人信息的VO
     */
    public static void jsonToPersonalInfo(JSONObject data, PersonalInfoVO info) {

        // A JSONException, such as a missing key, stops copying at that field and is only printed.
        // Setters already called keep their new values, and later fields keep whatever the VO held
        // before.
        try {
            JSONObject object = data.getJSONObject("result");
            // Avatars are read first, so a missing "avatars" array aborts before any string field
            // is set.
            info.setAvatars(jsonArrayToArrayList(object.getJSONArray("avatars")));
            info.setBirthday(object.getString("birthday"));
            info.setDept(object.getString("dept"));
            info.setEmail(object.getString("email"));
            info.setEmailValidated(object.getString("emailValidated"));
            info.setGender(object.getString("gender"));
            info.setHobbies(object.getString("hobbies"));
            info.setHometown(object.getString("hometown"));
            info.setIntroduce(object.getString("introduce"));
            info.setMobilephone(object.getString("mobilephone"));
            info.setPos(object.getString("pos"));
            info.setSpeciality(object.getString("speciality"));
            info.setUserId(object.getString("userId"));
            info.setUserName(object.getString("userName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把包含string的jsonArray转化成arrayList
     * @param jsonArray 字符串数组
     * @return 字符串列表
     */
    public static List<String> jsonArrayToArrayList(JSONArray jsonArray) {
        List<String> avatars = new ArrayList<>();
        try {
            // If an element cannot be read, the returned list holds only the elements before it.
            for (int i = 0; i < jsonArray.length(); i++) {
                avatars.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return avatars;
    }

    /**
     * 判断完整度
     * @param info 个人信息vo
     * @return 返回完整度
     */

    public static float getCompletion(PersonalInfoVO info) {

        // count is a float so count / 12 gives a fraction, e.g. 9 filled fields return 0.75. The
        // divisor is the fixed 12, not the length of fieldNames.
        float count = 0;
        for (int i = 0; i < PersonalInfoUtils.fieldNames.length; i++) {
            String fieldValue = PersonalInfoUtils.getPersonalInfoValue(PersonalInfoUtils.fieldNames[i], info);
            // Null and "" both count as missing, while a whitespace-only value counts as filled.
            if (fieldValue != null && !"".equals(fieldValue)) {
                count++;
            }
        }
        // 个人信息默认为12项
        return count / 12;
    }
}
