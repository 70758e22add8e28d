package com.pelralia.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * This class is a specialized {@link android.widget.LinearLayout linear layout} that
 * wraps the contained views in a rounded frame with a triangle (arrow) on one of its
 * sides.  Optionally a gradient 'bubble' highlight is drawn across the top of the frame.
 */
public class MTFrame extends LinearLayout {

  /** Arrow on the top side, centered. */
  public static final int ARROW_DIR_N = 10;
  /** Arrow on the top side, near the left corner. */
  public static final int ARROW_DIR_NW = 11;
  /** Arrow on the top side, near the right corner. */
  public static final int ARROW_DIR_NE = 12;
  /** Arrow on the right side, centered. */
  public static final int ARROW_DIR_E = 20;
  /** Arrow on the right side, near the top corner. */
  public static final int ARROW_DIR_EN = 21;
  /** Arrow on the right side, near the bottom corner. */
  public static final int ARROW_DIR_ES = 22;
  /** Arrow on the bottom side, centered. */
  public static final int ARROW_DIR_S = 30;
  /** Arrow on the bottom side, near the left corner. */
  public static final int ARROW_DIR_SW = 31;
  /** Arrow on the bottom side, near the right corner. */
  public static final int ARROW_DIR_SE = 32;
  /** Arrow on the left side, centered. */
  public static final int ARROW_DIR_W = 40;
  /** Arrow on the left side, near the top corner. */
  public static final int ARROW_DIR_WN = 41;
  /** Arrow on the left side, near the bottom corner. */
  public static final int ARROW_DIR_WS = 42;
  
  private int     iArrowDir;
  private int     iBgColor;
  private boolean bBubble;
  
  /**
   * Two parameter constructor used when creating frame objects.
   * 
   * @param _cntx
   *        Context (normally an activity) hosting the frame.
   * @param _attr
   *        AttributeSet describing the object.
   */
  public MTFrame( Context _cntx, AttributeSet _attr ) {
    super( _cntx, _attr );
    
    // Any background, even a fully transparent one, keeps the layout from skipping onDraw. Without
    // it the frame, arrow and outline would not be painted.
    setBackgroundColor( 0x00000000 );
    // Attribute indices 0, 1 and 2 are arrow direction, background color and bubble flag. With no
    // typed array the fields keep 0 and false: direction 0 draws like ARROW_DIR_S and color 0 is
    // fully transparent.
    TypedArray typa = MTUtil.GetTypedArray( _cntx, _attr, "MTFrame");
    if (typa != null) {
      iArrowDir = typa.getInt( 0, ARROW_DIR_WN );
      iBgColor  = typa.getColor( 1, 0xc0ffffff );
      bBubble   = typa.getBoolean( 2, false );
      typa.recycle();
      }
    
  }
  
// implementation
        
