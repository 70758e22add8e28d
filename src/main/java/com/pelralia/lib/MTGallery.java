package com.pelralia.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a specialized gallery showing titled images, either plain or with
 * cover flow or magnification transformations.
 */
public class MTGallery extends Gallery {
  
  /** Use simple display (a Gallery). */
  public final static int TYPE_PLAIN = 0;
  /** Display centered item then rotate items towards left or right (a CoverFlow). */
  public final static int TYPE_COVERFLOW = 1;
  /** Items further from the center are pushed further away (zoomed out). */
  public final static int TYPE_MAGNIFIED = 2;
  
  /**
   *   Class providing a container for information describing one gallery item.   Items are
   * passed to the gallery via {@link com.pelralia.lib.MTGallery#SetAdapter SetAdapter } or
   * {@link com.pelralia.lib.MTGallery#SetAdapterFromArray SetAdapterFromArray }.
   */
  public class MTGalleryDB {
      
    /** The caption of the view to appear in the box. */
    private String sTitle;
    /** The path passed to the image loader for the cached copy of the image. */
    private String sPath;
    /** The url of the image; no image is loaded when empty. */  
    private String sUrl;
    /** The modification time passed to the image loader. */
    private long lModified;
    /** After the image is loaded, save it here to prevent it having to be recreated. */
    private MTBitmap mtBitmap;
    
    /**
     * Default constructor; all string fields will be '', all numerics will be zero and the
     * bitmap reference will be null.
     */
    public MTGalleryDB() {
      this.sTitle    = "";
      this.sPath     = "";
      // An empty url makes getView skip image loading for this item.
      this.sUrl      = "";
      this.lModified = 0;
      this.mtBitmap   = null;
      }
    
    /**
     * Copy constructor.
     * @param _data
     *        Instance to copy.
     */
    public MTGalleryDB( MTGalleryDB _data ) {
      // The bitmap reference is shared, so the copy reuses an image already loaded for the
      // original.
      this.sTitle    = _data.sTitle;
      this.sPath     = _data.sPath;
      this.sUrl      = _data.sUrl;
      this.lModified = _data.lModified;
      this.mtBitmap   = _data.mtBitmap;
      }
    
    /**
     * The most basic constructor, using all parameters possible.
     * @param _cntx
     *        Not used.
     * @param _sTitle
     *        String to display as the box caption.
     * @param _sPath
     *        Path of the cached copy of the image.
     * @param _sUrl
     *        Url that the image is loaded from.
     * @param _idDefault
     *        Not used.
     * @param _lModified 
     *        The date & time of last modification.
     */
    public MTGalleryDB( Context _cntx, String _sTitle, String _sPath, String _sUrl, int _idDefault, long _lModified ) {
      // mtBitmap stays null, so the image is loaded the first time the item is shown. _sUrl must
      // not be null, because getView calls length() on it.
      this.sTitle    = _sTitle;
      this.sPath     = _sPath;
      this.sUrl      = _sUrl;
      this.lModified = _lModified;
    
      }
    
    } // inner MTGalleryDB class

  private int     iType;
  private int     iItemWidth, iItemHeight;
  private int     iMaxZoom;
  private int     iCenterX, iCenterY;
  private int     iMaxAngle = 70;      // rotate camera up to 70 degrees
  private int     iTextColor, iBgColor;
  private int     iTextSize;
  private Camera  camrFX;
  
  /**  
   * Default constructor.
   * 
   * @param _cntx
   *        Reference to the context (normally the Activity) where the gallery will be
   *        used.
   * @param _attr
   *        The attributes used to create the view.
   */  
  public MTGallery( Context _cntx, AttributeSet _attr ) {
    super( _cntx, _attr );
    // One Camera serves all children; getChildStaticTransformation saves and restores its state
    // around each use.
    camrFX = new Camera(); // camera for view transformations
    
    TypedArray typa = MTUtil.GetTypedArray( _cntx, _attr, "MTGallery");
    // Without a typed array all sizes stay 0 and SetType is not called, so the type stays
    // TYPE_PLAIN.
    if (typa != null) {
      // Attribute 0 is item height and 1 is item width. Both are read before SetType, because
      // cover flow spacing depends on the width.
      iItemHeight = (int) typa.getDimension( 0, 0 );
      iItemWidth  = (int) typa.getDimension( 1, 0 );
      
      // Pivot for the transformations; SetItemSize moves it too.
      iCenterX    = iItemWidth/2;
      iCenterY    = iItemHeight/2;
      // Attribute 4 is the title text size, default 16.
      iTextSize   = (int) typa.getDimension( 4, 16 );
      SetType( typa.getInt( 5, TYPE_PLAIN) );
      typa.recycle();
      }
    
    }
    
// implementation

