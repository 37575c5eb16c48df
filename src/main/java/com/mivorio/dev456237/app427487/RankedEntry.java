package com.mivorio.dev456237.app427487;

import android.content.pm.ResolveInfo;

/** A share target with the score ResolveInfoRanker gives it; sorts highest score first. */
final class RankedEntry implements Comparable<RankedEntry> {
    final ResolveInfo resolveInfo;
    float score;

    RankedEntry(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(RankedEntry other) {
        // Arguments are swapped so that a higher score sorts ahead of a lower one.
        return Float.compare(other.score, score);
    }
}
