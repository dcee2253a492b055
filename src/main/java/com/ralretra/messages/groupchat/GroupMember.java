package com.ralretra.messages.groupchat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to represent Group Member object.
 */
public class GroupMember {

  /**
   * Enum with all the possible member status values.
   */
  public static enum MemberStatus {
    /**
     * Codes are matched ignoring case, so "J" and "j" both map here.
     */
    JOINED("j"),
    WAITING("w"),
    LEFT("l"),
    DELETED("d");

    private String code;

    /**
     * Rows store the ordinal, not the code, so reordering or inserting constants changes the
     * meaning of stored rows.
     */
    private MemberStatus(final String code) {
      this.code = code;
    }

    /**
     * Converts a status code to a MemberStatus, ignoring case.
     * 
     * @param code the status code to convert to MemberStatus
     * @return the MemberStatus represented by the code or null
     */
    public static MemberStatus fromCode(final String code) {
      // Null or an unknown code gives null, which later fails wherever status.ordinal() is called.
      MemberStatus result = null;
      if (code != null) {
        for (MemberStatus status : MemberStatus.values()) {
          if (code.equalsIgnoreCase(status.code)) {
            result = status;
            break;
          }
        }
      }
      return result;
    }
  }

  /**
   * login - Group member's login
   */
  public String login;
  /**
   * name - Group member's display name
   */
  public String name;
  String date;
  /**
   * Group member can have one of the statuses:<br/>
   * j - Joined. The user has joined the group.<br/>
   * w - Waiting. The user has been added to the group, but he didn't respond yet.<br/>
   * l - Left. The user has left the group.<br/>
   * d - deleted. The user has been deleted from the group.<br/>
   */
  public MemberStatus status;
  /**
   * Value defines whether or not the user is a group administrator. Values:<br/>
   * 0 - not an administrator<br/>
   * 1 - group administrator<br/>
   * <br/>
   * <b>Default value: 0</b>
   */
  public boolean admin = false;

  /**
   * Class constructor
   * 
   * @param login login
   * @param name display name
   * @param state date
   */
  public GroupMember(final String login, final String name, final String state) {
    this.login = login;
    this.name = name;
    date = state;
    // New members start as WAITING until a status is set.
    status = MemberStatus.WAITING;
  }

  /**
   * Class constructor
   * 
   * @param object json object
   */
  public GroupMember(final JSONObject object) {
    // On a missing key the fields set before it are kept and the rest stay null. Order: l, dn, ts,
    // s.
    try {
      login = object.getString("l");
      name = object.getString("dn");
      date = object.getString("ts");
      status = MemberStatus.fromCode(object.getString("s"));
      // Optional key; missing or non-boolean gives false.
      admin = object.optBoolean("a");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Class constructor
   * 
   * @param login login
   * @param name display name
   * @param state date
   * @param status user status
   * @param admin user admin state
   */
  public GroupMember(final String login, final String name, final String state, final MemberStatus status,
      final boolean admin) {
    this(login, name, state);
    this.status = status;
    this.admin = admin;
  }

  /**
   * Returns the login, so it may be null.
   */
  @Override
  public String toString() {
    return login;
  }

  /**
   * Implemented to calculate instance hash code.
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Hash uses login only, matching equals; two members with the same login are equal whatever
    // their other fields.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((login == null) ? 0 : login.hashCode());
    return result;
  }

  /**
   * Implemented to check if two instances are equals (same login).
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class check: a ContactMember never equals a GroupMember with the same login.
    if (getClass() != obj.getClass())
      return false;
    final GroupMember other = (GroupMember) obj;
    if (login == null) {
      if (other.login != null)
        return false;
    } else if (!login.equals(other.login))
      return false;
    return true;
  }
}
