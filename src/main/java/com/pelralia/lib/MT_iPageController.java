/*
 * An ActivityGroup base class that hosts child activities as a stack of views in a ViewAnimator,
 * with an optional navigation bar, a loading overlay and a background data-load task. PushPage
 * starts an activity through the LocalActivityManager under a unique tag, and PopPage and
 * SelectPage remove tagged views and destroy their activities. actyCurrent points at the top
 * hosted activity. Resume, pause, back, activity-result and menu calls go to it, or are handled by
 * the controller itself when it is null. iDataLoad is shared load state: OnResume either starts a
 * LoadDataTask that runs LoadData or copies the state down to the child. Subclasses must call
 * OnCreate first, since it sets viewAnimator, the overlay views and the animations that the other
 * methods dereference.
 */
package com.pelralia.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.Date;

/**
 * Lets executeOnExecutor compile against older API levels; every call to it sits behind an SDK_INT
 * check.
 */
@SuppressLint("NewApi")
public abstract class MT_iPageController extends ActivityGroup 
{
	/**
	 * Values for iDataLoad. LoadData only does work in DATA_NOT_LOADED or DATA_NEEDS_RELOAD, so
	 * setting DATA_NEEDS_RELOAD forces the next load to run again.
	 */
	public static final int				DATA_NOT_LOADED						= 0;
	public static final int				DATA_LOADING						= 1;
	public static final int				DATA_LOADED							= 2;
	public static final int				DATA_NEEDS_RELOAD					= 3;
	
	protected MTiNaviBar				naviBar;
	protected Bundle					bndl_Extras;
	
	protected FrameLayout				flayLoading;
	protected FrameLayout				flayLoadingPopup;
	protected TextView					txtvLoading;
	/**
	 * When set, the next end of the load task clears this flag instead of hiding the overlay, so
	 * the overlay stays up for a page that is still starting.
	 */
	protected boolean					bKeepLoadingIndicator;
	
	/**
	 * Navigation bar settings shown by UpdateNavigationBar only while no child activity is hosted;
	 * OnCreate sets the ids to -1 and both buttons to visible.
	 */
	protected int						iNaviLeft, iNaviRight, idNaviLeft, idNaviRight;
	protected String					sNaviTitle, sNaviLeft, sNaviRight;
	protected boolean					bNaviLeftVisible, bNaviRightVisible;
	protected View.OnClickListener 		hdlrNaviLeft, hdlrNaviRight;
	
	protected MT_iMain					app_Main;
	protected MT_iPageController 		ctrl_This;
	
	/**
	 * Top hosted activity, or null when the controller's own content is showing; all forwarding in
	 * this class goes to it.
	 */
	protected Activity					actyCurrent;
	protected ViewAnimator				viewAnimator;
	
	/**
	 * Action string of this instance's own receiver, set to toString() in RegisterReceiver; a
	 * sender must use that exact string to reach this controller.
	 */
	protected String					sBroadcastID;
	protected BroadcastReceiver			rcvrBroadcast, rcvrHeartBeat, rcvrNetworkMonitor;
	protected boolean					bActive;							// onResume has been invoked
	
	protected int						iDataLoad;
	/**
	 * Latest load task; OnResume and AsyncLoadData2 each replace it with a new one.
	 */
	protected LoadDataTask				asynLoadData;
	
	public Animation 					animSlideInFromLeft, animSlideInFromRight;
	public Animation 					animSlideOutToLeft, animSlideOutToRight;
	
	
	/**
	 * Runs LoadData of its first parameter on a background thread. Both completion and
	 * cancellation end in onCancelled, which hides the overlay unless the controller asked to keep
	 * it.
	 */
	public class LoadDataTask extends AsyncTask<Object, Void, Void>
	{
		/**
		 * Keeps every parameter, so LoadData can read the extra at index 1 that AsyncLoadData2
		 * passes after the controller.
		 */
		public Object[] o_Extra;
		public boolean bReplaced;											// set when a newer load replaces this one
		
