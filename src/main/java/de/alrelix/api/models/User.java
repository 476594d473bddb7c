/*
 * Gson-mapped user profile of five string fields, each bound to the capitalized JSON key in its
 * annotation. UserService builds it from a response, and UserProvider delivers it to its callback.
 */
package de.alrelix.api.models;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("Email")
    private String email;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("Gender")
    private String gender;

    /**
     * Held as a string, so a string value such as "01067" keeps its leading zero.
     */
    @SerializedName("ZipCode")
    private String zipCode;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getLastName() {
        return lastName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setEmail(String email_) {
        email = email_;
    }

    public void setFirstName(String firstName_) {
        firstName = firstName_;
    }

    public void setGender(String gender_) {
        gender = gender_;
    }

    public void setLastName(String lastName_) {
        lastName = lastName_;
    }

    public void setZipCode(String zipCode_) {
        zipCode = zipCode_;
    }

}
