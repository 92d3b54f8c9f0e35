/*
 * An Android service that owns an audio cache map and forwards most PlaylistLoadTask calls to it.
 * Loading, saving and downloading run in separate services (AudioCacheLoader, AudioCacheSaver,
 * FileDownloader) started with explicit intents. Their results come back as broadcasts to three
 * receivers registered in onCreate; those receivers update the package-private fields shared with
 * this class and call its methods to rebroadcast under the AudioCache actions. loadingFile and
 * savingFile name the one load and the one save whose results will be accepted, and queuedLoad
 * lets changeCache save the current cache before loading another. onDestroy unregisters the
 * receivers, saves the loaded file and drops the cache.
 */
package com.mivorio.dev315366.app339857;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistLoadTask
{
	private final Handler handler = new Handler ();
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

	/**
	 * The map that every query and update goes through. It is replaced wholesale when a load
	 * completes and set to null in onDestroy, which is why each delegating method below checks it
	 * for null.
	 */
	PlaylistLoadTask cache = new AudioCacheMap();
	CacheListener listener;
	
	/**
	 * Name of the cache file currently held in cache; empty means none has been loaded.
	 * changeCache compares against it and onDestroy saves under it.
	 */
	String loadedFile = "";
	
	/**
	 * loadingFile and savingFile hold the name of the load or save in flight, or are empty when
	 * there is none. The receivers accept a result only for the matching name, and loadCache and
	 * saveCache refuse to start a second request for the same name while one is pending.
	 */
	boolean loading;
	String loadingFile;
	boolean saving;
	String savingFile;
	/**
	 * Cache file to load once the current save ends; empty means nothing is waiting.
	 */
	String queuedLoad = "";
	
	@Override
	public IBinder onBind (Intent i)
	{
		return new ServiceBinder(this);
	}
	
	@Override
	public boolean onUnbind(Intent i)
	{
		// Returning true asks Android to call onRebind when clients bind again after all of them
		// have unbound.
		return true;
	}
	
	@Override
	public void onCreate ()
	{
		// The comparison is by identity, so a field still pointing at the shared
		// AudioCacheMap.DEFAULT_CACHE instance is swapped for a new map before a listener is
		// attached.
		if ((cache == null) || (cache == AudioCacheMap.DEFAULT_CACHE))
			cache = new AudioCacheMap();
		
		cache.setListener(new ServiceCacheListener(this));
		
		// Each receiver is built and registered only while its field is null, and onDestroy
		// unregisters it and nulls the field, so there is one registration per receiver at a time.
		if (downloaderReceiver == null)
		{
			IntentFilter receiverFilter;
			receiverFilter = new IntentFilter ("com.mivorio.dev315366.app339857.FileDownloader.broadcast.DOWNLOADED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.FileDownloader.broadcast.DOWNLOADING");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.FileDownloader.broadcast.CANCELLED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.FileDownloader.broadcast.ERROR");
			// An intent matches a filter only if each of its categories is in the filter, so
			// adding CATEGORY_DEFAULT lets broadcasts that carry that category through.
			receiverFilter.addCategory (Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) registerReceiver (downloaderReceiver, receiverFilter);
		}
		
		if (saverReceiver == null)
		{
			IntentFilter receiverFilter;
			receiverFilter = new IntentFilter ("com.mivorio.dev315366.app339857.AudioCacheSaver.broadcast.SAVED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.AudioCacheSaver.broadcast.CANCELLED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.AudioCacheSaver.broadcast.ERROR");
			receiverFilter.addCategory (Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) 
			{
				registerReceiver (saverReceiver, receiverFilter);
				// The save and load state is reset together with registration so that no stale
				// name blocks the first save or load.
				saving = false;
				savingFile = "";
			}
		}
		
		if (loaderReceiver == null)
		{
			IntentFilter receiverFilter;
			receiverFilter = new IntentFilter ("com.mivorio.dev315366.app339857.AudioCacheLoader.broadcast.LOADED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.AudioCacheLoader.broadcast.CANCELLED");
			receiverFilter.addAction("com.mivorio.dev315366.app339857.AudioCacheLoader.broadcast.ERROR");
			receiverFilter.addCategory (Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) 
			{
				registerReceiver (loaderReceiver, receiverFilter);
				loading = false;
				loadingFile = "";
			}
		}
	}
	
	@Override
	public void onDestroy ()
	{
		if (downloaderReceiver != null)
		{
			unregisterReceiver (downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (saverReceiver != null)
		{
			unregisterReceiver (saverReceiver);
			saverReceiver = null;
			saving = false;
			// Clearing savingFile here means an unfinished save of the same name cannot block the
			// save made at the end of onDestroy.
			savingFile = "";
		}
		
		if (loaderReceiver != null)
		{
			unregisterReceiver (loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		
		//Save cache on Service destroy
		saveCache (loadedFile);
		
		// The save above has to run first, because saveCache does nothing once cache is null.
		// Because the saver receiver is already unregistered, this service does not handle the
		// outcome of that save.
		if (cache != null)
		{
			cache.setListener(null);
		}
		cache = null;
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		// The intent and its action are assumed non-null; with START_NOT_STICKY, Android does not
		// restart the service with a null intent.
		String action = intent.getAction ();
			
		if (action.equals("com.mivorio.dev315366.app339857.AudioCache.action.START"))
		{
			//just instantiated, nothing else to do right now
		}
		else if (action.equals("com.mivorio.dev315366.app339857.AudioCache.action.SAVE_CACHE"))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.FILENAME");
			// A missing or empty FILENAME falls back to the default cache file name, and
			// LOAD_CACHE below does the same, so both act on the same file by default.
			if ((fileName == null) || (fileName.length() == 0)) fileName = "com.mivorio.dev315366.app339857_cache.dat";
			saveCache (fileName);
		}
		else if (action.equals("com.mivorio.dev315366.app339857.AudioCache.action.LOAD_CACHE"))
		{
			//load from saved state
			String fileName = intent.getStringExtra("com.mivorio.dev315366.app339857.extra.FILENAME");
			if ((fileName == null) || (fileName.length() == 0)) fileName = "com.mivorio.dev315366.app339857_cache.dat";
			loadCache(fileName);
		}
		else if (action.equals("com.mivorio.dev315366.app339857.AudioCache.action.SET_ITEM"))
		{
			//not handled here
		}
		else if (action.equals("com.mivorio.dev315366.app339857.AudioCache.action.DOWNLOAD"))
		{
			// OVERWRITE and AUTOPLAY default to false when the intent lacks them.
			download (intent.getStringExtra("com.mivorio.dev315366.app339857.extra.FROM_URI"), 
					intent.getBooleanExtra("com.mivorio.dev315366.app339857.extra.OVERWRITE", false), 
					intent.getBooleanExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", false));
		}
		else if (action.equals("com.mivorio.dev315366.app339857.AudioCache.action.DELETE"))
		{
			this.deleteCachedFile(intent.getStringExtra("com.mivorio.dev315366.app339857.extra.FROM_URI"));
		}

		// don't restart service with null intent if we kill this Service
		return START_NOT_STICKY;
	}
	
	/**
	 * Starts AudioCacheLoader for fileName unless the name is empty, there is no cache, or that
	 * same name is already loading. A load of a different name starts even while another is
	 * pending, and the loader receiver then accepts only the newest one.
	 */
	final void loadCache (String fileName)
	{
		//See if the cache service is still loading
		if ((fileName != null) && (fileName.length() > 0) 
				&& (this.cache != null) && !fileName.equals(this.loadingFile))
		{
			//queue up an AudioCacheLoader task
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.mivorio.dev315366.app339857.extra.FILENAME", fileName);
			// The loading state is recorded before the loader is started so the loader receiver
			// can match the result against loadingFile.
			this.loading = true;
			this.loadingFile = fileName;
			// Afterwards a queued load for this same name is dropped; otherwise the saver receiver
			// would start it again when the next save ends.
			this.startService (intent);
			
			//If the last thing saved was the file we were trying to queue up, then
			//say it was already loaded
			if (fileName.equals(this.queuedLoad))
				this.queuedLoad = "";
		}
	}
	
	/**
	 * Switches to another cache file. With nothing loaded it loads directly; with a different file
	 * loaded it saves that file first and queues the new one, which the saver receiver loads when
	 * the save ends. Example: with loadedFile a.dat, changeCache("b.dat") sets queuedLoad to b.dat
	 * and saves a.dat; the SAVED for a.dat leads to loadCache("b.dat"), and LOADED sets loadedFile
	 * to b.dat. Asking for the name already loaded only clears the queue.
	 */
	public final void changeCache (String fileName)
	{
		if ((fileName != null) && (fileName.length() > 0)) 
		{
			if ((this.loadedFile == null) || this.loadedFile.length() == 0)
			{
				this.loadCache (fileName);
			}
			else if (!fileName.equals(this.loadedFile))
			{
				//queue up this cache and save the current one 
				//and then load up this new queued cache when done saving
				this.queuedLoad = fileName;
				this.saveCache (this.loadedFile);
			}
			else
			{
				//the current fileName is already loaded
				this.queuedLoad = "";
			}
		}
	}
	
	/**
	 * Starts AudioCacheSaver with the cache map as a Parcelable extra, unless the name is empty,
	 * there is no cache, or that name is already being saved. The cast requires cache to be an
	 * AudioCacheMap, which every non-null assignment in the service and its loader receiver
	 * provides.
	 */
	private void saveCache (String fileName)
	{
		//See if the cache service is still saving
		if ((fileName != null) && (fileName.length() > 0) 
				&& (this.cache != null) && !fileName.equals(this.savingFile))
		{
			//queue up an AudioCacheSaver task
			Intent intent = new Intent(this, AudioCacheSaver.class);
			intent.putExtra("com.mivorio.dev315366.app339857.extra.AUDIO_CACHE", (AudioCacheMap) this.cache);
			intent.putExtra("com.mivorio.dev315366.app339857.extra.FILENAME", fileName);
			this.saving = true;
			this.savingFile = fileName;
			this.startService (intent);
		}
	}
	
	/**
	 * Sends CANCEL to FileDownloader only for an item that is QUEUED or DOWNLOADING; any other
	 * state, READY included, sends nothing. The downloader's CANCELLED broadcast then sets the
	 * item's status to CANCELLED through the downloader receiver.
	 */
	public final void cancelDownload (String uri)
	{
		if ((this.cache != null) && (uri != null) && (uri.length() > 0))
		{
			CacheState state = this.cache.getStatus(uri);
			if (state == CacheState.CANCELLED)
			{
				//nothing is running for this item, so nothing to cancel
			}
			else if ((state == CacheState.DOWNLOADING) || (state == CacheState.QUEUED))
			{
				//explicit, as Android 5+ refuses an implicit service intent
				Intent intent = new Intent(this, FileDownloader.class);
				intent.setAction("com.mivorio.dev315366.app339857.FileDownloader.action.CANCEL");
				intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", uri);
				this.startService (intent);
			}
			//state == NONE / DOWNLOADED / ERROR --> nothing to do
		}
	}
	
	/**
	 * Returns false when there is no cache, the URI is empty, or storage is unavailable. Returns
	 * true once the item is either found on disk or handed to FileDownloader, so true does not
	 * mean the download has finished.
	 */
	public final boolean download (String fromUri, boolean overwrite, boolean autoPlay)
	{
		if ((this.cache == null) || (fromUri == null) || (fromUri.length() == 0))
			return false;
		
		// A cached entry whose file is gone from disk falls through to a fresh download, as does
		// any request with overwrite set.
		if (!overwrite && cache.isCached(fromUri))
		{
			String path = cache.getPath(fromUri);
			if ((new File(path)).exists())
			{
				//already downloaded: mark the item as ready
				cache.setStatus(fromUri, CacheState.READY);
				
				//broadcast so UI knows item ready to play
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev315366.app339857.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", fromUri);
				intent.putExtra("com.mivorio.dev315366.app339857.extra.TO_PATH", path);
				intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", autoPlay);
				this.sendBroadcast(intent);
				
				return true;
			}
		}

		if (!CacheSettings.isStorageAvailable())
			return false;

		//Add the current item to the cache and generate the path
		cache.setStatus(fromUri, CacheState.QUEUED);
		(new File(cache.getDirectory())).mkdirs();
		// The item has just been marked QUEUED, one of the two states cancelDownload acts on, so
		// it can be cancelled before the downloader reports DOWNLOADING.
		String toPath = cache.generatePath(fromUri);
		cache.setTargetPath(fromUri, toPath);
		
		//Queue download event and return
		Intent intent = new Intent(this, FileDownloader.class);
		intent.putExtra("com.mivorio.dev315366.app339857.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev315366.app339857.extra.TO_PATH", cache.getPath(fromUri));
		intent.putExtra("com.mivorio.dev315366.app339857.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("com.mivorio.dev315366.app339857.extra.AUTOPLAY", autoPlay);
		intent.putExtra("com.mivorio.dev315366.app339857.extra.OVERWRITE", false);
		ArrayList<String> badMimeTypes = new ArrayList<String>();
		badMimeTypes.add("text/html");
		intent.putStringArrayListExtra("com.mivorio.dev315366.app339857.extra.UNACCEPTABLE_MIME_TYPES", badMimeTypes);
		this.startService(intent);
		
		return true;
	}
	
	/**
	 * Returns false when there is no cache, the URI is empty, storage is unavailable or the URI is
	 * not cached; otherwise it returns true, even when the stored path is empty and nothing is
	 * done. An existing file is deleted on a FileDeleteTask, so true comes back before the
	 * deletion ends; a file already missing is marked unavailable with status NONE at once.
	 */
	public final boolean deleteCachedFile (String fromUri)
	{
		if ((this.cache == null) || (fromUri == null) || (fromUri.length() == 0) || !CacheSettings.isStorageAvailable() || !this.cache.isCached(fromUri))
			return false;
		
		//backup the contained file path
		String path = this.cache.getPath(fromUri);
		if ((path != null) && (path.length() > 0))
		{
			if ((new File(path)).exists())
			{
				// Execute The Deletion Process
				(new FileDeleteTask(new DeleteCallback (this, fromUri, path))).execute(path);
			}
			else
			{
				this.cache.setAvailable(fromUri, false);
				this.cache.setStatus(fromUri, CacheState.NONE);
			}
		}
		
		return true;
	}
	
	/**
	 * Each broadcast method below sends an implicit intent carrying CATEGORY_DEFAULT under one of
	 * the service's own AudioCache actions.
	 */
	final void broadcastSaved (String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app339857.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app339857.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}
	
	final void broadcastLoaded (String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app339857.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app339857.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}
	
	final void broadcastCancelled (String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app339857.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app339857.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}

	/**
	 * broadcastFileError, broadcastGenericError and broadcastErrorMessage share the ERROR action.
	 * The generic one sends an empty FILE extra, and only broadcastErrorMessage adds
	 * ERROR_MESSAGE.
	 */
	final void broadcastFileError (String file) 
	{			
		Intent out = new Intent ();
		out.setAction   ("com.mivorio.dev315366.app339857.AudioCache.broadcast.ERROR");
		out.addCategory (Intent.CATEGORY_DEFAULT);
		out.putExtra    ("com.mivorio.dev315366.app339857.extra.FILE",  file);
		this.sendBroadcast (out);
	}
	
	final void broadcastGenericError () 
	{			
		Intent out = new Intent ();
		out.setAction   ("com.mivorio.dev315366.app339857.AudioCache.broadcast.ERROR");
		out.addCategory (Intent.CATEGORY_DEFAULT);
		out.putExtra    ("com.mivorio.dev315366.app339857.extra.FILE", "");
		this.sendBroadcast (out);
	}

	final void broadcastStatusChange (String fromUri, CacheState status) 
	{			
		Intent out = new Intent ();
		out.setAction   ("com.mivorio.dev315366.app339857.AudioCache.broadcast.STATUS_CHANGE");
		out.addCategory (Intent.CATEGORY_DEFAULT);
		// The status travels as its enum name, so a receiver can turn it back into a value with
		// CacheState.valueOf.
		out.putExtra    ("com.mivorio.dev315366.app339857.extra.STATUS", status.name());
		out.putExtra    ("com.mivorio.dev315366.app339857.extra.FILE", fromUri);
		this.sendBroadcast (out);
	}

	final void broadcastDownloaded (String fromUri, String toPath, boolean autoPlay) 
	{			
		Intent out = new Intent ();
		out.setAction   ("com.mivorio.dev315366.app339857.AudioCache.broadcast.DOWNLOADED");
		out.addCategory (Intent.CATEGORY_DEFAULT);
		out.putExtra    ("com.mivorio.dev315366.app339857.extra.FROM_URI",  fromUri);
		out.putExtra    ("com.mivorio.dev315366.app339857.extra.TO_PATH",   toPath);
		out.putExtra    ("com.mivorio.dev315366.app339857.extra.AUTOPLAY",  autoPlay);
		this.sendBroadcast (out);
	}

	final void broadcastDownloading (String fromUri, String toPath) 
	{			
		Intent out = new Intent ();
		out.setAction   ("com.mivorio.dev315366.app339857.AudioCache.broadcast.DOWNLOADING");
		out.addCategory (Intent.CATEGORY_DEFAULT);
		out.putExtra    ("com.mivorio.dev315366.app339857.extra.FROM_URI",  fromUri);
		out.putExtra    ("com.mivorio.dev315366.app339857.extra.TO_PATH",  toPath);
		this.sendBroadcast (out);
	}
	
	final void broadcastErrorMessage (String fromUri, String message) 
	{			
		Intent out = new Intent ();
		out.setAction   ("com.mivorio.dev315366.app339857.AudioCache.broadcast.ERROR");
		out.addCategory (Intent.CATEGORY_DEFAULT);
		out.putExtra    ("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE", message);
		out.putExtra    ("com.mivorio.dev315366.app339857.extra.FILE", fromUri);
		this.sendBroadcast (out);
	}
	
	final void broadcastDeleted (String fromUri, String toPath)
	{
		Intent out = new Intent ();
		out.setAction   ("com.mivorio.dev315366.app339857.AudioCache.broadcast.DELETED");
		out.addCategory (Intent.CATEGORY_DEFAULT);
		out.putExtra    ("com.mivorio.dev315366.app339857.extra.FROM_URI", fromUri);
		out.putExtra    ("com.mivorio.dev315366.app339857.extra.TO_PATH",  toPath);
		this.sendBroadcast (out);	
	}
	
	/**
	 * Stores the listener on the service itself rather than passing it to the map; the map keeps
	 * the ServiceCacheListener attached in onCreate or after a load.
	 */
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * The methods below forward to cache. Once onDestroy has set it to null, they return false, an
	 * empty item, an empty string or NONE, or do nothing.
	 */
	@Override
	public final boolean contains(String fromUri) {
		return (this.cache != null) ? this.cache.contains(fromUri) : false;
	}

	@Override
	public final boolean isCached(String fromUri) {
		return (this.cache != null) ? this.cache.isCached(fromUri) : false;
	}

	@Override
	public final CacheItem getItem(String fromUri) {
		return (this.cache != null) ? this.cache.getItem(fromUri) : CacheItem.empty();
	}

	@Override
	public final String getPath(String fromUri) {
		return (this.cache != null) ? this.cache.getPath(fromUri) : "";
	}

	@Override
	public final String getName(String fromUri) {
		return (this.cache != null) ? this.cache.getName(fromUri) : "";
	}

	@Override
	public final CacheState getStatus(String fromUri) {
		return (this.cache != null) ? this.cache.getStatus(fromUri) : CacheState.NONE;
	}

	@Override
	public final void setProgress(String fromUri, int progress) {
		if (this.cache != null)
			this.cache.setProgress(fromUri, progress);
	}

	@Override
	public final void setProgressAndStatus(String fromUri, int progress, CacheState status) {
		if (this.cache != null)
			this.cache.setProgressAndStatus(fromUri, progress, status);
	}

	@Override
	public final void setStatus(String fromUri, CacheState status) {
		if (this.cache != null)
			this.cache.setStatus(fromUri, status);
	}

	@Override
	public final void setTargetPath(String fromUri, String toPath) {
		if (this.cache != null)
			this.cache.setTargetPath(fromUri, toPath);
	}

	@Override
	public final String getDirectory() {
		return (this.cache != null) ? this.cache.getDirectory() : "";
	}

	@Override
	public final String generatePath(String fromUri) {
		return (this.cache != null) ? this.cache.generatePath(fromUri) : "";
	}

	@Override
	public final void setAvailable(String fromUri, boolean isAvailable) {
		if (this.cache != null)
			this.cache.setAvailable(fromUri, isAvailable);
	}
}
