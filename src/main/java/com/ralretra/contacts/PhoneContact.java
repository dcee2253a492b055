package com.ralretra.contacts;

public final class PhoneContact extends Contact {
	
	public final void setId(long id) {
		this.id = id;
	}
	
	public final void setName(String name){
		
		if(name != null){
			this.name = name;
		}
	}
	
	public static void addEntry(PhoneContact contact, String number, int titleIndex) {
		contact.addEntry(number, titleIndex);
	}
	
	/**
	 * Type 6 entries are IM handles. getImHandle returns the first one, or an empty string
	 * when there is none.
	 */
	public final boolean hasImEntry(){
		
		for (Contact.Entry entry : entries) {
			
			if(entry.type == 6){
				
				return true;
			}
		}
		
		return false;
	}
	
	public final String getImHandle(){
		
		for (Contact.Entry entry : entries) {
			
			if(entry.type == 6){
				
				return entry.uri.getDisplayString();
			}
		}
		
		return "";
	}
}
