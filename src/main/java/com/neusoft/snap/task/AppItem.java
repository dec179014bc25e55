/*
 * Holds one app row: the id used for the icon and for add/delete requests, the display name and
 * introduction, and a state read from the server's ownState field and flipped by the list adapter.
 */
package com.neusoft.snap.task;

public class AppItem {
    String id;
    String name;
    String introduction;
    int state;//0:添加,1:删除

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
