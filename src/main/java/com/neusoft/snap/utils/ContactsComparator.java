/*
 * Orders contacts by sort letter, with "@" placed before every other letter and "#" after them,
 * then by user name when the letters match; compare casts both arguments to ContactsInfoVO and
 * delegates to compareContacts.
 */
package com.neusoft.snap.utils;

import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.Comparator;

/** 
* <p>联系人比较器 </p>
 */
public class ContactsComparator implements Comparator {
  @Override
  public int compare(Object o1, Object o2) {
    ContactsInfoVO c1 = (ContactsInfoVO) o1;
    ContactsInfoVO c2 = (ContactsInfoVO) o2;
    return compareContacts(c1, c2);
  }

    public int compareContacts(ContactsInfoVO c1, ContactsInfoVO c2) {
        if (c1.getSortLetters().equals(c2.getSortLetters())) {
            return c1.getUserName().compareTo(c2.getUserName());
        } else if (c1.getSortLetters().equals("@") || c2.getSortLetters().equals("#")) {
            return -1;
        } else if (c1.getSortLetters().equals("#") || c2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return c1.getSortLetters().compareTo(c2.getSortLetters());
        }
    }
}
