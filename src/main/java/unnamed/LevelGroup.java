/*
 * Specializes the group for the LEVEL kind by pairing each Settings item with a calibration. The
 * constructor scans every item's workspace for calibrations titled with the group name and
 * registers them through addCampaign, which also appends their settings to the item list. The
 * campaign map is sorted by each key's position in that list, so build, getFirst and the campaign
 * list all follow item order. getProperty counts and lists only items that have a calibration, and
 * hasMatch asks those calibrations whether they match a given item.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

public class LevelGroup extends LayerGroup {

    /**
     * Keys are ordered by indexOf in items, so every key must be in items before it is put;
     * addCampaign adds it first for that reason.
     */
    private final SortedMap<Settings, BaseCalibration> campaigns;
    private static final String[] STRINGS;

    static {
        // the strings are stored encoded and decoded once on class load
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int length = 70;
        int pos = 0;
        java.util.Arrays.fill(decoded, "");
        // Single pass with key 94 and a first chunk of 70 characters; each later chunk length is
        // read from the character after the previous chunk.
        if (encoded.length() > 0)
        while (true) {
            char[] chars = encoded.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                int mask = switch (j % 7) {
                    case 0 -> 59;
                    case 1 -> 72;
                    case 2 -> 106;
                    case 3 -> 31;
                    case 4 -> 49;
                    case 5 -> 48;
                    default -> 66;
                };
                chars[j] ^= 94 ^ mask;
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += length;
            if (pos >= encoded.length()) {
                break;
            }
            length = encoded.charAt(pos++);
        }
        STRINGS = decoded;
    }

    public BaseCalibration getFirst(){
        // Returns the calibration of the earliest item in list order, and throws
        // NoSuchElementException when no calibration was registered.
        return campaigns.values().stream().findFirst()
                .orElseThrow(() -> new NoSuchElementException(STRINGS[0]+campaigns.values()));
    }

    public LevelGroup(String name, List<Settings> items) {
        super(name, LayerKind.LEVEL, items);
        // Created after super has filled items, because its comparator reads that list.
        campaigns = new TreeMap<>(Comparator.comparingInt(this.items::indexOf));
        // now we add loaded campaigns
        // each time a campaign is added, it must be added to the item list
        if (!CollectionUtils.isEmpty(this.items)) {
            for (var item : this.items) {
                var repo = item.getWorkspace();
                if (repo != null) {
                    if (repo.getCalibrations() != null) {
                        // allMatch stops at the first calibration whose title equals the group
                        // name, so at most one calibration per workspace is registered.
                        repo.getCalibrations().stream().allMatch(g -> {
                            if (name.equals(g.getTitle())) {
                                addCampaign(g);
                                return false;
                            }
                            return true;
                        });
                    }
                }
            }
        }
    }

    private void addCampaign(@NotNull BaseCalibration campaign) {
        var settings = campaign.getOwnSettings();
        // Appending before the put gives the settings a valid index for the map's comparator.
        if (!items.contains(settings)) {
            items.add(settings);
        }
        // A second calibration for the same settings replaces the first.
        campaigns.put(settings, campaign);
    }

    @Override
    public TreeNode build(boolean compute) {
        var root = new TreeNode();
        root.setItem(new ValueTransferable(this));
        for (var item : items) {
            // Items without a registered calibration are skipped, so the tree has one child per
            // calibration in item order.
            var c = campaigns.get(item);
            if (c != null) {
                var kv = new KeyPlanView(item.getTitle(), c);
                var t = kv.buildSnapshot(false);
                root.addChild(t);
            }
        }
        if (compute) {
            root.count();
        }
        return root;
    }

    @Override
    public Object getProperty(Key property) {
        var pf = property.as(CampaignField.class);
        if(pf == null) return super.getProperty(property);
        return switch (pf) {
            // Counts calibrations, which can be fewer than items when some items have none.
            case NUM_CAMPAIGNS -> campaigns.size();
            case CAMPAIGN_LIST -> {
                if(campaigns.size() > 0){
                    // Keys come out in item order, and an empty map yields null rather than an
                    // empty list.
                    yield campaigns.keySet().stream().toList();
                }
                yield null;
            }
            default -> {
                // Class name and key are passed as separate arguments to the logger rather than
                // concatenated.
                Log.LOGGER.error(STRINGS[1], getClass().getSimpleName(), property);
                yield null;
            }
        };
    }

    public boolean hasMatch(Item2 i) {
        // A null item or an empty map returns false without consulting any calibration.
        if (i == null || campaigns.isEmpty()) {
            return false;
        }
        return campaigns.values().stream().anyMatch(g -> g.matches(i));
    }
}
