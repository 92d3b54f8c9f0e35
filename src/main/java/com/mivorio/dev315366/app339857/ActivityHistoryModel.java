/*
 * Keeps one shared model per history file name that lists the activities resolving a given intent
 * and a bounded list of weighted, timestamped launch records, and tells a listener and DataSet
 * observers when either changes. getInstance creates or reuses the model and, on first access,
 * queues a RadioHolder task on a single background executor. setIntent fills the activity list
 * from PackageManager, and chooseActivity or recordChoice turns a picked index into a history
 * record. Each added record trims the list to historySize and queues a PersistHistoryTask on the
 * same executor, so background tasks run one at a time in the order they were submitted.
 */
package com.mivorio.dev315366.app339857;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityHistoryModel extends DataSetObservable {
    /**
     * Guards the instances map so that two callers passing the same name get the same model rather
     * than two models.
     */
    private static final Object instanceLock = new Object();
    static final String logTag = ActivityHistoryModel.class.getSimpleName();
    /**
     * Keyed by the name exactly as passed to getInstance, before any ".xml" suffix is added; for
     * example, "share" maps to a model whose file is "share.xml".
     */
    private static final Map instances = new HashMap();
    /**
     * A single worker thread, so queued load and persist tasks never overlap and run in submit
     * order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private Intent intent;
    private StatusCheck launchInterceptor;
    /**
     * Package-visible so that other classes can synchronize on the same lock as this model.
     */
    final Object dataLock = new Object();
    private final List activities = new ArrayList();
    /**
     * Oldest record sits at index 0, because trimHistory removes from the front.
     */
    final List historyRecords = new ArrayList();
    private ListPairListener listener = new DefaultChooserListener(this);
    /**
     * Cap on historyRecords; trimHistory drops the oldest entries above this count.
     */
    private int historySize = 50;
    /**
     * readPending and persistPending both start true, which is the only state in which getInstance
     * queues its load task; addHistoryRecord later sets persistPending false and readPending true
     * when it queues a write.
     */
    private boolean readPending = true;
    /**
     * Must be true before any record is added, or addHistoryRecord throws IllegalStateException.
     */
    private boolean historyLoaded = false;
    boolean persistPending = true;
    /**
     * new Handler() binds to the Looper of the thread that constructs the model, so construction
     * needs a thread that has one.
     */
    final android.os.Handler handler = new android.os.Handler();
    final Context context;
    final String historyFileName;

    /**
     * Returns the cached model for the name, or creates and caches a new one; the whole lookup
     * runs under instanceLock, and the load check also takes the model's dataLock.
     */
    public static ActivityHistoryModel getInstance(Context context, String historyFileName) {
        synchronized (instanceLock) {
            ActivityHistoryModel model = (ActivityHistoryModel) instances.get(historyFileName);
            if (model == null) {
                model = new ActivityHistoryModel(context, historyFileName);
                instances.put(historyFileName, model);
            }

            synchronized (model.dataLock) {
                // Runs once per pending load: both flags are set so that a second getInstance call
                // skips this block until a write resets readPending.
                if (model.readPending && model.persistPending) {
                    model.readPending = false;
                    model.historyLoaded = true;
                    // With a null or empty name the flags still flip and history counts as loaded,
                    // but no task is queued.
                    if (!TextUtils.isEmpty(model.historyFileName)) {
                        executor.execute(new RadioHolder(model));
                    }
                }
            }

            return model;
        }
    }

    private ActivityHistoryModel(Context context, String historyFileName) {
        // Keeps the application context, so the cached model does not hold the caller's Context.
        this.context = context.getApplicationContext();
        // Appends ".xml" only to a non-empty name without it: "share" becomes "share.xml",
        // "share.xml" is unchanged, and null or "" is stored as is.
        if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName + ".xml";
        } else {
            this.historyFileName = historyFileName;
        }

    }

    /**
     * ArrayList.add returns true, so the add, trim, write scheduling and notification always run;
     * because persistPending was just set, a PersistHistoryTask is queued on every add when the
     * file name is non-empty.
     */
    private boolean addHistoryRecord(ActivityTimeWeight record) {
        boolean didAdd;
        synchronized (dataLock) {
            didAdd = historyRecords.add(record);
            if (didAdd) {
                persistPending = true;
                trimHistory();
                synchronized (dataLock) {
                    if (!historyLoaded) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }

                    if (persistPending) {
                        persistPending = false;
                        readPending = true;
                        if (!TextUtils.isEmpty(historyFileName)) {
                            executor.execute(new PersistHistoryTask(this));
                        }
                    }
                }

                notifyListener();
            }
        }

        return didAdd;
    }

    /**
     * Does nothing when there is no listener or no activities; otherwise the listener gets the
     * live activity list and a read-only view of the history, and registered DataSet observers are
     * then notified.
     */
    final void notifyListener() {
        synchronized (dataLock) {
            if (listener != null && !activities.isEmpty()) {
                ListPairListener itemListener = listener;
                Intent sourceIntent = intent;
                itemListener.onListsReady(activities, Collections.unmodifiableList(historyRecords));
                notifyChanged();
            }

        }
    }

    /**
     * Expects the caller to hold dataLock; for example, 53 records with a cap of 50 remove the 3
     * oldest at index 0 and mark the history for persisting.
     */
    final void trimHistory() {
        List history = historyRecords;
        int oversize = history.size() - historySize;
        if (oversize > 0) {
            persistPending = true;

            for (int i = 0; i < oversize; ++i) {
                history.remove(0);
            }
        }

    }

    // Marks the history as needing to be persisted.
    static boolean access$2900(ActivityHistoryModel model) {
        model.persistPending = true;
        return true;
    }

    public final int getActivityCount() {
        synchronized (dataLock) {
            return activities.size();
        }
    }

    /**
     * Matches by reference (==), not equals, so only the same ResolveInfo objects placed in
     * activities are found; returns -1 when none match.
     */
    public final int getActivityIndex(ResolveInfo activity) {
        List list = activities;
        int count = list.size();
        int matchIndex = -1;
        int i = 0;

        while (i < count) {
            WeightedResolveInfo weightedInfo = (WeightedResolveInfo) list.get(i);
            if (weightedInfo.resolveInfo == activity) {
                matchIndex = i;
                break;
            }
            ++i;
        }

        return matchIndex;
    }

    /**
     * An index outside 0..getActivityCount()-1 throws IndexOutOfBoundsException from the list.
     */
    public final ResolveInfo getActivity(int index) {
        synchronized (dataLock) {
            return ((WeightedResolveInfo) activities.get(index)).resolveInfo;
        }
    }

    /**
     * Passing the same Intent reference does nothing; a different object, even with equal content,
     * re-queries PackageManager, while null empties the list and notifies only the DataSet
     * observers, not the listener.
     */
    public final void setIntent(Intent intent) {
        synchronized (dataLock) {
            if (this.intent != intent) {
                this.intent = intent;
                activities.clear();
                if (this.intent != null) {
                    PackageManager packageManager = context.getPackageManager();
                    List infos = packageManager.queryIntentActivities(intent, 0);
                    int count = infos.size();
                    for (int i = 0; i < count; ++i) {
                        ResolveInfo info = (ResolveInfo) infos.get(i);
                        activities.add(new WeightedResolveInfo(this, info));
                    }
                    notifyListener();
                } else {
                    notifyChanged();
                }
            }
        }
    }

    public final void setLaunchInterceptor(StatusCheck interceptor) {
        launchInterceptor = interceptor;
    }

    /**
     * Builds an explicit copy of the current intent aimed at the chosen component; when the
     * interceptor's check returns true, it returns null and records nothing, otherwise it records
     * weight 1.0 and returns the copy.
     */
    public final Intent chooseActivity(int index) {
        WeightedResolveInfo launchWeightedInfo = (WeightedResolveInfo) activities.get(index);
        ComponentName launchComponentName = new ComponentName(launchWeightedInfo.resolveInfo.activityInfo.packageName, launchWeightedInfo.resolveInfo.activityInfo.name);
        Intent chosenIntent = new Intent(intent);
        chosenIntent.setComponent(launchComponentName);
        if (launchInterceptor != null) {
            Intent interceptIntent = new Intent(chosenIntent);
            if (launchInterceptor.check()) {
                return null;
            }
        }

        addHistoryRecord(new ActivityTimeWeight(launchComponentName, System.currentTimeMillis(), 1.0F));
        return chosenIntent;
    }

    /**
     * The entry at index 0 is treated as the default; returns null when no activities are loaded.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (dataLock) {
            return activities.isEmpty() ? null : ((WeightedResolveInfo) activities.get(0)).resolveInfo;
        }
    }

    /**
     * Weights the record by the default's weight minus the chosen entry's weight plus 5: a default
     * at 3.0 and a chosen entry at 1.0 give 7.0, and choosing index 0 itself gives 5.0; unlike
     * chooseActivity, it returns no intent.
     */
    public final void recordChoice(int index) {
        WeightedResolveInfo launchWeightedInfo = (WeightedResolveInfo) activities.get(index);
        WeightedResolveInfo currentDefaultWeightedInfo = (WeightedResolveInfo) activities.get(0);
        float launchWeight = 1.0F;
        if (currentDefaultWeightedInfo != null) {
            launchWeight = currentDefaultWeightedInfo.weight - launchWeightedInfo.weight + 5.0F;
        }

        ComponentName launchComponentName = new ComponentName(launchWeightedInfo.resolveInfo.activityInfo.packageName, launchWeightedInfo.resolveInfo.activityInfo.name);
        addHistoryRecord(new ActivityTimeWeight(launchComponentName, System.currentTimeMillis(), launchWeight));
    }
}
