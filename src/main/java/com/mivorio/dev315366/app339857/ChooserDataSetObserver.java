/*
 * Passes data set events from the observed source to the chooser view: onChanged and onInvalidated
 * call the matching notify method on chooserView.b after the base class handler.
 */
package com.mivorio.dev315366.app339857;

import android.database.DataSetObserver;

final class ChooserDataSetObserver extends DataSetObserver {
  final ActivityChooserView chooserView;

  ChooserDataSetObserver(ActivityChooserView activityChooserView) {
    this.chooserView = activityChooserView;
  }

  @Override
  public final void onChanged() {
    super.onChanged();
    this.chooserView.b.notifyDataSetChanged();
  }

  @Override
  public final void onInvalidated() {
    super.onInvalidated();
    this.chooserView.b.notifyDataSetInvalidated();
  }
}
