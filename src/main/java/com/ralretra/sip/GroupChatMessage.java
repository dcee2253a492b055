/*
 * Parses a group-chat text of the form [GC M:'code' GID:n MID:n MB:[...]]body into a type, group
 * id, message id, member list and body. The constructor does all the work with one regular
 * expression; on a mismatch it only logs, so every field keeps its default.
 */
package com.ralretra.sip;

import com.ralretra.commons.util.Log;
import com.ralretra.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GroupChatMessage
{
  /**
   * Flags 34 are CASE_INSENSITIVE (2) plus DOTALL (32), so the body may span lines. For example,
   * "[GC M:'MG' GID:12 MID:7 MB:['a','b']]hello" gives code MG, group 12, message 7, members
   * "'a','b'" and body "hello".
   */
  private static final Pattern PATTERN = Pattern.compile("\\[GC M:\\'(\\w*)\\' GID:(\\d+) MID:(\\d+)(?: MB:\\[?([^\\]]*)\\]?)?](.*)", 34);
  String body;
  public long groupId;
  private String messageId;
  public String[] members;
  public Type type;
  
  public GroupChatMessage(String paramString)
  {
    Matcher localMatcher = PATTERN.matcher(paramString);
    if (localMatcher.find())
    {
      // An unknown code leaves type null rather than throwing.
      this.type = Type.fromCode(localMatcher.group(1));
      this.groupId = Long.parseLong(localMatcher.group(2).trim());
      this.messageId = localMatcher.group(3);
      String membersString = localMatcher.group(4);
      // Quotes are stripped before splitting on commas, so "'a','b'" becomes ["a","b"]; without an
      // MB part members stays null.
      this.members = !StringUtils.isNull(membersString) ? membersString.replaceAll("'", "").split(",") : null;
      this.body = localMatcher.group(5);
    }
    else
    {
      // With no match, type, messageId, members and body stay null and groupId stays 0.
      Log.d("Parsing GroupChatMessage error");
    }
  }
  
  public enum Type
  {
    MESSAGE("MG"),
    NOTIFICATION_NEW_GROUP("NG"),
    NOTIFICATION_LEAVE_GROUP("LG"),
    NOTIFICATION_DELETE_MEMBER("DM"),
    NOTIFICATION_SUBJECT_CHANGE("EG"),
    NOTIFICATION_NEW_MEMEBER("NM"),
    NOTIFICATION_DELETE_GROUP("DG"),
    NOTIFICATION_JOIN_GROUP("JG");
    
    public String code;
    
    private Type(String paramString)
    {
      this.code = paramString;
    }
    
    /**
     * Linear scan ignoring case, so "mg" also maps to MESSAGE; a null or unmatched code returns
     * null.
     */
    public static Type fromCode(String paramString)
    {
      if (paramString != null)
      {
        for (Type localType : values())
        {
          if (paramString.equalsIgnoreCase(localType.code)) {
            return localType;
          }
        }
      }
      return null;
    }
  }
}
