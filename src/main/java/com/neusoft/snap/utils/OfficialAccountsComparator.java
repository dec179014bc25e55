/*
 * Sorts official accounts by sort letter, with "@" entries first and "#" entries last and other
 * letters in string order; accounts with the same letter are ordered by name. compare casts both
 * arguments to OfficialAccountsVO and delegates to compareOfficialAccounts.
 */
package com.neusoft.snap.utils;

import com.neusoft.snap.vo.OfficialAccountsVO;

import java.util.Comparator;

/**
 * <p>公众号比较器 </p>
 */
public class OfficialAccountsComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        OfficialAccountsVO c1 = (OfficialAccountsVO) o1;
        OfficialAccountsVO c2 = (OfficialAccountsVO) o2;
        return compareOfficialAccounts(c1, c2);
    }

    public int compareOfficialAccounts(OfficialAccountsVO c1, OfficialAccountsVO c2) {
        if (c1.getSortLetters().equals(c2.getSortLetters())) {
            return c1.getName().compareTo(c2.getName());
        } else if (c1.getSortLetters().equals("@") || c2.getSortLetters().equals("#")) {
            return -1;
        } else if (c1.getSortLetters().equals("#") || c2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return c1.getSortLetters().compareTo(c2.getSortLetters());
        }
    }
}
