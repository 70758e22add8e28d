/*
 * An Android frame layout that shows one image, fetches it through MTBitmap by path and URL, and
 * can let the user pan and pinch-zoom it. LoadUrl stores the request, resets zoom, shows a
 * placeholder and posts a runnable that starts the load. The load reports back through the
 * OnLoadEnd callback, which installs the bitmap, notifies the caller once and frees the view for
 * the next request. InitGalleryMode creates gesture detectors that onTouchEvent feeds; they update
 * a shared pivot and scale that onDraw applies to the canvas.
 */
package com.pelralia.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.pelralia.lib.MTUtil.MTBooleanCallback;

//**************************************************************************************************************************************************************
// MTImageView class
//**************************************************************************************************************************************************************
public class MTImageView extends FrameLayout{
//PUBLIC INTERFACES
	public interface MTImageViewCallback {
													/**
													 * Receives the loaded bitmap; the implementation
													 * built in the constructor treats a null bitmap as a
													 * failed load.
													 */
													public void OnLoadEnd(MTImageView _mtImageView, Bitmap _bmap);
		}

  	protected ImageView imgvView;
  	protected ProgressBar prgbIndicator;
//PROTECTED ATTRIBUTES
  	protected MTBitmap mtBitmap;
	protected static MTImageView SELF;

//PRIVATE ATTRIBUTES
	private Context cntx_Parent;
    /**
     * bProgress enables the progress indicator; bLoadUrl is true from an accepted LoadUrl until
     * OnLoadEnd, and while set further LoadUrl calls are ignored.
     */
    private boolean bProgress, bLoadUrl;
    /**
     * Target size handed to MTBitmap.LoadUrl and used as the pan limits; later set by
     * onSizeChanged or SetImageSize.
     */
    private int iWidth, iHeight;
    /**
     * Scale type applied only after a successful load; until then the image uses CENTER.
     */
    private ScaleType enScaleType;
    private MTImageViewCallback hdlrBitmap;
    private MTBooleanCallback hdlr_LoadUrl;
    private Runnable rnblLoadUrl;
    private String sPath, sUrl;
    private long lModified;
    private boolean bFile;
    private GestureDetector gestTap;
    private ScaleGestureDetector gestScale;
    /**
     * fX1, fY1 and fScale1 hold values captured at the start of a gesture; fX2, fY2 and fScale2
     * are the current pivot and zoom that onDraw reads.
     */
    private float fX1, fY1, fX2 = 0, fY2 = 0, fScale1, fScale2 = 1;
    
	public MTImageView(Context _cntx, ImageView.ScaleType _enScaleType, int _iWidth, int _iHeight, boolean _bProgress){
        // The second constructor builds the child views first, so the fields below overwrite its
        // defaults.
        this(_cntx, null);
        cntx_Parent=_cntx;
        enScaleType = _enScaleType;
        iWidth=_iWidth;
        iHeight=_iHeight;
        bProgress=_bProgress;
        imgvView.setScaleType(enScaleType);
        }
    
    public MTImageView(Context _cntx, AttributeSet _attr){
        super(_cntx, _attr);
        imgvView = new ImageView(_cntx);
        imgvView.setScaleType(ScaleType.CENTER);
        addView(imgvView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        prgbIndicator = new ProgressBar(getContext());
        // The indicator is 20 by 20 pixels and centred, but it is not added as a child until
        // ShowProgressIndicator runs.
        prgbIndicator.setLayoutParams(new FrameLayout.LayoutParams(20, 20, Gravity.CENTER));
        prgbIndicator.setVisibility(View.GONE);
        mtBitmap=new MTBitmap();
        enScaleType=ScaleType.FIT_XY;
        hdlr_LoadUrl=null;
		hdlrBitmap=new MTImageViewCallback(){
                    @Override
                    public void OnLoadEnd(MTImageView _mtImageView, Bitmap _bmap) {
                        HideProgressIndicator();
                        //it is able to set null
                        Boolean b=(_bmap!=null);
                        if (b) {
                            imgvView.setScaleType(enScaleType);
                            // Shows mtBitmap's own data rather than the bitmap argument.
                            imgvView.setImageBitmap(mtBitmap.BitmapData());
                            imgvView.invalidate();
                            }
                        if (hdlr_LoadUrl!=null){
                            // The caller's callback is cleared after one call, so each accepted
                            // LoadUrl notifies it at most once.
                            hdlr_LoadUrl.OnResult(b);
                            hdlr_LoadUrl=null;
                            }
                        // Clearing this flag lets the next LoadUrl with a different path or URL go
                        // ahead.
                        bLoadUrl=false;
                        }//OnLoadEnd
        		};//hdlrBitmap
        rnblLoadUrl = new Runnable(){
                        @Override
                        public void run() {//runs on UiThread
                            ShowProgressIndicator();
                            // The path, URL, size and flags are read when the runnable runs, so
                            // they are the values stored by the latest accepted LoadUrl.
                            mtBitmap.LoadUrl(cntx_Parent, sPath, sUrl, iWidth, iHeight, 0, lModified, true, bFile, MTImageView.this, hdlrBitmap);
                            }//run
                        };//rnblLoadUrl
        }//Constructor(_cntx, _attr)

	@Override
	protected void onDraw(Canvas _cnvs) {
		// The canvas transform is not restored here, so it stays in effect for the rest of this
		// draw pass. At scale 1 nothing changes.
		_cnvs.scale(fScale2, fScale2, fX2, fY2);
		super.onDraw(_cnvs);
		Log.e("MTImageView", "onDraw: "+String.valueOf(fScale2));
		}//onDraw

	@Override
	protected void onSizeChanged(int _iWidth, int _iHeight, int _iOldWidth, int _iOldHeight) {
		// Replaces any size from the constructor or SetImageSize with the laid-out size.
		iWidth=_iWidth;
		iHeight=_iHeight;
		}//onSizeChanged

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent _evnt) {
		boolean bResult=false;
		// Both detectors exist only after InitGalleryMode, and the scale detector only on API 8
		// and up. Otherwise events go straight to the FrameLayout.
		if (gestTap!=null && gestScale!=null){
			// The tap and scroll detector is skipped during a pinch, and the scale detector only
			// gets events that the tap detector did not consume.
			if (!gestScale.isInProgress()){
					bResult=gestTap.onTouchEvent(_evnt);
					}
			if (!bResult){
					bResult=gestScale.onTouchEvent(_evnt);
					}
			}
		if (!bResult){
			bResult=super.onTouchEvent(_evnt);
			}
		return bResult;
		}//onTouchEvent
    
