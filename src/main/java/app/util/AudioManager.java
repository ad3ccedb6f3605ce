/*
 * Plays one sound at a time through a single MediaPlayer held by a shared instance that is created
 * on first use. The asset, file and raw-resource entry points open a descriptor and pass it to
 * play with its offset and length. They close the descriptor afterwards and return whether play
 * succeeded, logging errors instead of throwing. play stops any earlier sound, which also drops
 * its listener, then prepares and starts a new player. When playback ends, onCompletion releases
 * the player and fires the stored listener at most once.
 */
package app.util;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

import app.syvivia.config.ConfigManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class AudioManager implements MediaPlayer.OnCompletionListener {
	public interface AudioPlayCompleteListener {
		public void OnAudioPlayComplete() ;
	}

	/**
	 * Protected so that callers go through getInstance.
	 */
	protected AudioManager() {
	} 

	public boolean playFromAssets( final String path, AudioPlayCompleteListener notifyHandler ) {
		Log.d( "SyviViaRoid", "MediaPlayer play : path-" + path ) ;
		boolean ret = false ;
		try {
			AssetManager manager = ConfigManager.getInstance().getActivity().getAssets() ;
			AssetFileDescriptor afd = manager.openFd( path ) ;
			try {
				play( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), notifyHandler ) ;
			}
			finally {
				// The descriptor is closed once prepare has run, after the player has read what it
				// needs from it, or once play has failed.
				afd.close() ;
			}
			// Reached only when play returned without throwing, so true means playback was
			// started.
			ret = true ;
		}
		catch ( Throwable t ) {
			Log.d( "SyviViaRoid", "MediaPlayer play Error", t ) ;
		}
		return ret ;
	}

	public boolean playFromFile( final String path, AudioPlayCompleteListener notifyHandler, final String basePath ) {
		String filePath = path ;
		// A null or empty base path uses path as given; base "dir" and path "b.mp3" give
		// "dir/b.mp3".
		if ( basePath != null && basePath.length() > 0 )
			filePath = basePath + "/" + path ;

		Log.d( "SyviViaRoid", "MediaPlayer play : path-" + filePath ) ;
		boolean ret = false ;
		try {
			File file = new File(filePath) ;
			FileInputStream fis = new FileInputStream(file) ;
			try {
				FileDescriptor fd = fis.getFD() ;
				// Offset and length of 0 select the whole-descriptor form of setDataSource in
				// play.
				play( fd, 0, 0, notifyHandler ) ;
			}
			finally {
				fis.close() ;
			}
			ret = true ;
		}
		catch ( Throwable t ) {
			Log.d( "SyviViaRoid", "MediaPlayer play Error", t ) ;
		}
		return ret ;
	}

	public boolean playFromResource( int resId, AudioPlayCompleteListener notifyHandler ) {
		Log.d( "SyviViaRoid", "MediaPlayer play : resId-" + resId ) ;
		boolean ret = false ;
		try {
			Resources res = ConfigManager.getInstance().getActivity().getResources() ;
			// Raw resources come back as an AssetFileDescriptor, so they take the same
			// offset-and-length route as assets.
			AssetFileDescriptor afd = res.openRawResourceFd( resId ) ;
			try {
				play( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), notifyHandler ) ;
			}
			finally {
				afd.close() ;
			}
			ret = true ;
		}
		catch ( Throwable t ) {
			Log.d( "SyviViaRoid", "MediaPlayer play Error", t ) ;
		}
		return ret ;
	}

	protected void play(
			final FileDescriptor fd,
			long startOffset, long length,
			AudioPlayCompleteListener notifyHandler ) throws Throwable {
		// Stopping first releases any earlier player and clears its listener, so the replaced
		// sound never reports completion.
		stop() ;
		// Set after stop, because stop clears the listener.
		listener = notifyHandler ;
		try {
			player = new MediaPlayer() ;
			player.setOnCompletionListener( this ) ;
			// a zero length means the whole descriptor is played
			if ( length == 0 )
				player.setDataSource( fd ) ;
			else
				player.setDataSource( fd, startOffset, length ) ;

			// prepare is synchronous, so the data is read before the caller closes the descriptor.
			player.prepare() ;
			player.start() ;
		}
		catch ( Throwable t ) {
			// On failure the new player is released and the field cleared so pause, resume and
			// stop skip it, and the error is rethrown to the public caller.
			if ( player != null )
				player.release() ;
			player = null ;
			Log.d( "SyviViaRoid", "MediaPlayer play Error", t ) ;
			throw t ;
		}
	}

	public void pause() {
		// With no current player, pause does nothing; resume behaves the same way.
		if ( player != null ) {
			try {
				player.pause() ;
			}
			catch ( Throwable t ) {
				Log.d( "SyviViaRoid", "MediaPlayer Pause Error", t ) ;
			}
		}
	}

	public void resume() {
		if ( player != null ) {
			try {
				player.start() ;
			}
			catch ( Throwable t ) {
				Log.d( "SyviViaRoid", "MediaPlayer Resume Error", t ) ;
			}
		}
	}

	public void stop() {
		listener = null ;
		if ( player != null ) {
			try {
				player.stop() ;
				player.release() ;
			}
			catch ( Throwable t ) {
				Log.d( "SyviViaRoid", "MediaPlayer Stop Error", t ) ;
			}
			// Cleared even when stop or release threw, so the next call sees no player.
			player = null ;
		}
	}

	public static AudioManager getInstance() {
		if ( inst == null )
			inst = new AudioManager() ;
		return inst ;
	}

	@Override
	public void onCompletion( MediaPlayer mp ) {
		Log.d( "SyviViaRoid", "MediaPlayer onCompletion" ) ;
		player.release() ;
		if ( listener != null ) {
			// Clearing before the call means a listener set by a play started inside the callback
			// is not wiped afterwards.
			AudioPlayCompleteListener temp = listener ;
			listener = null ;
			temp.OnAudioPlayComplete() ;
			Log.d( "SyviViaRoid", "MediaPlayer OnAudioPlayComplete Fired" ) ;
		}
	}

	/**
	 * The player in use, or null when none has started, play failed or stop ran.
	 */
	protected MediaPlayer player = null ;
	protected AudioPlayCompleteListener listener = null ;

	protected static AudioManager inst = null ;
}
