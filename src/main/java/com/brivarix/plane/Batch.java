/*
 * Plain holder of an index, a size and an untyped item Vector.
 */
package com.brivarix.plane;

import java.util.Vector;

class Batch
{
  public int index = 0;
  public int size = 0;
  
  public Vector items = new Vector();

  public Batch() {}
}
