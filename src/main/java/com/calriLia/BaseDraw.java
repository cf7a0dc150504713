/*
 * Provides static drawing helpers that all paint onto one shared Canvas and Paint held in static
 * fields. init must run first to create the Paint, derive text metrics and load the frame and
 * result bitmaps, and setCanvas must supply the canvas before any method draws to it. Region,
 * mirror and rotation drawing funnel into drawBitmapTransformed and drawBitmapClipped, which wrap
 * each draw in save, clip and restore so clips do not leak into later calls. drawBox and tileMask
 * build larger shapes by tiling those regions, while the text helpers place lines using
 * lineHeight.
 */
package com.calriLia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.game.player.GameScreen;
import com.game.player.gameMidlet;
import com.drasaNo.AchievementManager;
import com.drasaNo.gameMidletUtil;

/**
 * 绘屏管理类
 */
public final class BaseDraw {

  /** 绘图对象*/
  public static Canvas canvas = null;
  /**绘图画笔*/
  public static Paint paint = null;
  /**屏幕宽度*/
  public static int screenWidth = 240;
  /**屏幕高度*/
  public static int screenHeight = 320;
  /**坐标基准点*/
  public static int baseX = 0, baseY = 0;
  /**默认字符宽度*/
  public static int charWidth = 0;
  /**行高*/
  public static int lineHeight = 0;

  /**
   * Edge piece of the frame, read by drawBox as three equal vertical bands (top, middle, bottom);
   * the right edge is this image mirrored.
   */
  private static Bitmap edgeImageA = null;
  /**
   * Filler piece of the frame, also read as three vertical bands by drawBox.
   */
  private static Bitmap edgeImageB = null;
  /**
   * Separator bar: its left half draws the bar ends and its right half repeats along the length.
   */
  private static Bitmap edgeImageC = null;
  /**
   * Panel background and a tab strip holding five frames stacked vertically.
   */
  private static Bitmap resultBox, resultTabs;
  private static Bitmap resultOkIcon;

  /**初始化画笔
   * 使用系统默认字体
   */
  public static void init() {
    // Must run before any method that uses paint, since paint stays null until here. The edge
    // images are reloaded on every call, while the result images load only while still null, which
    // needs gameMidlet.instance already set.
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setTextSize(20);				// 设置字体大小

    // Ascent is negative, so descent minus ascent is the full glyph height; rounding up and adding
    // two pixels gives the line spacing.
    lineHeight = (int) Math.ceil(paint.getFontMetrics().descent
        - paint.getFontMetrics().ascent) + 2; // 设置行间间距
    float[] fs = new float[1];
    // getTextWidths returns the glyph count, so the next line replaces it with the measured
    // advance width of one full-width character.
    charWidth = paint.getTextWidths("宽",0,1,fs);
    charWidth = (int)fs[0];

    edgeImageA = ResourceLoader.imageBitmap("/settlement.png");
    edgeImageB = ResourceLoader.imageBitmap("/settlement_1.png");
    edgeImageC = ResourceLoader.imageBitmap("/settlement_2.png");
    maskTile = ResourceLoader.imageBitmap("/mask.png");
    if(resultBox == null){
      resultBox = ResourceLoader.loadBitmap(gameMidlet.instance.
                                          getApplicationContext(),
                                          "result/result.png");
    }
    if(resultTabs == null){
      resultTabs = ResourceLoader.loadBitmap(gameMidlet.instance.
                                          getApplicationContext(),
                                          "result/resultIcon.png");
    }
    if(resultOkIcon == null){
      resultOkIcon = ResourceLoader.loadBitmap(gameMidlet.instance.
                                          getApplicationContext(),
                                          "result/resultOk.png");
    }
  }

  /**计算字符串宽度
   * @param str String  字符串
   * @return float
   */
  public static float measureText(Paint p,String str) {
    // Sums the per-character advance widths; a null Paint falls back to the shared paint, and an
    // empty string yields 0.
    float[] w;
    float r = 0;
    w = new float[str.length()];
    if(p == null){
      paint.getTextWidths(str, w);
    }
    else{
      p.getTextWidths(str,w);
    }
    for (int i = 0; i < w.length; i++) {
      r += w[i];
    }
    return r;
  }

