/*
 * Holds one user's profile, account identifiers, login error details and two-factor authentication
 * flags as plain fields with getters and setters. The only logic is in needTwoFactor, which
 * derives a yes/no answer from the text in isSFReg, and in toString, which prints every field.
 * Storage classes turn an instance into JSON with Gson and back. Gson matches JSON keys to these
 * field names, so renaming a field stops previously saved values from loading into it.
 */
package com.huawei.hae.mcloud.bundle.base.login.model;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java serialization treating this class as the same version
     * after compatible edits. Changing the value makes previously serialized User objects fail to
     * deserialize.
     */
    private static final long serialVersionUID = -6114275051983099672L;

    private String uid;//	用户的唯一标识
    private String userCN;//	用户名	    测试
    /**
     * Named with a capital M, unlike the other fields. Gson uses this exact name as the JSON key,
     * and setMagUserType assigns it without "this." because the parameter name differs in case.
     */
    private String MagUserType;//用户类型： 有效值为： Super、 Tenant、ITAdmin、 Sub、 Auditer、  SSO。
    /**
     * Separate from uid although both carry the same description. The class never copies one into
     * the other, so each is set on its own.
     */
    private String userId;//	用户的唯一标识
    private String userNameEN; //	用户英文名称	    test
    private String userNameZH; //	用户中文名称	    测试
    private String userType;//	用户账户模式	    local
    private String loginName;//	用户登录名称
    private String verifyCode;
    private String dynamicPublicRsaKey;
    /**
     *
     * 取值范围：0/1。
     * 0标识不需要双因子认证，1标示需要双因子认证。
     * 说明：如果isSFReg返回false，则需对needSFReg参数进行判断，当needSFReg 为1时，表示需要做强制
     * 双因子认证注册，为0时，按isSFReg返回true处理。
     */
    private String needSFReg;
    private String mailAddr;//邮箱
    private String phoneNumber;//	手机号
    private String sferrorCode;
    /**
     * 需要双因子认证的登录用户isSFReg返回的结果为false，不需要双因子认证的用户isSFReg返回的结果为true。
     */
    private String isSFReg;//true:不需要   false:需要
    private String auType;//local
    /**
     * A primitive int, so it reads 0 when never set or when absent from the JSON.
     */
    private int errorCode;
    private String errorMessage;
    private String employeeNumber;
    private String email;
    private String login;
    private String logoutResult;
    private String pubKeyFlag;

    public String getLogoutResult() {
        return logoutResult;
    }

    public void setLogoutResult(String logoutResult) {
        this.logoutResult = logoutResult;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getNeedSFReg() {
        return needSFReg;
    }

    public void setNeedSFReg(String needSFReg) {
        this.needSFReg = needSFReg;
    }

    public String getMailAddr() {
        return mailAddr;
    }

    public void setMailAddr(String mailAddr) {
        this.mailAddr = mailAddr;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSferrorCode() {
        return sferrorCode;
    }

    public void setSferrorCode(String sferrorCode) {
        this.sferrorCode = sferrorCode;
    }

    public String getIsSFReg() {
        return isSFReg;
    }

    public void setIsSFReg(String isSFReg) {
        this.isSFReg = isSFReg;
    }

    public String getAuType() {
        return auType;
    }

    public void setAuType(String auType) {
        this.auType = auType;
    }

    public String getDynamicPublicRsaKey() {
        return dynamicPublicRsaKey;
    }

    public void setDynamicPublicRsaKey(String dynamicPublicRsaKey) {
        this.dynamicPublicRsaKey = dynamicPublicRsaKey;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String code) {
        this.verifyCode = code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserCN() {
        return userCN;
    }

    public void setUserCN(String userCN) {
        this.userCN = userCN;
    }

    public String getMagUserType() {
        return MagUserType;
    }

    public void setMagUserType(String magUserType) {
        MagUserType = magUserType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNameEN() {
        return userNameEN;
    }

    public void setUserNameEN(String userNameEN) {
        this.userNameEN = userNameEN;
    }

    public String getUserNameZH() {
        return userNameZH;
    }

    public void setUserNameZH(String userNameZH) {
        this.userNameZH = userNameZH;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPubKeyFlag() {
        return pubKeyFlag;
    }

    public void setPubKeyFlag(String pubKeyFlag) {
        this.pubKeyFlag = pubKeyFlag;
    }

    /**
     * 判断是否需要双因子验证
     *
     * @return true 需要
     */
    public boolean needTwoFactor() {
        // Calls equalsIgnoreCase on the literal, so a null isSFReg gives false instead of
        // throwing. "false" or "FALSE" gives true, while "true", "0", an empty string or null all
        // give false.
        return "false".equalsIgnoreCase(this.isSFReg);
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, with null fields printed as null. errorCode is
        // wrapped in quotes like the strings even though it is an int, e.g. errorCode='0'.
        return "User{" +
                "uid='" + uid + '\'' +
                ", userCN='" + userCN + '\'' +
                ", MagUserType='" + MagUserType + '\'' +
                ", userId='" + userId + '\'' +
                ", userNameEN='" + userNameEN + '\'' +
                ", userNameZH='" + userNameZH + '\'' +
                ", userType='" + userType + '\'' +
                ", loginName='" + loginName + '\'' +
                ", verifyCode='" + verifyCode + '\'' +
                ", dynamicPublicRsaKey='" + dynamicPublicRsaKey + '\'' +
                ", needSFReg='" + needSFReg + '\'' +
                ", mailAddr='" + mailAddr + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", sferrorCode='" + sferrorCode + '\'' +
                ", isSFReg='" + isSFReg + '\'' +
                ", auType='" + auType + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", employeeNumber='" + employeeNumber + '\'' +
                ", email='" + email + '\'' +
                ", login='" + login + '\'' +
                ", logoutResult='" + logoutResult + '\'' +
                ", pubKeyFlag='" + pubKeyFlag + '\'' +
                '}';
    }
}