    private void HideProgressIndicator() {
    	if (bProgress){
            prgbIndicator.setVisibility(View.GONE);
		    // The image view is always child 0, so removing everything after it takes the
		    // indicator out.
		    int i=getChildCount()-1;
		    if (i>0){
		    		removeViews(1, i);
		    		}
            }
		}//HideProgressIndicator
    
    private void ShowProgressIndicator() {
    	if (bProgress){
        	// The indicator is removed first because a view that already has a parent cannot be
        	// added again.
        	HideProgressIndicator();
        	addView(prgbIndicator);
            prgbIndicator.setVisibility(View.VISIBLE);
        	}
		}//ShowProgressIndicator
    
//PUBLIC METHODS
    //******************************************************************************************************************************************************
    // ImageScaleType
    //******************************************************************************************************************************************************
    public ScaleType ImageScaleType(){
    	return imgvView.getScaleType();
    	}//ImageScaleType
    
    //******************************************************************************************************************************************************
    // IsLoading
    //******************************************************************************************************************************************************
    public boolean IsLoading(){
    	// isShown is false unless the indicator is attached and visible, so with progress disabled
    	// this stays false even during a load.
    	return prgbIndicator.isShown();
    	}//IsLoading
    
    //******************************************************************************************************************************************************
    // IsUrlEqual
    //******************************************************************************************************************************************************
    public boolean IsUrlEqual(String _sUrl){
    	return (sUrl!=null && sUrl.equals(_sUrl));
    	}//IsUrlEqual

    //******************************************************************************************************************************************************
    // LoadUrl
    //******************************************************************************************************************************************************
    public void LoadUrl(String _sPath, String _sUrl, int _idDefault, long _lModified, boolean _bFile, MTBooleanCallback _hdlrLoadUrl){
    	// A request is taken only when no load is running and the path or URL differs, null-aware.
    	// For example, stored "a" and null, called again with "a" and null, does nothing, and the
    	// callback is not invoked.
    	if (!bLoadUrl && ((sPath==null && _sPath!=null) || (sPath!=null && !sPath.equals(_sPath)) ||
                         (sUrl==null && _sUrl!=null) || (sUrl!=null && !sUrl.equals(_sUrl)))
           ){
            sPath=_sPath;
            sUrl=_sUrl;
            lModified=_lModified;
            bFile=_bFile;
            hdlr_LoadUrl=_hdlrLoadUrl;
            bLoadUrl=true;
            // A new image starts unzoomed and unpanned.
            fX2=0;
			fY2=0;
			fScale2 = 1;
            imgvView.setScaleType(ScaleType.CENTER);
            // Only a positive resource id is shown as a placeholder; any other value clears the
            // image.
            if (_idDefault>0) {
                imgvView.setImageResource(_idDefault);
            } else {
                imgvView.setImageDrawable(null);
            }
            // Posting defers the load to a later pass of the UI thread's message loop.
            postDelayed(rnblLoadUrl, 1);
        }//if (!bLoadUrl...
    }//LoadUrl