  /**
   * Override to display items away from the center with lower alpha (more transparency),
   * pushed further away and, for the cover flow type, rotated depending on their offset
   * to the left or right of the center.
   * 
   * See {@link android.widget.Gallery#getChildStaticTransformation Gallery.getChildStaticTransformation}
   */
  @Override
  protected boolean getChildStaticTransformation(View child, Transformation transformation) {

      // Horizontal center of the area inside the padding. A child counts as centered only when its
      // center matches this exactly.
      final int iCenter = (getWidth() - getPaddingLeft() - getPaddingRight())/2 + getPaddingLeft();
      final int iChildWidth = child.getWidth();
      final int iChildCenter = child.getLeft() + iChildWidth/2;
      boolean bCentered = iChildCenter == iCenter;
      int iRotY = 0;
      float fZ = 0;
      transformation.clear();
      transformation.setTransformationType(Transformation.TYPE_BOTH);

      if (!bCentered) {
        // Integer math, so the child width must not be 0. The angle reaches iMaxAngle at one full
        // child width of offset. For example, width 100 and offset 50 give 35 degrees, and for
        // cover flow (iMaxZoom 300) a depth of 300*35/70 = 150.
        iRotY = (iCenter-iChildCenter)*iMaxAngle/iChildWidth;
        int iTest = Math.abs(iRotY);
        // Past one child width the angle is capped and the depth is set to its maximum.
        if (iTest > iMaxAngle) {
          iRotY = iRotY<0? -iMaxAngle:iMaxAngle;
          fZ = iMaxZoom;
          }
        else fZ = iMaxZoom*iTest/iMaxAngle;
        }
      
      // save/restore keeps the shared camera from accumulating changes across children.
      camrFX.save();
      // Alpha has two values: 1.0 for the exact center and 0.6 for every other item.
      transformation.setAlpha( (float) (bCentered? 1.0:0.6) );

      final Matrix matrix = transformation.getMatrix();

      // A positive z pushes the item back, so off-center items look smaller. TYPE_MAGNIFIED gets
      // twice the depth of cover flow.
      camrFX.translate(0.0f, 0.0f, fZ);
      if (iType == TYPE_COVERFLOW)
        camrFX.rotateY(iRotY); // > thus creating 3D effects when rotating the child
      camrFX.getMatrix(matrix);
      // Moves the pivot to the item center, so rotation and depth act around it rather than the
      // top left corner.
      matrix.preTranslate(-iCenterX, -iCenterY);
      matrix.postTranslate(iCenterX, iCenterY);
      camrFX.restore();
      
      // Returning true makes the gallery apply this transformation to every child.
      return true;
    }
  
  /**
   * Set the adapter for the gallery, given a list of objects that will be
   * displayed and some extra presentation information.
   * 
   * @param _aView
   *        The list of {@link MTGalleryDB} items to display.
   * @param _iSelection
   *        Initial selected value.
   * @param _iWidth
   *        View width; visible widtth of image (scaled).
   * @param _iHeight
   *        View height; visible height of image (scaled).
   * @param _iBgColor
   *        Background color, stored for the gallery.
   * @param _iTextColor
   *        The color to use for text.
   * @param _iTextSize
   *        Text size of the title.
   * @param _iTitleHeight
   *        Top offset (if non-zero) in pixels of image.
   */
  public void SetAdapter( List<Object> _aView, int _iSelection, int _iWidth, int _iHeight, int _iBgColor, int _iTextColor, int _iTextSize, int _iTitleHeight ) {
    // A width or height of 0 or less falls back to the size from the attributes or SetItemSize.
    this.setAdapter( new MT_BaseAdapter( getContext(), _aView, (_iWidth <= 0? iItemWidth:_iWidth), (_iHeight <= 0? iItemHeight:_iHeight), _iTitleHeight ) {
      
      @Override
      public View getView( int _iPosition, View _viewConvert, ViewGroup _parent) { 
        
        FrameLayout  flayResult = null;
        TextView     txtvTitle;
        
        // Only frames built here (id 2200) are reused; any other convert view is ignored and a new
        // frame is built.
        if ((_viewConvert == null) || (_viewConvert.getId() != TAG_BASE_ITEM)) {
          // create a frame layout holding the title
          flayResult = new FrameLayout( cntx_Parent );
          flayResult.setId( TAG_BASE_ITEM );
          // no cached view to reuse; create and fill a new one
          txtvTitle = new TextView( cntx_Parent );
          txtvTitle.setGravity( Gravity.CENTER );
          txtvTitle.setTypeface( Typeface.DEFAULT, Typeface.BOLD );
          flayResult.addView( txtvTitle );
          }
        else {
          flayResult = (FrameLayout) _viewConvert;
          txtvTitle = (TextView) flayResult.getChildAt( 0 );
          // A reused frame holds the title at index 0 and the previous image, if any, at 1. The
          // image is dropped because a new MTImageView is added below.
          flayResult.removeViews( 1, flayResult.getChildCount() - 1 );
          }
        
        if (flayResult != null) {
          MTGalleryDB mtg = (MTGalleryDB) getItem( _iPosition );
          
          if (mtg == null) {
            txtvTitle.setText( "" );
            }
          else {
            txtvTitle.setText( mtg.sTitle );
            // Color and size are read from the gallery fields when the view is built, so values
            // stored after setAdapter below still apply.
            txtvTitle.setTextColor( MTGallery.this.iTextColor );
            txtvTitle.setTextSize( MTGallery.this.iTextSize );
            txtvTitle.setWidth( iWidth );
            // place image centered & below caption
            MTImageView mtiv = new MTImageView( cntx_Parent, ImageView.ScaleType.FIT_XY, iWidth, iHeight, true );
            // The top padding shifts the image down by iTitleHeight. The frame height adds the
            // same amount, so the image keeps iHeight.
            mtiv.setPadding( 0, iTitleHeight, 0, 0 );
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.CENTER;
            flp.height  = iHeight + iTitleHeight;
            flp.width   = iWidth;
            flayResult.addView(mtiv, flp);
            
            // load the image once, afterwards reuse the cached bitmap
            if (mtg.sUrl.length() > 0) {  
              if (mtg.mtBitmap == null) {
                // never tried to download it before, try now & cache
                mtg.mtBitmap = new MTBitmap();
                mtg.mtBitmap.LoadUrl( cntx_Parent, mtg.sPath, mtg.sUrl, iWidth, iHeight, 0, mtg.lModified, true, false, mtiv,
                                      new MTImageView.MTImageViewCallback() {
                  @Override
                  public void OnLoadEnd( MTImageView _mtImageView, Bitmap _bmpLoaded ) {
                    // A null bitmap leaves the view unchanged. The load is not repeated, since
                    // mtBitmap is already set.
                    if (_bmpLoaded != null)
                      _mtImageView.SetImageBitmap( _bmpLoaded );
                    }
                  });
                }
              else {
                // a load still running fills this cell, not the one it started for
                mtg.mtBitmap.mt_ImageView = mtiv;
                mtiv.SetImageBitmap( mtg.mtBitmap.BitmapData() );
                }
              }
            }
          }
        
        return flayResult;
        } // getView
      });
    iBgColor    = _iBgColor;
    iTextColor  = _iTextColor;
    iTextSize   = _iTextSize;
  
    setSelection( _iSelection);
    }
        