  /**
   * 将多张图片的区域拼合到一张新图片上
   * @param images Bitmap[]  源图片
   * @param srcRects Rect[]  源区域（right/bottom为宽高）
   * @param dstRects Rect[]  目标位置
   * @param size Rect        新图片大小（right为宽，bottom为高）
   * @return Bitmap
   */
  public static Bitmap composeBitmap(Bitmap[] images, Rect[] srcRects, Rect[] dstRects, Rect size) {
    // size.right and size.bottom are used as width and height, and each srcRects entry likewise
    // holds width and height in right and bottom. srcRects and dstRects need at least
    // images.length entries. If allocation throws, the error is logged and null is returned
    // without drawing.
    Bitmap result;
    try {
      result = Bitmap.createBitmap(size.right, size.bottom, Bitmap.Config.ARGB_8888);
    }
    catch (Exception e) {
      LogUtil.logError("BaseDraw", 0, "getBitmap()");
      result = null;
    }
    if (result == null) {
      return null;
    }
    Canvas g = new Canvas(result);
    for (int i = 0; i < images.length; i++) {
      drawBitmapClipped(g, images[i], srcRects[i].left, srcRects[i].top, srcRects[i].right, srcRects[i].bottom,
                        dstRects[i].left, dstRects[i].top, paint);
    }
    return result;
  }

  /**
   * Takes width and height rather than corner coordinates; the clip intersects the current one and
   * lasts until the canvas is restored.
   */
  private static void clipRect(Canvas g, int x, int y, int w, int h) {
    g.clipRect(x, y, x + w, y + h);
  }
  /**
   * A null bitmap is only logged with its coordinates, and nothing is drawn.
   */
  private static final void drawBitmapAt(Canvas g, final Bitmap img, int x, int y, Paint p) {
    if(img == null){
      Log.i("绘制整张图片为空",x + " " + y);
    }
    else{
      g.drawBitmap(img, x, y, p);
    }
  }
  /**
   * 设置画笔颜色
   * @param c int
   */
  public static void setDrawColor(int c) {
    // Values with a nonzero top byte carry their own alpha. Values such as 0x00FF00 have alpha 0,
    // so alpha is forced to 255 to keep them visible.
    if ((c >>> 24) != 0)
      paint.setColor(c);
    else {
      paint.setColor(c);
      paint.setAlpha(255);
    }
  }

  //fill color and clip
  //参数clip矩形区域大小的填充单色
  public static void fillClipColor(int w, int h,int color) {
    // The save and restore pair keeps the clip from affecting later draws; drawColor then fills
    // only the w by h area at the canvas origin.
    canvas.save();
    clipArea(0, 0, w, h);
    canvas.drawColor(color);
    canvas.restore();
  }

  /**
   * Clips the shared canvas, so callers wrap it in save and restore, as fillClipColor and
   * drawBitmapTransformed do.
   */
  public static void clipArea(int x, int y, int w, int h) {
    clipRect(canvas, x, y, w, h);
  }

  private static void drawBitmapTile(final Bitmap image, int sx, int width, int height,
                                     int transform, int x, int y) {
    // The arguments are passed on in a different order. The source y is always 0.
    drawBitmapTransformed(image, sx, 0, width, height, x, y, transform);
  }

