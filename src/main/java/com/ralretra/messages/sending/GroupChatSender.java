/*
 * Sends chat content to a group whose id is parsed from the recipient display name. Text and
 * locations go straight to sendGroupMessage, while files first go through the inherited upload
 * path and their tag is posted afterwards. Each send runs a SendMessageTask with a JSON body.
 * pendingMessage is shared between the sending paths and onMessageSent, so the callback marks the
 * last message stored before it fires.
 */
package com.ralretra.messages.sending;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.messages.GroupChatFragment;
import com.ralretra.messages.Message2;
import com.ralretra.messages.MessageFactory;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.messages.groupchat.GroupChatCallback;
import com.ralretra.messages.groupchat.GroupChatProvider;
import com.ralretra.messages.groupchat.SendMessageTask;
import com.ralretra.messages.outgoing.AttachmentInfo;
import com.ralretra.messages.outgoing.OutgoingMessage;
import com.ralretra.sip.GroupChatMessage;
import com.ralretra.sip.SipUri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends to a group whose numeric id is carried in the recipient port. A message is stored before
 * sending and marked when onMessageSent fires, using pendingMessage.
 */
public final class GroupChatSender extends BaseMessageSender implements MessageSendListener
{
	private GroupChatProvider groupChatProvider;
	Message2 pendingMessage; 
	
	public GroupChatSender (final SendResultCallback callback)
	{	
		super(callback);
		// listener is a field initializer, so it is already set when this line runs.
		groupChatProvider = new GroupChatProvider(listener); 
	}
	
	@Override
	public final void handle (OutgoingMessage message, boolean result)
	{
		// Parsed for every kind; a non-numeric display name throws NumberFormatException before
		// any branch runs.
		int id = Integer.parseInt(message.recipient.displayName);
		
		switch (message.kind)
		{
			case TEXT:
			    // Stored before sending so onMessageSent can mark it sent when the send task calls back.
			    pendingMessage = MessageFactory.createGroupMessage(message.recipient.displayName, message.getText(), GroupChatMessage.Type.MESSAGE);
                sendGroupMessage(id, message.getText());
				break;

			case IMAGE:
				// Attachments leave pendingMessage alone here; it is set in sendAttachmentMessage
				// once the upload succeeds.
				sendAttachment(message, 0);
				
                break;

			case VIDEO:
				sendAttachment(message, 1);
				
                break;

			case AUDIO:
				sendAttachment(message, 2);
                
				break;

			case LOCATION:
				// Stored as a typed message with type value 2, using the same argument order as
				// buildAttachment.
				pendingMessage = MessageFactory.createTypedMessage(message.recipient.displayName, message.getText(), message.recipient.user, Message2.createConfirmationTag(""), 2);
				sendGroupMessage(id, message.getText());
				
				break;
		}
	}
	
	private GroupChatCallback listener = new GroupChatCallback() 
	{
		@Override
		public void onMessageSent ( ) 
		{
			// Marks whatever pendingMessage holds when the callback fires as taken by the server.
			VippieApplication.getMessagesManager().markDelivered(pendingMessage);
		}

		// Parsed ids and empty responses are ignored, so only onMessageSent changes any message
		// state.
		@Override
		public void onIdParsed ( int code ) 
		{
		}

		@Override
		public void onEmptyResponse ( ) 
		{
		}
	};
	
	@Override
	protected void sendAttachmentMessage (final String remoteUrl, final String fileName, final int type, final AttachmentInfo message, final String tag, final SipUri to, Message2 mess) 
    {			
		// Keeps the message built by the upload task, so onMessageSent marks that one.
		pendingMessage = mess;
		// Unlike the base version, only the attachment tag is posted, without the body in front.
		// The group id comes from Integer.valueOf and is widened to long.
		sendGroupMessage(Integer.valueOf(to.displayName), AttachmentManager.buildAttachmentTag(Long.parseLong(remoteUrl), type, message.type.toString(), message.name));
    }
	
	private void sendGroupMessage (long id, String message) 
	{
		// The body keys are id for the group, dn for the sender number and mb for the text.
		String userName = GroupChatFragment.getPhoneNumber();
		
		try 
		{
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("id", id);
			jsonObject.put("dn", userName);
			jsonObject.put("mb", message);

			new SendMessageTask(groupChatProvider, jsonObject).execute();
		}
		catch (JSONException e)
		{
			// On a JSON error nothing is sent and no callback fires, so pendingMessage stays
			// unmarked.
			Log.d("GroupChatProvider sendGroupMessage Json error: ",e);
		}
	}
}
