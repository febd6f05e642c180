/*
 * Holds the signed-in user's profile, credentials, role and membership as plain fields with
 * accessors and no logic beyond clear. Every string starts empty and member starts as a fresh
 * Member, so a new UserInfo returns no nulls until a setter passes one. Callers fill it field by
 * field from the login reply.
 */
package com.selnovia.common.model;

import core.model.BaseModel;

/**
 * The signed-in user, filled from the login reply and stored whole by MyApplication.saveData.
 */
public class UserInfo extends BaseModel {
    /**
     * The account number ("no").
     */
    private String no = "";
    /**
     * The encoded password.
     */
    private String password = "";
    /**
     * The session id of the login reply; empty when signed out.
     */
    private String token = "";
    private String name = "";
    private String tel = "";
    private String className = "";
    private String major = "";
    private String college = "";
    private String term = "";
    private String course = "";
    /**
     * 1 student, 2 teacher.
     */
    private int type;
    /**
     * Avatar URL.
     */
    private String image = "";
    /**
     * Non-null from the start. setMember(null) would replace it with null.
     */
    private Member member = new Member();
    /**
     * The course a teacher chose at login.
     */
    private String courseName = "";
    private String courseId = "";

    /**
     * Returns the no field: the accessor and the field have different names.
     */
    public String getAccount() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores the text as given. Encoding happens before this call, not here.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    /**
     * Returns the type field described above.
     */
    public int getUserType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Signs the stored user out: the account and token are emptied, so getUsr fails.
     */
    public void clear() {
        // Only these two fields are reset. The password, name, member and the rest keep their
        // values after sign-out.
        no = "";
        token = "";
    }
}
