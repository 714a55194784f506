package unnamed;

/** How often a metered feature of the licence has been used, and how often it may be. */
public class UsageMeter {

    private final String name;
    private final int totalUses;
    /**
     * Neither count is checked; totalUses may be above allowedUses.
     */
    private final int allowedUses;

    public UsageMeter(String name, int totalUses, int allowedUses) {
        this.name = name;
        this.totalUses = totalUses;
        this.allowedUses = allowedUses;
    }

    public String getName() {
        return name;
    }

    public int getTotalUses() {
        return totalUses;
    }

    public int getAllowedUses() {
        return allowedUses;
    }
}
