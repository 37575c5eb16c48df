/*
 * Scores resolved activities by recent usage and sorts them. update zeroes each entry's score and
 * indexes entries by package name. It then adds each matching activity record's weight times a
 * decaying factor, newest record first.
 */
package com.mivorio.dev456237.app427487;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ResolveInfoRanker implements TrackListCallback {
    final ResolveContext context;
    private final Map scores;

    ResolveInfoRanker(ResolveContext context) {
        this.context = context;
        this.scores = new HashMap<>();
    }

    @Override
    public final void update(List entries, List activities) {
        Map scores = this.scores;
        scores.clear();

        int entryCount = entries.size();
        for (int i = 0; i < entryCount; i++) {
            RankedEntry entry = (RankedEntry) entries.get(i);
            entry.score = 0.0F;
            // A later entry with the same package name replaces the earlier one in the map, so
            // only the later one gets scored.
            scores.put(entry.resolveInfo.activityInfo.packageName, entry);
        }

        // Newer records count more; each older one is weighted down by 0.95.
        float weight = 1.0F;
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityWeight activityWeight = (ActivityWeight) activities.get(i);
            RankedEntry entry = (RankedEntry) scores.get(activityWeight.activity.getPackageName());
            if (entry != null) {
                entry.score += activityWeight.weight * weight;
                // The factor shrinks only on a match. Example: records A with weight 1 then B with
                // weight 2 give B 2.0 and A 0.95.
                weight *= 0.95F;
            }
        }

        // Order comes from RankedEntry's own compareTo.
        Collections.sort(entries);
    }
}