  //用边框图片拼接绘制窗体背景，baseY不为-1时在距底部baseY处绘制分隔条
  public static void drawBox(int x, int y, int w, int h, int baseY) {
    // The frame is grown by 10 pixels left and right and 4 above and below the requested content
    // area. Large boxes are tiled column by column, and small ones are built from four corner
    // quarters.
    x = x - 10;
    w = w + 20;
    y = y - 4;
    h = h + 8;
    if (w >= 100 && h >= 80) {
      int kx, ky, kw, kh;
      Bitmap b;
      // The first column is the unmirrored edge piece and the last is the mirrored edge piece
      // pinned flush with the right end. Columns between use the filler, trimmed so it never runs
      // under the right edge. After the pinned column, kx plus kw equals w, so the step adds the
      // edge width and ends the loop.
      for (kx = 0; kx < w; kx += kx + kw < w ? kw : edgeImageA.getWidth()) {
        boolean trans;

        if (kx == 0) {
          trans = false;
          kw = edgeImageA.getWidth();
          kh = edgeImageA.getHeight() / 3;
          b = edgeImageA;
        }
        else if (kx + edgeImageA.getWidth() >= w) {
          trans = true;
          kw = edgeImageA.getWidth();
          kh = edgeImageA.getHeight() / 3;
          b = edgeImageA;
          kx = w - edgeImageA.getWidth();
        }
        else {
          trans = false;
          kw = edgeImageB.getWidth();
          kh = edgeImageB.getHeight() / 3;
          b = edgeImageB;
          if (kx + kw + edgeImageA.getWidth() > w) {
            kw = w - edgeImageA.getWidth() - kx;
          }
        }
        // 中段的绘制高度，最后不足一段时被截短
        int midH = kh;
        // 2: 水平镜像, 0: 不变换
        for (ky = 0; ky < h; ky += kh) {
          // The top row reads band 0, the bottom reads band 2 pinned at h - kh, and rows between
          // read band 1, with midH shortened so it stops where the bottom begins. Example: kh 30,
          // h 100 gives top at 0, middles at 30 (height 30) and 60 (height 10), bottom at 70.
          if (ky == 0) {
            drawBitmapTransformed(b, 0, 0, kw, kh, x + kx, y + ky, trans ? 2 : 0);
          }
          else if (ky + kh >= h) {
            ky = h - kh;
            drawBitmapTransformed(b, 0, kh << 1, kw, kh, x + kx, y + ky,
                                  trans ? 2 : 0);
          }
          else {
            if (ky + (kh << 1) > h) {
              midH = h - kh - ky;
            }
            drawBitmapTransformed(b, 0, kh, kw, midH, x + kx, y + ky,
                                  trans ? 2 : 0);
          }
          // A zero-sized piece would keep kx or ky from advancing and loop forever, so the method
          // logs and stops.
          if (kw == 0 || kh == 0) {
            System.out.println("错误：drawBoxBg() w=" + kw + " h=" + kh +
                               " kx=" + kx + " ky=" + ky);
            return;
          }
        }
      }
    }
    else {
      // bw and bh are half the box rounded up, so the four corner pieces meet, or overlap by one
      // pixel, in the middle; for w 61, bw is 31.
      int bw = w / 2 + w % 2, bh = h / 2 + h % 2;

      if (w > 20 || h > 20) {
        // Filler columns step by the filler width, each clipped to end 10 pixels before the right
        // edge. Ten-pixel slices from the filler's centre repeat down the middle, then its top
        // half and its bottom bh rows cover the upper and lower halves.
        for (int dw, dx = 10; dx < w - 10; dx += edgeImageB.getWidth()) {
          dw = bw;
          if (dw > w - 10 - dx) {
            dw = w - 10 - dx;
          }
          for (int dy = 10; dy < h - 10;
               dy += 10) {
            drawBitmapTransformed(edgeImageB, edgeImageB.getWidth() / 2,
                                  edgeImageB.getHeight() / 2, dw, 10, x + dx,
                                  y + dy,
                                  0);
          }
          drawBitmapTransformed(edgeImageB, 0, 0, dw, bh, x + dx, y,
                                0);
          drawBitmapTransformed(edgeImageB, 0, edgeImageB.getHeight() - bh, dw,
                                bh, x + dx, y + bh,
                                0);
        }
      }
      // The corners come from the edge piece: its top bh rows for the top corners and its bottom
      // bh rows for the bottom ones, mirrored with code 2 on the right side.
      drawBitmapTransformed(edgeImageA, 0, 0, bw, bh, x, y, 0);
      drawBitmapTransformed(edgeImageA, 0, 0, bw, bh, x + w - bw, y, 2);
      drawBitmapTransformed(edgeImageA, 0, edgeImageA.getHeight() - bh, bw, bh, x, y + h - bh, 0);
      drawBitmapTransformed(edgeImageA, 0, edgeImageA.getHeight() - bh, bw, bh, x + w - bw, y + h - bh, 2);
    }
    // Undoes the padding so the separator spans the content width; ky centres the bar baseY pixels
    // above the content bottom. Example: y 100, h 200, baseY 40, bar height 10 gives ky 255.
    if (baseY != -1) {
      x += 10;
      w -= 20;
      y += 4;
      h -= 8;
      int kx, ky, kw;
      kw = edgeImageC.getWidth() >> 1;
      ky = y + h - baseY - (edgeImageC.getHeight()) / 2;
      // The bar's left half starts the run, the same half mirrored closes it flush at the right
      // end, and its right half fills the segments between.
      for (kx = 0; kx < w; kx += kw) {
        if (kx == 0) {
          drawBitmapTransformed(edgeImageC, 0, 0, kw, edgeImageC.getHeight(), x + kx, ky,
                                0);
        }
        else if (kx + kw >= w) {
          kx = w - kw;
          drawBitmapTransformed(edgeImageC, 0, 0, kw, edgeImageC.getHeight(), x + kx, ky,
                                2);
        }
        else {
          drawBitmapTransformed(edgeImageC, kw, 0, kw, edgeImageC.getHeight(), x + kx, ky,
                                0);
        }
      }
    }
  }

