/*
 * Response shape for user dictionaries: a result code plus a nested Data holding education and
 * nation option lists of UserDictItemVO. Only getters exist, so a list absent from the data stays
 * null.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;
import java.util.List;

public class UserDictVO implements Serializable {
    private String code;
    private Data data;

    public String getCode() { return code; }
    public Data getData() { return data; }

    public static class Data implements Serializable {
        private List<UserDictItemVO> educationList;
        private List<UserDictItemVO> nationList;

        public List<UserDictItemVO> getEducationList() { return educationList; }
        public List<UserDictItemVO> getNationList() { return nationList; }
    }
}
