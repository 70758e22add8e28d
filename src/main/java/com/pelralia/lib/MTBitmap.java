/*
 * Holds one bitmap and fills it in the background. LoadUrl cancels any running load, remembers the
 * target view and result callback, and starts an AsyncTask with ten arguments in fixed positions.
 * The task unpacks them, picks a file, URL or cached loader, and on completion reports to
 * hdlrLoadUrl, which swaps in the new bitmap and forwards it to the view callback. Only one task
 * is tracked at a time.
 */
package com.pelralia.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

@SuppressLint("NewApi")
public class MTBitmap {	
	///////////////////////////////////////////////////////////////////////////
	//members
	///////////////////////////////////////////////////////////////////////////
	protected Bitmap							bmapData					= null;
	/**
	 * The task started by the latest LoadUrl call.
	 */
	protected MTBitmapLoadUrlTask				mtBitmapLoadUrlTask;
	
	protected MTImageView					mt_ImageView;
	protected MTImageView.MTImageViewCallback	hdlr_Result;
	
	///////////////////////////////////////////////////////////////////////////
	//callbacks
	///////////////////////////////////////////////////////////////////////////
	protected MTBitmapCallback					hdlrLoadUrl					= new MTBitmapCallback() {
		
		@Override
		public void OnLoadEnd(String _sPath, String _sUrl, Bitmap _bmap) {
				// Recycles the held bitmap when a new one replaces it; after a null result a
				// view may still show the old one, so it is only dropped.
				if(_bmap != null)
					Recycle();
				bmapData							= _bmap;
				
				if(hdlr_Result != null)
					hdlr_Result.OnLoadEnd(mt_ImageView, bmapData);
		}
		
		@Override
		public void OnLoadBegin() {
			Recycle();
		}
	};
	
	///////////////////////////////////////////////////////////////////////////
	//public methods
	///////////////////////////////////////////////////////////////////////////
	public Bitmap BitmapData(){
		return bmapData;
	}

	/**
	 * Cancelling first makes AsyncTask call onCancelled instead of onPostExecute on the older
	 * task, so the view and callback stored next do not receive its result.
	 */
	public void LoadUrl(Context _cntx, String _sPath, String _sUrl, int _iWidth, int _iHeight, int _idDefault, long _lModified, boolean _bAllowNull, boolean _bFile, MTImageView _mtImageView, MTImageView.MTImageViewCallback _callback){
		if(mtBitmapLoadUrlTask != null){
			mtBitmapLoadUrlTask.cancel(true);
			mtBitmapLoadUrlTask				= null;
		}
		
		mtBitmapLoadUrlTask = new MTBitmapLoadUrlTask();
		if(mtBitmapLoadUrlTask != null){
			mt_ImageView					= _mtImageView;
			hdlr_Result						= _callback;
			// The argument order must match the indices read in doInBackground: context, path,
			// URL, width, height, default id, modified time, allow-null flag, file flag, callback.
			mtBitmapLoadUrlTask.execute(_cntx, _sPath, _sUrl, _iWidth, _iHeight, _idDefault, _lModified, _bAllowNull, _bFile, hdlrLoadUrl);
		}
	}
	
	/**
	 * Clearing the field after recycling makes repeated calls harmless and keeps BitmapData from
	 * returning a recycled bitmap.
	 */
	public void Recycle(){
		if(bmapData != null){
			bmapData.recycle();
			bmapData						= null;
		}
	}
	
	protected interface MTBitmapCallback{
		public void OnLoadEnd(String _sPath, String _sUrl, Bitmap _bmap);
		public void OnLoadBegin();
	}
	
	protected class MTBitmapLoadUrlTask extends AsyncTask<Object, Void, Bitmap>{
		private Context							cntx;
		private int								iWidth, iHeight, idDefault;
		private String 							sPath, sUrl;
		private boolean 						bAllowNull, bFile;
		private MTBitmapCallback				hdlr_Callback;
		
		@Override
		protected Bitmap doInBackground(Object... _objs){
			Bitmap									bmap = null;
			Integer									iParam;
			Boolean									bParam;
			Long									lParam;
			
			cntx									= (Context) _objs[0];
			sPath									= (String) _objs[1];
			sUrl									= (String) _objs[2];
			// The flags and the callback are read before the URL check, so onPostExecute has them
			// even when nothing loads; a null flag counts as false.
			bParam									= (Boolean) _objs[7];
			bAllowNull								= (bParam == null) ? false : bParam; 
			bParam									= (Boolean) _objs[8];
			bFile									= (bParam == null) ? false : bParam; 
			hdlr_Callback							= (MTBitmapCallback) _objs[9];
			
			// With a null URL the result is null, and it reaches the callback only when null
			// results are allowed.
			if(sUrl != null){
				iParam								= (Integer) _objs[3];
				iWidth								= (iParam == null) ? 0 : iParam;
				iParam								= (Integer) _objs[4];
				iHeight								= (iParam == null) ? 0 : iParam;
				iParam								= (Integer) _objs[5];
				idDefault							= (iParam == null) ? 0 : iParam;
				lParam								= (Long) _objs[6];
				
				// The file flag takes precedence; otherwise a null path means a direct URL load
				// and a non-null path a cached load, with a missing modified time sent as 0.
				if(bFile)
					bmap							= MTLoader.LoadBitmapFromFile(cntx, sUrl, iWidth, iHeight, idDefault);
				else if(sPath == null)
					bmap							= MTLoader.LoadBitmapFromUrl(cntx, sUrl, iWidth, iHeight, idDefault);
				else
					bmap							= MTLoader.LoadBitmapCached(cntx, sPath, sUrl, iWidth, iHeight, idDefault, (lParam == null) ? 0L : lParam);
			}
			
			return bmap;
		}

		@Override
		protected void onPostExecute(Bitmap _bmap){
			// A null bitmap is dropped without a callback unless bAllowNull was true.
			if(bAllowNull || (_bmap != null))
				hdlr_Callback.OnLoadEnd(sPath, sUrl, _bmap);
		}
		
		@Override
		protected void onCancelled(){
		}
	}	
}
