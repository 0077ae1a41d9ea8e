/*
 * Holds one badge's display data as strings that are set once through the constructor and read
 * back through getters. Only the awarded flag is interpreted; every other value is returned
 * exactly as stored.
 */
package app.charging.model;

public class Badge {

    private String id;
    private String badgeName;
    private String badgeType;
    private String badgeAwarded;
    private String badgeCompleteImg;
    private String badgeDesc;
    private String badgeGroup;
    private String lineColorEnd;
    private String lineColorStart;

    /**
     * Parameter order differs from field order: badgeAwarded comes after badgeGroup, and
     * lineColorStart comes before lineColorEnd, so callers must pass arguments in exactly this
     * order.
     */
    public Badge(final String badgeID, final String badgeName, final String badgeType, final String badgeCompleteImg,
                 final String badgeDesc, final String badgeGroup, final String badgeAwarded,
                 final String lineColorStart, final String lineColorEnd) {
        this.id = badgeID;
        this.badgeName = badgeName;
        this.badgeType = badgeType;
        this.badgeCompleteImg = badgeCompleteImg;
        this.badgeDesc = badgeDesc;
        this.badgeGroup = badgeGroup;
        this.badgeAwarded = badgeAwarded;
        this.lineColorStart = lineColorStart;
        this.lineColorEnd = lineColorEnd;
    }

    public Badge() {}

    public String getBadgeID() { return id; }

    public String getBadgeType() {
        return badgeType;
    }

    public String getBadgeCompleteImg() {
        return badgeCompleteImg;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public String getBadgeGroup() {
        return badgeGroup;
    }

    public String getBadgeDesc() {
        return badgeDesc;
    }

    /**
     * Only the exact string "1" counts as awarded; null, "0", "true" or " 1" all give false.
     */
    public boolean isBadgeAwarded() {
        return "1".equals(badgeAwarded);
    }

    public String getBadgeLineColorStart () {
        return lineColorStart;
    }

    public String getBadgeLineColorEnd () {
        return lineColorEnd;
    }
}