  /**绘制结束面板
   * @param x int 设置坐标x
   * @param y int 设置坐标y
   * @param pw int 设置面板宽度
   * @param ph int 设置面板高度
   * @param achievementId int 成就编号
   * @param g Canvas 画布
   */
  public static void drawResultPanel(int x,int y,int pw,int ph,int achievementId, Canvas g){
    // With a null Canvas the shared canvas is used, the width becomes the background width, the
    // height is capped at it, and the panel is centred horizontally. The background is stretched
    // over the panel, and everything after it is clipped to the panel.
    paint.setColor(0xffffffff);
    if(g == null){
      g = canvas;
      pw = resultBox.getWidth();
      ph = ph > resultBox.getHeight() ? resultBox.getHeight() : ph;
      x = (screenWidth - pw) / 2;
    }
    Paint tempPaint = new Paint(paint);
    Rect dstRt = new Rect(x, y, x + pw, y + ph);
    g.drawBitmap(resultBox, null, dstRt, paint);
    g.save();
    g.clipRect(dstRt);
    g.save();
    // The strip holds five frames of height/5 each. Clipping to one frame and shifting the strip
    // up by the index shows frame getInt(achievementId, 1). Example: a strip 200 high with index 2
    // is drawn at y+5-80, so rows 80 to 120 show.
    g.clipRect(x + 4, y + 5, x + 4 + resultTabs.getWidth(), y + 5 + resultTabs.getHeight() / 5);
    g.drawBitmap(resultTabs, x + 4, y + 5 - resultTabs.getHeight() * gameMidletUtil.resourceHolder.getInt(achievementId, 1) / 5, paint);
    g.restore();
    g.save();
    // The right tab always shows the fifth frame (index 4), and the number from
    // getInt(achievementId, 2) is drawn inside its clip.
    g.clipRect(x + resultBox.getWidth() - resultTabs.getWidth(), y + 5, x + resultBox.getWidth(), y + 5 + resultTabs.getHeight() / 5);
    g.drawBitmap(resultTabs, x + resultBox.getWidth() - resultTabs.getWidth(), y + 5 - resultTabs.getHeight() * 4 / 5, paint);

    tempPaint.setColor(0XFFFFFFFF);
    g.drawText(gameMidletUtil.resourceHolder.getInt(achievementId, 2) + "", x + resultBox.getWidth() - resultTabs.getWidth()+18, y + 5 + 35, tempPaint);
    g.restore();
    //三行居中文字
    tempPaint.setColor(0XFFFFFFFF);
    // Each of the three strings is centred against the background width, measured with the shared
    // paint, with baselines stepped down by lineHeight less fixed offsets.
    g.drawText(gameMidletUtil.resourceHolder.getString(0, achievementId),x + (resultBox.getWidth() - (int)measureText(paint, gameMidletUtil.resourceHolder.getString(0, achievementId))) / 2, y + lineHeight - 4, tempPaint);
    tempPaint.setColor(0XFFFFFFFF);
    g.drawText(gameMidletUtil.resourceHolder.getString(1, achievementId),x + (resultBox.getWidth() - (int)measureText(paint, gameMidletUtil.resourceHolder.getString(1, achievementId))) / 2, y + lineHeight * 2 - 11, tempPaint);
    tempPaint.setColor(0XFFFFFFFF);
    g.drawText(gameMidletUtil.resourceHolder.getString(2, achievementId),x + (resultBox.getWidth() - (int)measureText(paint, gameMidletUtil.resourceHolder.getString(2, achievementId))) / 2, y + lineHeight * 3 - 18, tempPaint);

    //完成图标
    if(AchievementManager.getInstance().isUnlocked(achievementId)){
      // Placed immediately left of the right tab, and only for an unlocked achievement.
      g.drawBitmap(resultOkIcon, x + resultBox.getWidth() - resultTabs.getWidth() - resultOkIcon.getWidth(), y + 5, paint);
    }
    // Pops the outer panel clip; each inner save has already been restored.
    g.restore();
  }

