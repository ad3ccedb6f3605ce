package app.util;

import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	// Replaces the extension of the file name at the end of the path; a name without one gets it added
	public static String replaceExtName( final String path, final String extName ) {
		int dot = path.lastIndexOf( '.' ) ;
		// A dot before the last slash belongs to a folder: "a.b/c" with "txt" gives "a.b/c.txt",
		// and "x/f.dat" with "idx" gives "x/f.idx".
		if ( dot == -1 || dot < path.lastIndexOf( '/' ) )
			return path + "." + extName ;

		return path.substring( 0, dot + 1 ) + extName ;
	}

	// Closes the stream if there is one; a failure to close is ignored
	public static void safeCloseInputStream( InputStream is ) {
		try {
			if ( is != null )
				is.close() ;
		}
		catch ( Throwable t ) {
		}
	}

	/**
	 * Same as safeCloseInputStream, for output streams.
	 */
	public static void safeCloseOutputStream( OutputStream os ) {
		try {
			if ( os != null )
				os.close() ;
		}
		catch ( Throwable t ) {
		}
	}
}
