/*
 * Turns an XML payload of voicemail_message elements into VoiceMessage objects and adds them to
 * voiceMessages. parse first unescapes HTML entities, then builds a DOM and reads each message's
 * child elements by name, ignoring case. It returns true when a document was built and false
 * otherwise. voiceMessages is never cleared, so repeated parse calls on one parser add to the same
 * list.
 */
package com.ralretra.voicemail;

import com.ralretra.commons.util.Log;
import com.ralretra.recents.CallsLogFragment;
import com.ralretra.util.DateUtils2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class VoicemailParser
{
	/**
	 * A non-static inner class, so each instance needs an enclosing VoicemailParser. parse creates
	 * them directly for that reason.
	 */
	public final class VoiceMessage implements CallsLogFragment.Dated
	{

		public String	from			= "";
		public String	displayName		= "";
		public String	date			= "";
		public String	messageId		= "";
		public int		duration		= 0;
		public int		type			= 0;	// 0: new, 1: unheard, 2: heard

		@Override
		public final String toString()
		{
			return "VoiceMessage [from=" + from + ", displayName=" + displayName + ", date=" + date + ", id=" + messageId
					+ ", duration=" + duration + ", type=" + type + "]";
		}

		/**
		 * date is parsed as UTC. A ParseException is logged and the current time is returned, so a
		 * message with an unreadable date reports the moment of the call.
		 */
		@Override
		public final Date getDate()
		{
			try {
				return DateUtils2.parseUtcDate(date);
			} catch (ParseException ex) {
				Log.e(ex);
				return new Date();
			}
		}
	}

	ArrayList< VoiceMessage > voiceMessages = new ArrayList< VoicemailParser.VoiceMessage >();

	public final Boolean parse( final String responseString )
	{
		Document dom = null;
		// Unescaping happens before parsing, so entity-escaped markup such as &lt;id&gt; becomes
		// real elements.
		final String response = org.apache.commons.lang.StringEscapeUtils.unescapeHtml( responseString );
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations and external entities
		try
		{
			// Parsers that do not support this feature throw ParserConfigurationException, which
			// is ignored, and parsing goes on without it.
			dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		}
		catch ( final ParserConfigurationException pce )
		{
			// feature not supported by this parser
		}
		dbf.setExpandEntityReferences( false );
		DocumentBuilder db = null;
		try
		{
			db = dbf.newDocumentBuilder();
		}
		catch ( final ParserConfigurationException pce )
		{
			pce.printStackTrace();
		}
		ByteArrayInputStream is = null;
		try
		{
			is = new ByteArrayInputStream( response.getBytes( "UTF-8" ) );
		}
		catch ( final UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}
		// A SAXException or IOException leaves dom null, which makes parse return false.
		try
		{
			dom = db.parse( is );
		}
		catch ( final SAXException e )
		{
			e.printStackTrace();
		}
		catch ( final IOException e )
		{
			e.printStackTrace();
		}
		if ( dom != null )
		{
			// Every voicemail_message element in the document produces one VoiceMessage.
			// A message with no recognised elements keeps all defaults.
			final Node nodeRoot = dom.getChildNodes().item( 0 );
			Log.d( "Parent node to: " + nodeRoot.getNodeName() );
			// Finds voicemail_message elements at any depth, in document order.
			final NodeList vmList = dom.getElementsByTagName( "voicemail_message" );
			final int length = vmList.getLength();
			for ( int i = 0; i < length; i++ )
			{
				final Node node = vmList.item( i );
				final NodeList innerNodes = node.getChildNodes();
				final VoiceMessage vm = new VoiceMessage();
				for ( int j = 0; j < innerNodes.getLength(); j++ )
				{
					final Node innerNode = innerNodes.item( j );
					final String name = innerNode.getNodeName();
					// Elements with no child, such as <id/>, are skipped and their field keeps its
					// default. Element names that are not listed below are ignored.
					if ( innerNode.getFirstChild() != null )
					{
						if ( name.equalsIgnoreCase( "id" ) ) // message ID
						{
							final String val = new String( innerNode.getFirstChild().getNodeValue() );
							vm.messageId = val;
						}
						else if ( name.equalsIgnoreCase( "caller_ani" ) )
						{
							final String val = new String( innerNode.getFirstChild().getNodeValue() );
							vm.from = val;
						}
						else if ( name.equalsIgnoreCase( "display_name" ) )
						{
							final String val = new String( innerNode.getFirstChild().getNodeValue() );
							vm.displayName = val;
						}
						else if ( name.equalsIgnoreCase( "message_type" ) )
						{
							final String val = new String( innerNode.getFirstChild().getNodeValue() );
							// Non-numeric text throws NumberFormatException here, which is not
							// caught inside parse. The same holds for duration.
							vm.type = new Integer( val );
						}
						else if ( name.equalsIgnoreCase( "message_start" ) )
						{
							final String val = new String( innerNode.getFirstChild().getNodeValue() );
							vm.date = val;
						}
						else if ( name.equalsIgnoreCase( "duration" ) )
						{
							final String val = new String( innerNode.getFirstChild().getNodeValue() );
							vm.duration = new Integer( val );
						}
					}
				}
				// Every message is added, even one without an id, in which case messageId stays
				// "".
				voiceMessages.add( vm );
			}
			return true;
		}
		else
		{
			Log.d( "Dom is null, exiting" );
			return false;
		}
	}
}
