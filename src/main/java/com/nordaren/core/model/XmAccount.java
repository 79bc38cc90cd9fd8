/*
 * Holds one login account: username, password, user type, manager addresses as ints, token type,
 * user id and demo, local and third-party flags. clone makes a field-by-field copy with fresh
 * String instances, while deepClone round-trips the object through Java serialization. toString
 * renders the fields as JSON with Gson.
 */
package com.nordaren.core.model;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class XmAccount implements Cloneable, Serializable {
    private String mUsername;
    private String mPsw;
    private int mUserType;
    private int mMgrIp;
    private int m4GMgrIp;
    private int mTokenType;
    private int mUserId;
    private boolean isDemo = false;
    private boolean isLocal;

    /**
     * thirdType and isThird are public and set directly, not through the constructors; both copy
     * methods carry them over as plain fields.
     */
    public boolean isThird = false;

    public int thirdType;

    @Override
    public Object clone() {
        XmAccount o = null;
        try {
            o = (XmAccount) super.clone();
            o.setmPsw(new String(mPsw));
            o.setmUsername(new String(mUsername));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    public XmAccount deepClone() {
        // Writes this object to an in-memory byte stream and reads it back, giving a copy that
        // shares no references with the original. Any failure prints the trace and returns null.
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);

            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            return (XmAccount) ois.readObject();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public XmAccount() {
    }

    public boolean hasSpecial4GMgrIp(){
        // True only when a 4G manager address is set and differs from the regular one. For
        // example, 0, or a value equal to mMgrIp, gives false.
        return m4GMgrIp != 0 && m4GMgrIp != mMgrIp;
    }


    /**
     * Leaves m4GMgrIp, mTokenType, isLocal, isThird and thirdType at their defaults of 0 or false.
     */
    public XmAccount(String mUsername, String mPsw, int mUserType, int mMgrIp, int mUserId) {
        this.mUsername = mUsername;
        this.mPsw = mPsw;
        this.mUserType = mUserType;
        this.mMgrIp = mMgrIp;
        this.mUserId = mUserId;
        this.isDemo = false;
    }

    public int getm4GMgrIp() {
        return m4GMgrIp;
    }

    public void setm4GMgrIp(int m4GMgrIp) {
        this.m4GMgrIp = m4GMgrIp;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public int getmUserType() {
        return mUserType;
    }

    public void setmUserType(int mUserType) {
        this.mUserType = mUserType;
    }

    public boolean isLocal() {
        return this.isLocal;
    }

    public String getmUsername() {
        return mUsername;
    }

    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getmPsw() {
        return mPsw;
    }

    public void setmPsw(String mPsw) {
        this.mPsw = mPsw;
    }

    public int getmMgrIp() {
        return mMgrIp;
    }

    public void setmMgrIp(int mMgrIp) {
        this.mMgrIp = mMgrIp;
    }

    public int getmUserId() {
        return mUserId;
    }

    public void setmUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public boolean isDemo() {
        return isDemo;
    }

    public void setDemo(boolean demo) {
        isDemo = demo;
    }

    public int getmTokenType() {
        return mTokenType;
    }

    public void setmTokenType(int mTokenType) {
        this.mTokenType = mTokenType;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and serializes every non-transient field, so any new
        // field appears in the output.
        return new Gson().toJson(this);
    }
}
