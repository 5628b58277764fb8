/*
 * Keeps one user's profile, contact and account fields as plain Strings, each with a getter and a
 * setter and no Gson annotations. Every field starts as the empty string except verified, which
 * starts as the text "false". The fields are package-private, so classes in this package can use
 * them directly. The accessors do no checking, so a null passed to a setter comes back as null
 * from its getter.
 */
package soldarix.com.soldarix_android.model;

public class UserDetails
{
    /**
     * Contact and location values are all text, so number, zip and phone keep leading zeros; a zip
     * of "01234", for example, keeps its first digit.
     */
    String label = "", address = "", phone = "", token = "", region = "", number = "", status = "", city = "", zip = "";
    String country = "", mobile = "", website = "", language = "", timezone = "", nickname = "", avatar = "";
    /**
     * verified is a String flag: a fresh object returns "false", and a check such as
     * "true".equals(getVerified()) stays false until setVerified stores exactly "true".
     */
    String verified = "false", role = "", code = "";

    public void setAddress(String address) {
        this.address = address;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setVerified(String verified) {
        this.verified = verified;
    }
    public void setRole(String role) {
        this.role = role;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public void setRegion(String region) {
        this.region = region;
    }
    public void setNumber(String number) {
        this.number = number;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public void setZip(String zip) {
        this.zip = zip;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    public void setWebsite(String website) {
        this.website = website;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public String getNickname() {
        return nickname;
    }
    public String getLabel() {
        return label;
    }
    public String getCode() {
        return code;
    }
    public String getAddress() {
        return address;
    }
    public String getPhone() {
        return phone;
    }
    public String getToken() {
        return token;
    }
    public String getNumber() {
        return number;
    }
    public String getRegion() {
        return region;
    }
    public String getStatus() {
        return status;
    }
    public String getCity() {
        return city;
    }
    public String getZip() {
        return zip;
    }
    public String getCountry() {
        return country;
    }
    public String getMobile() {
        return mobile;
    }
    public String getWebsite() {
        return website;
    }
    public String getLanguage() {
        return language;
    }
    public String getTimezone() {
        return timezone;
    }
    /**
     * avatar and profilePic are separate fields, and neither setter changes the other.
     */
    public String getAvatar() {
        return avatar;
    }
    public String getVerified() {
        return verified;
    }
    public String getRole() {
        return role;
    }

    /** The signed-in user's account fields, as the local database stores them. */
    String email = "", userName = "", password = "", userId = "", firstName = "", lastName = "", gender = "", dob = "", initial = "", preferredActivity = "", profilePic = "", acceptPrivacyPolicy = "", authKey = "", socialEmailHide = "", loginType = "";

    /**
     * email and userName are independent fields; no setter derives one from the other.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * dob is plain text with no format check, so whatever date string is set comes back unchanged.
     */
    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    /**
     * initial is stored apart from firstName, so setting one does not change the other.
     */
    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getPreferredActivity() {
        return preferredActivity;
    }

    public void setPreferredActivity(String preferredActivity) {
        this.preferredActivity = preferredActivity;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    /**
     * acceptPrivacyPolicy starts empty, not "false", so a test for "false" does not match a fresh
     * object.
     */
    public String getAcceptPrivacyPolicy() {
        return acceptPrivacyPolicy;
    }

    public void setAcceptPrivacyPolicy(String acceptPrivacyPolicy) {
        this.acceptPrivacyPolicy = acceptPrivacyPolicy;
    }

    /**
     * authKey starts empty, so a fresh object reports "" until setAuthKey is called.
     */
    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    /**
     * socialEmailHide is text rather than a boolean and defaults to "".
     */
    public String getSocialEmailHide() {
        return socialEmailHide;
    }

    public void setSocialEmailHide(String socialEmailHide) {
        this.socialEmailHide = socialEmailHide;
    }

    /**
     * loginType is free text, and nothing here limits it to particular values.
     */
    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
