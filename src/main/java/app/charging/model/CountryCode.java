/*
 * Pairs a country name with its telephone calling code as two mutable strings, filled by the
 * two-argument constructor or the setters.
 */
package app.charging.model;

public class CountryCode {

    private String countryName;
    private String phoneCode;

    public CountryCode() {

    }

    /**
     * The argument order is phone code first, then country name.
     */
    public CountryCode(String phoneCode, String countryName) {
        this.phoneCode = phoneCode;
        this.countryName = countryName;
    }
    public String getCountryName() {
        return countryName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setCountryName(String name) {
        this.countryName = name;
    }

    public void setPhoneCode(String code) {
        this.phoneCode = code;
    }

}
