/*
 * Holds one user's account, car and activity-count data as strings, and can be serialized whole
 * through Serializable. Values come in through one of three constructors or through the setters.
 * Several getters turn a null or empty field into a default instead of returning it, so readers
 * see "0" or "1" where nothing was stored. Email verification is set as a boolean but kept as "1"
 * or "0" text, and the check method compares against "1".
 */
package app.charging.model;

import android.text.TextUtils;

import java.io.Serializable;

public class UserProfile implements Serializable {

    private String name;
    private String email;
    private String password;
    private String carBrand;
    private String carModel;
    private String country_code;
    private String phone;
    private String isVerify;
    private String phoneOS;
    private String carInfoId;
    private String source;
    private String profileImageUrl;
    private String creationDate;
    private String carBindingCount;
    private String sex;
    private String birthday;
    private String isVerifyEmail;

    private String userReportCount;
    private String userEVJourneyCount;

    public UserProfile() {

    }

    /**
     * Email comes first and name second here, the reverse of the field order, so positional
     * callers must match this signature. This is the only path that sets creationDate and
     * carBindingCount, which have no setters.
     */
    public UserProfile(String email, String name, String password, String carBrand, String carModel, String country_code, String phone, String isVerify, String phoneOS, String carInfoId,
                       String source, String profileImageUrl, String creationDate, String carBindingCount, String sex, String birthday, String isVerifyEmail) {
        this.name = name;
        this.email = email;
        this.password = password;
        this.carBrand = carBrand;
        this.carModel = carModel;
        this.country_code = country_code;
        this.phone = phone;
        this.isVerify = isVerify;
        this.phoneOS = phoneOS;
        this.carInfoId = carInfoId;
        this.source = source;
        this.profileImageUrl = profileImageUrl;
        this.creationDate = creationDate;
        this.carBindingCount = carBindingCount;
        this.sex = sex;
        this.birthday = birthday;
        this.isVerifyEmail = isVerifyEmail;
    }

    /**
     * Leaves every other field null; getSource still returns "0" if the given source is null or
     * empty.
     */
    public UserProfile(String source) {
        this.source = source;
    }

    /**
     * Builds a counts-only profile; every other field stays null.
     */
    public UserProfile(String userReportCount, String userEVJourneyCount) {
        this.userReportCount = userReportCount;
        this.userEVJourneyCount = userEVJourneyCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCountryCode() {
        return country_code;
    }

    /**
     * Delegates to setCountry_code, so both setter names and both getters share the one
     * country_code field.
     */
    public void setCountryCode(String country_code) {
        setCountry_code(country_code);
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * TextUtils.isEmpty is true for null and for "", so an unset flag reads as "1", unlike the "0"
     * defaults elsewhere.
     */
    public String getIsVerify() {
        return TextUtils.isEmpty(isVerify) ? "1" : isVerify;
    }

    public void setIsVerify(String isVerify) {
        this.isVerify = isVerify;
    }

    /**
     * Returns the raw stored text, which is null when no constructor or setter supplied it.
     */
    public String getIsEmailVerify() {
        return isVerifyEmail;
    }

    /**
     * Stores true as "1" and false as "0", the form checkIsEmailVerify compares against.
     */
    public void setIsEmailVerify(boolean isVerifyEmail) {
        this.isVerifyEmail = isVerifyEmail ? "1" : "0";
    }

    /**
     * Only the exact string "1" counts as verified; null, "0", "true" or any other text gives
     * false.
     */
    public boolean checkIsEmailVerify(){
        return "1".equals(this.isVerifyEmail);
    }

    /**
     * Null or empty reads as "0"; a profile built with the one-argument constructor reports
     * carInfoId "0".
     */
    public String getCarInfoId() {
        return TextUtils.isEmpty(carInfoId) ? "0" : carInfoId;
    }

    public void setCarInfoId(String carInfoId) {
        this.carInfoId = carInfoId;
    }

    public String getSource() {
        return TextUtils.isEmpty(source) ? "0" : source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getCarBindingCount() {
        return TextUtils.isEmpty(carBindingCount) ? "0" : carBindingCount;
    }

    public String getSex() {
        return TextUtils.isEmpty(sex) ? "0" : sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Both count getters return "0" when the field is null or empty, as after the 17-argument
     * constructor, which does not set them.
     */
    public String getUserEVJourneyCount() {
        return TextUtils.isEmpty(userEVJourneyCount) ? "0" : userEVJourneyCount;
    }

    public String getUserReportCount() {
        return TextUtils.isEmpty(userReportCount) ? "0" : userReportCount;
    }
}
