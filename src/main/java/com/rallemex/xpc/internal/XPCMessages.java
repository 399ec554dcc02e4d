/*
 * Holds the plug-in's localized interface strings: the static block has NLS load the messages
 * bundle, which assigns each public static String field the value of the key with the same name.
 */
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

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, XPCMessages.class);
  }
  
  /**
   * Private so that the strings are reached only through the static fields.
   */
  private XPCMessages() {
  }
 
}
