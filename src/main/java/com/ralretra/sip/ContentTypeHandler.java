/*
 * Routes an incoming envelope by its body and content type. Command bodies go line by line to the
 * SIP manager's siplink manager. Otherwise text types go to SipMessageForwarder and CPIM goes to
 * CpimMessageHandler, which unwraps the message and calls dispatch again with the inner content.
 */
package com.ralretra.sip;

import com.ralretra.commons.util.Log;
import com.ralretra.sip.MessageSender.MessageEnvelope;
import com.ralretra.sip.SiplinkManager2.SiplinkCommand;

public final class ContentTypeHandler
{   
	 public static void dispatch(SipManager2 sipManager, MessageEnvelope envelope)
	 {
		 MessageHandler contentTypeHandler = null;
		 String messageBody = envelope.body;	 
		 String contentType = envelope.contentType;
		 
		 // The body is split on CRLF, and empty lines from doubled or trailing CRLF are skipped.
		 if (messageBody.startsWith("SIPLINK_COMMAND")) {
				AbstractSiplinkManager siplinkManager = (AbstractSiplinkManager) sipManager.getSiplinkManager();
				Log.d( "ContentTypeHandler: siplinkManager mMessage id set to:" + envelope.messageId );
				
				String commands[] = messageBody.split("\r\n");
				for (String cmd : commands) {
					if (cmd != null && !cmd.equals("")) {
						SiplinkCommand command = AbstractSiplinkManager.parseCommand(cmd);
						// Contacts-add commands (type 6) keep the previous messageId; every other
						// line takes this envelope's id before it is handled.
						if( command.type != 6 ){
							siplinkManager.messageId = envelope.messageId;
					
						}
						siplinkManager.handleCommand(command);
					}
				}
				contentTypeHandler = null;
				return;
		 }
		
		// Normal content types
	    if (contentType != null) {
	    	// The check is by prefix, so "text/plain; charset=utf-8" still counts as text;
	    	// unsupported types are dropped with only a warning.
	    	contentType = contentType.trim().toLowerCase();
	        if (contentType.startsWith("text/")) {
	        	contentTypeHandler = new SipMessageForwarder();
	        } else if (contentType.startsWith("message/cpim")) {
	        	contentTypeHandler = new CpimMessageHandler();
	        } else {
	            Log.w( "ContentTypeHandler: unsuported content type: " + contentType );
	            contentTypeHandler = null;
	        }
	 	} else {
	 		// No content type: treat as plain text
	 		contentTypeHandler = new SipMessageForwarder();
	 	}
	    
		if (contentTypeHandler!=null)	    	
	    	contentTypeHandler.handleMessage(sipManager, envelope);
	 }
}
