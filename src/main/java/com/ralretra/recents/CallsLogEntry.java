/*
 * Mutable call log entry: the package-private constructor and setters fill the protected fields
 * inherited from CallsLogEntry2, and getDate returns the stored timestamp so the entry can be
 * passed wherever a CallsLogFragment.Dated value is expected.
 */
package com.ralretra.recents;

import com.ralretra.commons.util.Log;

import java.util.Date;

/**
 * A {@link CallsLogEntry2} with setters, exposing its date through {@link CallsLogFragment.Dated}.
 */
public final class CallsLogEntry extends CallsLogEntry2 implements CallsLogFragment.Dated {
  CallsLogEntry() {
    super();
  }

  final void setId(long value) {
    id = value;
  }

  final void setNumber(String n) {
    name = n;
  }

  final void setType(int t) {
    type = t;
  }

  final void setDuration(int d) {
    duration = d;
  }

  /**
   * The date is logged at debug level before it is stored.
   */
  final void setDate(Date d) {
    Log.d("CallsLogEntry: mDate: " + d);

    timestamp = d;
  }

  final void setDisplayName(String t) {
    number = t;
  }

  @Override
  public final Date getDate() {
    return timestamp;
  }
}