	@SuppressLint("NewApi")
	public void InitGalleryMode(){
		Context cntx=getContext();
		// onDraw applies zoom and pan; a FrameLayout skips it unless told otherwise.
		setWillNotDraw(false);
		gestTap = new GestureDetector(cntx, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent _evnt1, MotionEvent _evnt2, float _fVelocityX, float _fVelocityY) {
				// Compares the raw start and end X only to log the direction; a fling does not
				// change pan or zoom.
				if (_evnt1.getRawX()>_evnt2.getRawX()) {
					Log.e("MTImageView", "onFling: Swipe Left, VelocityX=" + String.valueOf(_fVelocityX) + ", VelocityY=" + String.valueOf(_fVelocityY));
				} else {
					Log.e("MTImageView", "onFling: Swipe Right, VelocityX=" + String.valueOf(_fVelocityX) + ", VelocityY=" + String.valueOf(_fVelocityY));
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent _evnt) {
				// Consumes the double tap without any effect.
				return true;
			}

			@Override
			public boolean onDown(MotionEvent _evnt) {
				// Stores the current pivot as the base that onScroll adds drag distance to.
				fX1 = fX2;
				fY1 = fY2;
				Log.e("MTImageView", "onDown");
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent _evnt1, MotionEvent _evnt2, float _fDistanceX, float _fDistanceY) {
				// The drag distance is multiplied by the zoom and clamped to between 0 and width
				// times (scale minus 1). At scale 2 and width 100, dragging 30 pixels left from
				// pivot 0 gives 60, within the limit 100. At scale 1 the limit is 0, so no panning
				// happens.
				fX2 = fX1 + (_evnt1.getRawX() - _evnt2.getRawX()) * fScale2;
				if (fX2 < 0) {
					fX2 = 0;
				} else {
					float f = fScale2 * iWidth - iWidth;
					if (fX2 > f) {
						fX2 = f;
					}
				}
				fY2 = fY1 + (_evnt1.getRawY() - _evnt2.getRawY()) * fScale2;
				if (fY2 < 0) {
					fY2 = 0;
				} else {
					float f = fScale2 * iHeight - iHeight;
					if (fY2 > f) {
						fY2 = f;
					}
				}
				invalidate();
				Log.e("MTImageView", "onScroll, fX2="+String.valueOf(fX2)+", fY2="+String.valueOf(fY2));
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent _evnt) {
				Log.e("MTImageView", "onSingleTapConfirmed");
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent _evnt) {
				Log.e("MTImageView", "onSingleTapUp");
				return true;
			}
		});
		// ScaleGestureDetector needs API 8; below that gestScale stays null and onTouchEvent uses
		// neither detector.
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.FROYO){
			gestScale = new ScaleGestureDetector(cntx, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector _detector) {
					// Zoom is the scale at gesture start times the detector's factor, clamped to 1
					// through 3.
					fScale2 = fScale1 * _detector.getScaleFactor();
					if (fScale2 < 1) {
						fScale2 = 1;
					} else {
						if (fScale2 > 3) {
							fScale2 = 3;
						}
					}
					// Offsets grow from the start offsets by the scale change since the gesture
					// start; starting from 0 pan at scale 1, fX1 is 1, so a scale of 2 gives fX2 = 2.
					fX2 = fX1 * fScale2 / fScale1;
					fY2 = fY1 * fScale2 / fScale1;
					invalidate();
					Log.e("MTImageView", "onScale: X=" + String.valueOf(fX2) + ", Y=" + String.valueOf(fY2) + ", Scale=" + String.valueOf(fScale2));
					// Returning false tells the detector the event was not handled, so it keeps
					// measuring the factor from the gesture start, which the line computing
					// fScale2 relies on.
					return false;
				}

				@Override
				public boolean onScaleBegin(ScaleGestureDetector _detector) {
					fX1 = fX2 + 1f;
					fY1 = fY2 + 1f;
					fScale1 = fScale2;
					Log.e("MTImageView", "onScaleBegin");
					return true;
				}

				@Override
				public void onScaleEnd(ScaleGestureDetector _detector) {
					// Stores the final pivot so the next drag continues from it.
					fX1 = fX2;
					fY1 = fY2;
					Log.e("MTImageView", "onScaleEnd");
				}

			});
		}//if
		}//InitGalleryMode

    //******************************************************************************************************************************************************
    // SetImageBitmap
    //******************************************************************************************************************************************************
    public void SetImageBitmap(Bitmap _bmap){
    	// A null bitmap is ignored and the current image stays.
    	if (_bmap!=null){
    		imgvView.setImageBitmap(_bmap);
    		}
    	}//SetImageBitmap

    //******************************************************************************************************************************************************
    // SetImageResource
    //******************************************************************************************************************************************************
    public void SetImageResource(int _idImage){
    	imgvView.setImageResource(_idImage);
    	}//SetImageResource
    
    //******************************************************************************************************************************************************
    // SetImageScaleType
    //******************************************************************************************************************************************************
    public void SetImageScaleType(ScaleType _enScaleType){
    	// Changes only the current display; the next successful load switches back to the stored
    	// scale type.
    	imgvView.setScaleType(_enScaleType);
    	}//SetImageScaleType
    
    //******************************************************************************************************************************************************
    // SetImageSize
    //******************************************************************************************************************************************************
    public void SetImageSize(int _iWidth, int _iHeight){
    	// These values may be replaced by onSizeChanged on the next layout change.
    	iWidth=_iWidth;
    	iHeight=_iHeight;
    	}//SetImageSize
    
	}//MTImageView

//**************************************************************************************************************************************************************
// EOF
//**************************************************************************************************************************************************************