  /**
   * 绘图
   * @param bitmap Bitmap    图片
   * @param x int            显示坐标x
   * @param y int            显示坐标y
   */
  public static void drawBitmap(Bitmap bitmap, int x, int y) {
    // Draws the whole bitmap with its top-left corner at x, y on the shared canvas.
    drawBitmapAt(canvas, bitmap, x, y, paint);
  }

  /**
   * 翻转图片
   * @param bitmap Bitmap    图片
   * @param x int            显示坐标x
   * @param y int            显示坐标y
   * @param Transform        翻转参数
   */
  public static void drawBitmapFlipped(Bitmap bitmap, int x, int y, int Transform) {
    // Transform codes follow drawBitmapTransformed: 0 none, 1 vertical, 2 horizontal, 3 both, 5
    // and 6 rotate by 90 and 270.
    drawBitmapTile(bitmap, 0, bitmap.getWidth(), bitmap.getHeight(), Transform, x, y);
  }

  /**
   * 旋转图片
   * @param bitmap Bitmap    图片
   * @param x int            显示坐标x
   * @param y int            显示坐标y
   * @param degree           角度
   * @param cx int           基准点cx
   * @param cy int           基准点cy
   */
  public static void drawBitmapRotated(Bitmap bitmap, int x, int y, int degree, int cx, int cy) {
    // Rotates about cx, cy in bitmap coordinates, then moves the result so the bitmap origin lands
    // at x, y.
    Matrix m = new Matrix();
    m.postRotate(degree, cx, cy);
    m.postTranslate(x, y);
    canvas.drawBitmap(bitmap, m, paint);
  }
  /**
   * Draws the w by h region starting at sx, sy with its top-left corner at x, y.
   */
  public static void drawBitmapRegion(Bitmap image, int sx, int sy, int w, int h, int x, int y) {
    drawBitmapClipped(canvas, image, sx, sy, w, h, x, y, paint);
  }
  /**
   * Loaded by init; tileMask draws nothing until then.
   */
  private static Bitmap maskTile;
  public static void tileMask(int x, int y, int w, int h) {
    if (maskTile != null) {
      // Tiles the mask across the area and trims the last row and column. Example: w 50 with a
      // mask 20 wide gives pieces 20, 20 and 10 wide.
      int mw = maskTile.getWidth();
      int mh = maskTile.getHeight();
      for (int sy = 0; sy < h; sy += mh)
        for (int sx = 0; sx < w; sx += mw) {
          drawBitmapRegion(maskTile, 0, 0, sx + mw < w ? mw : w - sx,
                           sy + mh < h ? mh : h - sy, sx + x, sy + y);
        }
    }
  }

