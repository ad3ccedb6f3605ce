/*
 * Reads text from DOM nodes: the first text or CDATA child of a node, optionally lower-cased, or
 * that of the first descendant element with a given tag.
 */
package app.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtil {

	public static String getNodeValue( org.w3c.dom.Node node ) {
		org.w3c.dom.Node child = node.getFirstChild() ;
		while ( child != null ) {
			short type = child.getNodeType() ;
			// Only the first text or CDATA child counts, so text split by a comment or element
			// yields just its first piece.
			if ( type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE )
				return child.getNodeValue() ;

			child = child.getNextSibling() ;
		}

		return null ;
	}

	public static String getNodeLowerValue( org.w3c.dom.Node node ) {
		String value = getNodeValue( node ) ;
		if ( value != null )
			value = value.toLowerCase() ;

		return value ;
	}

	public static String getSubNodeValue( Node node, final String key ) {
		if ( node.getNodeType() != Node.ELEMENT_NODE )
			return null ;

		Element elem = (Element)node ;
		// getElementsByTagName searches all descendants, not only direct children, in document
		// order.
		NodeList subnodes = elem.getElementsByTagName( key ) ;
		if ( subnodes.getLength() == 0 )
			return null ;

		Node subnode = subnodes.item( 0 ) ;
		return getNodeValue( subnode ) ;
	}
}
