/*
 * Groups the infrared code matches found for one brand ID. Each match pairs an RID string with the
 * JSON object describing the matched device. Matches are added through the list the getter
 * returns, since no setter replaces it.
 */
package com.ralvitra.sdk.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 匹配到的红外遥控设备编码信息
 *
 */
public class IRMatchCodeInfo {

    private String mBid;

    /**
     * Never null; getIRMatchCodeList returns this same list, so additions made by callers land
     * here.
     */
    private List<IRMatchCode> mIRMatchCodeList = new ArrayList<IRMatchCode>();

    /**
     * 获取品牌ID
     * @return 品牌ID
     */
    public String getBid() {
        return mBid;
    }

    /**
     * 设置品牌ID
     * @param bid 品牌ID
     */
    public void setBid(String bid) {
        this.mBid = bid;
    }

    /**
     * 获取红外遥控设备匹配编码对象集合
     * @return 对象集合
     */
    public List<IRMatchCode> getIRMatchCodeList() {
        return mIRMatchCodeList;
    }

    /**
     * @ignore
     */
    public static class IRMatchCode {

        private String mRid;

        /**
         * Stored as given, so later changes to the JSON object passed in show up through the
         * getter.
         */
        private JSONObject mMatchJsonObj;

        /**
         * 获取匹配设备的JSON对象
         * @return JSON对象
         */
        public JSONObject getMatchJsonObj() {
            return mMatchJsonObj;
        }

        /**
         * 设置匹配设备的JSON对象
         * @param matchJsonObj JSON对象
         */
        public void setMatchJsonObj(JSONObject matchJsonObj) {
            this.mMatchJsonObj = matchJsonObj;
        }

        /**
         * 设置RID
         * @param rid RID
         */
        public void setRid(String rid) {
            this.mRid = rid;
        }

        /**
         * 获取RID
         * @return RID
         */
        public String getRid() {
            return mRid;
        }

    }
}
