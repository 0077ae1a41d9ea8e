/*
 * Holds like counts for a place: the total likes and the user's likes. The two-argument
 * constructor leaves placeID null, and the class has no setter for it.
 */
package app.charging.model;

public class PlaceLikes {

    private String placeID;
    private int totalLikeNum;
    private int userLikeNum;

    public PlaceLikes() {
    }

    public PlaceLikes(int totalLikeNum, int userLikeNum) {
        this.totalLikeNum = totalLikeNum;
        this.userLikeNum = userLikeNum;
    }

    public String getPlaceID() {
        return placeID;
    }

    public int getTotalLikeNum() {
        return totalLikeNum;
    }

    public int getUserLikeNum() {
        return userLikeNum;
    }

}
