/*
 * Builds the station list from two parallel arrays: station_titles for the rows and
 * station_classes for the activity each row opens. Both arrays must keep the same order and
 * length. Each row queues its icon on one IconLoader shared by all rows, which is released in
 * onDestroy. The options menu is the shared default handled by MenuHelper.
 */
package com.mivorio.dev315366.app339857;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The app's start: lists the stations by title with their icons and opens the chosen one.
 */
public class StationList extends SherlockListActivity
{
	/**
	 * Created in onCreate and used by every row; onDestroy recycles its icons.
	 */
	private IconLoader iconLoader;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		iconLoader = new IconLoader(new LruDrawableCache(this), this);
		final String[] titles = getResources().getStringArray(R.array.station_titles);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.station_list_row, R.id.station_title, titles)
		{
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent)
			{
				final View row = super.getView(position, convertView, parent);
				final ImageView icon = (ImageView) row.findViewById(R.id.station_icon);
				// The loader delivers only to a view still tagged with the request's index.
				icon.setTag(Integer.valueOf(position));
				final IconRequest request = new IconRequest(iconLoader, (byte) 0);
				request.iconId = position;
				request.callback = new ImageViewTarget(icon, position);
				// Adds under the loader runnable's monitor; code that drains the queue must hold
				// that same lock.
				synchronized(iconLoader.loaderRunnable)
				{
					iconLoader.queue.add(request);
				}
				// A loader thread drains the queue and ends, so each request starts one.
				iconLoader.loaderThread = new Thread(iconLoader.loaderRunnable);
				iconLoader.loaderThread.start();
				return row;
			}
		});
	}
	
	@Override
	protected void onListItemClick(final ListView list, final View view, final int position, final long id)
	{
		// The row position indexes station_classes directly, and the row title goes along to the
		// opened activity.
		final String[] classes = getResources().getStringArray(R.array.station_classes);
		ActivityLauncher.launchActivityByName(this, classes[position], (String) list.getItemAtPosition(position));
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// MenuHelper gets the first pick; items it does not handle fall to the superclass.
		return MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy()
	{
		iconLoader.recycleIconArray();
		super.onDestroy();
	}
}
