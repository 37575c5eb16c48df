/*
 * Checks that the ranker scores and reorders chooser entries from a history of weighted component
 * records.
 */
package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResolveInfoRankerTest {
    /**
     * Builds an entry whose ResolveInfo has only a package name set; the history records below
     * name components under those packages.
     */
    private static RankedEntry entry(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        return new RankedEntry(info);
    }

    @Test
    public void newerMatchingRecordsCountMoreAndSortFirst() {
        RankedEntry mail = entry("a.mail"), sms = entry("b.sms"), chat = entry("c.chat");
        List<RankedEntry> entries = new ArrayList<>(Arrays.asList(mail, sms, chat));
        List<ActivityWeight> history = Arrays.asList(
                new ActivityWeight("b.sms/.Send", 1, 1f),
                new ActivityWeight("c.chat/.Send", 2, 1f),
                new ActivityWeight("x.other/.Send", 3, 1f),
                new ActivityWeight("c.chat/.Send", 4, 1f));

        // The expected scores fit a weight of 1 for the newest matching record and 0.95 times the
        // previous weight for each older match, with x.other matching no entry and taking no step.
        // Chat gets 1 + 0.95 = 1.95, sms gets 0.95 × 0.95 = 0.9025, mail gets 0. The list is
        // sorted in place, highest score first.
        new ResolveInfoRanker(new ResolveContext()).update(entries, history);

        assertEquals(Arrays.asList(chat, sms, mail), entries);
        assertEquals(1.95f, chat.score, 1e-6);
        assertEquals(0.9025f, sms.score, 1e-6);
        assertEquals(0f, mail.score, 0f);
    }
}
