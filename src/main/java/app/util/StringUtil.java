package app.util;

public class StringUtil {

	// Reads the value of "key=value;" pairs from the content
	public static String getStringValue( final String content, final String key, final String defaultValue ) {
		String value = defaultValue ;

		// Matches "key=" only at the start or after a ";", so "id" does not match inside "uid=".
		// Example: content "a=1;b=2", key "b" gives "2"; no trailing ";" reads to the end.
		int index = ( ";" + content ).indexOf( ";" + key + "=" ) ;
		if ( index != -1 ) {
			index += key.length()+1 ;
			int separator = content.indexOf( ";", index ) ;
			if ( separator == -1 )
				value = content.substring( index ) ;
			else
				value = content.substring( index, separator ) ;
		}

		return value ;
	}

}
