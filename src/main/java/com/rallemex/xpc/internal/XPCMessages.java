package com.rallemex.xpc.internal;

import org.eclipse.osgi.util.NLS;

public class XPCMessages extends NLS {
  public static String CV_Components_label;
  public static String CV_Classes_label;
  public static String CV_Interfaces_label;
  public static String CV_Results_label;
  public static String CV_desc_name;
  public static String CV_desc_id;
  public static String CV_desc_file;
  public static String New_Extension_title;
  public static String New_Extension_desc;
  public static String Firefox_label;
  public static String Firefox_location;
  public static String Browse_text;
  public static String Path_invalid;
  public static String Path_not_exists;

  private static final String BUNDLE_NAME = "com.rallemex.xpc.internal.messages";
  /**
   * Holds the class once it has been looked up, so the static initializer only calls classForName
   * while this is still null.
   */
  static Class xpcMessagesClass;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, xpcMessagesClass == null ? (xpcMessagesClass = classForName("com.rallemex.xpc.internal.XPCMessages")) : xpcMessagesClass);
  }
  
  private XPCMessages() {
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can run inside
   * the static initializer, which cannot throw checked exceptions.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
 
}
