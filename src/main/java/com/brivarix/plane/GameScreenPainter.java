package com.brivarix.plane;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class GameScreenPainter
{

    /**
     * Draws a tiled sprite region on the game canvas.
     * <p>Scales the destination position based on the current screen
     * dimensions relative to the 480x800 virtual resolution. Clips the drawing
     * area to the specified destination rectangle before rendering.</p>
     *
     * @param canvas          the canvas to draw on
     * @param paint           the paint used for rendering
     * @param spriteIndex     index of the sprite sheet in the image cache
     * @param destX           destination X in virtual pixels
     * @param destY           destination Y in virtual pixels
     * @param spriteWidth     width of the destination rectangle in pixels
     * @param spriteHeight    height of the destination rectangle in pixels
     * @param cropOffsetX     horizontal offset into the source sprite
     * @param cropOffsetY     vertical offset into the source sprite
     */
    public static void drawSprite(Canvas canvas, Paint paint, int spriteIndex, float destX, float destY, int spriteWidth, int spriteHeight, int cropOffsetX, int cropOffsetY)
    {
        // Only the position is scaled from the 480x800 virtual space; width, height and crop
        // offsets stay in device pixels. For example, destX 100 on a 720-wide screen gives 150.
        int scaledX=(int) (PlaneView.viewWidth*destX/480);
        int scaledY=(int) (PlaneView.viewHeight*destY/800);
        // The save/restore pair keeps the clip from limiting any later drawing on this canvas.
        canvas.save();
        canvas.clipRect(scaledX, scaledY, scaledX+spriteWidth, scaledY+spriteHeight);
        // The whole sheet is offset by the crop offsets so that the region at (cropOffsetX,
        // cropOffsetY) falls inside the clip. For example, digit 3 in a sheet of 18-wide glyphs
        // uses cropOffsetX 54.
        canvas.drawBitmap(BitmapCache.images[spriteIndex], scaledX-cropOffsetX, scaledY-cropOffsetY, paint);
        canvas.restore();
    }

    /**
     * Draws a pre-sized sprite region on the game canvas.
     * <p>Similar to {@link #drawSprite} but uses the actual width and height of the
     * transformed image cached at {@code spriteIndex} rather than the supplied clip size.</p>
     *
     * @param canvas          the canvas to draw on
     * @param paint           the paint used for rendering
     * @param spriteIndex     index of the transformed sprite in the image cache
     * @param destX           destination X in virtual pixels
     * @param destY           destination Y in virtual pixels
     * @param clipWidth       unused clip width (kept for signature symmetry)
     * @param clipHeight      unused clip height (kept for signature symmetry)
     * @param cropOffsetX     horizontal offset into the source sprite
     * @param cropOffsetY     vertical offset into the source sprite
     */
    public static void drawSpriteSized(Canvas canvas, Paint paint, int spriteIndex, float destX, float destY, int clipWidth, int clipHeight, int cropOffsetX, int cropOffsetY)
    {
        // The clip is the transformed image's own size, so with zero crop offsets the whole image
        // is drawn.
        int spriteWidth=BitmapCache.transformedImages[spriteIndex].getWidth();
        int spriteHeight=BitmapCache.transformedImages[spriteIndex].getHeight();
        int scaledX=(int) (PlaneView.viewWidth*destX/480);
        int scaledY=(int) (PlaneView.viewHeight*destY/800);
        canvas.save();
        canvas.clipRect(scaledX, scaledY, spriteWidth+scaledX, spriteHeight+scaledY);
        canvas.drawBitmap(BitmapCache.transformedImages[spriteIndex], scaledX-cropOffsetX, scaledY-cropOffsetY, paint);
        canvas.restore();
    }

    /**
     * Draws a sprite centered within a bounding box.
     * <p>Looks up the scaled image at {@code spriteIndex} to determine its size,
     * offsets the destination position so the sprite is centered within the box
     * defined by ({@code destX}, {@code destY}) with dimensions
     * ({@code clipWidth} x {@code clipHeight}), then performs a clipped draw.</p>
     *
     * @param canvas         the canvas to draw on
     * @param paint          the paint used for rendering
     * @param spriteIndex    index of the scaled sprite in the image cache
     * @param destX          left edge of the bounding box in virtual pixels
     * @param destY          top edge of the bounding box in virtual pixels
     * @param clipWidth      width of the bounding box in pixels
     * @param clipHeight     height of the bounding box in pixels
     * @param cropOffsetX    horizontal offset into the source sprite
     * @param cropOffsetY    vertical offset into the source sprite
     */
    public static void drawSpriteCentered(Canvas canvas, Paint paint, int spriteIndex, float destX, float destY, int clipWidth, int clipHeight, int cropOffsetX, int cropOffsetY)
    {
        int spriteWidth=BitmapCache.scaledImages[spriteIndex].getWidth();
        int spriteHeight=BitmapCache.scaledImages[spriteIndex].getHeight();
        // The box position is scaled, then shifted by half the box size minus half the scaled
        // sprite size, both in device pixels. A 160-wide box with a 120-wide sprite moves it 20 to
        // the right.
        int scaledX=(int) (PlaneView.viewWidth*destX/480)+clipWidth/2-spriteWidth/2;
        int scaledY=(int) (PlaneView.viewHeight*destY/800)+clipHeight/2-spriteHeight/2;
        canvas.save();
        canvas.clipRect(scaledX, scaledY, spriteWidth+scaledX, spriteHeight+scaledY);
        canvas.drawBitmap(BitmapCache.scaledImages[spriteIndex], scaledX-cropOffsetX, scaledY-cropOffsetY, paint);
        canvas.restore();
    }

    /**
     * Draws a number using individual digit glyphs from a sprite sheet.
     * <p>Decomposes {@code number} into its individual digits, then draws each
     * digit at successive horizontal offsets. The {@code align} parameter
     * controls the text alignment:</p>
     * <ul>
     *   <li>{@code 0} &mdash; left-aligned (digits drawn left-to-right from {@code x})</li>
     *   <li>{@code 1} &mdash; right-aligned (digits drawn right-to-left ending at {@code x})</li>
     *   <li>{@code 2} &mdash; center-aligned</li>
     * </ul>
     *
     * <p>The sprite sheet is assumed to contain digits 0&ndash;9 side by side,
     * each {@code charWidth} wide; the drawn digits are spaced one pixel apart.</p>
     *
     * @param canvas       the canvas to draw on
     * @param paint        the paint used for rendering
     * @param spriteIndex  index of the digit sprite sheet in the image cache
     * @param number       the number to render
     * @param x            reference x position in virtual pixels
     * @param y            vertical position in virtual pixels
     * @param charWidth    width of each digit glyph
     * @param charHeight   height of each digit glyph
     * @param align        alignment mode (0=left, 1=right, 2=center)
     * @return             the number of digits
     */
    public int drawNumber(Canvas canvas, Paint paint, int spriteIndex, int number, int x, int y, int charWidth, int charHeight, int align)
    {
        int numDigits;
        int rest;
        int i;
        int[] digitBuffer;

        // The digit loops below never run for 0, so zero is special-cased as the single digit 0. A
        // negative number yields no digits, draws nothing and returns 0.
        if(number==0)
        {
            digitBuffer=new int[1];
            digitBuffer[0]=number;
            numDigits=digitBuffer.length;
        }
        else
        {
            rest=number;
            numDigits=0;
            while(rest>0)
            {
                numDigits++;
                rest=rest/10;
            }

            digitBuffer=new int[numDigits];
            i=0;
            rest=number;
            while(rest>0)
            {
                // Digits are stored least significant first, so 305 becomes {5, 0, 3}.
                digitBuffer[i]=rest%10;
                rest=rest/10;
                i++;
            }
        }

        if(align==0)
        {
            // left-aligned
            for(i=0; i<numDigits; i++)
            {
                // Read from the end of the buffer so the most significant digit is drawn first.
                // Each glyph takes charWidth plus a 1-pixel gap.
                drawSprite(canvas, paint, spriteIndex, x+i*(charWidth+1), y, charWidth, charHeight, charWidth*digitBuffer[numDigits-1-i], 0);
            }
        }
        else if(align==1)
        {
            // right-aligned
            for(i=0; i<numDigits; i++)
            {
                // Starts with the ones digit just left of x and moves left. With x=200 and
                // charWidth 18, the ones digit goes at 182 and the tens digit at 163.
                drawSprite(canvas, paint, spriteIndex, x-charWidth-i*(charWidth+1), y, charWidth, charHeight, charWidth*digitBuffer[i], 0);
            }
        }
        else if(align==2)
        {
            // center-aligned
            int startX=x-numDigits/2*(charWidth+1);
            if(numDigits%2!=0)
                startX=startX-charWidth/2;

            for(i=0; i<numDigits; i++)
            {
                drawSprite(canvas, paint, spriteIndex, startX+i*(charWidth+1), y, charWidth, charHeight, charWidth*digitBuffer[numDigits-1-i], 0);
            }
        }

        return numDigits;
    }

    /**
     * Draws wrapped text using {@link PlaneView#wrapText} word-breaking.
     *
     * @param canvas      the canvas to draw on
     * @param paint       the text paint
     * @param text        the text string to draw
     * @param x           left x coordinate
     * @param y           top y coordinate (first line baseline)
     * @param maxWidth    maximum pixel width before wrapping
     * @param lineHeight  unused; lines are spaced by the paint's text size
     * @return            the number of lines drawn
     */
    public int drawWrappedText(Canvas canvas, Paint paint, String text, int x, int y, int maxWidth, int lineHeight)
    {
        // This takes the absolute value, so a negative maxWidth wraps at the same width as a
        // positive one.
        int wrapWidth=0-maxWidth;
        wrapWidth=Math.abs(wrapWidth);

        // use PlaneView.wrapText() for text word-breaking
        ArrayList lines=PlaneView.wrapText(wrapWidth, text);

        int count=lines.size();
        for(int i=0; i<lines.size(); i++)
        {
            // y is the first baseline, and later lines sit one paint text size below each other.
            canvas.drawText((String) lines.get(i), x, y+i*paint.getTextSize(), paint);
        }

        return count;
    }

    /** Number of characters of the active speaker's line revealed so far. */
    public static int revealedChars;

    /** Start frames of the bottom indicator animation. */
    public static final int[] defaultScrollOffsets={1, 2, 3, 4};

    /**
     * Working copy decremented by drawDialog and restored index by index from
     * defaultScrollOffsets, so both arrays must be the same length.
     */
    int[] scrollOffsets={1, 2, 3, 4};

    /**
     * Draws nothing.
     *
     * @param canvas  the canvas (unused)
     * @param paint   the paint (unused)
     */
    public void drawLogo(Canvas canvas, Paint paint)
    {

    }

    /**
     * Renders the game hint/tips loading screen with a progress bar
     * that fills based on {@link PlaneView#loadingTick}.
     *
     * @param canvas  the canvas to draw on
     * @param paint   the paint used for rendering
     */
    public void drawLoading(Canvas canvas, Paint paint)
    {
        canvas.drawBitmap(BitmapCache.images[125], 0, 0, paint);
        canvas.drawBitmap(BitmapCache.images[123], 99, 492, paint);
        // The bar has loadingTick*33/10 segments, truncated, so loadingTick 10 gives 33. Segment 0
        // uses the left-cap frame and the last uses the right-cap frame. Each segment is placed 8
        // apart but is 17 wide, so they overlap. A count of 1 draws only the left cap.
        for(int i=0; i<PlaneView.loadingTick*33/10; i++)
        {
            int spacing, cell;
            if(i==0)
            {
                cell=0;
                spacing=0;
            }
            else if(i==PlaneView.loadingTick*33/10-1)
            {
                spacing=8;
                cell=2;
            }
            else
            {
                spacing=8;
                cell=1;
            }
            drawSprite(canvas, paint, 124, 104+spacing*i, 496, 17, 48, cell*17, 0);
        }
        // loadingTip must be a valid index into tipTexts.
        drawWrappedText(canvas, PlaneView.whitePaint, tipTexts[PlaneView.loadingTip], 93, 360, 290, 180);
    }

    /**
     * Draws two numbers separated by the divider glyph (frame 10 of the sheet)
     * centered at {@code x}: the left number right-aligned, the right one left-aligned.
     *
     * @param canvas        the canvas to draw on
     * @param paint         the paint used for rendering
     * @param spriteIndex   index of the digit sprite sheet
     * @param leftNumber    the number drawn left of the divider
     * @param rightNumber   the number drawn right of the divider
     * @param x             center x position
     * @param y             vertical position
     * @param charWidth     width of each digit glyph
     * @param charHeight    height of each digit glyph
     */
    public void drawPairedSprites(Canvas canvas, Paint paint, int spriteIndex, int leftNumber, int rightNumber, int x, int y, int charWidth, int charHeight)
    {
        // The left number ends at x-(charWidth/2-1) and the right number starts at
        // x+(charWidth/2-1). With charWidth 13 these are x-5 and x+5, and the divider covers x-6
        // to x+7.
        drawNumber(canvas, paint, spriteIndex, leftNumber, x-(charWidth/2-1), y, charWidth, charHeight, 1);
        drawNumber(canvas, paint, spriteIndex, rightNumber, x+(charWidth/2-1), y, charWidth, charHeight, 0);
        // The divider is frame 10, so the sheet needs at least 11 glyphs. It is drawn last so it
        // sits over the digit edges.
        drawSprite(canvas, paint, spriteIndex, x-charWidth/2, y, charWidth, charHeight, charWidth*10, 0);
    }

    /**
     * Draws the title and main menu.
     * <p>After the intro (introStep -1), renders the idle flash frame, the menu
     * options with the selected one highlighted, two toggle icons and a button.
     * Otherwise renders the intro step's frame, the plane and the sliding menu boxes.</p>
     *
     * @param canvas  the canvas to draw on
     * @param paint   the paint used for rendering
     */
    public void drawMenu(Canvas canvas, Paint paint)
    {
        if(PlaneView.introStep==-1)
        {
            // Even idle ticks 2, 4, 6 and 8 use background 131, and all others use 126.
            if(PlaneView.idleTick==2||PlaneView.idleTick==4||PlaneView.idleTick==6||PlaneView.idleTick==8)
                canvas.drawBitmap(BitmapCache.images[131], 48, 89, paint);
            else
                canvas.drawBitmap(BitmapCache.images[126], 48, 89, paint);

            int cell,row;
            // Flash frame in a 3-column sheet of 134x239 frames. Ticks below 4 map to frame 0
            // or 1 by parity, and later ticks to tick-2. The column is cell%3 and the row cell/3. For
            // example, tick 5 gives cell=3, which is row 1, column 0.
            if(PlaneView.idleTick<4)
                cell=PlaneView.idleTick%2;
            else
                cell=PlaneView.idleTick-2;
            row=cell/3;
            cell=cell%3;
            drawSprite(canvas, paint, 129, 140, 0, 134, 239, cell*134, row*239);

            for(int i=0; i<4; i++)
            {
                // Row 0 of the box and label sheets is the highlighted look, and row 1 the normal
                // look.
                if(i==PlaneView.menuSelection)
                    row=0;
                else
                    row=1;
                drawSprite(canvas, paint, 78, 105, 334+i*76, 270, 60, 0, row*60);			//background box
                drawSprite(canvas, paint, 127, 165, 345+i*76, 148, 38, row*148, i*38);
            }
            // The music icon uses the lower row at 50 and the effects icon the upper row. Column 0
            // means enabled and column 43 disabled.
            drawSprite(canvas, paint, 132, 360, 16, 43, 50, PlaneView.musicOn ? 0 : 43, 50);			//volume
            drawSprite(canvas, paint, 132, 422, 16, 43, 50, PlaneView.effectsOn ? 0 : 43, 0);			//effects

            canvas.drawBitmap(BitmapCache.images[128], 280, 690, paint);
            // Returns so that the slot-based drawing below is reserved for introStep values other
            // than -1.
            return;
        }

        if(PlaneView.introStep>=3)
        {
            // Odd slots 3 to 9 use image 131, matching the even idle ticks 2 to 8 in the menu
            // branch, which is consistent with slot = tick + 1.
            if(PlaneView.introStep==3||PlaneView.introStep==5||PlaneView.introStep==7||PlaneView.introStep==9)
                canvas.drawBitmap(BitmapCache.images[131], 48, 89, paint);
            else
                canvas.drawBitmap(BitmapCache.images[126], 48, 89, paint);
        }

        if(PlaneView.introStep>=1&&PlaneView.introStep<=9)
        {
            int cell,row;
            // Slot n shows the same frame as idleTick n-1; slot 6 and tick 5 both give row
            // 1, column 0. For slots 1 and 2, (slot-3)/3 truncates toward zero to row 0. The row
            // is taken from the slot itself, not from cell.
            if(PlaneView.introStep<=4)
                cell=(PlaneView.introStep-1)%2;
            else
                cell=PlaneView.introStep-3;
            cell=cell%3;
            row=(PlaneView.introStep-3)/3;
            drawSprite(canvas, paint, 129, 140, 0, 134, 239, cell*134, row*239);
        }

        // The plane position is used as device pixels without scaling.
        if(PlaneView.planeEntering)
            canvas.drawBitmap(BitmapCache.images[130], PlaneView.planeX, PlaneView.planeY, paint);

        if(PlaneView.columnsMoving)
        {
            for(int i=0; i<4; i++)
            {
                int row;
                if(i==PlaneView.menuSelection)
                    row=0;
                else
                    row=1;
                // The label sits 60 right and 11 down inside its box.
                drawSprite(canvas, paint, 78, PlaneView.columnX[i], PlaneView.columnY[i], 270, 60, 0, row*60);			//background box
                drawSprite(canvas, paint, 127, PlaneView.columnX[i]+60, PlaneView.columnY[i]+11, 148, 38, row*148, i*38);			//text images
            }
        }
    }

    /**
     * Tip entries displayed on the hint/loading screen.
     */
    public static final String[] tipTexts={
            "金币是你改造机体需要的资源！",
            "宝石有等级的，注意它们之间的变化，高分就靠它们了。",
            "打爆敌机，能收集到能量。",
            "能量满时，可以切换其他形态！",
            "要注意哦，不同的子弹，对敌人的伤害也是不一样的！",
            "亲，保护盾也是有等级变化的哦~",
            "机体的改造，能让你获得更多的惊喜！",
            "重复获得相同类型的子弹，能让子弹的威力更加的强大。",
            "子弹有三种类型，威力也不一样！",
            "可以到帮助说明中，更加详细的了解游戏操作。",
            "炸弹，能保一命，要在恰当的时机使用哦。",
    };

    /**
     * Help text paragraphs displayed on the help screen.
     */
    public static final String[] helpTexts={
            "游戏使用屏触操作，按住屏幕任意一处，可以获得飞机移动控制权。",
            "每打爆一架敌机能获得一点能量，升级后能获得更多。当能量收集满时，屏触能量条提示的变身按钮，可以自由变身成超级战士。",
            "触碰屏幕右下角的炸弹按钮，可以释放大炸弹技能",
            "宝石有4个等级，红>蓝>绿>黄，它们之间的颜色是可以互相转换的。"
    };

    /**
     * Glossary entries describing bullet types and currency.
     */
    public static final String[] bulletLabels={
            "M —— 普通子弹",
            "S —— 散弹",
            "L —— 激光",
            "金币 —— 可以用来改造机体"
    };

    /**
     * Credit and contact information lines shown on the credits screen.
     */
    public static final String[] creditTexts={
            "制作公司：示例游戏工作室",
            "客服服务QQ：12345678",
            "游戏交流群：87654321",
            "客服服务邮箱：kf@studio.example",
            "@2013 "
    };

    /**
     * Loading animation frames cycled through during resource loading.
     */
    public static final String[] loadingTexts={
            "loading.",
            "loading..",
            "loading...",
            "loading....",
            "loading.....",
            "loading......"
    };

    /**
     * Shared by the dialogue indicator and the loading text.
     */
    private int frameTick=0;

    private Boolean initialized=false;

    public GameScreenPainter(PlayerPlane player)
    {

    }

    /**
     * Renders the help screen page selected by {@link PlaneView#helpPage}:
     * movement controls, the energy gauge and bomb button, or gems, bullet
     * types and coins.
     *
     * @param canvas  the canvas to draw on
     * @param paint   the paint used for rendering
     */
    public void drawHelp(Canvas canvas, Paint paint)
    {
        int frame,buttonFrame;
        canvas.drawBitmap(BitmapCache.images[125], 0, 0, paint);
        canvas.drawARGB(120, 0, 0, 0);
        canvas.drawBitmap(BitmapCache.images[115], 0, 0, paint);
        drawSprite(canvas, paint, 161, 142, 1, 189, 65, 0, 65*3);

        for(int i=0; i<3; i++)
        {
            // All three page dots are drawn in the inactive frame first, then the current page's
            // dot is drawn over it in the active frame.
            drawSprite(canvas, paint, 103, 198+i*25, 708, 22, 22, 22, 0);
        }
        drawSprite(canvas, paint, 103, 198+PlaneView.helpPage*25, 708, 22, 22, 0, 0);


        canvas.drawBitmap(BitmapCache.images[162], 430, 36, paint);
        if(PlaneView.helpPage==0)
        {
            boolean shaking=false;
            // Sway of the controls illustration. Ticks 3-8 and 21-26 add 8 per call and ticks 9-20
            // subtract 8, which is +48, then -96, then +48, ending back at 0. Any other tick
            // resets it to 0. The offset changes per call, not per tick, so the swing is symmetric
            // only if each tick value is drawn once.
            if(PlaneView.helpTick>2&&PlaneView.helpTick<9)
            {
                shaking=true;
                PlaneView.helpShift+=8;
            }
            else if(PlaneView.helpTick>20&&PlaneView.helpTick<27)
            {
                shaking=true;
                PlaneView.helpShift+=8;
            }
            else if(PlaneView.helpTick>=9&&PlaneView.helpTick<=20)
            {
                PlaneView.helpShift-=8;
                shaking=true;
            }
            else
                PlaneView.helpShift=0;

            drawSprite(canvas, paint, 141, 172+PlaneView.helpShift, 269, 103, 128, 103, 0);

            drawSprite(canvas, paint, 104, 202+PlaneView.helpShift, 217, 48, 46, 0, 0);
            drawSprite(canvas, paint, 104, 202+PlaneView.helpShift, 380, 48, 46, 48, 0);
            drawSprite(canvas, paint, 104, 127+PlaneView.helpShift, 288, 48, 46, 96, 0);
            drawSprite(canvas, paint, 104, 276+PlaneView.helpShift, 288, 48, 46, 144, 0);

            // Frame 1 is shown while the illustration sways.
            drawSprite(canvas, paint, 100, 235+PlaneView.helpShift, 330, 102, 110, shaking?1*102:0, 0);

            drawSprite(canvas, paint, 102, 61, 488, 122, 38, 0, 2*38);
            drawWrappedText(canvas, PlaneView.whitePaint, helpTexts[0], 64, 547, 359, 140);
        }
        else if(PlaneView.helpPage!=1)
        {
            drawSprite(canvas, paint, 102, 56, 131, 122, 38, 0, 0);

            canvas.drawBitmap(BitmapCache.images[101], 75, 195, paint);
            drawWrappedText(canvas, PlaneView.whitePaint, helpTexts[3], 73, 264, 310, 80);

            for(int i=0; i<3; i++)
            {
                frame=i;
                drawSprite(canvas, paint, 113, 64, 375+i*60, 52, 52, frame*52, 0);
                canvas.drawText(bulletLabels[i], 153, 415+i*60, PlaneView.whitePaint);
            }
            drawSprite(canvas, paint, 110, 69, 560, 42, 42, 0, 0);
            canvas.drawText(bulletLabels[3], 153, 595, PlaneView.whitePaint);
        }
        else
        {
            canvas.drawBitmap(BitmapCache.images[85], 32, 305, paint);
            for(int i=0; i<9; i++)
            {
                drawSprite(canvas, paint, 86, PlaneView.decorPositions[i][0]+32, PlaneView.decorPositions[i][1]+305, 28, 27, i*28, 0);
            }
            canvas.drawBitmap(BitmapCache.images[83], 74, 331, paint);
            // From tick 3 onward the glow appears and the button frame stays at 1.
            if(PlaneView.helpTick/3>=1)
                drawSprite(canvas, paint, 99, 81, 340, 58, 57, 0, 0);
            buttonFrame=PlaneView.helpTick/3;
            if(buttonFrame>1) buttonFrame=1;
            drawSprite(canvas, paint, 100, 103, 362, 102, 110, buttonFrame*102, 0);

            drawSprite(canvas, paint, 102, 235, 141, 122, 38, 0, 38);
            drawWrappedText(canvas, PlaneView.whitePaint, helpTexts[1], 237, 205, 210, 260);

            drawSprite(canvas, paint, 87, 313, 534, 93, 94, (PlaneView.animFrame+1)*93, 0);
            frame=PlaneView.animFrame;
            // Frames above 1 fall back to 0, so the bomb icon nudges left by at most 4 pixels.
            if(frame>1) frame=0;
            drawSprite(canvas, paint, 104, 290-frame*4, 559, 48, 46, 144, 0);
            drawWrappedText(canvas, PlaneView.whitePaint, helpTexts[2], 55, 560, 210, 110);
        }
    }

    /**
     * Renders the credits screen with the credit and contact lines.
     *
     * @param canvas  the canvas to draw on
     * @param paint   the paint used for rendering
     */
    public void drawCredits(Canvas canvas, Paint paint)
    {
        canvas.drawBitmap(BitmapCache.images[125], 0, 0, paint);
        canvas.drawARGB(120, 0, 0, 0);
        canvas.drawBitmap(BitmapCache.images[115], 0, 0, paint);
        drawSprite(canvas, paint, 161, 142, 1, 189, 65, 0, 130);
        canvas.drawBitmap(BitmapCache.images[162], 430, 36, paint);
        for(int i=0; i<4; i++)
        {
            // Lines are two text sizes apart, starting at baseline 263.
            canvas.drawText(creditTexts[i], 63, i*PlaneView.whitePaint.getTextSize()*2+263, PlaneView.whitePaint);
        }
        // The last line sits where index 6 would be, two slots below the fourth line, at x 315.
        canvas.drawText(creditTexts[4], 315, 6*PlaneView.whitePaint.getTextSize()*2+263, PlaneView.whitePaint);
    }

    /**
     * Renders the dialogue screen: two bars, the portraits of both speakers
     * with their wrapped lines, and the animated indicator at the bottom.
     * <p>The active speaker's line is revealed character by character; once it
     * is complete, the next dialogue entry follows after a short wait.</p>
     *
     * @param canvas  the canvas to draw on
     * @param paint   the paint used for rendering
     */
    public void drawDialog(Canvas canvas, Paint paint)
    {
        int totalChars=0;
        canvas.drawBitmap(BitmapCache.images[13], 0, 0, paint);
        for(int i=0; i<2; i++)
        {
            // An angle of exactly 0 draws the static bar image. Otherwise slot 23 is rebuilt every
            // frame and centered on movingSprites by its own half size.
            if(PlaneView.spriteAngles[i]==0.0)
                canvas.drawBitmap(BitmapCache.images[47], PlaneView.movingSprites[i][0]-115, PlaneView.movingSprites[i][1]-5, paint);
            else
            {
                BitmapCache.prepareRotatedImage(23, 0, 0, 230, 11, PlaneView.spriteAngles[i], 0, 1.0F, 1.0F, true);
                int width=BitmapCache.transformedImages[23].getWidth();
                int height=BitmapCache.transformedImages[23].getHeight();
                drawSpriteSized(canvas, paint, 23, PlaneView.movingSprites[i][0]-width/2, PlaneView.movingSprites[i][1]-height/2, width, height, 0, 0);
            }
        }

        if(PlaneView.currentDialogs[0]!=null)
        {
            int portrait=PlaneView.currentDialogs[0].portrait;
            int line=PlaneView.currentDialogs[0].line;
            // The top portrait is right-aligned to the screen with its bottom edge at y 175.
            canvas.drawBitmap(BitmapCache.images[portrait+91], PlaneView.viewWidth-BitmapCache.images[portrait+91].getWidth(), 175-BitmapCache.images[portrait+91].getHeight(), paint);
            if(PlaneView.dialogs!=null&&line>=0&&line<PlaneView.dialogs.size())
            {
                ArrayList lines=PlaneView.wrapText(Math.abs(-310), (String) PlaneView.dialogs.elementAt(line));
                totalChars=0;
                for(int i=0; i<lines.size(); i++)
                {
                    String text=(String) lines.get(i);
                    int length;
                    if(PlaneView.dialogIndex==PlaneView.leftDialogIndex)
                    {
                        totalChars+=text.length();
                        if(revealedChars>=totalChars)
                            length=text.length();
                        else
                        {
                            // line not reached yet
                            if(revealedChars<totalChars-text.length())
                                continue;
                            length=revealedChars-(totalChars-text.length());
                        }
                    }
                    else
                        length=text.length();
                    canvas.drawText(text, 0, length, 20, i*PlaneView.whitePaint.getTextSize()+60, PlaneView.whitePaint);
                }
            }
            // One character is revealed per frame, and none while paused. After the last
            // character, revealedChars is held at totalChars and dialogTimer counts frames, so
            // advanceDialog runs after 20 frames. The typing sound plays on 4 of every 8 characters
            // (revealedChars % 8 in 0..3).
            if(PlaneView.dialogIndex==PlaneView.leftDialogIndex&&!MainActivity.paused)
            {
                revealedChars++;
                if(revealedChars>totalChars)
                {
                    revealedChars=totalChars;
                    PlaneView.dialogTimer++;
                    if(PlaneView.dialogTimer>=20)
                        PlaneView.advanceDialog();
                }
                else if(revealedChars%8<=3)
                    PlaneView.soundPlayer.playSound(6);
            }
        }

        if(PlaneView.currentDialogs[1]!=null)
        {
            int portrait=PlaneView.currentDialogs[1].portrait;
            int line=PlaneView.currentDialogs[1].line;
            // Portrait 1 is drawn 46 pixels lower than the others.
            int shiftY=portrait==1?46:0;
            Bitmap portraitImage=BitmapCache.images[portrait+91];
            canvas.drawBitmap(portraitImage, 10, shiftY+(505-portraitImage.getHeight()), paint);
            if(PlaneView.dialogs!=null&&line>=0&&line<PlaneView.dialogs.size())
            {
                ArrayList lines=PlaneView.wrapText(Math.abs(-420), (String) PlaneView.dialogs.elementAt(line));
                for(int i=0; i<lines.size(); i++)
                {
                    String text=(String) lines.get(i);
                    int length;
                    if(PlaneView.dialogIndex==PlaneView.rightDialogIndex)
                    {
                        // totalChars carries over from the top block, but that block adds to it
                        // only while the top speaker is active. So here it counts only the bottom
                        // speaker's lines whenever the bottom speaker is the one being revealed.
                        totalChars+=text.length();
                        if(revealedChars>=totalChars)
                            length=text.length();
                        else
                        {
                            // line not reached yet
                            if(revealedChars<totalChars-text.length())
                                continue;
                            length=revealedChars-(totalChars-text.length());
                        }
                    }
                    else
                        length=text.length();
                    canvas.drawText(text, 0, length, 20, i*PlaneView.whitePaint.getTextSize()+569, PlaneView.whitePaint);
                }
            }
            if(PlaneView.dialogIndex==PlaneView.rightDialogIndex&&!MainActivity.paused)
            {
                revealedChars++;
                if(revealedChars>totalChars)
                {
                    revealedChars=totalChars;
                    PlaneView.dialogTimer++;
                    if(PlaneView.dialogTimer>=20)
                        PlaneView.advanceDialog();
                }
                else if(revealedChars%8<=3)
                    PlaneView.soundPlayer.playSound(6);
            }
        }

        // Bottom indicator. Each arrow starts at its defaultScrollOffsets value and is drawn only
        // while the value is 0, 1 or 2. Every third frame all values drop by one, so the staggered
        // starts make the arrows light up in sequence. The last arrow goes from 4 to -3 in 7
        // steps, about 21 frames per cycle.
        frameTick++;
        for(int i=0; i<scrollOffsets.length; i++)
        {
            if(scrollOffsets[i]>=0&&scrollOffsets[i]<3)
                drawSprite(canvas, paint, 0, 403+i*13, 763, 22, 27, scrollOffsets[i]*22, 0);
            if(frameTick%3==0)
                scrollOffsets[i]--;
        }
        // The reset waits on the last arrow because it has the highest start value and is the last
        // to leave the drawn range.
        if(scrollOffsets[scrollOffsets.length-1]<-2)
        {
            for(int i=0; i<scrollOffsets.length; i++)
                scrollOffsets[i]=defaultScrollOffsets[i];
        }
        canvas.drawBitmap(BitmapCache.images[48], 320, 750, paint);
    }


    /**
     * Entries 0 to 4 follow shopItem, and entries 5 and 6 are the insufficient-coins and
     * success messages used by drawShop.
     */
    public static final String[] upgradeTexts={
            "花费￥金币改造，获得更强大的生命力。",
            "花费￥金币改造，子弹的破坏力更强。",
            "花费￥金币改造，让保护盾更加的坚挺。",
            "花费￥金币改造，获得更强大的辅助攻击。",
            "花费￥金币改造，获得更多的能量收集。",
            "你的金币不足！",
            "改造成功",
    };

    /**
     * drawLevelSelect indexes this by menuState-1.
     */
    public static final String[] purchaseTexts={
            "炸弹（5枚）仅需2元！",
            "立刻复活，仅需2元！",
            "快速变身，仅需2元！",
            "6元即可开通所有关卡！",
            "2元立刻拥有200金币！",
            "4元立刻拥有1000金币！",
            "6元立刻拥有3000金币！",
    };
    public static final String[] coinRewards={"50", "100", "200"};
    /**
     * Indexed by menuState-1 alongside purchaseTexts.
     */
    public static final String[] priceLabels={"300", "300", "300", "1000"};

    /**
     * Renders the upgrade shop screen with upgrade listings, coin display,
     * slot indicators and purchase confirmation overlays.
     *
     * @param canvas  the canvas to draw on
     * @param paint   the paint used for rendering
     */
    public void drawShop(Canvas canvas, Paint paint)
    {
        int slotWidth;
        int slotX;
        canvas.drawBitmap(BitmapCache.images[125], 0, 0, paint);
        canvas.drawBitmap(BitmapCache.images[115], 0, 0, paint);
        drawSprite(canvas, paint, 161, 142, 1, 189, 65, 0, 65);
        drawSprite(canvas, paint, 110, 11, 470, 42, 42, PlaneView.shopTick*42, 0);
        drawNumber(canvas, paint, 169, PlayerPlane.coins, 57, 479, 22, 26, 0);
        canvas.drawBitmap(BitmapCache.images[162], 430, 36, paint);

        for(int i=0; i<5; i++)
        {
            canvas.drawBitmap(BitmapCache.images[163], 62, 111+70*i, paint);
            drawSprite(canvas, paint, 166, 27, 120+70*i, 67, 59, 67*i, 0);
            drawSprite(canvas, paint, 165, 120, 130+70*i, 146, 38, 0, 38*i);

            // The current level is upgradeLevels minus upgradeBase. Below the maximum it shows
            // the enabled button row; at or above it, the row at 53.
            if(PlayerPlane.upgradeLevels[i]-PlaneView.upgradeBase[i]<PlaneView.upgradeMaxes[i])
                drawSprite(canvas, paint, 164, 343, 120+70*i, 119, 53, 0, 0);
            else
                drawSprite(canvas, paint, 164, 343, 120+70*i, 119, 53, 0, 53);

            drawPairedSprites(canvas, paint, 170, PlayerPlane.upgradeLevels[i]-PlaneView.upgradeBase[i], PlaneView.upgradeMaxes[i], 330, 141+70*i, 13, 16);
        }
        canvas.drawBitmap(BitmapCache.images[171], 17, 109+70*PlaneView.shopItem, paint);

        canvas.drawBitmap(BitmapCache.images[168], 307, 470, paint);
        // The price is upgradeCosts[upgrade][current level]. Because the level can reach
        // upgradeMaxes, each row needs an entry at that index.
        drawNumber(canvas, paint, 170,
                PlaneView.upgradeCosts[PlaneView.shopItem][PlayerPlane.upgradeLevels[PlaneView.shopItem]-PlaneView.upgradeBase[PlaneView.shopItem]],
                390, 479, 13, 16, 0);

        slotWidth=PlaneView.shopSlotWidth;
        slotX=PlaneView.shopSlotX;
        for(int i=0; i<3; i++)
        {
            // Slot i sits at shopSlotX + i*(2*shopSlotX + shopSlotWidth); with 20 and 30 that is 20,
            // 90 and 160. The amount is centered 50 in and the coin icon is 30 in.
            canvas.drawBitmap(BitmapCache.images[167], slotX+i*(slotX*2+slotWidth), 677, paint);			//frames
            drawNumber(canvas, paint, 169, PlaneView.bonusPoints[i], 50+slotX+i*(slotX*2+slotWidth), 729, 22, 26, 2);	//money indications
            drawSprite(canvas, paint, 110, 30+slotX+i*(slotX*2+slotWidth), 687, 42, 42, PlaneView.shopTick*42, 0);		//coin icons
        }

        // The highlight is shifted 4 left and 4 above the slot frame so it surrounds it. A
        // negative index hides it.
        if(PlaneView.shopIndex>=0)
            canvas.drawBitmap(BitmapCache.images[176], -4+slotX+PlaneView.shopIndex*(slotX*2+slotWidth), 673, paint);

        // A negative shopBuyState hides the popup. 0 is the upgrade confirmation, 1 not enough
        // coins, and 2 success.
        if(PlaneView.shopBuyState>=0)
        {

            canvas.drawBitmap(BitmapCache.images[172], 48, 174, paint);
            canvas.drawBitmap(BitmapCache.images[173], 380, 180, paint);

            drawSprite(canvas, paint, 174, 150, 501, 186, 59, 0, 0);
            drawSprite(canvas, paint, 175, 1*51+151, 511, 82, 38, 0, 0);

            String price=Integer.toString(PlaneView.upgradeCosts[PlaneView.shopItem][PlayerPlane.upgradeLevels[PlaneView.shopItem]-PlaneView.upgradeBase[PlaneView.shopItem]]);

            if(PlaneView.shopBuyState==0)
            {
                if(PlaneView.shopItem==0)
                {
                    canvas.drawBitmap(BitmapCache.images[191], 150, 200, paint);
                    canvas.drawBitmap(BitmapCache.images[210], 65, 250, paint);
                }
                else if(PlaneView.shopItem==1)
                {
                    canvas.drawBitmap(BitmapCache.images[194], 150, 200, paint);
                    canvas.drawBitmap(BitmapCache.images[209], 65, 250, paint);
                }
                else if(PlaneView.shopItem==2)
                {
                    canvas.drawBitmap(BitmapCache.images[196], 150, 200, paint);
                    canvas.drawBitmap(BitmapCache.images[212], 65, 250, paint);
                }
                else if(PlaneView.shopItem==3)
                {
                    canvas.drawBitmap(BitmapCache.images[198], 150, 200, paint);
                    canvas.drawBitmap(BitmapCache.images[214], 65, 250, paint);
                }
                else if(PlaneView.shopItem==4)
                {
                    canvas.drawBitmap(BitmapCache.images[200], 150, 200, paint);
                    canvas.drawBitmap(BitmapCache.images[211], 65, 250, paint);
                }

                canvas.drawBitmap(BitmapCache.images[193], 30, 290, paint);
                // "￥" is the price placeholder in upgradeTexts. It is not a regex metacharacter,
                // and the replacement is plain digits.
                drawWrappedText(canvas, PlaneView.whitePaint, upgradeTexts[PlaneView.shopItem].replaceFirst("￥", price), 170, 450, 230, 180);
            }
            else if(PlaneView.shopBuyState==1)
            {
                //金币不足
                canvas.drawBitmap(BitmapCache.images[201], 150, 200, paint);
                canvas.drawBitmap(BitmapCache.images[208], 65, 250, paint);
                canvas.drawBitmap(BitmapCache.images[193], 30, 290, paint);
                drawWrappedText(canvas, PlaneView.whitePaint, upgradeTexts[5].replaceFirst("￥", price), 170, 450, 270, 180);
            }
            else if(PlaneView.shopBuyState==2)
            {
                //改造成功
                if(PlaneView.shopItem==0)
                {
                    canvas.drawBitmap(BitmapCache.images[191], 150, 200, paint);
                    canvas.drawBitmap(BitmapCache.images[210], 65, 250, paint);
                }
                else if(PlaneView.shopItem==1)
                {
                    canvas.drawBitmap(BitmapCache.images[194], 150, 200, paint);
                    canvas.drawBitmap(BitmapCache.images[209], 65, 250, paint);
                }
                else if(PlaneView.shopItem==2)
                {
                    canvas.drawBitmap(BitmapCache.images[196], 150, 200, paint);
                    canvas.drawBitmap(BitmapCache.images[212], 65, 250, paint);
                }
                else if(PlaneView.shopItem==3)
                {
                    canvas.drawBitmap(BitmapCache.images[198], 150, 200, paint);
                    canvas.drawBitmap(BitmapCache.images[214], 65, 250, paint);
                }
                else if(PlaneView.shopItem==4)
                {
                    canvas.drawBitmap(BitmapCache.images[200], 150, 200, paint);
                    canvas.drawBitmap(BitmapCache.images[211], 65, 250, paint);
                }
                canvas.drawBitmap(BitmapCache.images[193], 30, 290, paint);
                drawWrappedText(canvas, PlaneView.whitePaint, upgradeTexts[6].replaceFirst("￥", price), 170, 450, 270, 180);
            }
        }
    }

    /**
     * Draws nothing.
     *
     * @param canvas  the canvas (unused)
     * @param paint   the paint (unused)
     */
    public void drawInfo(Canvas canvas, Paint paint)
    {

    }
    /**
     * Renders the gameplay HUD (heads-up display).
     * <p>Draws the score, the status pips at the top, the energy gauge and
     * counters at the bottom, and the intro, boss warning and boss HP overlays.</p>
     *
     * @param canvas  the canvas to draw on
     * @param paint   the paint used for rendering
     */
    public void drawHud(Canvas canvas, Paint paint)
    {
        int shown;

        drawNumber(canvas, paint, 88, PlaneView.player.getScore(), 17, 69, 18, 19, 0);

        canvas.drawBitmap(BitmapCache.images[80], 12, 11, paint);
        for(int i=0; i<PlayerPlane.fuelLevel; i++)
        {
            canvas.drawBitmap(BitmapCache.images[81], 57+i*11, 24, paint);
        }

        for(int i=0; i<PlayerPlane.wingCount; i++)
        {
            canvas.drawBitmap(BitmapCache.images[82], 212+i*8, 25, paint);
        }

        if(PlayerPlane.shieldActive)
        {
            // An active shield shows at least one pip even at level 0.
            shown=PlayerPlane.shieldLevel>0?PlayerPlane.shieldLevel:1;
            for(int i=0; i<shown; i++)
            {
                canvas.drawBitmap(BitmapCache.images[82], 317+i*8, 25, paint);
            }
        }

        canvas.drawBitmap(BitmapCache.images[84], 427, 10, paint);

        canvas.drawBitmap(BitmapCache.images[85], 16, 691, paint);		//energy panel background
        for(int i=0; i<PlayerPlane.energyLevel; i++)
        {
            drawSprite(canvas, paint, 86, PlaneView.decorPositions[i][0]+16, PlaneView.decorPositions[i][1]+691, 28, 27, i*28, 0);
        }
        // Level 9 means all nine energy cells are lit, and the full-gauge image is added.
        if(PlayerPlane.energyLevel==9)
        {
            canvas.drawBitmap(BitmapCache.images[83], 58, 717, paint);
        }

        drawSprite(canvas, paint, 110, 171, 737, 42, 42, 0, 0);
        drawNumber(canvas, paint, 88, PlayerPlane.coins, 219, 757, 18, 19, 0);

        // Frame 0 is shown when the combined count is zero; otherwise the animated frame.
        shown=(PlayerPlane.bonusBombs+PlayerPlane.bombs>0)?PlaneView.animFrame+1:0;
        drawSprite(canvas, paint, 87, 1*290+89, 695, 93, 94, shown*93, 0);
        drawNumber(canvas, paint, 88, PlayerPlane.bombs+PlayerPlane.bonusBombs, 417, 760, 18, 19, 0);

        if(PlaneView.phase==0)
            canvas.drawBitmap(BitmapCache.images[1*PlaneView.selectedStage+155], (PlaneView.viewWidth-BitmapCache.images[PlaneView.selectedStage+155].getWidth())/2, 240, paint);

        if(PlaneView.bossWarning)
            if(PlaneView.bossWarningTimer%4!=0)
                canvas.drawBitmap(BitmapCache.images[177], 109, 220, paint);

        if(PlaneView.bossActive)
        {
            canvas.drawBitmap(BitmapCache.images[90], 84, 92, paint);
            // bossBarWidth is the clip width, so it sets how many pixels of the bar are shown.
            drawSprite(canvas, paint, 89, 87, 95, PlaneView.bossBarWidth, 8, 0, 0);
        }
    }

    /**
     * Renders the pause menu overlay with three options.
     *
     * @param canvas  the canvas to draw on
     * @param paint   the paint used for rendering
     */
    public void drawPause(Canvas canvas, Paint paint)
    {
        int  row;
        canvas.drawARGB(120, 0, 0, 0);
        for(int i=0; i<3; i++)
        {
            if(i==PlaneView.pauseMenuSel)
                row=0;
            else
                row=1;
            drawSprite(canvas, paint, 78, 105, 275+i*76, 270, 60, 0, row*60);			//background box
            drawSprite(canvas, paint, 79, 1*60+105, 286+i*76, 148, 38, row*148, i*38);
        }
    }

    /**
     * Renders the unit selection screen: the dimmed units on either side, the
     * selected unit on top, its name, level markers and scrollable description,
     * plus the purchase popup when {@link PlaneView#menuState} is 4.
     *
     * @param canvas  the canvas to draw on
     * @param paint   the paint used for rendering
     */
    public void drawLevelSelect(Canvas canvas, Paint paint)
    {
        int unitIndex=0;
        int selectedIndex=0;
        canvas.drawBitmap(BitmapCache.images[125], 0, 0, paint);

        canvas.drawBitmap(BitmapCache.images[115], 0, 0, paint);
        drawSprite(canvas, paint, 161, 142, 1, 189, 65, 0, 0);
        canvas.drawBitmap(BitmapCache.images[162], 430, 36, paint);

        canvas.drawBitmap(BitmapCache.images[116], 122, 135, paint);		//background board

        // railUnits is walked front to back, drawing the units with slot < 0 dimmed, and stops at
        // the first unit with slot 0, which is the selected one. If no unit has slot 0,
        // selectedIndex stays 0 and unit 0 is treated as selected.
        for(int i=0; i<PlaneView.railUnits.size(); i++)
        {
            RailUnit unit=(RailUnit) PlaneView.railUnits.elementAt(i);
            if(unit.slot<0)
            {
                BitmapCache.scaleImage(0, unit.level*160, 0, 160, 161, unit.scale, false);
                // The dimming is painted into cached slot 0 itself, so scaleImage must regenerate
                // that slot before every use. Otherwise the darkening would stack.
                new Canvas(BitmapCache.scaledImages[0]).drawARGB(120, 0, 0, 0);
                drawSpriteCentered(canvas, paint, 0, unit.posX, unit.posY, 160, 161, 0, 0);

                if(SaveData.values[20]==0)
                {
                    if(unit.level>0)
                    {
                        BitmapCache.scaleImage(1, 0, 0, 147, 147, unit.scale, false);
                        drawSpriteCentered(canvas, paint, 1, unit.posX+6, unit.posY+7, 147, 147, 0, 0);
                    }
                }
            }
            else if(unit.slot==0)
            {
                selectedIndex=i;
                break;
            }
        }
        // Units with slot > 0 are drawn from the back of the list toward the selected one, so the
        // units nearest it end up on top.
        for(int i=PlaneView.railUnits.size()-1; i>selectedIndex; i--)
        {
            RailUnit unit=(RailUnit) PlaneView.railUnits.elementAt(i);
            if(unit.slot>0)
            {
                BitmapCache.scaleImage(0, unit.level*160, 0, 160, 161, unit.scale, false);
                new Canvas(BitmapCache.scaledImages[0]).drawARGB(120, 0, 0, 0);
                drawSpriteCentered(canvas, paint, 0, unit.posX, unit.posY, 160, 161, 0, 0);
                if(SaveData.values[20]==0)
                {
                    if(unit.level>0)
                    {
                        BitmapCache.scaleImage(1, 0, 0, 147, 147, unit.scale, false);
                        drawSpriteCentered(canvas, paint, 1, unit.posX+6, unit.posY+7, 147, 147, 0, 0);
                    }
                }
            }
        }
        // selected unit, drawn on top without dimming
        unitIndex=selectedIndex;
        // The selected unit is drawn last and without dimming, so it covers both sides.
        BitmapCache.scaleImage(0, ((RailUnit) PlaneView.railUnits.elementAt(unitIndex)).level*160, 0, 160, 161, ((RailUnit) PlaneView.railUnits.elementAt(unitIndex)).scale, false);
        drawSpriteCentered(canvas, paint, 0, ((RailUnit) PlaneView.railUnits.elementAt(unitIndex)).posX, ((RailUnit) PlaneView.railUnits.elementAt(unitIndex)).posY, 160, 161, 0, 0);
        if(SaveData.values[20]==0)
        {
            if(((RailUnit) PlaneView.railUnits.elementAt(unitIndex)).level>0)
            {
                BitmapCache.scaleImage(1, 0, 0, 147, 147, ((RailUnit) PlaneView.railUnits.elementAt(unitIndex)).scale, false);
                drawSpriteCentered(canvas, paint, 1, ((RailUnit) PlaneView.railUnits.elementAt(unitIndex)).posX+6, ((RailUnit) PlaneView.railUnits.elementAt(unitIndex)).posY+7, 147, 147,  0, 0);
            }
        }

        drawSprite(canvas, paint, 117, 162, 161, 146, 39, 0, 39*unitIndex);

        drawSprite(canvas, paint, 120, 82, 215, 291, 285, 0, 0);
        if(PlaneView.railMode==0)
        {
            for(int i=0; i<PlaneView.getUpgradeLevel(unitIndex); i++)
                canvas.drawBitmap(BitmapCache.images[121], 177+i*40, 490, paint);
        }
        if(PlaneView.upgradeFx!=null&&unitIndex>=0&&unitIndex<PlaneView.upgradeFx.size())
        {
            ArrayList lines=PlaneView.wrapText(Math.abs(0-310), (String) PlaneView.upgradeFx.elementAt(unitIndex));
            // Records the full height of the wrapped text in pixels, one text size per line.
            PlaneView.railSpeed=(int) (lines.size()*PlaneView.whitePaint.getTextSize());
            canvas.save();
            canvas.clipRect(90, 510, 400, 710);
            // A line is drawn only while its scrolled offset is within 0..200, the same height as
            // the 510..710 clip. Baselines start at 535, 25 below the clip top.
            for(int i=0; i<lines.size(); i++)
                if(i*PlaneView.whitePaint.getTextSize()+PlaneView.railOffset>=0&&i*PlaneView.whitePaint.getTextSize()+PlaneView.railOffset<=200)
                    canvas.drawText((String) lines.get(i), 90, 535+i*PlaneView.whitePaint.getTextSize()+PlaneView.railOffset, PlaneView.whitePaint);
            canvas.restore();
        }
        if(PlaneView.menuState==4)
        {
            canvas.drawARGB(120, 0, 0, 0);
            canvas.drawBitmap(BitmapCache.images[172], 48, 174, paint);
            canvas.drawBitmap(BitmapCache.images[173], 380, 180, paint);

            drawSprite(canvas, paint, 174, 150, 501, 186, 59, 0, 0);
            drawSprite(canvas, paint, 175, 1*51+151, 511, 82, 38, 0, 0);

            canvas.drawBitmap(BitmapCache.images[199], 150, 200, paint);
            canvas.drawBitmap(BitmapCache.images[206], 65, 250, paint);

            canvas.drawBitmap(BitmapCache.images[193], 30, 290, paint);
            // Drawn only when menuState is 4, so this picks entry 3.
            drawWrappedText(canvas, PlaneView.whitePaint, purchaseTexts[PlaneView.menuState-1], 170, 450, 240, 180);

            canvas.drawText("赠：", 170, 490, PlaneView.yellowPaint);
            canvas.drawBitmap(BitmapCache.images[205], 220, 460, paint);
            canvas.drawText(priceLabels[PlaneView.menuState-1], 260, 490, PlaneView.yellowPaint);
        }
    }

    /**
     * Renders the stage result popup over a dimmed screen: the earned rating
     * marks, score and coin totals, an optional badge and the buttons.
     *
     * @param canvas  the canvas to draw on
     * @param paint   the paint used for rendering
     */
    public void drawStageClear(Canvas canvas, Paint paint)
    {
        canvas.drawARGB(120, 0, 0, 0);

        canvas.drawBitmap(BitmapCache.images[178], 27, 151, paint);
        drawSprite(canvas, paint, 179, 1*80+50, 102, 210, 60, 0, 60);

        for(int i=0; i<3; i++)
        {
            drawSprite(canvas, paint, 186, i*90+117, 214, 64, 60, 0, 0);
        }
        for(int i=0; i<PlaneView.levelStars[PlaneView.selectedStage]; i++)
        {
            // overlayTimer/3 is the animation step. Mark i shows filled once the step exceeds 1+5i.
            // Its burst plays in steps 5i+1 to 5i+3 using frame (step-1)%3, so for i=0 steps 1, 2
            // and 3 show frames 0, 1 and 2.
            if(PlaneView.overlayTimer/3>1+i*5)
                drawSprite(canvas, paint, 186, i*90+117, 214, 64, 60, 64, 0);
            if(PlaneView.overlayTimer/3%5!=0&&PlaneView.overlayTimer/3%5!=4)
                if(PlaneView.overlayTimer/3<(i+1)*5&&PlaneView.overlayTimer/3>i*5)
                    drawSprite(canvas, paint, 188, i*90+117-51, 186, 167, 117, ((PlaneView.overlayTimer/3-1)%3)*167, 0);
        }


        canvas.drawBitmap(BitmapCache.images[185], 121, 338, paint);
        drawNumber(canvas, paint, 183, PlaneView.player.getScore(), 215, 338, 20, 28, 0);

        canvas.drawBitmap(BitmapCache.images[184], 121, 424, paint);
        drawNumber(canvas, paint, 183, PlayerPlane.coins, 215, 429, 20, 28, 0);

        if(PlaneView.newRecord)
            canvas.drawBitmap(BitmapCache.images[187], 308, 380, paint);

        canvas.drawBitmap(BitmapCache.images[180], 277, 526, paint);
        canvas.drawBitmap(BitmapCache.images[181], 300, 721, paint);
    }

    /**
     * Renders the result popup without rating marks over a dimmed screen:
     * score and coin totals and the buttons.
     *
     * @param canvas  the canvas to draw on
     * @param paint   the paint used for rendering
     */
    public void drawGameOver(Canvas canvas, Paint paint)
    {
        canvas.drawARGB(120, 0, 0, 0);
        canvas.drawBitmap(BitmapCache.images[178], 27, 151, paint);
        drawSprite(canvas, paint, 179, 1*80+50, 102, 210, 60, 0, 0);

        canvas.drawBitmap(BitmapCache.images[185], 121, 338, paint);
        drawNumber(canvas, paint, 183, PlaneView.player.getScore(), 215, 338, 20, 28, 0);

        canvas.drawBitmap(BitmapCache.images[184], 121, 424, paint);
        drawNumber(canvas, paint, 183, PlayerPlane.coins, 215, 429, 20, 28, 0);

        canvas.drawBitmap(BitmapCache.images[180], 277, 526, paint);
        canvas.drawBitmap(BitmapCache.images[182], 300, 721, paint);
    }

    /**
     * Draws the animated loading text over a dimmed screen.
     *
     * @param canvas  the canvas to draw on
     * @param paint   the paint used for rendering
     */
    public void drawWaiting(Canvas canvas, Paint paint)
    {
        canvas.drawARGB(120, 0, 0, 0);

        // frameTick wraps at 18, which gives 3 frames per string across the six loadingTexts.
        // drawDialog also uses this counter, and because 18 is a multiple of 3 its
        // every-third-frame step is unaffected.
        frameTick++;
        if(frameTick>=6*3) frameTick=0;
        int textIndex=frameTick/3%6;
        canvas.drawText(loadingTexts[textIndex], 200, 380, PlaneView.whitePaint);
    }
}
