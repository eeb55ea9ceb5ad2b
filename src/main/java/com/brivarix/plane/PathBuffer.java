/*
 * Parallel x and y float arrays, allocated once at the given capacity.
 */
package com.brivarix.plane;

class PathBuffer
{
  public float[] xs;
  public float[] ys;
  public boolean active;
  public int length;
  public int capacity;
  
  public PathBuffer(int capacity)
  {
    this.capacity = capacity;
    this.xs = new float[capacity];
    this.ys = new float[capacity];
  }
}