  /**
   * Clips to the destination rectangle and draws the whole image shifted by -imgx, -imgy so that
   * only the chosen region shows; save and restore remove the clip again.
   */
  public static void drawBitmapClipped(Canvas g, final Bitmap img, int imgx,
                                       int imgy, int width, int height, int x, int y,
                                       Paint p) {
    if(img == null){
      Log.i("绘制图片块为空",x + " " + y);
    }
    else{
      g.save();
      clipRect(g, x, y, width, height);
      drawBitmapAt(g, img, x - imgx, y - imgy, p);
      g.restore();
    }
  }
  public static void drawBitmapRow(Bitmap image, int row, int x, int y) {
    // Treats the image as seven equal rows. Example: height 140 and row 3 give source y 60 and
    // height 20.
    drawBitmapTransformed(image, 0, row * (image.getHeight() / 7), image.getWidth(), image.getHeight() / 7, x, y, 0);
  }
  private static void drawBitmapMirrored(Bitmap image, int x, int y,
                                         int Transform) {
    // Scaling by -1 flips coordinates about the origin, so x becomes -x - width to keep the image
    // on the same screen spot. Example: x 30 and width 40 draw at -70, which maps back to 30 to
    // 70. restoreToCount undoes the scale.
    int vx = 1, vy = 1, sc = canvas.save(Canvas.MATRIX_SAVE_FLAG);

    // 位2: 水平镜像
    if ( (Transform & 2) == 2) {
      vx = -1;
      x = -x - image.getWidth();
    }
    // 位1: 垂直镜像
    if ( (Transform & 1) == 1) {
      vy = -1;
      y = -y - image.getHeight();
    }

    canvas.scale(vx, vy);

    canvas.drawBitmap(image, x, y, paint);

    canvas.restoreToCount(sc);

  }

  public static void drawBitmapTransformed(final Bitmap img, int imgx, int imgy,
                                           int width, int height, int x, int y, int Transform) {
    // Each mirror case clips to the destination width and height so only the source region shows,
    // and the outer save and restore drops that clip afterwards.
    canvas.save();
    if (Transform > 0) {
      switch (Transform) {
        case 2:

          // After mirroring, the region starts img width - imgx - width from the flipped image's
          // left edge, so the image is shifted left by that. Example: image 100 wide, imgx 10,
          // width 30 puts the region at columns 60 to 90, so the image is drawn at x - 60.
          clipArea(x, y, width, height);
          drawBitmapMirrored(img, x - (img.getWidth() - imgx - width),
                             y - imgy, Transform);
          break;
        case 1:

          clipArea(x, y, width, height);
          // Applies the horizontal case's offset to rows instead of columns.
          drawBitmapMirrored(img, x - imgx,
                             y - (img.getHeight() - imgy - height),
                             Transform);
          break;
        case 3:

          clipArea(x, y, width, height);
          drawBitmapMirrored(img, x - (img.getWidth() - imgx - width),
                             y -
                             (img.getHeight() - imgy - height),
                             Transform);
          break;
        default: // 5: 90, 6: 270
          // Cuts out and rotates the region into a new bitmap, drawn unclipped at x, y. Any other
          // positive code also reaches here, and rotateBitmap then returns the whole source
          // unchanged.
          Bitmap tImg = rotateBitmap(img, Transform, imgx, imgy, width, height);
          canvas.drawBitmap(tImg, x, y, paint);

          break;
      }
    }
    else {
      clipArea(x, y, width, height);
      // Codes 0 and below copy the region one to one.
      canvas.drawBitmap(img, new Rect(imgx, imgy, imgx + width, imgy + height),new Rect(x, y, x + width, y + height), paint);
    }
    canvas.restore();
  }
  public static void drawBitmapRect(final Bitmap img,Rect r1,Rect r2) {
    if(img == null){
      Log.i("绘制整张图片为空",r1.left + " " + r1.top);
    }
    else{
      // right and bottom arrive as width and height and are converted in place, so the caller's
      // Rect objects are changed by this call.
      r1.right += r1.left;
      r1.bottom += r1.top;
      // 传入的right/bottom为宽高，转换为右下角坐标
      r2.right += r2.left;
      r2.bottom += r2.top;

      canvas.drawBitmap(img, r1, r2, paint);
    }
  }

