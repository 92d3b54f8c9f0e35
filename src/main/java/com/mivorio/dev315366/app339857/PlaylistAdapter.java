/*
 * Shows a Playlist in a list view, one row per track, using the row layout the caller passes.
 * setPlaylist swaps the list and refreshes the rows. A marker shows the playlist's current track.
 */
package com.mivorio.dev315366.app339857;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

// One row per track of a playlist, in the station's row layout.
public final class PlaylistAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId)
	{
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null playlist shows an empty list. getItem and getView assume a playlist is set.
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so an id does not follow its track when the playlist changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are refilled in full, marker included, so nothing from another track
		// carries over.
		View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
		AudioItem item = playlist.getItem(position);
		String title = item.getTitle();
		// A track without a title shows its URI instead.
		((TextView) row.findViewById(R.id.row_title)).setText(title.length() > 0 ? title : item.getUri());
		TextView description = (TextView) row.findViewById(R.id.row_description);
		description.setText(item.getDescription());
		description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
		// INVISIBLE rather than GONE keeps the marker's space, so the rows stay aligned.
		row.findViewById(R.id.row_current).setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}