		/**
		 * Runs on the UI thread. The keep flag is used up only once: it is cleared and the overlay
		 * stays visible. A later end without the flag then hides the overlay.
		 */
		@Override protected void onCancelled()
		{
			// A task replaced by a newer load leaves the indicator to that load.
			if (bReplaced)
			{
				return;
			}
			if (MT_iPageController.this.bKeepLoadingIndicator)
			{
				MT_iPageController.this.bKeepLoadingIndicator = false;
			}
			else
			{
				MT_iPageController.this.SetLoadingVisible(false, false);
			}
		}
		

		@Override protected Void doInBackground(Object... _objs) 
		{
			o_Extra = _objs;
			
			// Any other parameter type does nothing. Both callers pass at least the controller, so
			// index 0 exists.
			if (_objs[0] instanceof MT_iPageController)
			{
				((MT_iPageController)_objs[0]).LoadData(this);
			}
			else if (_objs[0] instanceof MT_iPage)
			{
				((MT_iPage)_objs[0]).LoadData(this);
			}
			else if (_objs[0] instanceof MT_iMap)
			{
				((MT_iMap)_objs[0]).LoadData(this);
			}
			
			return null;
		}
		

		@Override protected void onPostExecute(Void _void)
		{
			// A finished load ends the same way as a cancelled one, so the overlay rules live in
			// one place.
			onCancelled();
		}
	}

	
	@Override protected void onResume()
	{
		super.onResume();
		
		OnResume();
	}
	
	
	@Override protected void onPause()
	{
		// The child is paused before the framework pause of the group.
		OnPause(false);
		
		super.onPause();
	}
	
	
	@Override protected void onDestroy()
	{
		// Each receiver is unregistered only if RegisterReceiver created it, and the field is
		// nulled afterwards.
		if (rcvrBroadcast != null)
		{
			unregisterReceiver(rcvrBroadcast);
			rcvrBroadcast							= null;
		}
		if (rcvrHeartBeat != null)
		{
			unregisterReceiver(rcvrHeartBeat);
			rcvrHeartBeat							= null;
		}
		if (rcvrNetworkMonitor != null)
		{
			unregisterReceiver(rcvrNetworkMonitor);
			rcvrNetworkMonitor						= null;
		}
		
		super.onDestroy();
	}
	
	
	@Override protected void onActivityResult(int _iRequestCode, int _iResultCode, Intent _intn)
	{
		// Does not call super; the result goes only to the hosted child chain.
		OnActivityResult(_iRequestCode, _iResultCode, _intn);
	}
	
	
	@Override protected void onNewIntent(Intent _intn)
	{
		super.onNewIntent(_intn);
		
		OnNewIntent(_intn);
	}
	
	
	@Override public void onBackPressed()
	{
		// The child and then the page stack get the key first. Only when neither handles it, and
		// app_Main allows it or is null, does the default back action run.
		if (!OnBackPressed())
		{
			if (app_Main == null  ||  app_Main.CanExit())
			{
				super.onBackPressed();
			}
		}
	}
	
	
	@Override public boolean onOptionsItemSelected(MenuItem _item)
	{
		// With no hosted activity these return false; for onPrepareOptionsMenu that keeps the menu
		// from showing.
		return actyCurrent == null ? false : actyCurrent.onOptionsItemSelected(_item);
	}
	
	
	@Override public boolean onPrepareOptionsMenu(Menu _menu)
	{
		return actyCurrent == null ? false : actyCurrent.onPrepareOptionsMenu(_menu);
	}
	
	
	@Override public boolean onSearchRequested()
	{
		return actyCurrent == null ? false : actyCurrent.onSearchRequested();
	}
	
	
	/**
	 * Walks down nested controllers to the deepest handler. Returns false when there is no child
	 * or it is of another type.
	 */
	public boolean OnActivityResult(int _iRequestCode, int _iResultCode, Intent _intn)
	{
		boolean bResult								= false;
		
		if (actyCurrent != null)
		{
			if (actyCurrent instanceof MT_iPageController)
			{
				bResult								= ((MT_iPageController)actyCurrent).OnActivityResult (_iRequestCode, _iResultCode, _intn);
			}
			else if (actyCurrent instanceof MT_iPage)
			{
				bResult								= ((MT_iPage)actyCurrent).OnActivityResult (_iRequestCode, _iResultCode, _intn);
			}
			else if (actyCurrent instanceof MT_iMap)
			{
				bResult								= ((MT_iMap)actyCurrent).OnActivityResult (_iRequestCode, _iResultCode, _intn);
			}
		}

		return bResult;
	}


