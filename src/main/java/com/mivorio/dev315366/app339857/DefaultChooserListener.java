/*
 * Scores chooser entries by launch history and reorders them. Each call zeroes every entry's
 * weight, indexes entries by package name, adds decayed history weight to matches, then sorts
 * activities in place.
 */
package com.mivorio.dev315366.app339857;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DefaultChooserListener implements ListPairListener {

    private DefaultChooserListener(ActivityHistoryModel model) {
        this.model = model;
        weights = new HashMap();
    }

    /**
     * The byte argument is never read.
     */
    DefaultChooserListener(ActivityHistoryModel model, byte ignored) {
        this(model);
    }

    @Override
    public final void onListsReady(List activities, List history) {
        Map map = weights;
        map.clear();
        int size = activities.size();
        for (int index = 0; index < size; index++) {
            WeightedResolveInfo info = (WeightedResolveInfo) activities.get(index);
            info.weight = 0.0F;
            // If two entries share a package, the later one takes the map slot and alone gets
            // history weight.
            map.put(info.resolveInfo.activityInfo.packageName, info);
        }
        // Walks the history from its end; each matched record counts 5% less than the one before.
        float factor = 1.0F;
        for (int index = history.size() - 1; index >= 0; index--) {
            ActivityTimeWeight record = (ActivityTimeWeight) history.get(index);
            WeightedResolveInfo info = (WeightedResolveInfo) map.get(record.activity.getPackageName());
            if (info != null) {
                // Example: three matching records of weight 2 add 2, 1.9 and 1.805; unmatched
                // records leave the factor unchanged.
                info.weight = record.weight * factor + info.weight;
                factor = 0.95F * factor;
            }
        }
        Collections.sort(activities);
    }

    final ActivityHistoryModel model;

    private final Map weights;
}
