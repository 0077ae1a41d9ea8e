/*
 * Carries a banner's name, type, file URL and event URL, fixed by the four-argument constructor
 * with no setters; the no-argument constructor leaves all four null, and getters return values
 * exactly as stored.
 */
package app.charging.model;

public class Banner {

    private String bannerName;
    private String bannerType;
    private String bannerFileURL;
    private String bannerEventURL;

    public Banner(final String bannerName, final String bannerType, final String bannerFileURL,
                  final String bannerEventURL) {
        this.bannerName = bannerName;
        this.bannerType = bannerType;
        this.bannerFileURL = bannerFileURL;
        this.bannerEventURL = bannerEventURL;
    }

    public Banner() {}

    public String getBannerName() {
        return bannerName;
    }

    public String getBannerType() {
        return bannerType;
    }

    public String getBannerFileURL() {
        return bannerFileURL;
    }

    public String getBannerEventURL() {
        return bannerEventURL;
    }
}
