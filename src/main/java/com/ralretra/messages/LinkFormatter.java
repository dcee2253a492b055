/*
 * Turns plain message text into display HTML in a fixed order. URLs are found first and wrapped in
 * anchors. Each stretch between them is handled by encodePlain: emoticons become img tags, the
 * rest is HTML-encoded, and then email addresses become mailto links. Newlines are replaced last,
 * over the whole result, including text already turned into markup.
 */
package com.ralretra.messages;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LinkFormatter
{

  /**
   * Returns HTML. Text outside URLs is HTML-encoded, emoticons in it become images, email
   * addresses mailto links, URLs become anchors, and newlines become <br>.
   */
  public static String linkify(String text)
  {
    StringBuffer buffer = new StringBuffer();
    Pattern pattern = Pattern.compile("((?:(?:ftp|http|https):\\/\\/|)(?<![@\\.])(?:\\b(?:(?:(?:[\\w\\-]+)\\.)+[a-zA-Z]{2,3})\\b)(?![@])(?::[0-9]{1,5})?(?:(?:(?:\\/\\w+)(?=\\/))+)?(?:\\/?(?:[\\w#!:,\\.\\?@\\+=&%!\\-\\/\\(\\)\\{\\}]+)?)?)");
    Matcher matcher = pattern.matcher(text);
    int last = 0;
    while (matcher.find())
    {
      buffer.append(encodePlain(text.substring(last, matcher.start())));
      String url = matcher.group(1);
      String href = url.contains("://") ? url : new StringBuilder().append("http://").append(url).toString();
      buffer.append(String.format("<a href=\"%s\">%s</a>", new Object[] { TextUtils.htmlEncode(href), TextUtils.htmlEncode(url) }));
      last = matcher.end();
    }
    buffer.append(encodePlain(text.substring(last)));
    return convertNewlines(buffer.toString());
  }

  /**
   * HTML-encodes text outside URLs: emoticons become <img src="emoticon"> tags, which
   * EmoticonImageGetter draws, and email addresses become mailto links.
   */
  private static String encodePlain(String text)
  {
    StringBuilder buffer = new StringBuilder();
    Matcher matcher = Emoticons.EMOTICON_PATTERN.matcher(text);
    int last = 0;
    while (matcher.find())
    {
      // Encoding runs before email detection. HTML encoding leaves the characters of the email
      // pattern unchanged, so addresses still match afterwards.
      buffer.append(linkifyEmails(TextUtils.htmlEncode(text.substring(last, matcher.start()))));
      // The matched emoticon text itself becomes the src value.
      buffer.append(String.format("<img src=\"%s\">", TextUtils.htmlEncode(matcher.group(1))));
      last = matcher.end();
    }
    buffer.append(linkifyEmails(TextUtils.htmlEncode(text.substring(last))));
    return buffer.toString();
  }

  private static String linkifyEmails(String text)
  {
    StringBuffer buffer = new StringBuffer();
    Pattern pattern = Pattern.compile("([\\w\\-\\.]+@(?:[\\w\\-\\.]+\\.[a-zA-Z]{2,3}))");
    Matcher matcher = pattern.matcher(text);
    while (matcher.find())
    {
      String email = matcher.group(1);
      // Matched addresses hold only word characters, hyphens, dots and @, so they contain no
      // dollar sign or backslash for appendReplacement to treat specially.
      matcher.appendReplacement(buffer, String.format("<a href=\"mailto:%s\">%s</a>", new Object[] { email, email }));
    }
    matcher.appendTail(buffer);
    return buffer.toString();
  }

  private static String convertNewlines(String text)
  {
    StringBuffer buffer = new StringBuffer();
    Pattern pattern = Pattern.compile("\n");
    Matcher matcher = pattern.matcher(text);
    while (matcher.find())
    {
      matcher.appendReplacement(buffer, "<br>");
    }
    matcher.appendTail(buffer);
    return buffer.toString();
  }
}