  /**
   * 用单色填充区域，再把边框图片拉伸绘制在上面
   */
  public static void drawNinePatch(Bitmap frame, int x, int y, int w, int h, int color) {
    // Fills the rectangle with the colour, restores the paint colour, then stretches the whole
    // frame bitmap, if one is given, over the same rectangle.
    int oldColor = paint.getColor();
    paint.setColor(color);
    canvas.drawRect(x, y, x + w, y + h, paint);
    paint.setColor(oldColor);
    if (frame != null) {
      canvas.drawBitmap(frame, null, new Rect(x, y, x + w, y + h), paint);
    }
  }

  public static void drawBitmapRectAlpha(final Bitmap img,Rect r1,RectF r2,int alpha) {
    if(img == null){
      Log.i("绘制整张图片为空",r1.left + " " + r1.top);
    }
    else{
      int oldAlpha = paint.getAlpha();
      // An alpha of -1 keeps the current value. The old alpha is restored after drawing, and both
      // rects are converted in place as in drawBitmapRect.
      if(alpha != -1){
        paint.setAlpha(alpha);
      }
      r1.right += r1.left;
      r1.bottom += r1.top;
      // 传入的right/bottom为宽高，转换为右下角坐标
      r2.right += r2.left;
      r2.bottom += r2.top;

      canvas.drawBitmap(img, r1, r2, paint);
      paint.setAlpha(oldAlpha);
    }
  }

  public static void setCanvas(Canvas g) {
    // A null argument is ignored, so the previous canvas stays in use.
    if (g != null)
      canvas = g;
  }

  /**
   * If createBitmap fails, the unrotated image is returned.
   */
  static private Bitmap rotateBitmap(final Bitmap img, int Transform, int sx, int sy, int width, int height) {
    // For 5 and 6, createBitmap copies the region sx, sy, width, height and rotates it with
    // filtering; other codes return img itself.
    Bitmap t = img;
    try {
      Matrix m = new Matrix()
          ;
      switch (Transform) {
        case 5:

          m.postRotate(90);
          t = Bitmap.createBitmap(img, sx, sy, width, height, m, true);
          break;
        case 6:

          m.postRotate(270);
          t = Bitmap.createBitmap(img, sx, sy, width, height, m, true);
          break;
      }
    }
    catch (Exception e) {
      // 失败时使用原图
    }
    return t;
  }
  public static void drawTextLine(Canvas g, String s, int x, int y) {
    if (s == null) {
      Log.w("----log----", "Error...425....BaseDraw");
    }
    else {
      // The text is trimmed and its baseline set lineHeight - 8 below y, so y acts as the top of
      // the line; a null string only logs a warning.
      g.drawText(s.trim(), x, lineHeight + y - 8, paint);
    }
  }
  /**
   * 绘制字符串
   * @param str String            字符串
   * @param x int                 X坐标
   * @param y int                 Y坐标
   */
  public static void drawText(final String str, int x, int y) {
    drawTextLine(canvas, str, x, y);
  }

  /**
   * 绘制自动换行的字符串
   * @param str String 字符串
   * @param x int        X坐标
   * @param y int        Y坐标
   */
  public static void drawWrappedText(final String str, int x, int y,
                                     int lineWidthLimit) {
    // GameScreen.wrapText splits the text to lineWidthLimit, and each line is placed one
    // lineHeight below the previous one.
    String[] lines = GameScreen.wrapText(str, lineWidthLimit, '\n');
    for (int i = 0; i < lines.length; i++) {
      drawText(lines[i], x, i * lineHeight + y);
    }
  }

  /**
   * 保存画布
   */
  public static void saveCanvas() {
    // Pair each call with restoreCanvas, since canvas states form a stack.
    canvas.save();
  }
  /**
   * 恢复画布
   */
  public static void restoreCanvas() {
    canvas.restore();
  }
}
