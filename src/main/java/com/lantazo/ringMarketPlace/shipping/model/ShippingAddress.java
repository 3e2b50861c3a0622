/*
 * Serializable address record for checkout, holding contact, location, phone and shipping details
 * behind plain getters and setters. The constructor sets most string fields to empty.
 * deliveryRegion, otherDiallingCode and otherPhoneNumber start null, the numbers start at zero and
 * defaultAddress starts false. getRingId is the one getter with logic: when ringId is zero, it
 * falls back to the signed-in user's formatted id from UserHelper. Default serialization is used,
 * so renaming or retyping fields changes the serialized form.
 */
package com.lantazo.ringMarketPlace.shipping.model;

import com.lantazo.ring.App;

import app.friends.UserHelper;

import java.io.Serializable;

public class ShippingAddress implements Serializable {

    /**
     * Zero means unset; getRingId then substitutes the current user's id instead of returning
     * zero.
     */
    private long ringId;
    /**
     * The setters accept null, so a field the constructor set to empty can still become null
     * later.
     */
    private String id, contactName, firstName, lastName, email, apartment, city, upazila, mobile, country, countryIso, state, street, postCode, dialingCode, shippingMethod, agentRingId, deliveryRegion;
    private int customerId, entityId, parentId, regionId;
    /**
     * Read and written through isDefault and setDefault, not through accessors named after the
     * field.
     */
    private boolean defaultAddress;
    /**
     * Accessed through getShipppingCharge and setShipppingCharge, spelled with three p's, and
     * toString uses the same spelling for its label.
     */
    private double shippingCharge;
    /**
     * The constructor does not set these, so they stay null until their setters run, and toString
     * then prints null.
     */
    private String otherDiallingCode, otherPhoneNumber;

    /**
     * Starting strings as empty lets callers concatenate or compare them without null checks;
     * deliveryRegion and the two fields on the last declaration line are not covered.
     */
    public ShippingAddress() {
        id = "";
        contactName = "";
        firstName = "";
        lastName = "";
        email = "";
        apartment = "";
        city = "";
        upazila = "";
        mobile = "";
        country = "";
        countryIso = "";
        state = "";
        street = "";
        postCode = "";
        dialingCode = "";
        shippingMethod = "";
        agentRingId = "";
    }

    public String getAgentRingId() {
        return agentRingId;
    }

    public String getApartment() {
        return apartment;
    }

    public String getCity() {
        return city;
    }

    public String getContactName() {
        return contactName;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getDeliveryRegion() {
        return deliveryRegion;
    }

    public String getDialingCode() {
        return dialingCode;
    }

    public String getEmail() {
        return email;
    }

    public int getEntityId() {
        return entityId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOtherDiallingCode() {
        return otherDiallingCode;
    }

    public String getOtherPhoneNumber() {
        return otherPhoneNumber;
    }

    public int getParentId() {
        return parentId;
    }

    public String getPostCode() {
        return postCode;
    }

    public int getRegionId() {
        return regionId;
    }

    public long getRingId() {
        // Starting at 0 means any failure below produces 0.
        long ringId1 = 0;
        try {
            // For example, a new address has ringId 0, so a formatted user id of "123456" is
            // parsed to 123456; after setRingId(789), 789 is returned directly.
            if (ringId == 0) {
                // Any exception here, such as a null profile or text that is not a number, is
                // caught below and 0 is returned. The result is not stored back into ringId, so
                // each call repeats the lookup.
                ringId1 = Long.parseLong(UserHelper.getInstance(App.getContext()).getUserProfile().getFormatedUId());
            } else {
                ringId1 = ringId;
            }
        } catch (Exception e) {
        }
        return ringId1;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public double getShipppingCharge() {
        return shippingCharge;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    public String getUpazila() {
        return upazila;
    }

    public boolean isDefault() {
        return defaultAddress;
    }

    public void setAgentRingId(String agentRingId) {
        this.agentRingId = agentRingId;
    }

    public void setApartment(String apartment) {
        this.apartment = apartment;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDefault(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public void setDeliveryRegion(String deliveryRegion) {
        this.deliveryRegion = deliveryRegion;
    }

    public void setDialingCode(String dialingCode) {
        this.dialingCode = dialingCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOtherDiallingCode(String otherDiallingCode) {
        this.otherDiallingCode = otherDiallingCode;
    }

    public void setOtherPhoneNumber(String otherPhoneNumber) {
        this.otherPhoneNumber = otherPhoneNumber;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public void setRingId(long ringId) {
        this.ringId = ringId;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public void setShipppingCharge(double shipppingCharge) {
        this.shippingCharge = shipppingCharge;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setUpazila(String upazila) {
        this.upazila = upazila;
    }

    @Override
    public String toString() {
        // Prints the raw ringId field, so it can show 0 where getRingId would return the user's
        // id. firstName, lastName, upazila, customerId, entityId, parentId and regionId are left
        // out.
        return "ShippingAddressDTO{" +
                "id='" + id + '\'' +
                ", contactName='" + contactName + '\'' +
                ", email='" + email + '\'' +
                ", apartment='" + apartment + '\'' +
                ", city='" + city + '\'' +
                ", mobile='" + mobile + '\'' +
                ", ringId=" + ringId +
                ", country='" + country + '\'' +
                ", countryIso='" + countryIso + '\'' +
                ", state='" + state + '\'' +
                ", street='" + street + '\'' +
                ", postCode='" + postCode + '\'' +
                ", dialingCode='" + dialingCode + '\'' +
                ", isDefault=" + defaultAddress +
                ", shippingMethod='" + shippingMethod + '\'' +
                ", shipppingCharge=" + shippingCharge +
                ", otherDiallingCode=" + otherDiallingCode +
                ", otherPhoneNumber=" + otherPhoneNumber +
                ", agentRingId=" + agentRingId +
                ", deliveryRegion=" + deliveryRegion +
                '}';
    }
}
