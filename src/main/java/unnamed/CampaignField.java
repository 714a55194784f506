package unnamed;

/** The read-only properties of a group of campaigns: how many there are and the campaigns themselves. */
public enum CampaignField implements Key {
    /**
     * How many campaigns the group holds. The campaigns themselves are CAMPAIGN_LIST.
     */
    NUM_CAMPAIGNS(Model.INTEGER),
    CAMPAIGN_LIST(Model.CAMPAIGN_LIST);

    private final Model kind;

    CampaignField(Model kind) {
        this.kind = kind;
    }

    @Override
    public Model getKind() {
        return kind;
    }
}
