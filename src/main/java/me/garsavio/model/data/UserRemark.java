/*
 * A user's rating of a problem read from JSON: the problem id, a star value, the remark text and a
 * time string.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class UserRemark extends JSONableObject {

    @JSONDict(key = "id")
    private int mProblemId;
    @JSONDict(key = "star")
    private double mStar;
    @JSONDict(key = "remark")
    private String mRemark;
    @JSONDict(key = "time")
    private String mProblemTime;

    /**
     * The id starts at -1, the star value at 4.5 and the strings at "", and these stay until JSON
     * replaces them.
     */
    public UserRemark() {
    	mProblemId = -1;
    	mStar = 4.5;
    	mRemark = "";
    	mProblemTime = "";
    }
    
    public int getProblemId() {
        return this.mProblemId;
    }

    public double getStar() {
        return mStar;
    }

    public String getRemark() {
        return mRemark;
    }

    public String getProblemTime() {
        return this.mProblemTime;
    }
}
