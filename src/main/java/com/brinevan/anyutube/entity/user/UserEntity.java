/*
 * Holds the account as the server sends it, with fields filled by Gson by name. packageX takes the
 * JSON key "package", which is a Java keyword and can't be a field name. password, needBind and
 * third have setters, so they can change after parsing.
 */
package com.brinevan.anyutube.entity.user;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account as the server sends it.
 */
public class UserEntity {
    private String id;
    private String username;
    private String email;
    private boolean pro;
    @SerializedName("package")
    private String packageX;
    private boolean order_notice;
    private String pwd_type;
    /**
     * Has a setter, so it may hold a value set in the app instead of one from the server.
     */
    private String password;
    private boolean needBind;
    private boolean third;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public boolean isPro() {
        return pro;
    }

    public String getPackageX() {
        return packageX;
    }

    public boolean isOrder_notice() {
        return order_notice;
    }

    public String getPwd_type() {
        return pwd_type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isNeedBind() {
        return needBind;
    }

    public void setNeedBind(boolean needBind) {
        this.needBind = needBind;
    }

    public boolean isThird() {
        return third;
    }

    public void setThird(boolean third) {
        this.third = third;
    }
}
