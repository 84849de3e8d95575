/*
 * A tree node: each Category holds a list of child Categories plus a name, description, type, icon
 * name and icon Drawable. The children list is stored and returned by reference, so changes made
 * through getChildren alter this node. The list is null until setChildren runs. EventLog.describe
 * walks the children recursively through its Collection branch.
 */
package com.ralvitra.sdk.domain;

import android.graphics.drawable.Drawable;

import java.util.List;

public class Category {

    private List<Category> mChildren;
    private String mName;
    private String mDesc;
    private String mType;
    private String mIconName;
    private Drawable mIconDrawable;

    public List<Category> getChildren() {
        return mChildren;
    }

    public void setChildren(List<Category> children) {
        this.mChildren = children;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getIconName() {
        return mIconName;
    }

    public void setIconName(String iconName) {
        this.mIconName = iconName;
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.mIconDrawable = iconDrawable;
    }
}
