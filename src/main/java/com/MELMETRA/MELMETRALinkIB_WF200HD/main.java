/*
 * Acts as the app's root activity. It builds one reusable launch intent per page, sets up local
 * storage and the host manager during initialization, and swaps pages into a single frame layout
 * on request. onCreate fills the intent table indexed by the PAGE_ constants. Initialize prepares
 * the media player service, then the local file store with its extension tables, then the host
 * manager, before calling Start. OnLoad starts the heartbeat and shows the main menu, SelectPage
 * is the one route for page changes, and the static AIRSTREAM field exposes the running instance
 * to other classes.
 */
package com.MELMETRA.MELMETRALinkIB_WF200HD;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.pelralia.lib.MTFileEntry;
import com.pelralia.lib.MTFileLocal;
import com.pelralia.lib.MTHostManager;
import com.pelralia.lib.MTUtil;
import com.pelralia.lib.MT_FileIO;
import com.pelralia.lib.MT_iMain;

import java.util.ArrayList;
import java.util.List;

public class main extends MT_iMain {	
	public static final int APP_ID							= 20120801;
	public static final int VERSION_ID						= 20130820;
	
	//page indices
	public static final int								PAGE_ALL_FILES		= 0;
	public static final int								PAGE_MUSIC			= 1;
	public static final int								PAGE_PHOTOS			= 2;
	public static final int								PAGE_VIDEOS			= 3;
	public static final int								PAGE_DOCUMENTS		= 4;
	public static final int								PAGE_LOCAL		    = 5;
	public static final int								PAGE_SETTINGS		= 6;	

	public static final int 	FILELIST_BACKGROUND_COLOR				= 0xffa0a0a0;
	public static final int 	FILELIST_TITLE_BACKGROUND_COLOR			= 0xffff8000;	// orange
	public static final int 	FILELIST_TITLE_BACKGROUND_RESOURCE		= 0;
	public static final int 	FILELIST_TITLE_IMAGE					= R.drawable.logo_title_gray;
	public static final int 	FILELIST_TITLE_TEXT						= 0;
	public static final int 	FILELIST_TITLE_TEXT_COLOR				= 0;
	
	public static final int 	MAINMENU_BACKGROUND_COLOR				= 0xffffa000;
	public static final int 	MAINMENU_BACKGROUND_RESOURCE			= 0;
	public static final int 	MAINMENU_TITLE_BACKGROUND_COLOR			= 0xff808080;
	public static final int 	MAINMENU_TITLE_BACKGROUND_RESOURCE		= 0;
	public static final int 	MAINMENU_TITLE_IMAGE					= R.drawable.logo_title;
	public static final int 	MAINMENU_TITLE_TEXT						= 0;
	public static final int 	MAINMENU_TITLE_TEXT_COLOR				= 0;
	public static final int 	MAINMENU_TITLE_VERSION_COLOR			= 0xffff8000;	// orange
	public static final int 	MAINMENU_TITLE_VERSION_SHADOW			= 0xff202020;
	public static final int		MAINMENU_TITLE_VERSION_PADDING_TOP		= 8;
	
	public static final int 	MAINMENU_ALL_LOCAL_FILES_TEXT			= R.string._AllFiles;
	public static final int 	MAINMENU_ALL_REMOTE_FILES_TEXT			= R.string._AllFiles;

	public static final boolean MAIN_QR_CONNECT							= false;
	/**
	 * Both values go to MTUtil.SetConnectionErrorMessage at the end of onCreate.
	 */
	public static final int 	MAIN_CONNECTION_ERROR_TITLE				= -1;
	public static final int 	MAIN_CONNECTION_ERROR_MESSAGE			= -1;
	public static final boolean MAIN_HIDE_EXTENSION						= false;
	public static final boolean MAIN_HAS_OTHERS_DIRECTORY				= true;
	/**
	 * Because this is null, the local store and the host manager both receive null as their
	 * directory argument; any non-null value would make the local store get an empty string
	 * instead, while the host manager would get the value itself.
	 */
	public static final String  MAIN_SINGLE_DIRECTORY					= null;
	
	public static final int 	SETTINGS_BACKGROUND_RESOURCE			= R.drawable.settings_bg;
	public static final int 	SETTINGS_BACKGROUND_COLOR				= 0;
	public static final int 	SETTINGS_TITLE_BACKGROUND_COLOR			= 0xffff8000;	// orange
	public static final int 	SETTINGS_TITLE_BACKGROUND_RESOURCE		= 0;
	public static final int 	SETTINGS_TITLE_IMAGE					= R.drawable.logo_title_gray;
	public static final int 	SETTINGS_TITLE_TEXT						= 0;
	public static final int 	SETTINGS_TITLE_TEXT_COLOR				= 0;

	
	public MTFileLocal				mtLocal;
	public MTHostManager			mtHostManager;
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance.
	 */
	public static main				AIRSTREAM;
	
