/*
 * Plain holder of a count and an untyped Vector of entries.
 */
package com.brivarix.plane;

import java.util.Vector;

class ItemList
{
  public int count = 0;
  
  public Vector entries = new Vector();

  public ItemList() {}
}
