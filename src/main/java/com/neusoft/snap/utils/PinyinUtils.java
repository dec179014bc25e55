/*
 * Converts the Chinese characters in a string to pinyin with pinyin4j, either as whole syllables
 * or as first letters, and copies every other character unchanged.
 */
package com.neusoft.snap.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 工具类(将汉字转拼音)
 */
public class PinyinUtils {
    // 将汉字转换为拼音
    public static String toPinyin(String inputString) {
        char[] charArrByInput = inputString.toCharArray();
        String[] stringArrByOutput = new String[charArrByInput.length];

        // Output is lowercase, without tone marks, and writes ü as v, e.g. "中a" becomes "zhonga".
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        String output = "";
        try {
            for (char aCharArrByInput : charArrByInput) {
                // Only characters in the range U+4E00 to U+9FA5 are converted. For a character
                // with several readings, the first one is used.
                if (Character.toString(aCharArrByInput).matches("[\\u4E00-\\u9FA5]+")) {
                    output = output + PinyinHelper.toHanyuPinyinStringArray(aCharArrByInput, format)[0];
                } else {
                    output = output + Character.toString(aCharArrByInput);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // If the format is rejected, the output built so far is returned.
            e.printStackTrace();
        }
        return output;
    }

    /**
     * 将字符串中的中文转化为拼音首字母,其他字符不变
     *
     * @param inputString 输入的为字符串
     * @return 输出为首字母字符串
     */
    public static String toPinyinInitials(String inputString) {
        String ShortPinYinSting = "";
        for (int i = 0; i < inputString.length(); i++) {
            char ss = inputString.charAt(i);
            // There is no range check here. Any character pinyin4j maps is reduced to the first
            // letter of its first reading, and others are kept, e.g. "中国1" becomes "zg1".
            String s[] = PinyinHelper.toHanyuPinyinStringArray(ss);
            if (s != null)
                ShortPinYinSting += s[0].charAt(0);
            else ShortPinYinSting += ss;
        }
        return ShortPinYinSting;
    }
}
