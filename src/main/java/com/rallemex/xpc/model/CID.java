/*
 * Holds a component's name, id and interfaces; compareTo orders instances by name alone.
 */
package com.rallemex.xpc.model;

public class CID implements Comparable {
  
  public String name;
  public String id;
  public String[] interfaces;
  
  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object o) {
    return name.compareTo(((CID)o).name);
  }
}