	/**
	 * A nested controller recurses first. If nothing below handles back, this controller pops one
	 * of its own pages.
	 */
	public boolean OnBackPressed()
	{
		boolean bResult								= false;
		
		if (actyCurrent != null)
		{
			if (actyCurrent instanceof MT_iPageController)
			{
				bResult								= ((MT_iPageController)actyCurrent).OnBackPressed();
			}
			else if (actyCurrent instanceof MT_iPage)
			{
				bResult								= ((MT_iPage)actyCurrent).OnBackPressed();
			}
			else if (actyCurrent instanceof MT_iMap)
			{
				bResult								= ((MT_iMap)actyCurrent).OnBackPressed();
			}
		}
		
		if (!bResult)
		{
			bResult									= PopPage();
		}

		return bResult;
	}
	
	
	public void OnNewIntent(Intent _intn)
	{
		bndl_Extras									= _intn.getExtras();
		// Marks data stale, so the next LoadData here, or in the child that inherits iDataLoad in
		// OnResume, reloads with the new extras.
		iDataLoad									= DATA_NEEDS_RELOAD;
		
		Log.e("MT_iPageController", "OnNewIntent: bndl_Extras=" + bndl_Extras + ", iDataLoad=" + String.valueOf(iDataLoad));
	}
	
	
	/**
	 * bActive makes repeated calls no-ops. With a child, only the child is paused and this
	 * controller's own task is left running.
	 */
	public void OnPause(boolean _bKeepIndicator)
	{
		if (bActive)
		{
			bActive									= false;
			
			if (actyCurrent == null)
			{
				// Set before cancel, so onCancelled, which runs later on the UI thread, sees the
				// chosen value.
				bKeepLoadingIndicator				= _bKeepIndicator;
				if (asynLoadData != null)
				{
					asynLoadData.cancel(true);
				}
			}
			else
			{
				if (actyCurrent instanceof MT_iPageController)
				{
					((MT_iPageController)actyCurrent).OnPause(_bKeepIndicator);
				}
				else if (actyCurrent instanceof MT_iPage)
				{
					((MT_iPage)actyCurrent).OnPause(_bKeepIndicator);
				}
				else if (actyCurrent instanceof MT_iMap)
				{
					((MT_iMap)actyCurrent).OnPause(_bKeepIndicator);
				}
			}
		}
	}


