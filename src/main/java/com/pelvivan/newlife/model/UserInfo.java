/*
 * Profile reply of the user-info query: a long run of single-value String fields (name, sex,
 * contact, education and work details) followed by five List<String> fields for values that can
 * hold several entries. Each field is a private slot with a getter that returns it and a setter
 * that replaces it; nothing is validated, trimmed or defaulted, so an unset field reads as null.
 */
package com.pelvivan.newlife.model;

import java.util.List;

/** Reply of userInfo (GET). */
public class UserInfo extends Response {
    /**
     * Picture is held as a String, not as image bytes.
     */
    private String userPic;
    private String realName;
    private String nickName;
    /**
     * Sex is free text, not an enum, so any string the setter receives is kept.
     */
    private String sex;
    /**
     * Email is stored without any format check.
     */
    private String email;
    /**
     * Birthday is a String, so its format is whatever was set; parse it before doing date
     * arithmetic.
     */
    private String birthday;
    /**
     * ID card number is stored as text, which keeps leading zeros and any letter characters
     * intact.
     */
    private String idCardNum;
    private String graduationSchool;
    private String major;
    private String workunit;
    private String workNature;
    private String jobPosition;
    /**
     * Contact time is text, not a time type.
     */
    private String contactTime;
    private String otherKnowledge;
    private String professor;
    private String languageAbility;
    private String learnLive;
    /**
     * This account field is a plain String, stored unchanged.
     */
    private String wxnumber;
    /**
     * The five lists start here; each setter keeps the caller's list reference, so later changes
     * to that list show through the getter.
     */
    private List<String> constellation;
    /**
     * Education is a list, unlike the single String major above it, so several entries can be held
     * at once.
     */
    private List<String> education;
    private List<String> censusRegister;
    private List<String> oftenInCity;
    /**
     * The service list can be empty or null; the getter neither tells them apart nor replaces
     * either.
     */
    private List<String> provideService;

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }

    public String getGraduationSchool() {
        return graduationSchool;
    }

    public void setGraduationSchool(String graduationSchool) {
        this.graduationSchool = graduationSchool;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getWorkunit() {
        return workunit;
    }

    public void setWorkunit(String workunit) {
        this.workunit = workunit;
    }

    public String getWorkNature() {
        return workNature;
    }

    public void setWorkNature(String workNature) {
        this.workNature = workNature;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public String getContactTime() {
        return contactTime;
    }

    public void setContactTime(String contactTime) {
        this.contactTime = contactTime;
    }

    public String getOtherKnowledge() {
        return otherKnowledge;
    }

    public void setOtherKnowledge(String otherKnowledge) {
        this.otherKnowledge = otherKnowledge;
    }

    public String getProfessor() {
        return professor;
    }

    public void setProfessor(String professor) {
        this.professor = professor;
    }

    public String getLanguageAbility() {
        return languageAbility;
    }

    public void setLanguageAbility(String languageAbility) {
        this.languageAbility = languageAbility;
    }

    public String getLearnLive() {
        return learnLive;
    }

    public void setLearnLive(String learnLive) {
        this.learnLive = learnLive;
    }

    public String getWxnumber() {
        return wxnumber;
    }

    public void setWxnumber(String wxnumber) {
        this.wxnumber = wxnumber;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object's state.
     */
    public List<String> getConstellation() {
        return constellation;
    }

    public void setConstellation(List<String> constellation) {
        this.constellation = constellation;
    }

    public List<String> getEducation() {
        return education;
    }

    public void setEducation(List<String> education) {
        this.education = education;
    }

    public List<String> getCensusRegister() {
        return censusRegister;
    }

    public void setCensusRegister(List<String> censusRegister) {
        this.censusRegister = censusRegister;
    }

    public List<String> getOftenInCity() {
        return oftenInCity;
    }

    public void setOftenInCity(List<String> oftenInCity) {
        this.oftenInCity = oftenInCity;
    }

    public List<String> getProvideService() {
        return provideService;
    }

    public void setProvideService(List<String> provideService) {
        this.provideService = provideService;
    }
}