  /**
   * Override containing view, 'painting' the frame, arrow and bubble effect when required.
   * 
   * See {@link android.widget.LinearLayout#onDraw LinearLayout.onDraw}
   */
  @Override
  protected void onDraw( Canvas _cnvs ) {
    int iHeight = getHeight();
    int iWidth  = getWidth();
    int iCx, iCy, iRx, iRy, iSx, iSy, iMargTop, iMargLeft, iMargBottom, iMargRight;

    // horizontal arrow points (base, apex, base) and left/right margin
    iMargTop = iMargLeft = iMargBottom = iMargRight = 0;
    // Each case sets the apex x (iRx) and the two base x values. The outline reaches iCx first and
    // iSx last, so their order follows the clockwise outline: left to right on top, right to left
    // on the bottom. For N on a 200 px wide view the apex is at 100 and the base runs from 95 to
    // 105.
    switch (iArrowDir) {
      case ARROW_DIR_N :
        iRx = iWidth/2;
        iCx = iRx-5;
        iSx = iRx+5;
        break;
      // Corner arrows are slanted: apex at x 5, base from 8 to 18.
      case ARROW_DIR_NW :
        iCx = iMargLeft+8;
        iRx = iMargLeft+5;
        iSx = iCx+10;
        break;
      case ARROW_DIR_NE :
        iSx = iWidth-8;
        iRx = iWidth-5;
        iCx = iSx-10;
        break;
      // Side arrows reserve a 10 px strip. The base sits on the frame edge, so both base points
      // share one x, and the apex is on the view edge.
      case ARROW_DIR_E :
      case ARROW_DIR_EN :
      case ARROW_DIR_ES :
        iMargRight = 10;
        iCx = iWidth-10;
        iRx = iWidth;
        iSx = iCx;
        break;
      case ARROW_DIR_SW :
        iSx = iMargLeft+8;
        iRx = iMargLeft+5;
        iCx = iSx+10;
        break;
      case ARROW_DIR_SE :
        iCx = iWidth-8;
        iRx = iWidth-5;
        iSx = iCx-10;
        break;
      case ARROW_DIR_W :
      case ARROW_DIR_WN :
      case ARROW_DIR_WS :
        iCx = iMargLeft = 10;
        iRx = 0;
        iSx = iCx;
        break;
      // ARROW_DIR_S and any unlisted value, 0 included, get a bottom centered arrow. Its base runs
      // right to left because the outline crosses the bottom edge that way.
      default :
        iRx = iWidth/2;
        iCx = iRx+5;
        iSx = iRx-5;
      }

    // vertical arrow points (base, apex, base) and top/bottom margin
    switch (iArrowDir) {
      case ARROW_DIR_N :
      case ARROW_DIR_NW :
      case ARROW_DIR_NE :
        iCy = iMargTop = 10;
        iRy = 0;
        iSy = iCy;
        break;
      // Centered on the right side, with the base running downward because the outline goes down
      // this edge.
      case ARROW_DIR_E :
        iRy = iHeight/2;
        iCy = iRy-5;
        iSy = iRy+5;
        break;
      case ARROW_DIR_EN :
        iCy = 8;
        iRy = 5;
        iSy = iCy+10;
        break;
      case ARROW_DIR_ES :
        iSy = iHeight-8;
        iRy = iHeight-5;
        iCy = iSy-10;
        break;
      // The outline runs upward on the left side, so the first base point is the lower one.
      case ARROW_DIR_W :
        iRy = iHeight/2;
        iCy = iRy+5;
        iSy = iRy-5;
        break;
      case ARROW_DIR_WN :
        iSy = 8;
        iRy = 5;
        iCy = iSy+10;
        break;
      case ARROW_DIR_WS :
        iCy = iHeight-8;
        iRy = iHeight-5;
        iSy = iCy-10;
        break;
      // S, SW, SE and every unlisted value reserve 10 px below the frame. This must stay
      // consistent with the horizontal default above and the outline default below.
      default :
        iMargBottom = 10;
        iCy = iHeight-10;
        iRy = iHeight;
        iSy = iCy;
      }
    
    // keep the arrow apex inside the view
    if (iRx < 0) iRx = 0;
    else {
      // The apex x is limited to 0..iWidth; the base points stay as computed. For example, NE on a
      // view 3 px wide gives iRx -2, which is raised to 0.
      if (iRx > iWidth)  iRx = iWidth;
      }
    // Same limit for the apex y. ES on a view 3 px high gives iRy -2, which becomes 0.
    if (iRy < 0) iRy = 0;
    else {
      if (iRy > iHeight) iRy = iHeight;
      }

    // 1st, filled shape is NORTH: left margin 0,  top margin 10, right margin 0, bottom margin of 0
    // 1st, filled shape is SOUTH: left margin 0,  top margin 0,  right margin 0, bottom margin of 10.
    // 1st, filled shape is EAST:  left margin 0,  top margin 0,  right margin 10, bottom margin of 0
    // 1st, filled shape is WEST:  left margin 10, top margin 0,  right margin 0, bottom margin of 0
    
    // 1st, fill the frame with rounded-rectangle and arrow shape
    Path pathDropDown = new Path();
    // The body is the view minus the 10 px margin on the arrow side, with corner radius 8. The
    // triangle is left open; filling closes it, and its base lies on the body edge, so the two
    // fill as one shape.
    pathDropDown.addRoundRect( new RectF( 0+iMargLeft, 0+iMargTop,
                         iWidth-iMargRight, iHeight-iMargBottom), 8, 8, Path.Direction.CW);
    pathDropDown.moveTo( iCx, iCy);
    pathDropDown.lineTo( iRx, iRy);
    pathDropDown.lineTo( iSx, iSy);
    // and finally fill it
    Paint paintDropDown = new Paint();
    paintDropDown.setAntiAlias( true );
    paintDropDown.setColor( iBgColor );
    paintDropDown.setStyle( Paint.Style.FILL );
    _cnvs.drawPath(pathDropDown, paintDropDown);

    if (bBubble) {
      // draw gradient bubble across the top of the body, below a top arrow
      int iMargin = (iWidth-iMargRight)/2;
      // Bottom corner radii of half the frame width (iMargin) turn the lower edge of the 20 px
      // band into one curve. For example, width 200 with no right margin gives 100, so the two
      // bottom corners meet in the middle.
      Path pathBubble = new Path();
      pathBubble.addRoundRect( new RectF( 0+iMargLeft, 0+iMargTop,
          iWidth-iMargRight, 20+iMargTop),
          new float[] {8,  8, 8,  8, iMargin, 12, iMargin, 12},
          Path.Direction.CW);
      // The gradient ends 25 px down, or 5 px above the bottom for views 30 px high or less;
      // height 20 gives 15. With the 25 px end, the 20 px band never reaches full white.
      int iMax = iHeight > 30? 25:iHeight-5;
      LinearGradient bubbleShader = new LinearGradient(0.0f, iMargTop, 0, iMargTop+iMax, iBgColor, 0xffffffff, Shader.TileMode.REPEAT);
      // Set only after the body fill, because paintDropDown is reused: from here it draws the
      // gradient instead of iBgColor.
      paintDropDown.setShader( bubbleShader );
      _cnvs.drawPath(pathBubble, paintDropDown);
      }
        
    // 2nd now create a line path
    int iOutLeft   = 0+8+iMargLeft;
    // Straight edges stop 8 px from each frame corner, and the corner arcs use 15 px boxes (radius
    // 7.5). The -1 keeps the 1 px stroke on the last pixel column and row inside the view.
    int iOutRight  = iWidth-8-iMargRight-1;
    int iOutTop    = 0+8+iMargTop;
    int iOutBottom = iHeight-8-iMargBottom-1;
    int iInLeft   = 0+15+iMargLeft;
    int iInRight  = iWidth-15-iMargRight-1;
    int iInTop    = 0+15+iMargTop;
    int iInBottom = iHeight-15-iMargBottom-1;
    Path pathOutline = new Path();
    // Every case walks the frame clockwise from the top left corner. It inserts the arrow on its
    // own side, entering at (iCx,iCy) and leaving at (iSx,iSy). The base ordering in the switches
    // above depends on this direction.
    switch (iArrowDir) { 
      case ARROW_DIR_N :
      case ARROW_DIR_NW :
      case ARROW_DIR_NE :
        // addArc starts a new contour, so each corner is drawn as its own piece; the following
        // lineTo continues from the end of that arc.
        pathOutline.addArc( new RectF( 0+iMargLeft, 0+iMargTop, iInLeft, iInTop),
                            180, 90); // top left corner
        pathOutline.lineTo( iCx, iCy);
        pathOutline.lineTo( iRx, iRy); // arrow to apex
        pathOutline.lineTo( iSx, iSy); 
        pathOutline.lineTo( iOutRight, 0+iMargTop); // end of arrow to start of top right corner
        // move clockwise to top right corner
        pathOutline.addArc( new RectF(iInRight, 0+iMargTop, iWidth-iMargRight-1, iInTop), 270, 90);
        // top right corner to bottom right corner
        pathOutline.lineTo( iWidth-iMargRight-1, iOutBottom);
        // bottom right corner
        pathOutline.addArc( new RectF( iInRight, iInBottom, iWidth-iMargRight-1, iHeight-iMargBottom-1), 0, 90);
        pathOutline.lineTo( iOutLeft, iHeight-iMargBottom-1);
        // move clockwise to bottom left corner
        pathOutline.addArc( new RectF( 0+iMargLeft, iInBottom, iInLeft, iHeight-iMargBottom-1), 90, 90);
        // complete the path to the top left corner
        pathOutline.lineTo( 0+iMargLeft, iOutTop);
        break;
      case ARROW_DIR_S :
      case ARROW_DIR_SW :
      case ARROW_DIR_SE :
        pathOutline.addArc( new RectF( 0+iMargLeft, 0+iMargTop, iInLeft, iInTop), 180, 90); // top left corner
        // move along the top edge
        pathOutline.lineTo( iOutRight, 0+iMargTop);
        // move clockwise to top right corner
        pathOutline.addArc( new RectF(iInRight, 0+iMargTop, iWidth-iMargRight-1, iInTop), 270, 90);
        // top right corner to bottom right corner
        pathOutline.lineTo( iWidth-iMargRight-1, iOutBottom);
        // bottom right corner
        pathOutline.addArc( new RectF( iInRight, iInBottom, iWidth-iMargRight-1, iHeight-iMargBottom-1), 0, 90);
        pathOutline.lineTo( iCx, iCy);
        pathOutline.lineTo( iRx, iRy); // arrow to apex
        pathOutline.lineTo( iSx, iSy); 
        pathOutline.lineTo( iOutLeft, iHeight-iMargBottom-1);
        // move clockwise to bottom left corner
        pathOutline.addArc( new RectF( 0+iMargLeft, iInBottom, iInLeft, iHeight-iMargBottom-1), 90, 90);
        // complete the path to the top left corner
        pathOutline.lineTo( 0+iMargLeft, iOutTop);
        break;
      case ARROW_DIR_E :
      case ARROW_DIR_EN :
      case ARROW_DIR_ES :
        pathOutline.addArc( new RectF( 0+iMargLeft, 0+iMargTop, iInLeft, iInTop), 180, 90); // top left corner
        // move along the top edge
        pathOutline.lineTo( iOutRight, 0+iMargTop);
        // move clockwise to top right corner
        pathOutline.addArc( new RectF(iInRight, 0+iMargTop, iWidth-iMargRight-1, iInTop), 270, 90);
        // top right corner to the arrow on the right edge
        pathOutline.lineTo( iCx, iCy);
        pathOutline.lineTo( iRx, iRy); // arrow to apex
        pathOutline.lineTo( iSx, iSy);
        pathOutline.lineTo( iWidth-iMargRight-1, iOutBottom);
        // bottom right corner
        pathOutline.addArc( new RectF( iInRight, iInBottom, iWidth-iMargRight-1, iHeight-iMargBottom-1), 0, 90);
        pathOutline.lineTo( iOutLeft, iHeight-iMargBottom-1);
        // move clockwise to bottom left corner
        pathOutline.addArc( new RectF( 0+iMargLeft, iInBottom, iInLeft, iHeight-iMargBottom-1), 90, 90);
        // complete the path to the top left corner
        pathOutline.lineTo( 0+iMargLeft, iOutTop);
        break;
      case ARROW_DIR_W :
      case ARROW_DIR_WN :
      case ARROW_DIR_WS :
        pathOutline.addArc( new RectF( 0+iMargLeft, 0+iMargTop, iInLeft, iInTop), 180, 90); // top left corner
        // move along the top edge
        pathOutline.lineTo( iOutRight, 0+iMargTop);
        // move clockwise to top right corner
        pathOutline.addArc( new RectF(iInRight, 0+iMargTop, iWidth-iMargRight-1, iInTop), 270, 90);
        // top right corner to bottom right corner
        pathOutline.lineTo( iWidth-iMargRight-1, iOutBottom);
        // bottom right corner
        pathOutline.addArc( new RectF( iInRight, iInBottom, iWidth-iMargRight-1, iHeight-iMargBottom-1), 0, 90);
        pathOutline.lineTo( iOutLeft, iHeight-iMargBottom-1);
        // move clockwise to bottom left corner
        pathOutline.addArc( new RectF( 0+iMargLeft, iInBottom, iInLeft, iHeight-iMargBottom-1), 90, 90);
        // up the left edge to the arrow
        pathOutline.lineTo( iCx, iCy);
        pathOutline.lineTo( iRx, iRy); // arrow to apex
        pathOutline.lineTo( iSx, iSy);
        // and complete the path to the top left corner
        pathOutline.lineTo( 0+iMargLeft, iOutTop);
        break;
      // Unlisted values got bottom coordinates above, so their arrow goes on the bottom edge, as
      // for ARROW_DIR_S.
      default :
        pathOutline.addArc( new RectF( 0+iMargLeft, 0+iMargTop, iInLeft, iInTop), 180, 90); // top left corner
        // move along the top edge
        pathOutline.lineTo( iOutRight, 0+iMargTop);
        // move clockwise to top right corner
        pathOutline.addArc( new RectF(iInRight, 0+iMargTop, iWidth-iMargRight-1, iInTop), 270, 90);
        // top right corner to bottom right corner
        pathOutline.lineTo( iWidth-iMargRight-1, iOutBottom);
        // bottom right corner
        pathOutline.addArc( new RectF( iInRight, iInBottom, iWidth-iMargRight-1, iHeight-iMargBottom-1), 0, 90);
        // along the bottom edge to the arrow
        pathOutline.lineTo( iCx, iCy);
        pathOutline.lineTo( iRx, iRy); // arrow to apex
        pathOutline.lineTo( iSx, iSy);
        pathOutline.lineTo( iOutLeft, iHeight-iMargBottom-1);
        // move clockwise to bottom left corner
        pathOutline.addArc( new RectF( 0+iMargLeft, iInBottom, iInLeft, iHeight-iMargBottom-1), 90, 90);
        // and complete the path to the top left corner
        pathOutline.lineTo( 0+iMargLeft, iOutTop);
      }
        
    // 3rd and finally stroke the outline path
    Paint paintOutline = new Paint();
    paintOutline.setAntiAlias( true );
    // Half transparent grey at 1 px, stroked over both the fill and the bubble.
    paintOutline.setColor( 0x80808080 );
    paintOutline.setStrokeWidth( 1 );
    paintOutline.setStyle( Paint.Style.STROKE );
    _cnvs.drawPath(pathOutline, paintOutline);

    // and let the super class draw
    super.onDraw( _cnvs );
    }
  
  /**
   * Set the arrow direction to the desired setting.
   * @param _iArrowDir
   *        ARROW_* value
   */
  public void SetArrowDir( int _iArrowDir ) {
    // Takes effect the next time the view is drawn; no redraw is requested here. Values outside
    // the ARROW_DIR_ set draw as ARROW_DIR_S.
    iArrowDir = _iArrowDir;
    
    }

  /**
   * Set the color to use for background shading.
   * @param _iBgColor
   *        Color for background shading.
   */
  public void SetBgColor( int _iBgColor ) {
    // Also used as the start color of the bubble gradient. Takes effect on the next draw.
    iBgColor = _iBgColor;
    
    }

  /**
   * Specify if the frame should have a bubble effect.  This is turned off by default.
   * @param _bBubble
   *        <b>boolean</b> instance.
   */
  public void SetBubble( boolean _bBubble ) {
    bBubble = _bBubble;
    
    }

  }
