/*
 * Plain holder for a group's integer id, its name and the string list in mDidList. The list is
 * null until set, and the getter returns the same instance that was passed in.
 */
package com.ralvitra.sdk.domain;

import java.util.List;

public class Group {

    private int mGroupId;
    private String mName;
    private List<String> mDidList;

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int groupId) {
        this.mGroupId = groupId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public List<String> getDidList() {
        return mDidList;
    }

    public void setDidList(List<String> didList) {
        this.mDidList = didList;
    }
}