	/**
	 * bActive makes repeated calls no-ops. With no child it starts a load for this controller, and
	 * LoadData skips the work unless the state needs it. With a child it copies iDataLoad down, so
	 * a reload requested here, for example by OnNewIntent, reaches the child before it resumes.
	 */
	public void OnResume()
	{
		if (!bActive)
		{
			bActive									= true;
			
			if (actyCurrent == null)
			{
				asynLoadData						= new LoadDataTask();
				if (asynLoadData != null)
				{
					// From Honeycomb on, execute runs tasks one after another. The thread pool
					// keeps one page's load from waiting behind another's.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{
						asynLoadData.execute(this);
					}
					else
					{
						asynLoadData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
					}
				}
			}
			else
			{
				if (actyCurrent instanceof MT_iPageController)
				{
					MT_iPageController pgctrl		= (MT_iPageController)actyCurrent;
					
					pgctrl.iDataLoad				= this.iDataLoad;
					pgctrl.OnResume();
				}
				else if (actyCurrent instanceof MT_iPage)
				{
					MT_iPage page					= (MT_iPage)actyCurrent;
					
					page.iDataLoad					= this.iDataLoad;
					page.OnResume();
				}
				else if (actyCurrent instanceof MT_iMap)
				{
					MT_iMap map						= (MT_iMap)actyCurrent;
					
					map.iDataLoad					= this.iDataLoad;
					map.OnResume();
				}
			}

			UpdateNavigationBar();
		}
	}


	/**
	 * Pops only when there is more than one child and the top one is tagged; only PushPage tags
	 * views. Example: children [base, A, B] gives iPagesLast 2, B is removed and A becomes
	 * actyCurrent. With [base, A], the base view is untagged, so actyCurrent becomes null and
	 * OnResume loads the controller's own data.
	 */
	public boolean PopPage()
	{
		boolean bResult		= false;
		int iPagesLast		= viewAnimator.getChildCount() - 1;
		
		if(iPagesLast > 0) 
		{
			String sTagLast									= (String)viewAnimator.getChildAt (iPagesLast).getTag ();
			if (sTagLast != null  &&  sTagLast.length () > 0)
			{
				bResult										= true;
				
				// Pausing first cancels or pauses the outgoing page and clears bActive, so the
				// OnResume below runs.
				OnPause (false);
				
				int iPageNew								= iPagesLast - 1;
			
				// Reverse animations are used only when the last push set animations; after a push
				// without animation, the pop also has none.
				if (viewAnimator.getInAnimation() != null  &&  viewAnimator.getOutAnimation() != null)
				{
					viewAnimator.setInAnimation				(animSlideInFromLeft);		// slide in top page from left
					viewAnimator.setOutAnimation			(animSlideOutToRight);		// slide out top page to right
				}
				
				// The new child is shown before the old one is removed, so the animator can
				// animate between the two.
				viewAnimator.setDisplayedChild 				(iPageNew);
				viewAnimator.removeViewAt					(iPagesLast);
				
				LocalActivityManager mgrActy				= getLocalActivityManager ();
				mgrActy.destroyActivity						(sTagLast, true);
			
				String sTagNew								= (String)viewAnimator.getChildAt (iPageNew).getTag ();
				actyCurrent									= sTagNew == null  ||  sTagNew.length () <= 0 ? 
																null : mgrActy.getActivity (sTagNew);
				OnResume ();
			}
		}
		return bResult;
	}
	
	
	/**
	 * Starts the activity under a tag built from the component's short class name plus the current
	 * time in milliseconds, then tags its decor view so PopPage and SelectPage can find it. Unless
	 * _bUpdateNow is set, the view is not added here: the overlay is shown and the page must later
	 * call UpdatePage or UpdatePageOnUiThread.
	 */
	public void PushPage(Intent _intn, int _iID, boolean _bUpdateNow, boolean _bAnimate)
	{
		try
		{
			if (_intn != null)
			{
				if (!_bUpdateNow)
				{
					SetLoadingVisible(true, false);
				}
				
				Date dateNow								= new Date ();
				if (dateNow != null)
				{
					String sTag								= _intn.getComponent().getShortClassName() + String.valueOf(dateNow.getTime ());
					_intn.setFlags							(Intent.FLAG_ACTIVITY_CLEAR_TOP);		// clear everything on top of current intent
					
					LocalActivityManager mgrActy			= getLocalActivityManager();
					
					Window window							= mgrActy.startActivity (sTag, _intn);
					if (window != null)
					{
						View decor							= window.getDecorView();
						if (decor != null)
						{
							decor.setId 					(_iID);
							decor.setTag						(sTag);
	
							// Runs while actyCurrent still points at the previous page. With no
							// child, the keep flag makes the cancelled load leave the overlay up
							// for the new page.
							OnPause								(true);						// pause previous page, while new one is starting...
							
							actyCurrent 						= mgrActy.getActivity(sTag);
						
							if (_bAnimate)
							{
								viewAnimator.setInAnimation		(animSlideInFromRight);		// slide in page from right
								viewAnimator.setOutAnimation	(animSlideOutToLeft);		// slide out current page to left
							}
							else
							{
								viewAnimator.setInAnimation		(null);
								viewAnimator.setOutAnimation	(null);
							}
							
							if (_bUpdateNow)
							{
								UpdatePage						(decor);
							}
						}
					}
				}
			}
		}
		catch (ActivityNotFoundException _e)
		{
			_e.printStackTrace();
		}
	}


	protected void RegisterReceiver()
	{
		// The all-null guard makes a second call a no-op. app_Main must already be set, because
		// its heartbeat and network action strings are read here.
		if (sBroadcastID == null  &&  rcvrBroadcast == null  &&  rcvrHeartBeat == null && rcvrNetworkMonitor == null)
		{
			sBroadcastID								= toString();
			
			rcvrBroadcast		= new BroadcastReceiver()
			{
				@Override public void onReceive(Context _cntx, Intent _intn)
				{
					OnBroadcast(_intn);
				}
			};
			registerReceiver(rcvrBroadcast,				new IntentFilter (sBroadcastID));

	        rcvrHeartBeat		= new BroadcastReceiver()
	        {
	            @Override public void onReceive (Context _cntx, Intent _intn)
	            {
	                OnHeartBeat(_intn);
	            }
	        };
            registerReceiver(rcvrHeartBeat,   			new IntentFilter (app_Main.sHeartBeatID));

            rcvrNetworkMonitor = new BroadcastReceiver()
            {
                @Override public void onReceive (Context _cntx, Intent _intn)
                {
                	Log.e("MT_iPageController", " \nRegisterReceiver:rcvrNetworkMonitor:onReceive(1)");
                	OnNetworkMonitor(_intn);
                	Log.e("MT_iPageController", "RegisterReceiver:rcvrNetworkMonitor:onReceive(2)\n ");
                }
            };
            registerReceiver(rcvrNetworkMonitor,           new IntentFilter (app_Main.sNetworkMonitorID));
		}
	}


	protected void UpdateNavigationBar()
	{
		if (naviBar != null)
		{
			// Posting runs on the UI thread and reads actyCurrent when the task runs, not when it
			// is posted. A nested controller child matches no branch, so only RealignTitle runs
			// and the bar keeps its earlier settings.
			naviBar.post(new Runnable (){
				public void run ()
				{
					if (actyCurrent == null)
					{
						naviBar.SetTitle				(sNaviTitle);
						naviBar.SetLeftButton			(iNaviLeft, idNaviLeft, sNaviLeft, hdlrNaviLeft, bNaviLeftVisible);
						naviBar.SetRightButton			(iNaviRight, idNaviRight, sNaviRight, hdlrNaviRight, bNaviRightVisible);
					}
					else if (actyCurrent instanceof MT_iPage)
					{
						MT_iPage page                   = (MT_iPage)actyCurrent;
						
						naviBar.SetTitle				(page.sNaviTitle);
						naviBar.SetLeftButton			(page.iNaviLeft, page.idNaviLeft, page.sNaviLeft, page.hdlrNaviLeft, page.bNaviLeftVisible);
						naviBar.SetRightButton			(page.iNaviRight, page.idNaviRight, page.sNaviRight, page.hdlrNaviRight, page.bNaviRightVisible);
					}
					else if (actyCurrent instanceof MT_iMap)
					{
						MT_iMap map						= (MT_iMap)actyCurrent;
						
						naviBar.SetTitle				(map.sNaviTitle);
						naviBar.SetLeftButton			(map.iNaviLeft, map.idNaviLeft, map.sNaviLeft, map.hdlrNaviLeft, map.bNaviLeftVisible);
						naviBar.SetRightButton			(map.iNaviRight, map.idNaviRight, map.sNaviRight, map.hdlrNaviRight, map.bNaviRightVisible);
					}
					
					naviBar.RealignTitle				();
				}});
		}
	}


    /**
     * Calls super.onCreate itself, so a subclass's onCreate hands over to this method. Views are
     * found by resource name through MTUtil.GetIdentifier.
     */
    protected void OnCreate(MT_iMain _main, Bundle _bndlSavedInstanceState, int _idPage, boolean _bNaviBar) 
    {
        super.onCreate(_bndlSavedInstanceState);
        
        app_Main									= _main;
        ctrl_This									= this;
        bndl_Extras									= getIntent().getExtras();
        
        setContentView(MTUtil.GetIdentifier(this, "mt_ipage_controller", "layout"));
        
        if (_bNaviBar)
        {
            naviBar									= new MTiNaviBar(this, null);
            if (naviBar != null)
            {
                LinearLayout llayTmp				= (LinearLayout)findViewById(MTUtil.GetIdentifier(this, "_llayPageController", "id"));
                if (llayTmp != null)
                {
                    // Index 0 places the bar above the page area in the container.
                    llayTmp.addView(naviBar, 0);
                }
            }
        }
        flayLoading									= (FrameLayout)findViewById (MTUtil.GetIdentifier (this, "_flayPageLoading", "id"));

        flayLoadingPopup							= (FrameLayout)findViewById (MTUtil.GetIdentifier (this, "_flayPageLoadingPopup", "id"));
        txtvLoading									= (TextView)findViewById (MTUtil.GetIdentifier (this, "_txtvPageLoading", "id"));
        
        iNaviLeft = iNaviRight						= -1;
        idNaviLeft = idNaviRight					= -1;
        sNaviTitle = sNaviLeft = sNaviRight			= null;
        bNaviLeftVisible = bNaviRightVisible		= true;
        hdlrNaviLeft = hdlrNaviRight				= null;
        
        iDataLoad									= DATA_NOT_LOADED;

        viewAnimator 								= (ViewAnimator)findViewById(MTUtil.GetIdentifier(this, "_viuaPageController", "id"));
        
        // Load the animations from XML files
        animSlideInFromLeft							= MTUtil.LoadAnimation(this, "mt_slide_in_from_left");
        animSlideOutToRight							= MTUtil.LoadAnimation(this, "mt_slide_out_to_right");
        animSlideInFromRight 						= MTUtil.LoadAnimation(this, "mt_slide_in_from_right");
        animSlideOutToLeft 							= MTUtil.LoadAnimation(this, "mt_slide_out_to_left");
        
        // An id of 0 or less skips inflation. The inflated layout becomes child 0, untagged, and
        // so is the base page that PopPage never removes.
        if (_idPage > 0)
        {
        	LayoutInflater.from(this).inflate (_idPage, viewAnimator);
        }
    }


	/**
	 * Empty hooks for subclasses, called from the receivers set up in RegisterReceiver.
	 */
	protected void OnBroadcast(Intent _intn)
	{
	}


	protected void OnHeartBeat(Intent _intn)
	{
    }


	protected void OnNetworkMonitor(Intent _intn)
	{
    }


	/**
	 * Resets the state so LoadData really reloads. The old task is marked replaced before it is
	 * cancelled, so its onCancelled does not hide the overlay this new load shows.
	 */
	public void AsyncLoadData2(Object _oExtra, boolean _bIndicator)
	{
		iDataLoad									= DATA_NOT_LOADED;
		
		if (asynLoadData != null)
		{
			asynLoadData.bReplaced						= true;
			asynLoadData.cancel(true);
		}
		asynLoadData								= new LoadDataTask();

		if (asynLoadData != null)
		{
			if (_bIndicator)
			{
				SetLoadingVisible					(true, false);
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				asynLoadData.execute				(this, _oExtra);
			}
			else
			{
				asynLoadData.executeOnExecutor		(AsyncTask.THREAD_POOL_EXECUTOR, this, _oExtra);
			}
		}
	}


	/**
	 * Example: app height 1000 with a shown bar 96 tall gives 904; with the bar hidden the result
	 * stays 1000.
	 */
	public int ContentHeight()
	{
		int iResult									= app_Main.ContentHeight();
		
		if (naviBar != null)
		{
			iResult									= iResult - (naviBar.isShown() ? naviBar.getHeight() : 0);
		}
		
		return iResult;
	}


	/**
	 * The value PushPage gave as _iID for pushed pages, or 0 when no view is displayed.
	 */
	public int CurrentPageID()
	{
		int iResult									= 0;
		
		View viewCurrent							= viewAnimator.getCurrentView();
		if (viewCurrent != null)
		{
			iResult									= viewCurrent.getId ();
		}
		
		return iResult;
	}


	public int CurrentPageIndex()
	{
		return viewAnimator.getDisplayedChild ();
	}


	public boolean IsLoadingVisible ()
	{
		return flayLoading.isShown ();
	}


	/**
	 * Synchronized on the controller, so overlapping tasks from OnResume and AsyncLoadData2 run
	 * one at a time. The state check makes the later one skip work that is already done. Overrides
	 * run on a background thread and should use the OnUiThread helpers.
	 */
	public synchronized void LoadData (LoadDataTask _task)
	{
		if (iDataLoad == DATA_NOT_LOADED  ||  iDataLoad == DATA_NEEDS_RELOAD)
		{
			iDataLoad								= DATA_LOADING;
			// ... Load & Prepare Data ...
			iDataLoad								= DATA_LOADED;
		} 
	} 


	public MTiNaviBar NavigationBar()
	{
		return naviBar;
	}


	/**
	 * Jumps back to a lower index and destroys the tagged pages above it. Example: 4 children and
	 * SelectPage(1) give iPagesLast 3; children 3 and 2 are removed and child 1 becomes current.
	 * An index of 0 or negative leaves actyCurrent null.
	 */
	public void SelectPage (int _iIndex)
	{
		int iPagesLast			= viewAnimator.getChildCount() - 1;
		
		if(_iIndex < iPagesLast) 
		{
			SetLoadingVisible				(true, false);
			
			LocalActivityManager mgrActy	= getLocalActivityManager();
		
			OnPause							(true);										// pause current page
			
			viewAnimator.setInAnimation		(null);
			viewAnimator.setOutAnimation	(null);
			viewAnimator.setDisplayedChild 	(_iIndex);
			
			// Goes from the top down, so removing child i does not shift the indices still to
			// visit; untagged children are left in place.
			for (int i=iPagesLast; i > _iIndex; i--)
			{
				String sTagLast				= (String)viewAnimator.getChildAt (i).getTag ();
				if (sTagLast != null  &&  sTagLast.length () > 0)
				{
					viewAnimator.removeViewAt				(i);
					mgrActy.destroyActivity					(sTagLast, true);
				}
			}
			
			String sTagNew								= _iIndex < 0 ? null : (String)viewAnimator.getChildAt (_iIndex).getTag ();
			actyCurrent									= sTagNew == null  ||  sTagNew.length () <= 0 ? 
															null : mgrActy.getActivity (sTagNew);
			OnResume									();
			
			SetLoadingVisible							(false, false);
		}
	}


	/**
	 * A null message keeps the current text. A negative background id leaves the background, 0
	 * makes it transparent and any other value is a resource. A clickable overlay takes the
	 * touches meant for the page beneath.
	 */
	public void SetLoadingParams (String _sMessage, int _idPopupBackground, boolean _bBlockUI)
	{
		if (txtvLoading != null  &&  _sMessage != null)
		{
			txtvLoading.setText						(_sMessage);
		}
		
		if (flayLoadingPopup != null  &&  _idPopupBackground >= 0)
		{
			if (_idPopupBackground == 0)
			{
				flayLoadingPopup.setBackgroundColor	(Color.TRANSPARENT);
			}
			else
			{
				flayLoadingPopup.setBackgroundResource (_idPopupBackground);
			}
		}
		
		flayLoading.setClickable					(_bBlockUI);
	}


	public void SetLoadingParamsOnUiThread (final String _sMessage, final int _idPopupBackground, final boolean _bBlockUI)
	{
		runOnUiThread (new Runnable() {
			public void run()
			{
				MT_iPageController.this.SetLoadingParams (_sMessage, _idPopupBackground, _bBlockUI);
			}
		});
	}


	/**
	 * Starts or stops the frame animation only when the overlay's first child is an ImageView
	 * holding an AnimationDrawable. INVISIBLE keeps the overlay's layout space, and hiding always
	 * clears the keep flag.
	 */
	public void SetLoadingVisible (boolean _bVisible, boolean _bKeepIndicator)
	{
		View viewTmp							= flayLoading.getChildAt(0);
        if (viewTmp != null  &&  viewTmp instanceof ImageView)
        {
            Drawable drawBack					= ((ImageView)viewTmp).getDrawable();
            if (drawBack != null  &&  drawBack instanceof AnimationDrawable)
            {
                AnimationDrawable animDraw		= (AnimationDrawable)drawBack;
                
                if (_bVisible)
                {
                    if (!animDraw.isRunning())
                    {
                        animDraw.start();
                    }
                }
                else
                {
                    if (animDraw.isRunning())
                    {
                        animDraw.stop();
                    }
                }
            }
        }

        if (_bVisible)
		{
        	flayLoading.setVisibility			(View.VISIBLE);
			bKeepLoadingIndicator				= _bKeepIndicator;
		}
		else
		{
			flayLoading.setVisibility			(View.INVISIBLE);
			bKeepLoadingIndicator				= false;
		}
	}


	/**
	 * Lets background code such as LoadData change the overlay, since the view calls must run on
	 * the UI thread.
	 */
	public void SetLoadingVisibleOnUiThread (final boolean _bVisible, final boolean _bKeepIndicator)
	{
		runOnUiThread (new Runnable() {
			public void run()
			{
				MT_iPageController.this.SetLoadingVisible (_bVisible, _bKeepIndicator);
			}
		});
	}
	
	
	public void SetNeedsReload()
	{
		// Only marks the state; the reload happens at the next LoadData, or in the child after
		// OnResume copies the value down.
		iDataLoad									= DATA_NEEDS_RELOAD;
	}


	public void UpdatePage (View _view)
	{
		// Adds the view only once; repeated calls just send focus to the current activity again.
		if (viewAnimator.indexOfChild (_view) < 0) 
		{
			SetLoadingVisible				(false, false);
			viewAnimator.addView 			(_view);
			viewAnimator.setDisplayedChild 	(viewAnimator.getChildCount () - 1);

			UpdateNavigationBar();
		}
		
		if (actyCurrent != null)
		{
			actyCurrent.onWindowFocusChanged (true);
		}
	}


	/**
	 * Used by pages pushed without _bUpdateNow to attach their decor view once ready; a null
	 * activity is ignored.
	 */
	public void UpdatePageOnUiThread (final Activity _acty)
	{
		if (_acty != null)
		{
			runOnUiThread (new Runnable() {
				public void run()
				{
		            Window window			= _acty.getWindow();
		            if (window != null)
		            {
		                View decor			= window.getDecorView ();
		                if (decor != null)
		                {
		                    MT_iPageController.this.UpdatePage (decor);
		                }
		            }
				}
			});
		}
	}
}
