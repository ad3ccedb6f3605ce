/*
 * Opens a stream for a named zip entry, returning null when the entry is missing or the stream
 * cannot be opened.
 */
package app.util;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	static public InputStream extractInputStream( ZipFile zipFile, final String fileName ) {
		ZipEntry entry = zipFile.getEntry( fileName ) ;
		if ( entry == null )
			return null ;

		InputStream result = null ;
		try {
			result = zipFile.getInputStream( entry ) ;
		}
		catch ( Throwable t ) {
		}
		return result ;
	}
}
