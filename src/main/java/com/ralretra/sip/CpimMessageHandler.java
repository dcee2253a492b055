package com.ralretra.sip;

import com.ralretra.commons.util.Log;
import com.ralretra.sip.MessageSender.MessageEnvelope;
import com.ralretra.util.DateFormatter;
import com.ralretra.util.DateUtils2;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class CpimMessageHandler implements MessageHandler{
	private static final class CpimHeader {
		String name,value;
	}
	
    public DateFormatter dateFormat = new DateFormatter( "yyyy-MM-dd HH:mm:ss " );
	/**
	 * Headers end at the first empty line or line without a colon; the rest is the content.
	 * This does not check the headers for CRLF-compliance.
	 */
    @Override
    public final void handleMessage(SipManager2 sipManager, MessageEnvelope envelope)
    {
    	String content = null;
    	boolean headers = true;
        Date date = null; 	
        String contentType = null; 
        SipUri from = null;
        String line;
    	String lines[] = envelope.body.split("\r\n");
		for (int i=0;i<lines.length; i++) {
		    line = lines[i];			
		    
			if(headers) {
				CpimHeader header = getHeader(line);
				if (header==null) {
					headers=false;
					content="";
				} else {
					if(header.name.compareToIgnoreCase("content-type") == 0)
						contentType = header.value;
					if(header.name.equals("From")) {
						from = SipUri.parse(header.value);
					}
					if(header.name.equals("DateTime")) {
						try {
							char chars[] = new char[header.value.length()];
							header.value.getChars(0, header.value.length(), chars, 0);
							chars[10] = ' ';
							chars[19] = ' ';								
							date = DateUtils2.parseDate(new String(chars),TimeZone.getDefault());
						} catch (Exception e) {
							Log.e(e);
							date = Calendar.getInstance().getTime();
						}
					}
				}
			} else {
			    if(i < lines.length -1)	
			        content += line + "\n";
			    else
			        content += line; //no line feed at end of message
			}
		}
	    //pass on through content type handler 
	    MessageEnvelope env = new MessageEnvelope(contentType, from, null, content, date);
	    ContentTypeHandler.dispatch(sipManager, env);
	}
	    
    
    /**
     * Parses a CPIM header line.
     *
     * @param line header line
     * @return the header, or null if the line is empty or has no colon
     */
    protected static CpimHeader getHeader(String line) {
    	int   pos;
    	CpimHeader header;
        pos = line.length();
    	if(pos == 0)
    		return null;
		if ((pos = line.indexOf(':')) < 0)
			return null;
		else  {
			header = new CpimHeader();			
			header.name = line.substring(0,pos);
			header.value = line.substring(pos+1,line.length()).trim();
		}		
    	return header;
    }    
}
