/*
 * Keeps its bidders in a TreeMap keyed by floor, so the neighbours of any floor can be found.
 * getNextFloor picks the floor for the coming bid, getPlatConfig picks the bidder for it, and
 * onResult moves nextFloor up or down after the bid. nextFloor is the only state that changes
 * between rounds, and resetExplore carries it over from an older group.
 */
package bidgroup;

import java.util.TreeMap;

import adconfig.BidPlatConfig;

/**
 * One platform's bidders with floor prices, explored one floor at a time: after a fill the next
 * bid goes a step up, after a miss a step down. A platform that takes any floor (custom floor)
 * steps by the up factor; the others step between their configured floors.
 */
public class PlatBidGroup {
    private final int groupId;
    private final TreeMap<Double, BidPlatConfig> floors = new TreeMap<>();
    private boolean supportCustomFloor;
    /** The floor of the next explore bid; 0 until the first one. */
    private double nextFloor;

    public PlatBidGroup(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Copies only the exploration point; this group keeps its own floors and custom-floor flag.
     */
    public void resetExplore(PlatBidGroup old) {
        nextFloor = old.nextFloor;
    }

    public void addPlatConfig(double floor, BidPlatConfig config) {
        // A second bidder at the same floor replaces the first.
        floors.put(floor, config);
    }

    public void setSupportCustomFloor(boolean supportCustomFloor) {
        this.supportCustomFloor = supportCustomFloor;
    }

    /** The floor to bid at; the first starts a step above the explored price. */
    public double getNextFloor(double exploredPrice, double upExplore) {
        if (nextFloor <= 0) {
            // With explored price 2.0 and upExplore 1.2, the target is 2.4. Floors {1, 2, 3} pick
            // the ceiling 3, and floors {1, 2} fall back to the last floor, 2. A custom-floor
            // group bids 2.4. Without custom floors the group needs at least one floor, or lastKey
            // throws.
            double target = exploredPrice * upExplore;
            nextFloor = supportCustomFloor ? target : orElse(floors.ceilingKey(target), floors.lastKey());
        }
        return nextFloor;
    }

    /** The bidder to bid at a floor: the one of that floor, or the nearest below. */
    public BidPlatConfig getPlatConfig(double floor) {
        // With floors {1, 2, 3}, a floor of 2.5 gives the bidder at 2. A floor of 0.5 has nothing
        // below it, so it gets the lowest bidder, at 1. An empty group throws from firstKey.
        Double key = floors.floorKey(floor);
        return floors.get(key != null ? key : floors.firstKey());
    }

    public void onResult(double floor, boolean filled, double upExplore) {
        if (supportCustomFloor) {
            // Custom floors move by a factor: 2.4 with upExplore 1.2 goes to 2.88 after a fill and
            // to 2.0 after a miss.
            nextFloor = filled ? floor * upExplore : floor / upExplore;
        } else {
            // Fixed floors step one key: with {1, 2, 3}, a fill at 2 goes to 3 and a miss at 2
            // goes to 1. At the top a fill stays where it is, and at the bottom a miss stays at
            // the lowest floor.
            nextFloor = filled ? orElse(floors.higherKey(floor), floor) : orElse(floors.lowerKey(floor), floors.firstKey());
        }
    }

    public boolean contains(int platformId) {
        // A linear scan over all bidders, since a platform may appear under several floors.
        for (BidPlatConfig config : floors.values()) {
            if (config.platformId == platformId) {
                return true;
            }
        }
        return false;
    }

    private static double orElse(Double value, double other) {
        return value != null ? value : other;
    }

    @Override
    public String toString() {
        // For example, "5[1.0, 2.0] custom next 2.4".
        return groupId + floors.keySet().toString() + (supportCustomFloor ? " custom" : "") + " next " + nextFloor;
    }
}