  /**
   * Set the adapter for the gallery, given an array of objects that will be
   * displayed and some extra presentation information.
   * 
   * @param _aView
   *        Array of images to display.
   * @param _iSelection
   *        Initial selected value.
   * @param _iWidth
   *        View width; visible widtth of image (scaled).
   * @param _iHeight
   *        View height; visible height of image (scaled).
   * @param _iBgColor
   *        Background color, stored for the gallery.
   * @param _iTextColor
   *        The color to use for text.
   * @param _iTextSize
   *        Text size of the title.
   * @param _iTitleHeight
   *        Top offset (if non-zero) in pixels of image.
   */
  public void SetAdapterFromArray( MTGalleryDB [] _aView, int _iSelection, int _iWidth, int _iHeight, int _iBgColor, int _iTextColor, int _iTextSize, int _iTitleHeight  ) {
    // turn _aView[] into a List<Object>
    List<Object> la = new ArrayList<Object>();
    
    try {
      // _aView must not be null: the loop would throw NullPointerException, which neither catch
      // handles. Elements, null ones included, are added by reference.
      for (MTGalleryDB sd: _aView)
        la.add( sd );
      }
    catch (IllegalArgumentException _e) {
      _e.printStackTrace();
      }
    catch (UnsupportedOperationException _e) {
      _e.printStackTrace();
      }
    
    SetAdapter( la, _iSelection, _iWidth, _iHeight, _iBgColor, _iTextColor, _iTextSize, _iTitleHeight );
    }
        
  /**
   * Set the item size used by the gallery.  Used prior to setting the adapter.
   * 
   * @param _iWidth
   *        The width to use.
   * @param _iHeight
   *        The height to use.
   */
  public void SetItemSize( int _iWidth, int _iHeight ) {
    // Only adapters built after this call use the new size; the cover flow spacing keeps its
    // value until the next SetType.
    iItemHeight = _iHeight;
    iItemWidth  = _iWidth;
    iCenterX    = iItemWidth/2;
    iCenterY    = iItemHeight/2;
    
    }

  /**
   * Set the gallery type, one of TYPE_XXX.
   * 
   * @param _iType
   *        The type of display to use after this call though the device is 
   *        2D and so any 3D effect is simulated.
   */
  public void SetType( int _iType ) {
    this.iType = _iType;
    
    // The plain type turns transformations off, so getChildStaticTransformation is not used and
    // iMaxZoom keeps its previous value.
    if (iType == TYPE_PLAIN) {
      setSpacing( 0 );
      setStaticTransformationsEnabled( false );
      }
    else {
      setAnimationDuration( 1000 );
      setStaticTransformationsEnabled( true );
  
      // Negative spacing makes cover flow items overlap; item width 120 gives 20-60 = -40. It uses
      // the item width current at this call.
      setSpacing( iType == TYPE_COVERFLOW?(20-iItemWidth/2):0 );
      // Depth follows the TYPE_ values: 300 for cover flow, 600 for magnified.
      iMaxZoom = iType*300;
      }
    
    }

  }
