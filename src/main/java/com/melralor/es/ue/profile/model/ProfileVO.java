/*
 * Serializable bean of profile fields with getters and setters and no logic of its own.
 */
package com.melralor.es.ue.profile.model;

import java.io.Serializable;

/**
 * The user's private profile as profileGetPrivateProfileClientV2 returns it. Stored in ProfileModel.
 */
public class ProfileVO implements Serializable {

    /**
     * Changing this value makes previously serialized profiles fail to deserialize.
     */
    private static final long serialVersionUID = 3318061729410475022L;

    /**
     * All String fields stay null until set, and none of the setters validate, trim or copy, so
     * null and empty text pass through unchanged.
     */
    private String country;
    private String address;
    private String alumniEntrepreneurChannel;
    private String alternativePhone;
    private String postcode;
    private String description;
    private String province;
    private String alumniClub;
    private String phone;
    private String addressNumber;
    private String complement;
    private String email;
    private String alternativeEmail;
    /**
     * Kept as text only; nothing in this class fetches or checks it.
     */
    private String barCodeURL;
    private String town;
    private String floor;
    private String vial;
    /**
     * countryId, provinceId and vialId are separate from country, province and vial, and this
     * class never keeps each pair in step, so a caller that sets one should set the other.
     */
    private String countryId;
    private String provinceId;
    private String vialId;
    /**
     * The only non-String field, so an unset profile reads as false here rather than null.
     */
    private boolean shareLocation;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAlumniEntrepreneurChannel() {
        return alumniEntrepreneurChannel;
    }

    public void setAlumniEntrepreneurChannel(String alumniEntrepreneurChannel) {
        this.alumniEntrepreneurChannel = alumniEntrepreneurChannel;
    }

    public String getAlternativePhone() {
        return alternativePhone;
    }

    public void setAlternativePhone(String alternativePhone) {
        this.alternativePhone = alternativePhone;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAlumniClub() {
        return alumniClub;
    }

    public void setAlumniClub(String alumniClub) {
        this.alumniClub = alumniClub;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    public void setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAlternativeEmail() {
        return alternativeEmail;
    }

    public void setAlternativeEmail(String alternativeEmail) {
        this.alternativeEmail = alternativeEmail;
    }

    public String getBarCodeURL() {
        return barCodeURL;
    }

    public void setBarCodeURL(String barCodeURL) {
        this.barCodeURL = barCodeURL;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getVial() {
        return vial;
    }

    public void setVial(String vial) {
        this.vial = vial;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getVialId() {
        return vialId;
    }

    public void setVialId(String vialId) {
        this.vialId = vialId;
    }

    /**
     * Boolean getter in the is-form, unlike the get-form used by the other fields.
     */
    public boolean isShareLocation() {
        return shareLocation;
    }

    public void setShareLocation(boolean shareLocation) {
        this.shareLocation = shareLocation;
    }
}
