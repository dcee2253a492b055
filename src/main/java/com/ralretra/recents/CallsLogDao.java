package com.ralretra.recents;

import com.ralretra.sip.SipUri;

import java.util.ArrayList;
import java.util.Date;

/**
 * Calls Logs Data Access Object (DAO) to simplify calls logs management and the CRUD operations to
 * the actual database.
 */
public interface CallsLogDao {
  /**
   * Calls Logs listener to catch update when calls logs change.
   */
  interface CallsLogListener {
    /**
     * Callback when calls logs changed in DAO.
     */
    void onChanged();
  }

  void addListener(CallsLogListener listener);

  void removeListener(CallsLogListener listener);

  /**
   * Add an entry to be saved in database.
   *
   * @param r record to be added
   */
  void removeById(final CallsLogEntry2 r);

  /**
   * Add an entry to be saved in database.
   *
   * @param r record to be added
   */
  void addEntry(final CallsLogEntry r);

  /**
   * Find all records associated to the given number.
   *
   * @param t number to search for
   * @return found records.
   */
  CallsLogEntry2[] findByNumber(String number);

  /**
   * Find all records associated to the given numbers.
   *
   * @param numbers numbers to search for
   * @return found records.
   */
  CallsLogEntry2[] findByTypes(String [] types);

  /**
   * Find all records for a specific number from a specific type.
   *
   * @param type   the call log entry type
   * @param number the number to search for
   * @return found records
   */
  CallsLogEntry2[] findByTypeAndNumber(int type, String number);

  /**
   * Find and return a list of Id when a number and date are a match
   *
   * @param number the number to be searched for in the database
   * @param date   the date to find in database
   * @return a ArrayList of IDs
   */
  ArrayList<Long> findIdsByNumberAndDate(String number, Date date);

  /**
   * Remove a record from database.
   *
   * @param r record to be deleted from database
   */
  void removeRecord(final CallsLogEntry2 r);

  /**
   * Remove an entry from database.
   *
   * @param r record to be deleted from database
   */
  void removeEntry(final CallsLogEntry r);

  /**
   * Add a call with the given SIP URI as a record.
   *
   * @param sipUri The SIP URI to add
   * @param type   the call log entry type
   * @param status the call status
   * @param date   the date of the record
   */
  void addCall(final SipUri sipUri, int type, int duration, final Date date);

  /**
   * Find the grouped records for a phone number.
   *
   * @param number phone number to match
   * @return list of records matching the parameters.
   */
  CallsLogEntry2[] findByGroup(final String number);
}
