/*
 * Plays a frame-by-frame explosion animation whose look depends on kind. update advances frame,
 * holds it at frameCount - 1 and sets finished, and for kind 3 copies a per-frame angle. draw
 * renders the current frame. Kinds 0 to 2 cut a width-by-height cell out of the sheet
 * PlaneView.explosionImages[kind] at the frameOffset positions. Kind 3 draws whole bitmaps listed
 * in frameSprites; once the angle is non-zero, it rotates and scales them into BitmapCache slots
 * 16 to 18.
 */
package com.brivarix.plane;

import android.graphics.Canvas;
import android.graphics.Paint;

class Explosion
{
  public float x;
  public float y;
  public int kind;
  public int frame;
  public int frameCount;
  public boolean finished;
  public int height;
  public int width;
  public int srcY;
  public int srcX;
  public double angle;
  
  public Explosion(int type, float x, float y)
  {
    this.kind = type;
    this.x = x;
    this.y = y;
    // Starts at -1 so the first update shows frame 0. Frame -1 draws the first cell.
    this.frame = -1;
    // update stops advancing at frameCount - 1, so this count bounds every per-frame table lookup.
    this.frameCount = PlaneView.explosionFrameCounts[type];
    this.finished = false;
    // Kind 3 gets its width and height in draw, from the bitmap it draws.
    if (type != 3)
    {
      this.width = kindX[type];
      this.height = kindY[type];
    }
    this.angle = 0.0D;
  }
  public static final int[] kindX = { 40, 106, 189 };
  public static final int[] kindY = { 42, 89, 172 };
  public static final int[][] frameOffsetX = { { 0, 40, 80 }, { 0, 106, 0, 106, 0, 106 }, { 0, 189, 0, 189, 0, 189 } };
  public static final int[][] frameOffsetY = { { 0, 0, 0 }, { 0, 0, 89, 89, 178, 178 }, { 0, 0, 172, 172, 344, 344 } };
  public static final int[] frameCentersX = { 168, 261, 752 };
  public static final int[] frameCentersY = { 240, 182, 449 };
  public static final int[] frameIds = { 17, 18, 19 };
  public static final double[] frameAngles = { 0.0D, 0.0D, 0.0D, 0.2617993877991494D, 0.5235987755982988D, 0.7853981633974483D, 1.0471975511965976D, 1.308996938995747D, 1.5707963267948966D };
  public static final float[] frameScales = { 1.0F, 1.0F, 1.0F, 1.1F, 1.1F, 1.3F, 1.3F, 1.6F, 1.6F };
  public static final int[][] frameSprites = { { 17 }, { 17 }, { 19, 18 }, { 19 }, { 19 }, { 19 }, { 19 }, { 19 }, { 19 } };
  public static final int[] frameSpriteCounts = { 1, 1, 2, 1, 1, 1, 1, 1, 1 };
  
  public void update()
  {
    this.frame += 1;
    // With frameCount 3, frames run 0, 1, 2 and then stay at 2 with finished set.
    if (this.frame >= this.frameCount)
    {
      this.frame = (this.frameCount - 1);
      this.finished = true;
    }
    else if (this.kind == 3)
    {
      // The first three frameAngles are zero, so kind 3 frames 0 to 2 draw unrotated.
      this.angle = frameAngles[this.frame];
    }
  }
  
  public void draw(Canvas screen, Paint paint)
  {
    // Chooses a cache slot offset: frames 3 and 4 give 0, frames 5 and 6 give 1, and frame 7 and
    // above give 2. Earlier frames have a zero angle and never use it.
    int frameIdx = (this.frame - 3) / 2;
    if (this.frame - 5 > 2) {
      frameIdx = 2;
    }
    if ((this.kind == 3) && (this.frame >= 0))
    {
      for (int i = 0; i < frameSpriteCounts[this.frame]; i++)
      {
        if (this.angle != 0.0D)
        {
          // Rebuilt on every draw from a source of size frameCenters, indexed by sprite id minus
          // 17, and scaled by frameScales for this frame.
          BitmapCache.prepareRotatedImage(frameIdx + 16, 0, 0, frameCentersX[(frameSprites[this.frame][i] - 17)], frameCentersY[(frameSprites[this.frame][i] - 17)], this.angle, 0, frameScales[this.frame], frameScales[this.frame], false);
          
          this.width = BitmapCache.transformedImages[(frameIdx + 16)].getWidth();
          this.height = BitmapCache.transformedImages[(frameIdx + 16)].getHeight();
          
          GameScreenPainter.drawSpriteSized(screen, paint, frameIdx + 16, PlaneView.viewOffsetX + this.x - this.width / 2, this.y - this.height / 2, this.width, this.height, 0, 0);
        }
        else
        {
          // Unrotated frames draw the whole cached bitmap, centred on x,y.
          this.width = BitmapCache.images[frameSprites[this.frame][i]].getWidth();
          this.height = BitmapCache.images[frameSprites[this.frame][i]].getHeight();
          screen.drawBitmap(BitmapCache.images[frameSprites[this.frame][i]], PlaneView.viewOffsetX + this.x - this.width / 2, this.y - this.height / 2, paint);
        }
      }
    }
    else
    {
      // Before the first update, frame is -1 and the cell at 0,0 is used.
      if (this.frame >= 0)
      {
        this.srcX = frameOffsetX[this.kind][this.frame];
        this.srcY = frameOffsetY[this.kind][this.frame];
      }
      else
      {
        this.srcX = 0;
        this.srcY = 0;
      }
      // Unlike the other draw paths, this one also adds PlaneView.viewOffsetY.
      GameScreenPainter.drawSprite(screen, paint, PlaneView.explosionImages[this.kind], PlaneView.viewOffsetX + this.x - this.width / 2, PlaneView.viewOffsetY + this.y - this.height / 2, this.width, this.height, this.srcX, this.srcY);
    }
  }
}
