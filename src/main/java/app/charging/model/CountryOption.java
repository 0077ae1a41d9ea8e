package app.charging.model;

/**
 * A phone country code offered in the country picker.
 */
public class CountryOption {

    private String phoneCode;

    public CountryOption(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }
}
