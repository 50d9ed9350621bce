/*
 * updateFilter swaps in a whole new set through the volatile field and never edits the old one.
 */
package eventfilter;

import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The events the online config ("nds_event_filter", a list of event names) filters out.
 */
public final class EventFilterManager {

    private static final EventFilterManager INSTANCE = new EventFilterManager();

    private volatile Set<String> filtered = Collections.emptySet();

    private EventFilterManager() {
    }

    public static EventFilterManager getInstance() {
        return INSTANCE;
    }

    public void updateFilter(JsonElement filter) {
        Set<String> names = new HashSet<>();
        // Null or non-array input yields an empty set, which clears any earlier filter, and
        // duplicate names collapse into one entry.
        if (filter != null && filter.isJsonArray()) {
            for (JsonElement name : filter.getAsJsonArray()) {
                // An element that getAsString cannot read throws before the assignment below, so
                // the previous set stays in force.
                names.add(name.getAsString());
            }
        }
        filtered = names;
    }
}
