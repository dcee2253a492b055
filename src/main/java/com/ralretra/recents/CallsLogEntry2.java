/*
 * Holds one call-log row for the recents screen: caller name and number, source, address, call
 * type, duration and time, plus a group count and a list of row ids. It implements the fragment's
 * Dated interface by returning the timestamp, which lets the merged list order calls together with
 * voicemails.
 */
package com.ralretra.recents;

import com.ralretra.commons.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class CallsLogEntry2 implements CallsLogFragment.Dated {

	protected Long id;
	protected String name;
	protected String number;
	protected String source;
	protected String address;
	protected int type;
	protected int duration;
	protected Date timestamp;
	/**
	 * Number of calls folded into this row; starts at 0 and changes only through setGroupCount and
	 * incrementGroupCount.
	 */
	protected int groupCount;
	/**
	 * Row ids this entry stands for; the fragment replaces the whole list through setIds before
	 * deleting all matching calls or opening details.
	 */
	protected ArrayList<Long> ids=new ArrayList<Long>();

	@Override
	public Date getDate() {
		return this.timestamp;
	}

	protected CallsLogEntry2() {

	}

	public final Long getId() {
		return this.id;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * @return the type
	 */
	public final int getType() {
		return this.type;
	}

	/**
	 * @return the status
	 */
	public final int getDuration() {
		return this.duration;
	}

	public final Date getTimestamp() {
		return this.timestamp;
	}

	public final void setGroupCount(int count) {
		this.groupCount = count;
	}
	public final String getNumber() {
		return this.number;
	}

	public final void incrementGroupCount() {
		this.groupCount++;
		Log.d("CallsLogEntry incrementGroupCount: " + this.groupCount + " for number: "
			+ this.number);

	}

	public final int getGroupCount() {
		return this.groupCount;
	}

	public final void addId(Long id) {
		this.ids.add(id);
	}
	/**
	 * Returns the live list, not a copy, so changes made by a caller show in the entry.
	 */
	public final ArrayList<Long> getIds() {
		return this.ids;
	}

	public final void setSource(String source) {
		this.source = source;

	}

	public final void setIds(ArrayList<Long> ids) {
		this.ids=ids;

	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final String getSource() {
		return source;
	}
}