	/**
	 * Built once in onCreate and reused, so extras put on one of these intents persist into later
	 * selections of the same page.
	 */
	private Intent[]				aIntents;
	private Intent					intnMenu;
	private FrameLayout				flayPage;

	/**
	 * Both are released in onDestroy only when non-null.
	 */
	protected Intent				intnP2PTunnel;
	protected ServiceConnection		sconP2PTunnel;
	
	//region Activity life cycle override
	@Override
	protected void onCreate(Bundle _bndlSavedInstanceState) {
		OnCreate(_bndlSavedInstanceState, 2000, 2);
		
		AIRSTREAM						= this;
		
		flayPage						= (FrameLayout) findViewById(R.id.flayMain);
		
		intnMenu						= new Intent(this, MainMenu.class);
		// SINGLE_TOP lets a menu that is already on top receive the intent again instead of
		// creating a second copy.
		intnMenu.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// The size of 7 must match the PAGE_ constants 0 to 6, because SelectPage uses the page
		// number directly as the index.
		aIntents						= new Intent[7];
		
		Intent								intn;

		// all files
		intn							= new Intent(this, FileList.class);
		aIntents[PAGE_ALL_FILES]		= intn;

		//music
		intn							= new Intent(this, FileList.class);
		// The four media pages carry a type filter and list subdirectories, while the all-files
		// page carries no extras.
		intn.putExtra("TypeFilter", MTFileEntry.FILE_TYPE_MUSIC);
		intn.putExtra("ListSubDir", true);
		aIntents[PAGE_MUSIC]			= intn;
		
		//photos
		intn							= new Intent(this, FileList.class);
		intn.putExtra("TypeFilter", MTFileEntry.FILE_TYPE_PHOTOS);
		intn.putExtra("ListSubDir", true);
		aIntents[PAGE_PHOTOS]			= intn;
		
		//videos
		intn							= new Intent(this, FileList.class);
		intn.putExtra("TypeFilter", MTFileEntry.FILE_TYPE_VIDEOS);
		intn.putExtra("ListSubDir", true);
		aIntents[PAGE_VIDEOS]			= intn;

		//documents
		intn							= new Intent(this, FileList.class);
		intn.putExtra("TypeFilter", MTFileEntry.FILE_TYPE_DOCUMENTS);
		intn.putExtra("ListSubDir", true);
		aIntents[PAGE_DOCUMENTS]		= intn;
		
		//local files
		intn                            = new Intent(this, FileList.class);

	    // The local page gets its extras only when SelectPage opens it, because the filter and
	    // start path depend on the requested type.
	    aIntents[PAGE_LOCAL]            = intn;
		
		//settings
		intn							= new Intent(this, Settings.class);
	    aIntents[PAGE_SETTINGS]         = intn;
	    
        // setFlags replaces existing flags, so each page intent ends up with exactly SINGLE_TOP;
        // every slot must be filled above, since an empty slot would throw here.
        for(int i = 0 ; i < aIntents.length ; i++){
        	aIntents[i].setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        
        MTUtil.SetConnectionErrorMessage(MAIN_CONNECTION_ERROR_TITLE, MAIN_CONNECTION_ERROR_MESSAGE);
	}
	
	@Override
	protected void onResume() {
		// we need to have network monitor always on
		StartNetworkMonitor();
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Unbinding before stopping matters, because stopService alone does not destroy a service
		// that is still bound.
		if(sconP2PTunnel != null){
			this.unbindService(sconP2PTunnel);
		}
		
		if(intnP2PTunnel != null){
			this.stopService(intnP2PTunnel);
		}
		
		super.onDestroy();
	}
	//endregion
	
	@Override
	protected void Initialize(){		
		super.Initialize();

		// The notification reopens this activity, and the service's completion callback calls
		// Start; Start is also called directly below once the host manager exists.
		InitMediaPlayerService(R.string.AppName,
				PendingIntent.getActivity(this, 0, new Intent(this, main.class), 0),
				new Notification(R.drawable.ic_stat_notify, getString(R.string.AppName), System.currentTimeMillis()),
				10,
				new MTUtil.MTBooleanCallback() {
						
					@Override
					public void OnResult(boolean _bResult) {
						main.this.Start();
					}
				});
			
		//initialize local instances
        boolean									bLocalReady = false;
		String									sDataFolder = null;
		int										iIdError = 0;
			
		// The local store's root is MTUtil.sAppDataPath with any trailing separator removed.
		if(MTUtil.GetExternalPath(this, sDataFolder, true, false)){
			mtLocal							= new MTFileLocal(this,
					MTUtil.RemoveTrailingFileSeparator(MTUtil.sAppDataPath), (MAIN_SINGLE_DIRECTORY == null) ?  null : "", true, false);
			
			if(mtLocal != null && mtLocal.IsReady()){
				mtLocal.SetMaxTransferCount(3);
					
				try {
					List<String> list = null;
					
					list = new ArrayList<String>();
					// Every extension in a group is enclosed by dots, including the first and
					// last, and the four groups are ordered music, photos, videos, documents.
					list.add(".aac.aif.m4a.mid.midi.mp3.ogg.wav.wma.");
					list.add(".bmp.gif.jpeg.jpg.png.");
					list.add(".3gp.asf.avi.divx.mkv.mov.mp4.mpeg.mpg.rm.rmvb.wmv.");
					list.add(".csv.doc.docx.epub.htm.html.odp.pdf.ppt.pptx.rtf.txt.xls.xlsx.");
					mtLocal.SetSupportedExtensions(list);
					
					list = new ArrayList<String>();
					// This second list uses the same dot-enclosed format and splits the document
					// extensions into six smaller groups.
					list.add("");
					list.add("");
					list.add("");
					list.add("");
					list.add("");
					list.add(".xls.xlsx.");
					list.add(".epub.htm.html.");
					list.add(".pdf.");
					list.add(".ppt.pptx.");
					list.add(".csv.rtf.txt.");
					list.add(".doc.docx.");
					mtLocal.SetExternalMime(list);
					
					// This is reached only when both setters return without throwing; either
					// caught exception leaves bLocalReady false, which leads to the forced exit
					// for a missing SD card below.
					bLocalReady					= true; 
				}
				catch (IllegalArgumentException _e) {
					_e.printStackTrace();
				}
				catch (UnsupportedOperationException _e) {
					_e.printStackTrace();
				}
			}
		}
		
		//start network interface
		if(bLocalReady){		
			// An alert appears only for a positive string resource id.
			if(iIdError > 0){
				MTUtil.ShowAlertOnUiThread(this, getString(R.string._Notification), getString(iIdError));
			}
			
			mtHostManager					= new MTHostManager(this, viuaMain, 5, MAIN_SINGLE_DIRECTORY, true, false);
			
			// A null manager forces an exit with a system-error message; otherwise Start runs.
			if(mtHostManager == null)
				MTUtil.ForcedExitOnUiThread(this, getString(R.string._ErrorSystem), getString(R.string._PleaseContactCS));
			else				
				Start();
		}
		else
			MTUtil.ForcedExitOnUiThread(this, getString(R.string._ErrorNoSDCard), getString(R.string._PleaseTryAgainLater));
	}
	
	/**
	 * SelectPage(-1, 0) opens the main menu, because any negative page selects intnMenu.
	 */
	@Override
	public void OnLoad(){
		//start heart beat
		StartHeartBeat(1000);

		//open main menu
		SelectPage(-1, 0);
	}
	
	@Override
	public void SaveSettings(){
		SharedPreferences							prfs = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor					edit = prfs.edit();
		
		edit.commit();
	}

	/**
	 * Returns the host manager's file access, or null when there is no manager or it yields none;
	 * only a non-null result copies MTUtil.sWiFiBSSID into sCurrentBSSID.
	 */
	public MT_FileIO GetHostFileIO(){
		MT_FileIO									mtResult = null;
		
		if(mtHostManager != null){
			mtResult								= mtHostManager.GetFileIO();
			
			if(mtResult != null)
				sCurrentBSSID						= MTUtil.sWiFiBSSID;
		}
		
		return mtResult;
	}

	/**
	 * Negative pages open the menu, pages 0 to 6 open their stored intent, and larger values open
	 * nothing. For example, SelectPage(5, -1) opens local files with no directory lookup and no
	 * subdirectory listing, while SelectPage(5, t) for any other t starts at mtLocal's directory
	 * for type t and lists subdirectories.
	 */
	public void SelectPage(int _iPage, int _iParam){
		Intent										intn = null;
		
		//get intent by page no.
		if(_iPage < 0)
			intn									= intnMenu;
		else if(_iPage < aIntents.length)
			intn									= aIntents[_iPage];
		
		//open selected page
		if(intn != null){
			if(_iPage == PAGE_LOCAL){
				boolean									bAllFiles = (_iParam == -1);
	
				// These puts overwrite whatever the previous local selection left on the same
				// reused intent; -1 itself is stored as the filter for all files.
				intn.putExtra("TypeFilter", _iParam);
				// mtLocal is dereferenced only for a specific type, so it must have been created
				// in Initialize before a typed local page is requested.
				intn.putExtra("InitPath", (bAllFiles) ?  "" : mtLocal.GetDirectoryPathByType(_iParam));
				intn.putExtra("ListSubDir", (bAllFiles) ? false : true);
				intn.putExtra("Local", true);
			}
			
			MTUtil.ShowIntentPage(this, flayPage, intn);
		}
	}

	public void QRConnect(String _sUID){
		return;
	}
}
