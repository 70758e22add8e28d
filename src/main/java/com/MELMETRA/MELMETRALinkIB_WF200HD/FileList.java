/*
 * Shows a browsable file list for device storage or for a host's files, and carries out copy,
 * move, rename, delete, new-directory, upload and download on it. A popup stores the chosen
 * command in iActionCommand along with its source path. LoadData then runs that command through
 * mt_FileIO, or issues a listing. Listing results reach hdlrList on the UI thread, where they are
 * sorted and de-duplicated into aList and shown as the only child group of lstvList. A bottom
 * toolbar handles paste and transfer. Its visibility sets the list height and tells LoadData
 * whether to paste or only list.
 */
package com.MELMETRA.MELMETRALinkIB_WF200HD;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.lib.MTBitmap;
import com.pelralia.lib.MTFileEntry;
import com.pelralia.lib.MTFileTransfer;
import com.pelralia.lib.MTImageView;
import com.pelralia.lib.MTImageViewer;
import com.pelralia.lib.MTListAdapter;
import com.pelralia.lib.MTListView;
import com.pelralia.lib.MTLoader;
import com.pelralia.lib.MTMediaPlayer;
import com.pelralia.lib.MTPopup;
import com.pelralia.lib.MTUtil;
import com.pelralia.lib.MT_FileIO;
import com.pelralia.lib.MT_iMain;
import com.pelralia.lib.MT_iPageController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class FileList extends MT_iPageController
{
	/**
	 * Each FILE_ACTION value is a pending command held in iActionCommand. It is also the command
	 * id of a popup item, so the popup callback stores the chosen id as it is. NONE means nothing
	 * is pending, and then a row click opens the file instead of toggling its selection.
	 */
	private static final int FILE_ACTION_NONE = 0;
	private static final int FILE_ACTION_COPY = 1;
	private static final int FILE_ACTION_CREATE_DIRECTORY = 2;
	private static final int FILE_ACTION_DELETE = 3;
	private static final int FILE_ACTION_DOWNLOAD = 4;
	private static final int FILE_ACTION_MOVE = 5;
	private static final int FILE_ACTION_RENAME = 6;
	private static final int FILE_ACTION_UPLOAD = 7;
	/**
	 * The DIR_ variants act on a directory row in the list, and PATH_RENAME acts on the directory
	 * being shown. They pick a different error text in DefaultActionErrorMessage. For PATH_RENAME
	 * they also pick a different base path for the new name and a different path to reload.
	 */
	private static final int FILE_ACTION_DIR_MOVE = 8;
	private static final int FILE_ACTION_DIR_RENAME = 9;
	private static final int FILE_ACTION_PATH_RENAME = 10;

	/**
	 * LIST_HEADER_HEIGHT sets the group header height, the width of the header's action button
	 * (the back button is 10 wider) and the minimum height of directory rows.
	 */
	private static final int LIST_HEADER_HEIGHT = 40;
	private static final int LIST_ROW_HEIGHT = 50;
	private static final int TOOLBAR_HEIGHT = 45;

	/**
	 * Command ids of the capture items in the upload popup; InitPopups maps each to an MTFileEntry
	 * type.
	 */
	private static final int UPLOAD_AUDIO = 0;
	private static final int UPLOAD_PHOTO = 1;
	private static final int UPLOAD_VIDEO = 2;

	/**
	 * Listing includes subdirectories for a type filter. OnResume forces it false when no filter
	 * is set, and while it is true the header hides both its back and action buttons.
	 */
	private boolean bListSubDir;
	/**
	 * Lists device storage through main.AIRSTREAM.mtLocal instead of the host. It also chooses the
	 * offered transfer direction: upload from a local list, download from a host list.
	 */
	private boolean bLocal;
	/**
	 * Set when a listing comes back empty with status 404. It hides the header action button and
	 * makes the empty list show the no-storage text.
	 */
	private boolean bNoStorageMedia;
	/**
	 * Lets a burst of finished transfers schedule only one reload; the reload button's listener
	 * clears it.
	 */
	private boolean bReloading;
	private int iActionCommand;
	/**
	 * aList index of the row whose action popup is open, or -1 for the directory header.
	 * GetUrlList reuses it for the clicked entry's position inside the playlist it builds.
	 */
	private int iActionListIndex;
	/**
	 * Holds, depending on the running flow, the source entry's type, the request code of a capture
	 * activity, or the external MIME id of a file fetched for another app.
	 */
	private int iActionType;
	private int iTypeFilter;
	/**
	 * Row icon per entry type, indexed by MTFileEntry.iType, so each type value used in a row must
	 * be an index of this six-element array.
	 */
	private int[] idTypeIcons;
	private MTPopup popuAction;
	private MTPopup popuUpload;
	private FrameLayout flayToolbar;
	private ImageView imgvCancel;
	private ImageView imgvMainMenu;
	private ImageView imgvReload;
	private ImageView imgvSelectAll;
	private ImageView imgvUpload;
	private Intent intnPlayer;
	private Intent intnViewer;
	/**
	 * These are the list view's own backing lists. hdlrList refills them with one header string
	 * and aList as the only child list, so a child position is also an aList index.
	 */
	private List<List<Object>> a_Children;
	private List<Object> a_Group;
	/**
	 * Rows store their child position as their view id, so click handlers index this list with
	 * View.getId().
	 */
	private List<Object> aList;
	/**
	 * aFileAction is rebuilt on each OnResume for the current side; the path, root and directory
	 * lists are built once in InitPopups.
	 */
	private List<Object> aFileAction;
	private List<Object> aDirectoryAction;
	private List<Object> aPathAction;
	private List<Object> aRootAction;
	private MTListView lstvList;
	private MT_FileIO mt_FileIO;
	/**
	 * Source of the pending command. It holds the name shown in confirmations and the full path.
	 * For renames it also keeps the old extension, which is appended to the new name.
	 */
	private String sActionSourceExtension;
	private String sActionSourceName;
	private String sActionSourcePath;
	/**
	 * Both are read from mt_FileIO after each listing. An empty sParentPath means the root is
	 * shown, and sCurrentPath stays null until the first listing arrives.
	 */
	private String sCurrentPath;
	private String sInitPath;
	/**
	 * Path that the next listing opens, or the target path of a create or rename. When it is null,
	 * LoadData starts at RootPath plus sInitPath.
	 */
	private String sNewPath;
	private String sParentPath;
	/**
	 * Local temporary copy of a host file opened in another app; OnResume deletes it when the page
	 * becomes active again.
	 */
	private String sOpenPath;
	private TextView txtvAction;
	
	private Comparator<Object> cmprSort;
	private View.OnClickListener hdlrAction;
	private View.OnClickListener hdlrDirBarBack;
	private View.OnClickListener hdlrDirBarAction;
	private View.OnClickListener hdlrSelection;
	private MTPopup.MTPopupCallback hdlrActionCallback;
	private MTUtil.MTBooleanCallback hdlrActionResult;
	private MTUtil.MTStringCallback hdlrInput;
	private MTLoader.MTLoaderCallback hdlrList;
	private MTFileTransfer.MTFileTransferCallback hdlrOpen;
	private MTFileTransfer.MTFileTransferCallback hdlrTransfer;
	private MTImageView.MTImageViewCallback hdlrThumbnail;
	private Runnable rnblActionResult;
	private Runnable rnblProcessing;
	private Runnable rnblRefresh;
	private Runnable rnblReload;
	private Runnable rnblTransfer;
	
	@Override
	protected void onCreate(Bundle _bndlSavedInstanceState)
	{
		OnCreate(main.SELF, _bndlSavedInstanceState, 0, false);

		// One player intent serves both music lists and single videos; the list extras are
		// overwritten on every open.
		intnPlayer = new Intent(this, MTMediaPlayer.class);
		intnPlayer.putExtra("MonitorNetwork", true);
		intnPlayer.putExtra("PlayRewindTime", 30000);
		
		intnViewer = new Intent(this, MTImageViewer.class);

		idTypeIcons = new int[6];
		idTypeIcons[MTFileEntry.FILE_TYPE_DIRECTORY] = R.drawable.list_directory;
		idTypeIcons[MTFileEntry.FILE_TYPE_MUSIC] = R.drawable.list_music;
		idTypeIcons[MTFileEntry.FILE_TYPE_PHOTOS] = R.drawable.list_photos;
		idTypeIcons[MTFileEntry.FILE_TYPE_VIDEOS] = R.drawable.list_videos;
		idTypeIcons[MTFileEntry.FILE_TYPE_DOCUMENTS] = R.drawable.list_documents;
		idTypeIcons[MTFileEntry.FILE_TYPE_UNKNOWN] = R.drawable.list_unknown;

		// FILE_TYPE_ALL (-1) means no type filter. Entries then open their action popup instead of
		// being selectable for transfer.
		iTypeFilter = MTFileEntry.FILE_TYPE_ALL;
		bListSubDir = false;
		bLocal = false;
		sInitPath = "";
		sNewPath = null;
		sOpenPath = null;

		// aList must exist before the handlers run, since they index into it.
		aList = new ArrayList<Object>();

		// ClearAction gives the action fields empty strings rather than null; later code calls
		// length() on sActionSourcePath without a null check.
		ClearAction();
		// InitHandlers must come before InitPopups, because popuAction is built with
		// hdlrActionCallback and would otherwise receive null.
		InitHandlers();
		InitPopups();
		InitRunnables();

		// The key is type, extension, ".", path, compared as strings, so rows group by type, then
		// by extension, then by path. Two entries with one path normally share type and extension,
		// so sorting places them next to each other, which the de-duplication in hdlrList relies
		// on.
		cmprSort = new Comparator<Object>() {
			@Override
			public int compare(Object _obj1, Object _obj2) {
				MTFileEntry o = (MTFileEntry)_obj1;
				String s1 = new StringBuilder().append(o.iType).append(o.sExtension).append(".").append(o.sPath).toString();
				o = (MTFileEntry)_obj2;
				String s2 = new StringBuilder().append(o.iType).append(o.sExtension).append(".").append(o.sPath).toString();
				return s1.compareTo(s2);
			}
		};

		// Vertical page: 60-high title bar, then the list, then the toolbar, which starts hidden.
		LinearLayout llay = new LinearLayout(this);
		llay.setOrientation(LinearLayout.VERTICAL);
		viewAnimator.addView(llay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		FrameLayout flay = new FrameLayout(this);
		flay.setBackgroundColor(0xffff8000);
		flay.setPadding(6, 0, 6, 0);
		llay.addView(flay, ViewGroup.LayoutParams.MATCH_PARENT, 60);
		
		ImageView imgv = new ImageView(this);
		imgv.setImageResource(R.drawable.mt_h30_left_white);
		flay.addView(imgv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));

		imgvMainMenu = new ImageView(this);
		imgvMainMenu.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View _view) {
				main.AIRSTREAM.SelectPage(-1, 0);
			}
		});
		FrameLayout.LayoutParams layp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		layp.leftMargin = 15;
		flay.addView(imgvMainMenu, layp);

		FrameLayout.LayoutParams laypTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		laypTitle.gravity = Gravity.CENTER;
		imgv = new ImageView(this);
		imgv.setImageResource(R.drawable.logo_title_gray);
		flay.addView(imgv, laypTitle);
		
		imgvUpload = new ImageView(this);
		imgvUpload.setImageResource(R.drawable.mt_barb_add);
		imgvUpload.setScaleType(ImageView.ScaleType.CENTER);
		imgvUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _vw) {
				// A pending selection or command is dropped before a capture starts, because the
				// capture flow reuses the action fields.
				ClearSelection(false);
				popuUpload.Show(_vw, 240);
			}
		});
		// The upload button is kept 40 from the right edge so it sits beside the 40-wide reload
		// button.
		FrameLayout.LayoutParams laypUpload = new FrameLayout.LayoutParams(40, 40);
		laypUpload.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		laypUpload.rightMargin = 40;
		flay.addView(imgvUpload, laypUpload);
		
		imgvReload = new ImageView(this);
		imgvReload.setImageResource(R.drawable.mt_barb_reload);
		imgvReload.setScaleType(ImageView.ScaleType.CENTER);
		imgvReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Clearing bReloading lets the next finished transfer schedule another reload.
				bReloading = false;
				// Before the page's first listing has arrived there is no current path; that
				// listing, still to come, shows the page.
				if (mt_FileIO == null || sCurrentPath != null)
					LoadPath(mt_FileIO == null ? "" : mt_FileIO.GetDirectoryPath(sCurrentPath));
			}
		});
		flay.addView(imgvReload, new FrameLayout.LayoutParams(40, 40, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
		
		lstvList = new MTListView(this, null);
		lstvList.EmptyTextView().setText(R.string._Loading);
		llay.addView(lstvList);
		a_Group = lstvList.Group();
		a_Children = lstvList.Children();
		// The adapter builds one header view per group and one row per MTFileEntry, reusing
		// recycled views where it can.
		lstvList.Init(new MTListAdapter(this, a_Group, a_Children, true) {
			@Override
			public View getGroupView(int _iGroupPosition, boolean _bExpand, View _viewConvert, ViewGroup _parent)
			{
				TableLayout tlayResult = null;
				int i;
				ImageView imgvBack;
				TextView txtvDirectory;
				ImageView imgvAction;

				// A recycled header is unpacked by child position, following the fixed layout
				// built in the else branch.
				if (_viewConvert != null && _viewConvert.getId() == 1100) {
					tlayResult = (TableLayout)_viewConvert;
					TableRow trow = (TableRow)tlayResult.getChildAt(0);
					imgvBack = (ImageView)trow.getChildAt(0);
					txtvDirectory = (TextView)trow.getChildAt(1);
					imgvAction = (ImageView)trow.getChildAt(2);	
				} else {
					tlayResult = new TableLayout(cntx_Parent);
					tlayResult.setBackgroundColor(0xffa0a0a0);
					tlayResult.setClickable(true);
					tlayResult.setColumnShrinkable(1, true);
					tlayResult.setColumnStretchable(1, true);
					tlayResult.setId(1200);
					tlayResult.setPadding(0, 5, 0, 5);
					
					TableRow trow = new TableRow(cntx_Parent);
					tlayResult.addView(trow);
					
					imgvBack = new ImageView(cntx_Parent);
					imgvBack.setImageResource(R.drawable.list_back);
					imgvBack.setOnClickListener(hdlrDirBarBack);
					imgvBack.setScaleType(ImageView.ScaleType.CENTER);
					trow.addView(imgvBack, LIST_HEADER_HEIGHT + 10, ViewGroup.LayoutParams.MATCH_PARENT);
				
					txtvDirectory = new TextView(cntx_Parent);
					txtvDirectory.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					txtvDirectory.setGravity(Gravity.CENTER_VERTICAL);
					txtvDirectory.setPadding(5, 0, 0, 0);
					txtvDirectory.setSelected(true);
					txtvDirectory.setShadowLayer(0.2f, 0, 1.0f, 0xff202020);
					txtvDirectory.setSingleLine();
					txtvDirectory.setTextColor(0xffffffff);
					txtvDirectory.setTextSize(18);
					txtvDirectory.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					trow.addView(txtvDirectory);
					
					imgvAction = new ImageView(cntx_Parent);
					imgvAction.setImageResource(R.drawable.mt_barb_menu);
					imgvAction.setOnClickListener(hdlrDirBarAction);
					imgvAction.setScaleType(ImageView.ScaleType.CENTER);
					trow.addView(imgvAction, LIST_HEADER_HEIGHT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				
				if (tlayResult != null) {
					// The header string comes from hdlrList; a null group collapses the text to
					// zero height.
					String s = (String)getGroup(_iGroupPosition);
					if (s == null) {
						txtvDirectory.setHeight(0);
						txtvDirectory.setText("");
					} else {
						txtvDirectory.setHeight(LIST_HEADER_HEIGHT);
						txtvDirectory.setText(s);
					}
					// Back is shown only for a plain listing below the root. The action button is
					// shown only for a plain listing with storage present.
					i = View.INVISIBLE;
					int j = View.INVISIBLE;
					if (!bListSubDir) {
						if (sParentPath.length() > 0) {
							i = View.VISIBLE;
						}
						if (!bNoStorageMedia) {
							j = View.VISIBLE;
						}
					}
					imgvBack.setVisibility(i);
					imgvAction.setVisibility(j);
				}
				
				return tlayResult;
			}
			
			@Override
			public View getChildView(int _iGroupPosition, int _iChildPosition, boolean _bLastChild, View _viewConvert, ViewGroup _parent)
			{
				TableLayout tlayResult = null;
				boolean b;
				ProgressBar prgbTransfer;
				TableRow trow1, trow2;
				TextView txtvName, txtvSize, txtvTimeStamp;
				TableLayout tlay;
				ImageView imgvAction;
			
				// Each bind inserts a new thumbnail view at index 0 of the first row. A recycled
				// row then holds three children, so the old thumbnail is removed before the parts
				// are located.
				if (_viewConvert != null && _viewConvert.getId() == 1200) {
					tlayResult = (TableLayout)_viewConvert;
					trow1 = (TableRow)tlayResult.getChildAt(0);
					if (trow1.getChildCount() > 2) {
						trow1.removeViewAt(0);
					}
					LinearLayout llay = (LinearLayout)trow1.getChildAt(0);
					txtvName = (TextView)llay.getChildAt(0);
					
					tlay = (TableLayout)llay.getChildAt(1);
					trow2 = (TableRow)tlay.getChildAt(0);
					FrameLayout flay = (FrameLayout)trow2.getChildAt(0);
					txtvTimeStamp = (TextView)flay.getChildAt(0);
					prgbTransfer = (ProgressBar)flay.getChildAt(1);
					txtvSize = (TextView)trow2.getChildAt(1);

					imgvAction = (ImageView)trow1.getChildAt(1);
				} else {
					tlayResult = new TableLayout(cntx_Parent);
					tlayResult.setColumnShrinkable(1, true);
					tlayResult.setColumnStretchable(1, true);
					tlayResult.setId(1200);
					
					trow1 = new TableRow(cntx_Parent);
					tlayResult.addView(trow1);
					
					LinearLayout llay = new LinearLayout(cntx_Parent);
					llay.setOrientation(LinearLayout.VERTICAL);
					llay.setPadding(5, 3, 5, 5);
					trow1.addView(llay);
					
					txtvName = new TextView(cntx_Parent);
					txtvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					txtvName.setGravity(Gravity.CENTER_VERTICAL);
					txtvName.setSelected(true);
					txtvName.setShadowLayer(0.2f, 0, 1.0f, 0xffffffff);
					txtvName.setSingleLine(true);
					txtvName.setTextColor(0xff000080);
					txtvName.setTextSize(16);
					llay.addView(txtvName);
					
					tlay = new TableLayout(cntx_Parent);
					tlay.setColumnShrinkable(0, true);
					tlay.setColumnStretchable(0, true);
					llay.addView(tlay);
					
					trow2 = new TableRow(cntx_Parent);
					tlay.addView(trow2);
	
					FrameLayout flay = new FrameLayout(cntx_Parent);
					trow2.addView(flay);
					
					txtvTimeStamp = new TextView(cntx_Parent);
					txtvTimeStamp.setEllipsize(TextUtils.TruncateAt.END);
					txtvTimeStamp.setMinHeight(14);
					txtvTimeStamp.setSingleLine(true);
					txtvTimeStamp.setTextColor(0xff606060);
					txtvTimeStamp.setTextSize(11);
					flay.addView(txtvTimeStamp);

					// The progress bar shares a FrameLayout with the timestamp so it can take the
					// timestamp's place while a transfer runs.
					prgbTransfer = new ProgressBar(cntx_Parent, null, android.R.attr.progressBarStyleHorizontal);
					prgbTransfer.setMax(100);
					prgbTransfer.setPadding(0, 5, 0, 0);
					prgbTransfer.setVisibility(View.GONE);
					flay.addView(prgbTransfer, ViewGroup.LayoutParams.MATCH_PARENT, 12);
					
					txtvSize = new TextView(cntx_Parent);
					txtvSize.setEllipsize(TextUtils.TruncateAt.END);
					txtvSize.setGravity(Gravity.RIGHT);
					txtvSize.setMinWidth(50);
					txtvSize.setPadding(0, 0, 3, 0);
					txtvSize.setSingleLine(true);
					txtvSize.setTextColor(0xff606060);
					txtvSize.setTextSize(11);
					trow2.addView(txtvSize);
					
					imgvAction = new ImageView(cntx_Parent);
					TableRow.LayoutParams layp = new TableRow.LayoutParams();
					layp.gravity = Gravity.CENTER;
					trow1.addView(imgvAction, layp);
				}

				if (tlayResult != null) {
					b = false;

					MTFileEntry entry = (MTFileEntry)getChild(_iGroupPosition, _iChildPosition);
					// A missing entry leaves a blank row with no action button.
					if (entry == null) {
						txtvName.setText("");
						txtvTimeStamp.setText("");
						txtvSize.setText("");
						imgvAction.setVisibility(View.GONE);
					} else {
						int i;

						imgvAction.setVisibility(View.VISIBLE);
						// With no filter, the action button opens the action popup through
						// hdlrAction. With a filter, it toggles transfer selection, and its icon
						// shows upload for local lists and download for host lists.
						if (iTypeFilter == MTFileEntry.FILE_TYPE_ALL) {
							i = R.drawable.mt_lstv_detail_disclosure;
							imgvAction.setOnClickListener(hdlrAction);
						} else {
							if (bLocal) {
								i = R.drawable.mt_butn_upload_disabled;
							} else {
								i = R.drawable.mt_butn_download_disabled;
							}
							imgvAction.setOnClickListener(hdlrSelection);
						}
						// The child position stored as the view id is read back by hdlrAction and
						// hdlrSelection as an aList index.
						imgvAction.setId(_iChildPosition);
						imgvAction.setImageResource(i);

						MTImageView iv = new MTImageView(cntx_Parent, ImageView.ScaleType.FIT_CENTER, 50, 50, false);
						iv.setId(_iChildPosition);
						iv.setOnClickListener(hdlrSelection);
						trow1.addView(iv, 0, new TableRow.LayoutParams(50, ViewGroup.LayoutParams.MATCH_PARENT));
						iv.SetImageScaleType(ImageView.ScaleType.CENTER);
						iv.SetImageResource(idTypeIcons[entry.iType]);
						// A thumbnail loads once per entry. The first bind starts MTBitmap.LoadUrl
						// with base path plus thumbnail path and keeps the loader on the entry.
						// Later binds show its bitmap once it exists, and hdlrThumbnail refreshes
						// the list when one arrives. Until then the type icon stays.
						if (entry.iType == MTFileEntry.FILE_TYPE_PHOTOS && entry.sThumbnail != null && entry.sThumbnail.length() > 0){ 
							if (entry.mtThumbnail == null) {
								entry.mtThumbnail = new MTBitmap();
								entry.mtThumbnail.LoadUrl(cntx_Parent, null, MTUtil.EscapeUrlString(mt_FileIO.GetBasePath() + entry.sThumbnail), 50, 50, 0, entry.lTimeStamp, true, bLocal || entry.IsAsset(), null, hdlrThumbnail);
								Log.e("FileList", "getChildView: [" + String.valueOf(_iGroupPosition) + ", " + String.valueOf(_iChildPosition) + "] " + entry.sName);
							} else {
								Bitmap bm = entry.mtThumbnail.BitmapData();
								if (bm != null) {
									iv.SetImageScaleType(ImageView.ScaleType.FIT_CENTER);
									iv.SetImageBitmap(bm);
								}
							}
						}

						txtvName.setText(entry.sName);
						// Directory rows hide the timestamp and size row and take the header
						// height instead.
						if (entry.iType == MTFileEntry.FILE_TYPE_DIRECTORY) {
							txtvSize.setText("");
							txtvName.setMinHeight(LIST_HEADER_HEIGHT);
							trow2.setVisibility(View.GONE);
						} else {
							txtvName.setMinHeight(26);
							trow2.setVisibility(View.VISIBLE);
							txtvTimeStamp.setText(entry.sTimeStamp);
							txtvSize.setText(entry.sSize);
						}
						// While a transfer runs, the progress bar replaces the timestamp and
						// UpdateProgress fills the bar and labels. The refreshes from OnHeartBeat
						// keep it moving.
						if (entry.mt_FileTransfer != null && entry.mt_FileTransfer.IsRunning()) {
							txtvTimeStamp.setVisibility(View.INVISIBLE);
							prgbTransfer.setVisibility(View.VISIBLE);
                            entry.mt_FileTransfer.UpdateProgress(prgbTransfer, txtvSize, txtvTimeStamp);
						} else {
							txtvTimeStamp.setVisibility(View.VISIBLE);
							txtvSize.setVisibility(View.VISIBLE);
							prgbTransfer.setVisibility(View.INVISIBLE);
						}

						if (entry.bSelected) {
							b = true;
						}  
					}

					// Selected rows get a highlight colour; other rows alternate backgrounds by
					// even or odd position.
					if (b) {
						tlayResult.setBackgroundColor(0xa0ffc060);
					} else {
						tlayResult.setBackgroundResource(_iChildPosition % 2 == 0 ? R.drawable.list_cell_bg_odd : R.drawable.list_cell_bg_even);
					}
					tlayResult.setPadding(0, 0, 5, 0);
				}
				
				return tlayResult;
			}
		}, new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView _lstv, View _vw, int _iGroupPosition, int _iChildPosition, long _id)
			{
				try {
					// The list has one group, whose child list is aList.
					MTFileEntry entry = (MTFileEntry)a_Children.get(_iGroupPosition).get(_iChildPosition);
					if (entry != null && mt_FileIO != null) {
						// Directories always navigate, even while a command is pending. Files
						// toggle selection when a command is pending, offer to stop a running
						// transfer, and otherwise open.
						if (entry.IsDirectory()) {
							lstvList.ResetScrollPosition();
							LoadPath(entry.sPath);
						} else if (iActionCommand != FILE_ACTION_NONE) {
							ToggleSelection(_iChildPosition);
						} else if (entry.mt_FileTransfer != null && entry.mt_FileTransfer.IsRunning()) {
							// Stop the running transfer
							final MTFileEntry p = entry;
							MTUtil.ShowConfirmation(ctrl_This,
									getString(bLocal ? R.string._ConfirmStopUpload : R.string._ConfirmStopDownload),
									entry.sName,
									null, null,
									new MTUtil.MTBooleanCallback() {
										@Override
										public void OnResult(boolean _bResult) {
											if (_bResult && p.mt_FileTransfer != null) {
												p.mt_FileTransfer.Abort();
											}
										}
									});
						} else {
							// Entries with no external MIME open in this app's player or viewer.
							// Others go to another app.
							if (entry.iExternalMime == MTUtil.MIME_NONE) {
								List<Object> aResult;
								switch (entry.iType) {
								case MTFileEntry.FILE_TYPE_MUSIC:
									// Music opens as a playlist of every music entry in this
									// directory, starting at the clicked one. GetUrlList returns
									// titles and URLs and sets iActionListIndex to the clicked
									// entry's place among them. An empty directory gives an empty
									// result, which fails the size check, so nothing opens.
									aResult = GetUrlList(a_Children.get(_iGroupPosition), MTFileEntry.FILE_TYPE_MUSIC, _iChildPosition);
									if (intnPlayer != null && iActionListIndex >= 0) {
										if (aResult != null && aResult.size() == 2) {
											intnPlayer.putExtra("TitleList", (String[])aResult.get(0));
											intnPlayer.putExtra("UrlList", (String[])aResult.get(1));
											intnPlayer.putExtra("CurrentIndex", iActionListIndex);
											intnPlayer.putExtra("Type", 1);
											PushPage(intnPlayer, 0, true, false);
									    }
									}
									break;
									
								// Photos open in the viewer with the same list building as music.
								// LocalFile tells the viewer whether the URLs are local files.
								case MTFileEntry.FILE_TYPE_PHOTOS:
									aResult = GetUrlList(a_Children.get(_iGroupPosition), MTFileEntry.FILE_TYPE_PHOTOS, _iChildPosition);
									if (intnViewer != null && iActionListIndex >= 0) {
										if (aResult != null && aResult.size() == 2) {
											intnViewer.putExtra("TitleList", (String[])aResult.get(0));
											intnViewer.putExtra("UrlList", (String[])aResult.get(1));
											intnViewer.putExtra("CurrentIndex", iActionListIndex);
											intnViewer.putExtra("LocalFile", bLocal);
											PushPage(intnViewer, 0, true, false);
									    }
									}
									break;
									
								// A video opens alone, as a one-item list at index 0.
								case MTFileEntry.FILE_TYPE_VIDEOS:
									if (intnPlayer != null) {
										intnPlayer.putExtra("TitleList", new String[]{entry.sName});
										intnPlayer.putExtra("UrlList", new String[]{mt_FileIO.GetFullPath(entry, false)});
										intnPlayer.putExtra("CurrentIndex", 0);
										intnPlayer.putExtra("Type", 2);
										PushPage(intnPlayer, 0, true, false);
								    }
									break;
								
								default:
									MTUtil.ShowAlert(ctrl_This, R.string._ErrorSystem, R.string._ErrorUnsupportedFileType);
									break;
								}
							} else if (bLocal || entry.IsAsset()) {
								MTUtil.CallExternalApp(ctrl_This, mt_FileIO.GetFullPath(entry, false), entry.iExternalMime, bLocal);
							} else {
								if (main.AIRSTREAM.mtHostManager.mt_Host != null) {
									iActionType = entry.iExternalMime;
									main.AIRSTREAM.mtHostManager.mt_Host.mtFileIO.Transfer(ctrl_This,
                                                                                           main.AIRSTREAM.mtLocal,
                                                                                           main.AIRSTREAM.mtHostManager.mt_Host.mtFileIO,
                                                                                           entry, MTFileTransfer.MODE_TEMP_DOWNLOAD, hdlrOpen);
								}
							}
							// Reset so a stale playlist index is not read by the popup handlers.
							iActionListIndex = -1;
						}
					}					
				} catch (IndexOutOfBoundsException _e) {
					_e.printStackTrace();
				} catch (NullPointerException _e) {
					_e.printStackTrace();
				}

				// The click is always consumed, even after a caught exception.
				return true;
			}
		});

		lstvList.ListAdapter().SetGroupHeight(LIST_HEADER_HEIGHT);
		
		// The toolbar's visibility is also the signal LoadData uses to tell a paste apart from
		// plain navigation during copy or move.
		flayToolbar = new FrameLayout(this);
		flayToolbar.setBackgroundColor(0xff808080);
		flayToolbar.setVisibility(View.GONE);
		flayToolbar.setPadding(5, 0, 5, 0);
		llay.addView(flayToolbar, ViewGroup.LayoutParams.MATCH_PARENT, TOOLBAR_HEIGHT);
		
		imgvSelectAll = new ImageView(this);
		imgvSelectAll.setImageResource(R.drawable.mt_barb_checkbox);
		imgvSelectAll.setScaleType(ImageView.ScaleType.CENTER);
		imgvSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _vw) {
				try {
					// The checkbox flips. Checking selects every file row but no directory;
					// unchecking clears every row. ToggleToolbar shows this box only for upload
					// and download.
					boolean b = imgvSelectAll.isSelected() ? false : true;
					imgvSelectAll.setSelected(b);
					MTFileEntry entry;
					for (int i = 0; i < aList.size(); i++) {
						entry = (MTFileEntry)aList.get(i);
						if (entry != null) {
							entry.bSelected = b ? (entry.IsDirectory() ? false : true) : false;
						}
					}
					ToggleToolbar(true);
				} catch (IndexOutOfBoundsException _e) {
					_e.printStackTrace();
				}
			}
		});
		flayToolbar.addView(imgvSelectAll, new FrameLayout.LayoutParams(30, 30, Gravity.CENTER_VERTICAL | Gravity.LEFT));
		
		txtvAction = new TextView(this);
		txtvAction.setBackgroundResource(R.drawable.mt_rect_ffwhite_80black_r8);
		txtvAction.setEllipsize(TextUtils.TruncateAt.END);
		txtvAction.setGravity(Gravity.CENTER);
		txtvAction.setMinWidth(100);
		txtvAction.setPadding(10, 5, 10, 5);
		txtvAction.setSingleLine();
		txtvAction.setTextColor(0xff606060);
		txtvAction.setTextSize(16);
		txtvAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Hiding the toolbar first makes LoadData see it as GONE, so the load performs the
				// paste or transfer instead of only listing.
				ToggleToolbar(false);
				AsyncLoadData2(null, true);
			}
		});
		flayToolbar.addView(txtvAction, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		imgvCancel = new ImageView(this);
		imgvCancel.setImageResource(R.drawable.mt_barb_cancel);
		imgvCancel.setScaleType(ImageView.ScaleType.CENTER);
		imgvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _vw) {
				ClearSelection(false);
			}
		});
		flayToolbar.addView(imgvCancel, new FrameLayout.LayoutParams(30, 30, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
		
		RegisterReceiver();
	}

	@Override
	protected void onActivityResult(int _iRequestCode, int _iResultCode, Intent _data)
	{
		// Only a capture started from the upload popup matches, since its request code is
		// iActionType. A photo's path is known in advance from its output Uri. A video's location
		// comes from the returned data string.
		if (_iResultCode == RESULT_OK && _iRequestCode == iActionType) {
			String s = "";
			if (sActionSourcePath.length() == 0) {
				if (_data == null) {
					s = "";
				} else {
					s = _data.getDataString();
				}
			} else {
				s = sActionSourcePath;
			}
			if (s.length() > 0) {
				// Storing the location and setting the UPLOAD command makes LoadData take its
				// captured-file branch, which uploads a single entry.
				sActionSourcePath = s;
				iActionCommand = FILE_ACTION_UPLOAD;
				AsyncLoadData2(null, true);
			} else {
				MTUtil.ShowAlert(ctrl_This, getString(R.string._ErrorSystem), getString(R.string._UploadFailed));
			}
		} else if (_iRequestCode == iActionType) {
			// A cancelled capture leaves no photo path for the next upload.
			ClearAction();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration _cnfg)
	{
		super.onConfigurationChanged(_cnfg);
		main.SELF.UpdateScreenSize();
		// The list height is recomputed for the new content height, minus 105 while the toolbar is
		// shown.
		lstvList.SetHeight(flayToolbar.getVisibility() == View.VISIBLE ? main.SELF.iContentHeight - 105 : ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	protected void OnHeartBeat(Intent _intn)
	{
		// Runs only while the page is active and the host has a file IO. A running transfer
		// refreshes rows for progress; a finished one reloads after 100 ms through the reload
		// button's listener.
		if (bActive && main.AIRSTREAM.mtHostManager.mt_Host != null && main.AIRSTREAM.mtHostManager.mt_Host.mtFileIO != null) {
			switch (main.AIRSTREAM.mtHostManager.mt_Host.mtFileIO.CheckTransfer()) {
			case MT_FileIO.TRANSFER_RUNNING:
				lstvList.RefreshOnUiThread(this, false);
				break;
				
			case MT_FileIO.TRANSFER_DONE:
				lstvList.postDelayed(rnblReload, 100);
				break;
			}
		}
	}
	
	@Override
	protected void OnNetworkMonitor(Intent _intn)
	{
		if (bActive) {
			boolean b = false;
			// Counts as connected only when the broadcast says so and MT_iMain.IsSameBSSID()
			// agrees; otherwise a connection error covers the page.
			if (_intn.getBooleanExtra("IsConnected", false) && MT_iMain.IsSameBSSID()) {
				b = true;
			}
			Log.e("FileList", "OnNetworkMonitor: IsConnected=" + String.valueOf(b));
			if (!b) {
				MTUtil.ShowConnectionError(main.AIRSTREAM, viewAnimator, true);
			} 
		}
	}
	
	@Override
	public synchronized void LoadData(LoadDataTask _task)
	{
		Log.e("FileList", "LoadData(1) iDataLoad=" + String.valueOf(iDataLoad));
		
		// Only NOT_LOADED or NEEDS_RELOAD start work. The method is synchronized, so a second call
		// while LOADING does nothing. The state becomes LOADED once the command or listing is
		// issued, and results arrive later through callbacks.
		if (iDataLoad == DATA_NOT_LOADED || iDataLoad == DATA_NEEDS_RELOAD) {
			iDataLoad = DATA_LOADING;
			SetLoadingVisibleOnUiThread(true, true);
			Log.e("FileList",
					new StringBuilder("LoadData: ")
							.append("iTypeFilter=").append(String.valueOf(iTypeFilter)).append(", ")
							.append("bListSubDir=").append(bListSubDir ? "true" : "false").append(", ")
							.append("bLocal=").append(bLocal ? "true" : "false").append(", ")
							.append("sInitPath=").append(sInitPath)
							.toString());

			// The file IO is chosen once and kept: mtLocal for local lists, otherwise the host's,
			// which may need a connection first.
			if (mt_FileIO == null) {
				if (bLocal) {
					mt_FileIO = main.AIRSTREAM.mtLocal;
				} else {
					runOnUiThread(rnblProcessing);
					mt_FileIO = main.AIRSTREAM.GetHostFileIO();
				}
			}

			// With no file IO, rnblRefresh shows the connection-failed text over an empty list.
			if (mt_FileIO == null) {
				runOnUiThread(rnblRefresh);
			} else {
				boolean bList = false;
				switch (iActionCommand) {
				case FILE_ACTION_COPY:
				case FILE_ACTION_MOVE:
				case FILE_ACTION_DIR_MOVE:
					// Toolbar: Paste
					if (flayToolbar.getVisibility() == View.GONE) {
						String s;
						// The paste target is the shown directory plus the source's last path
						// part. For example, source "/a/song.mp3" pasted into "/b" gives
						// "/b/song.mp3". If the source has no slash after its first character, the
						// whole source path is appended.
						s = mt_FileIO.GetDirectoryPath(sCurrentPath) + "/";
						int i = sActionSourcePath.lastIndexOf('/');
						if (i > 0) {
							s += sActionSourcePath.substring(i + 1);
						} else {
							s += sActionSourcePath;
						}
						if (iActionCommand == FILE_ACTION_COPY) {
							mt_FileIO.Copy(sActionSourcePath, s, hdlrActionResult);
						} else {
							mt_FileIO.Move(sActionSourcePath, s, hdlrActionResult);
						}
					} else {
						// Toolbar still shown: only list the directory
						bList = true;
					}
					break;
					
				case FILE_ACTION_CREATE_DIRECTORY:
					// Action menu: New Directory
					Log.e("FileList", "LoadData(1.1) FILE_CREATE_DIRECTORY");
					// hdlrInput has put the new directory's full path into sNewPath.
					mt_FileIO.CreateDirectory(sNewPath, hdlrActionResult);
					break;

				case FILE_ACTION_DELETE:
					// Action menu: Delete
					mt_FileIO.Delete(sActionSourcePath, hdlrActionResult);
					Log.e("FileList", "LoadData(1.1) FILE_ACTION_DELETE");
					break;

				case FILE_ACTION_DOWNLOAD:
					// Action menu: Download
				case FILE_ACTION_UPLOAD:
					// Action menu/Upload Toolbar: Upload
					if (main.AIRSTREAM.mtHostManager.mt_Host == null) {
						// The host may not be looked up yet when a transfer is requested.
						main.AIRSTREAM.GetHostFileIO();
					}
					if (main.AIRSTREAM.mtHostManager.mt_Host != null) {
						// Default directories are created on the receiving side: locally for a
						// download, on the host for an upload.
						if (iActionCommand == FILE_ACTION_DOWNLOAD) {
							main.AIRSTREAM.mtLocal.CreateDefaultDirectories(null);
						} else {
							if (main.AIRSTREAM.mtHostManager.mt_Host.mtFileIO != null) {
								main.AIRSTREAM.mtHostManager.mt_Host.mtFileIO.CreateDefaultDirectories(null);
							}
						}
						
						if (sActionSourcePath.length() == 0) {
							// Transfer the selected entries
							lstvList.postDelayed(rnblTransfer, 100);
						} else {
							// Captured photo or video: Upload
							if (main.AIRSTREAM.mtHostManager.mt_Host.mtFileIO != null) {
								// A captured file becomes one entry built from its path and
								// capture type and is uploaded. ClearAction then stops the command
								// from running again on the next load.
								MTFileEntry entry = new MTFileEntry();
								if (entry != null) {
									entry.sPath = sActionSourcePath;
									entry.iType = iActionType;
									main.AIRSTREAM.mtHostManager.mt_Host.mtFileIO.Transfer(ctrl_This, main.AIRSTREAM.mtLocal,
                                                                                           main.AIRSTREAM.mtHostManager.mt_Host.mtFileIO,
                                                                                           entry, MTFileTransfer.MODE_UPLOAD, hdlrTransfer);
			                        lstvList.postDelayed(rnblReload, 100);
								}
							}
							ClearAction();
						}
					}
					Log.e("FileList", "LoadData(1.1) FILE_ACTION_DOWNLOAD/UPLOAD");
					break;
					
				case FILE_ACTION_RENAME:
				case FILE_ACTION_DIR_RENAME:
				case FILE_ACTION_PATH_RENAME:
					// Action menu: Rename
					Log.e("FileList", "LoadData(1.1) FILE_ACTION_RENAME/DIR_RENAME");
					// Both paths are full. For example, "/m/old.mp3" renamed to "new" becomes
					// "/m/new.mp3", because hdlrInput appended the kept extension.
					mt_FileIO.Rename(sActionSourcePath, sNewPath, hdlrActionResult);
					break;
					
				default:
					bList = true;
					break;
				}

				if (bList) {
					// List page
					runOnUiThread(rnblProcessing);
					// A null sNewPath starts the listing at RootPath followed by sInitPath.
					if (sNewPath == null) {
						sNewPath = mt_FileIO.RootPath() + sInitPath;
					}
					Log.e("FileList", "LoadData: LIST: sNewPath=" + sNewPath + ", iTypeFilter=" + String.valueOf(iTypeFilter));
					// The list view's data changes on the UI thread only, as ListView requires.
					mt_FileIO.List(sNewPath, iTypeFilter, bListSubDir, new MTLoader.MTLoaderCallback() {
						@Override
						public void OnResult(final List<Object> _aData)
						{
							runOnUiThread(new Runnable() { @Override public void run() { hdlrList.OnResult(_aData); } });
						}
					});
				}
			}
			iDataLoad = DATA_LOADED;
		}
		Log.e("FileList", "LoadData(2) iDataLoad=" + String.valueOf(iDataLoad));
	}
	
	@Override
	public void OnNewIntent(Intent _intn)
	{
		super.OnNewIntent(_intn);
		// Old entries are dropped before the new extras take effect in OnResume.
		ClearList();
	}
	
	@Override
	public void OnPause(boolean _bKeepIndicator)
	{
		Log.e("FileList", "OnPause: bActive=" + String.valueOf(bActive));
		// Selection and pending commands are cleared only if the page was active, so repeated
		// pauses do nothing.
		if (bActive) {
			ClearSelection(false);
			super.OnPause(_bKeepIndicator);
		}
		Log.e("FileList", "OnPause: bActive=" + String.valueOf(bActive));
	}
	
	@Override
	public void OnResume()
	{
		Log.e("FileList", new StringBuilder("OnResume...1: bActive=").append(bActive ? "true" : "false")
							.append(", iTypeFilter=").append(String.valueOf(iTypeFilter))
							.append(", bListSubDir=").append(bListSubDir ? "true" : "false")
							.append(", bLocal=").append(bLocal ? "true" : "false")
							.append(", sInitPath=").append(sInitPath)
							.toString());
		// Page set-up runs only on the change from inactive to active.
		if (!bActive) {
			if (bndl_Extras != null) {
				// _UserAction is a one-shot flag: it is removed after clearing the list, so a
				// later resume with the same extras keeps the list.
				if (bndl_Extras.getBoolean("_UserAction", false)) {
					bndl_Extras.remove("_UserAction");
					ClearList();
				}
				iTypeFilter = bndl_Extras.getInt("TypeFilter", MTFileEntry.FILE_TYPE_ALL);
				// ListSubDir is honoured only with a type filter; an unfiltered list never
				// descends into subdirectories.
				bListSubDir = iTypeFilter == MTFileEntry.FILE_TYPE_ALL ? false : bndl_Extras.getBoolean("ListSubDir", false);
				bLocal = bndl_Extras.getBoolean("Local", false);
				String s = bndl_Extras.getString("InitPath");
				if (s == null) s = "";
				sInitPath = s;

				Log.e("FileList", new StringBuilder("OnResume...3: bActive=").append(bActive ? "true" : "false")
						.append(", iTypeFilter=").append(String.valueOf(iTypeFilter))
						.append(", bListSubDir=").append(bListSubDir ? "true" : "false")
						.append(", bLocal=").append(bLocal ? "true" : "false")
						.append(", sInitPath=").append(sInitPath)
						.toString());
			}

			try {
				// The file action list is rebuilt on each resume because the offered transfer
				// depends on bLocal: local lists get Upload, host lists get Download.
				aFileAction.clear();
				if (bLocal) {
					aFileAction.add(popuAction.new MTPopupDB(R.string._Copy, 0, FILE_ACTION_COPY));
					aFileAction.add(popuAction.new MTPopupDB(R.string._Delete, 0, FILE_ACTION_DELETE));
					aFileAction.add(popuAction.new MTPopupDB(R.string._Move, 0, FILE_ACTION_MOVE));
					aFileAction.add(popuAction.new MTPopupDB(R.string._NewDirectory, 0, FILE_ACTION_CREATE_DIRECTORY));
					aFileAction.add(popuAction.new MTPopupDB(R.string._Rename, 0, FILE_ACTION_RENAME));
					aFileAction.add(popuAction.new MTPopupDB(R.string._Upload, 0, FILE_ACTION_UPLOAD));
				} else {
					aFileAction.add(popuAction.new MTPopupDB(R.string._Copy, 0, FILE_ACTION_COPY));
					aFileAction.add(popuAction.new MTPopupDB(R.string._Delete, 0, FILE_ACTION_DELETE));
					aFileAction.add(popuAction.new MTPopupDB(R.string._Download, 0, FILE_ACTION_DOWNLOAD));
					aFileAction.add(popuAction.new MTPopupDB(R.string._Move, 0, FILE_ACTION_MOVE));
					aFileAction.add(popuAction.new MTPopupDB(R.string._NewDirectory, 0, FILE_ACTION_CREATE_DIRECTORY));
					aFileAction.add(popuAction.new MTPopupDB(R.string._Rename, 0, FILE_ACTION_RENAME));
				}
			} catch (IllegalArgumentException _e) {
				_e.printStackTrace();
			} catch (UnsupportedOperationException _e) {
				_e.printStackTrace();
			}

			// The temporary copy opened in another app is deleted when the page comes back.
			if (sOpenPath != null) {
				main.AIRSTREAM.mtLocal.Delete(sOpenPath, null);
				sOpenPath = null;
			}

			// A missing file IO or a pending command, such as an upload set by onActivityResult,
			// forces a new load.
			if (mt_FileIO == null || iActionCommand != FILE_ACTION_NONE) {
				iDataLoad = DATA_NOT_LOADED;
			}
			main.SELF.UpdateScreenSize();
			lstvList.SetHeight(flayToolbar.getVisibility() == View.VISIBLE ? main.SELF.iContentHeight - 105 : ViewGroup.LayoutParams.MATCH_PARENT);
			super.OnResume();

			Log.e("FileList", new StringBuilder("OnResume...4: bActive=").append(bActive ? "true" : "false")
					.append(", iTypeFilter=").append(String.valueOf(iTypeFilter))
					.append(", bListSubDir=").append(bListSubDir ? "true" : "false")
					.append(", bLocal=").append(bLocal ? "true" : "false")
					.append(", sInitPath=").append(sInitPath)
					.toString());

			int i;
			// The main-menu icon shows the current type filter; no filter and FILE_TYPE_UNKNOWN
			// both use the generic icon.
			switch (iTypeFilter) {
			case MTFileEntry.FILE_TYPE_MUSIC:
				i = R.drawable.icon_music;
				break;
			case MTFileEntry.FILE_TYPE_PHOTOS:
				i = R.drawable.icon_photos;
				break;
			case MTFileEntry.FILE_TYPE_VIDEOS:
				i = R.drawable.icon_videos;
				break;
			case MTFileEntry.FILE_TYPE_DOCUMENTS:
				i = R.drawable.icon_documents;
				break;
			case MTFileEntry.FILE_TYPE_UNKNOWN:
				i = R.drawable.icon_all;
				break;
			default:
				i = R.drawable.icon_all;
				break;
			}
			if (i > 0) {
				imgvMainMenu.setImageResource(i);
			}
		}
	}
	
	private void ClearAction()
	{
		// Resets the command and its source. Strings become empty rather than null because callers
		// read their length.
		iActionCommand = FILE_ACTION_NONE;
		iActionType = -1;
		sActionSourceName = "";
		sActionSourcePath = "";
		sActionSourceExtension = "";
	}
	
	private void ClearList()
	{
		try {
			// Each entry's Clear() runs before the list is emptied and the view refreshed.
			for (Object o : aList) {
				((MTFileEntry)o).Clear();
			}
			aList.clear();
			lstvList.Refresh(false);
			System.gc();
		} catch (UnsupportedOperationException _e) {
			_e.printStackTrace();
		}
		// A filtered list restarts from RootPath plus sInitPath on the next load. An unfiltered
		// list keeps sNewPath, so browsing continues where it was.
		if (iTypeFilter != MTFileEntry.FILE_TYPE_ALL) {
			sNewPath = null;
		}
		bNoStorageMedia = false;
	}
	
	private void ClearSelection(boolean _bForced)
	{
		// Without _bForced this acts only while the toolbar is shown; then it unselects every row,
		// drops the pending command and hides the toolbar.
		if (_bForced || flayToolbar.getVisibility() == View.VISIBLE) {
			try {
				MTFileEntry entry;
				for (int i = 0; i < aList.size(); i++) {
					entry = (MTFileEntry)aList.get(i);
					if (entry != null) {
						entry.bSelected = false;
					}
				}
				ClearAction();
				imgvSelectAll.setSelected(false);
				ToggleToolbar(false);
			} catch (IndexOutOfBoundsException _e) {
				_e.printStackTrace();
			}
		}
	}

	private String DefaultActionErrorMessage()
	{
		String sResult;
		// Used when the file IO gives no error text. File copy, move and rename report an existing
		// file; directory operations report an existing directory; delete and transfers get a
		// generic system error.
		switch (iActionCommand) {
		case FILE_ACTION_COPY:
		case FILE_ACTION_MOVE:
		case FILE_ACTION_RENAME:
			sResult = getString(R.string._ErrorFileExisted);
			break;
			
		case FILE_ACTION_CREATE_DIRECTORY:
		case FILE_ACTION_DIR_MOVE:
		case FILE_ACTION_DIR_RENAME:
		case FILE_ACTION_PATH_RENAME:
			sResult = getString(R.string._ErrorDirectoryExisted);
			break;
			
		default:
			sResult = getString(R.string._ErrorSystem);
			break;
		}
		return sResult;
	}

	private List<Object> GetUrlList(List<Object> _aList, int _iType, int _iIndex)
	{
		// Builds parallel title and URL arrays for entries of _iType and returns them as [titles,
		// urls]. For example, with rows [dir, songA, photo, songB], _iIndex 3 and music, the
		// result is [songA, songB] and iActionListIndex is 1. If the clicked entry is not of that
		// type, iActionListIndex stays -1.
		List<Object> aResult = new ArrayList<Object>();
		iActionListIndex = -1;
		int j = _aList.size();
		if (j > 0) {
			try {
				List<Object> a = new ArrayList<Object>();
				MTFileEntry entry;
				for (int i = 0; i < j; i++) {
					entry = (MTFileEntry)_aList.get(i);
					if (entry != null && entry.iType == _iType) {
						a.add(new String[]{entry.sName, mt_FileIO.GetFullPath(entry, false)});
						if (i == _iIndex) {
							iActionListIndex = a.size() - 1;
						}
					}
				}
				
				j = a.size();
				String[] s = null;
				String[] sTitles = new String[j];
				String[] sUrls = new String[j];
				for (int i = 0; i < j; i++) {
					s = (String[])a.get(i);
					sTitles[i] = s[0];
					sUrls[i] = s[1];
					Log.e("FileList", "GetUrlList: [" + i + "]\nt=" + sTitles[i] + "\nu=" + sUrls[i]);
				}

				aResult.add(sTitles);
				aResult.add(sUrls);
			} catch (IllegalArgumentException _e) {
				_e.printStackTrace();
			} catch (IndexOutOfBoundsException _e) {
				_e.printStackTrace();
			} catch (UnsupportedOperationException _e) {
				_e.printStackTrace();
			}
		}
		
		return aResult;
	}

	private void InitHandlers()
	{
		hdlrAction = new View.OnClickListener() {
			@Override
			public void onClick(View _vw) {
            	// With no command pending, this opens the action popup for the tapped row and
            	// records its type, name and path as the command source. Directories get the
            	// directory actions. While a command is pending, the tap toggles selection
            	// instead.
            	if (iActionCommand == FILE_ACTION_NONE) {
            		try {
    					iActionListIndex = _vw.getId();
    					MTFileEntry entry = (MTFileEntry)aList.get(iActionListIndex);
    					if (entry != null) {
    						iActionType = entry.iType;
    						sActionSourceName = entry.sName;
    						sActionSourcePath = entry.sPath;
    						popuAction.SetItem(entry.IsDirectory() ? aDirectoryAction : aFileAction);
    						popuAction.Show(null, 200);
    					}
            		} catch (IndexOutOfBoundsException _e) {
            			_e.printStackTrace();
            		}
            	} else {
            		ToggleSelection(_vw.getId());
            	}
			}
		};
		
		hdlrDirBarBack = new View.OnClickListener() {
			@Override
			public void onClick(View _vw) {
				// Back lists the directory that holds the parent path.
				LoadPath(mt_FileIO.GetDirectoryPath(sParentPath));
			}
		};
		
		hdlrDirBarAction = new View.OnClickListener() {
			@Override
			public void onClick(View _vw) {
				// The header button acts on the shown directory itself, so there is no list index.
				if (iActionCommand == FILE_ACTION_NONE) {
					iActionType = MTFileEntry.FILE_TYPE_DIRECTORY;
					iActionListIndex = -1;
					// The trailing separator is removed so that the rename's lastIndexOf('/')
					// finds the directory's own name.
					sActionSourcePath = MTUtil.RemoveTrailingFileSeparator(mt_FileIO.GetDirectoryPath(sCurrentPath));
					// At the root, where sParentPath is empty, the only action is New Directory.
					popuAction.SetContent(null, sParentPath.length() > 0 ? aPathAction : aRootAction);
					popuAction.Show(null, 200);
				}
			}
		};
		
		hdlrSelection = new View.OnClickListener() {
			@Override
			public void onClick(View _vw) {
				ToggleSelection(_vw.getId());
			}
		};
		
		hdlrActionCallback = new MTPopup.MTPopupCallback()
		{
			@Override
			public void OnResult(int _iIndex, int _iCommand) {
				// The command is stored before dispatch; every branch below and every later
				// callback reads it.
				iActionCommand = _iCommand;

				switch (iActionCommand) {
				case FILE_ACTION_CREATE_DIRECTORY:
					// New Directory
					MTUtil.ShowInputDialog(ctrl_This, null, null, null, null, false, hdlrInput);
					break;
					
				case FILE_ACTION_DELETE:
					// On confirmation the pending DELETE runs at the next load; declining drops
					// the command.
					MTUtil.ShowConfirmation(ctrl_This,
							getString(R.string._ConfirmDelete),
							sActionSourceName,
							null, null,
							new MTUtil.MTBooleanCallback() {
								@Override
								public void OnResult(boolean _bResult) {
									if (_bResult) {
										AsyncLoadData2(null, true);
									} else {
										ClearAction();
									}
								}
							});
					break;
					
				case FILE_ACTION_DOWNLOAD:
					//Download
				case FILE_ACTION_UPLOAD:
					// Upload
					sActionSourcePath = "";
					try {
						((MTFileEntry)aList.get(iActionListIndex)).bSelected = true;
					} catch (IndexOutOfBoundsException _e) {
						_e.printStackTrace();
					}
					ToggleToolbar(true);
					break;
					
				case FILE_ACTION_RENAME:
				case FILE_ACTION_DIR_RENAME:
				case FILE_ACTION_PATH_RENAME:
					// Rename
					MTFileEntry entry;
					// This splits the path into name and extension. For "/music/song.mp3", the
					// last '/' is at index 6 and the last '.' is at 11, so the dialog shows "song"
					// and ".mp3" is kept. For directories, or when the dot comes before the last
					// slash, no extension is kept and the whole last part is shown.
					int j = sActionSourcePath.lastIndexOf('/');
					if (j < 0) j = 0;
					int i = -1;
					if (iActionListIndex >= 0) {
						try {
							entry = (MTFileEntry)aList.get(iActionListIndex);
							if (entry.IsDirectory()) {
								i = -1;
							} else {
								i = sActionSourcePath.lastIndexOf('.');
							}
						} catch (IndexOutOfBoundsException _e) {
							_e.printStackTrace();
						}
					}
					if (i >= 0 && i >= j) {
						sActionSourceExtension = sActionSourcePath.substring(i);
					} else {
						sActionSourceExtension = "";
						i = sActionSourcePath.length();
					}
					MTUtil.ShowInputDialog(ctrl_This, null, sActionSourcePath.substring(j + 1, i), null, null, false, hdlrInput);
					break;

				default:
					// Copy/Move: show the paste toolbar
					ToggleToolbar(true);
					break;
				}
			}
		};
		
		hdlrActionResult = new MTUtil.MTBooleanCallback() {
			@Override
			public void OnResult(boolean _bResult) {
				// The loading indicator is hidden whatever the result.
				SetLoadingVisibleOnUiThread(false, false);
				if (_bResult) {
					// On success, rnblActionResult reloads after 100 ms.
					lstvList.postDelayed(rnblActionResult, 100);
				} else {
					// On failure, the file IO's error text is used, or a command-specific default
					// when it is empty, and the command is dropped.
					String s = mt_FileIO.ErrorMessage();
					if (s.length() == 0) s = DefaultActionErrorMessage();
					MTUtil.ShowAlertOnUiThread(ctrl_This, getString(R.string._OperationFailed), s);
					ClearAction();
				}
			}
		};
		
		hdlrInput = new MTUtil.MTStringCallback() {
			@Override
			public void OnResult(String _sResult) {
				boolean b = false;
				// A null result means the dialog was cancelled, and the command is dropped.
				if (_sResult != null) {
					b = true;
					switch (iActionCommand) {
					case FILE_ACTION_CREATE_DIRECTORY:
						sNewPath = mt_FileIO.GetDirectoryPath(sCurrentPath) + "/" + _sResult;
						break;

					case FILE_ACTION_RENAME:
					case FILE_ACTION_DIR_RENAME:
						// A renamed row keeps its old extension, so only the base name can change.
						sNewPath = mt_FileIO.GetDirectoryPath(sCurrentPath) + "/" + _sResult + sActionSourceExtension;
						break;
							
					case FILE_ACTION_PATH_RENAME:
						// Renaming the shown directory builds the new name in its parent.
						sNewPath = mt_FileIO.GetDirectoryPath(sParentPath) + "/" + _sResult + sActionSourceExtension;
						break;

					default:
						b = false;
						break;
					}
				}
				if (b) {
					AsyncLoadData2(null, true);
				} else {
					ClearAction();
				}
			}
		};
		
		hdlrList = new MTLoader.MTLoaderCallback() {
			@Override
			public void OnResult(List<Object> _aData)
			{
				try {
					if (mt_FileIO != null) {
						// An empty or failed listing with status 404 marks missing storage; other
						// failures show the file IO's error text, if any, as a toast.
						if (_aData == null || _aData.isEmpty()) {
							if (mt_FileIO.StatusCode() == 404) {
								bNoStorageMedia = true;
								MTUtil.ShowAlertOnUiThread(ctrl_This, getString(R.string._NoStorageMedia), null);
							} else {
								String s = mt_FileIO.ErrorMessage();
								if (s.length() > 0) {
									MTUtil.ShowToastOnUiThread(ctrl_This, s, Toast.LENGTH_LONG);
								}
							}
						} else {
							bNoStorageMedia = false;
							// Results are appended. aList is empty here when the load came through
							// LoadPath, which clears it first.
							aList.addAll(_aData);
						}
						
						Collections.sort(aList, cmprSort);
				
						// Drop duplicates with the same path and size
						MTFileEntry entry;
						String s = "";
						long l = 0;
						// This walks backwards and drops a row whose path and size equal those of
						// the row after it. For example, [A, A, B] keeps the second A and B.
						for (int i = aList.size() - 1; i >= 0; i--) {
							entry = (MTFileEntry)aList.get(i);
							if (entry != null) {
								if (entry.sPath.compareTo(s) == 0 && entry.lSize == l) {
									aList.remove(i);
								} else {
									s = entry.sPath;
									l = entry.lSize;
								}
							}
						}
						
						a_Group.clear();
						a_Children.clear();
						int i = 0;
						// A subdirectory listing is titled by its category instead of the current
						// path.
						if (bListSubDir) {
							switch (iTypeFilter) {
							case MTFileEntry.FILE_TYPE_MUSIC:
								i = R.string._Music;
								break;
							case MTFileEntry.FILE_TYPE_PHOTOS:
								i = R.string._Photos;
								break;
							case MTFileEntry.FILE_TYPE_VIDEOS:
								i = R.string._Videos;
								break;
							case MTFileEntry.FILE_TYPE_DOCUMENTS:
								i = R.string._Documents;
								break;
							case MTFileEntry.FILE_TYPE_UNKNOWN:
								i = R.string._Others;
								break;
							default:
								break;
							}
						}
						// The parent and current paths of this listing drive the back button, the
						// directory header actions and the base paths of later commands.
						sParentPath = mt_FileIO.ParentPath();
						sCurrentPath = mt_FileIO.CurrentPath();
						// With no storage and no rows, no header is added and only the empty text
						// shows.
						if (!aList.isEmpty() || (mt_FileIO != null && !bNoStorageMedia)) {
							// The header is "/" plus the local-files label when local, then "/"
							// plus the category for subdirectory listings, otherwise the current
							// path.
							a_Group.add(new StringBuilder().append(bLocal ? "/" + getString(R.string._LocalFiles) : "").append(i > 0 ? "/" + getString(i) : sCurrentPath).toString());
						}
						a_Children.add(aList);
						
						if (main.AIRSTREAM.mtHostManager.mt_Host != null) {
							// The new entries are handed to the host file IO with hdlrTransfer, so
							// running transfers stay tied to the rows now shown.
							main.AIRSTREAM.mtHostManager.mt_Host.mtFileIO.UpdateTransferList(aList, hdlrTransfer);
						}
						
						runOnUiThread(rnblRefresh);
						Log.e("FileList", "hdlrList: rnblRefresh(2)");
					}
				} catch (IllegalArgumentException _e) {
					_e.printStackTrace();
				} catch (IndexOutOfBoundsException _e) {
					_e.printStackTrace();
				} catch (UnsupportedOperationException _e) {
					_e.printStackTrace();
				}
			}
		};
		
		hdlrOpen = new MTFileTransfer.MTFileTransferCallback() {
			@Override
			public void OnResult(String _sPath, int _iMode, int _iState)
			{
				// State 0 is success: the downloaded temporary copy is remembered for deletion and
				// opened with the MIME id held in iActionType.
				if (_iState == 0) {
					lstvList.Refresh(false);
					sOpenPath = _sPath;
					MTUtil.CallExternalApp(ctrl_This, sOpenPath, iActionType, true);
				} else {
					MTUtil.ShowAlert(ctrl_This, getString(R.string._ErrorSystem), getString(R.string._DownloadFailed));
				}
			}
		};
		
		hdlrThumbnail = new MTImageView.MTImageViewCallback() {
			@Override
			public void OnLoadEnd(MTImageView _mtImageView, Bitmap _bmap)
			{
				// Thumbnails show at the next bind, so a loaded bitmap only triggers a delayed
				// refresh.
				if (_bmap != null) {
					lstvList.DelayedRefresh();
				}
			}
		};
		
		hdlrTransfer = new MTFileTransfer.MTFileTransferCallback() {
			@Override
			public void OnResult(String _sPath, int _iMode, int _iState)
			{
				// State 1 is failure, reported as a failed upload or download.
				if (_iState == 1) {
					MTUtil.ShowAlert(ctrl_This, getString(R.string._ErrorSystem), getString(_iMode == MTFileTransfer.MODE_UPLOAD ? R.string._UploadFailed : R.string._DownloadFailed));
				}
				// The condition groups as (bLocal and not upload) or (host list and upload). A
				// reload is needed only when files arrive at the side being listed. It waits 1 s,
				// and bReloading makes one reload serve many finishing transfers.
				if (!bReloading && (bLocal && _iMode != MTFileTransfer.MODE_UPLOAD || !bLocal && _iMode == MTFileTransfer.MODE_UPLOAD)) {
					bReloading = true;
					lstvList.postDelayed(rnblReload, 1000);
				}
			}
		};
	}
	
	private void InitPopups()
	{
		popuUpload = new MTPopup(ctrl_This, getString(R.string._Upload), new MTPopup.MTPopupCallback() {
			@Override
			public void OnResult(int _iIndex, int _iCommand)
			{
				// The photo file is named from the current time in yyyyMMdd_HHmmss form, which
				// keeps names unique to the second.
				String s = MTUtil.DateToString(new Date(), "yyyyMMdd_HHmmss", null);
				Uri u = null;
				switch (_iCommand) {
				case UPLOAD_AUDIO:
					iActionType = MTFileEntry.FILE_TYPE_MUSIC;
					break;
				case UPLOAD_PHOTO:
					iActionType = MTFileEntry.FILE_TYPE_PHOTOS;
					// A photo is written into the local photos directory under the app data path.
					// Its path is known before the camera runs, and onActivityResult uploads that
					// file.
					File d = new File(MTUtil.sAppDataPath + main.AIRSTREAM.mtLocal.GetDirectoryPathByType(MTFileEntry.FILE_TYPE_PHOTOS));
					File f = new File(d, "PIC_" + s + ".jpg");
					u = Uri.fromFile(f);
					Intent intn = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intn.putExtra(MediaStore.EXTRA_OUTPUT, u);
					// The request code is the capture type, which onActivityResult compares with
					// iActionType.
					startActivityForResult(intn, iActionType);
					break;
				case UPLOAD_VIDEO:
					iActionType = MTFileEntry.FILE_TYPE_VIDEOS;
					intn = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					intn.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intn, iActionType);
					break;
				default:
					iActionType = -1;
					break;
				}
				// Only a photo has a known output path. A video's path stays empty until
				// onActivityResult fills it from the returned data.
				if (u != null) {
					sActionSourcePath = u.getPath();
				}
			}
		});
		popuUpload.SetColors(0xff808080, 0xffffa040);

		try {
			List<Object> a = new ArrayList<Object>();
			a.add(popuUpload.new MTPopupDB(R.string._Photos, R.drawable.mt_tabb_camera, UPLOAD_PHOTO));
			a.add(popuUpload.new MTPopupDB(R.string._Videos, R.drawable.mt_tabb_camcorder, UPLOAD_VIDEO));
			
			popuUpload.SetContent(null, a);

			// A single popup serves all action lists; each handler sets the list it needs before
			// showing it.
			popuAction = new MTPopup(ctrl_This, null, hdlrActionCallback);
			popuAction.SetColors(0xff808080, 0xffffa040);
			
			aPathAction = new ArrayList<Object>();
			aPathAction.add(popuAction.new MTPopupDB(R.string._NewDirectory, 0, FILE_ACTION_CREATE_DIRECTORY));
			aPathAction.add(popuAction.new MTPopupDB(R.string._Rename, 0, FILE_ACTION_PATH_RENAME));

			aRootAction = new ArrayList<Object>();
			aRootAction.add(popuAction.new MTPopupDB(R.string._NewDirectory, 0, FILE_ACTION_CREATE_DIRECTORY));
			
			aFileAction = new ArrayList<Object>();
			aDirectoryAction =new ArrayList<Object>();
			
			aDirectoryAction.add(popuAction.new MTPopupDB(R.string._Delete, 0, FILE_ACTION_DELETE));
			aDirectoryAction.add(popuAction.new MTPopupDB(R.string._Move, 0, FILE_ACTION_DIR_MOVE));
			aDirectoryAction.add(popuAction.new MTPopupDB(R.string._NewDirectory, 0, FILE_ACTION_CREATE_DIRECTORY));
			aDirectoryAction.add(popuAction.new MTPopupDB(R.string._Rename, 0, FILE_ACTION_DIR_RENAME));
		
			popuAction.SetContent(null, aFileAction);
		} catch (IllegalArgumentException _e) {
			_e.printStackTrace();
		} catch (UnsupportedOperationException _e) {
			_e.printStackTrace();
		}
	}
	
	private void InitRunnables()
	{
		rnblActionResult = new Runnable() {
			@Override
			public void run() {
				// After a PATH_RENAME, LoadPath gets null, so the sNewPath set by hdlrInput (the
				// renamed directory) is listed, because the old shown path no longer exists. Other
				// commands reload the shown directory.
				String s = iActionCommand == FILE_ACTION_PATH_RENAME ? null : mt_FileIO.GetDirectoryPath(sCurrentPath); 
				Log.e("FileList", "\n\nrnblActionResult: s=" + s + "\n ");
				ClearAction();
				LoadPath(s);
			}
		};
		
		rnblProcessing = new Runnable() {
			@Override
			public void run() {
				// The loading text reads as loading while a load is in progress and as connecting
				// otherwise.
				lstvList.EmptyTextView().setVisibility(View.INVISIBLE);
				SetLoadingParams(getString(iDataLoad == DATA_LOADING ? R.string._Loading : R.string._Connecting), -1, true);
			}
		};
		
		rnblRefresh = new Runnable() {
			@Override
			public void run() {
				// The empty-list text shows why nothing is listed: no connection, no storage
				// media, or no files.
				lstvList.EmptyTextView().setText(mt_FileIO == null ? R.string._ConnectionFailed : bNoStorageMedia ? R.string._NoStorageMedia : R.string._NoFile);
				lstvList.Refresh(true);
				SetLoadingVisible(false, false);
			}
		};
		
		rnblReload = new Runnable() {
			@Override
			public void run() {
				// Reloading goes through the reload button's listener, so bReloading is cleared
				// with it.
				imgvReload.performClick();
			}
		};

		rnblTransfer = new Runnable() {
			@Override
			public void run() {
				if (main.AIRSTREAM.mtHostManager.mt_Host.mtFileIO != null) {
					// One transfer starts for each selected row, in the direction of the pending
					// command. Each row is unselected once its transfer is started, and the
					// command is cleared afterwards.
					int iMode = iActionCommand == FILE_ACTION_UPLOAD ? MTFileTransfer.MODE_UPLOAD : MTFileTransfer.MODE_DOWNLOAD;
					int i = 0;
					try {
						for (i = 0; i < aList.size(); i++) {
							MTFileEntry entry = (MTFileEntry)aList.get(i);
							if (entry != null && entry.bSelected) {
                                main.AIRSTREAM.mtHostManager.mt_Host.mtFileIO.Transfer(ctrl_This,
                                                                                       main.AIRSTREAM.mtLocal,
                                                                                       main.AIRSTREAM.mtHostManager.mt_Host.mtFileIO,
                                                                                       entry, iMode, hdlrTransfer);
								entry.bSelected = false;
							}
						}
					} catch (IndexOutOfBoundsException _e) {
						_e.printStackTrace();
					}
				}
				ClearAction();
				SetLoadingVisible(false, false);
				lstvList.Refresh(false);
			}
		};
	}

	private void LoadPath(String _sPath)
	{
		// A pending copy or move keeps its toolbar and source while the user browses to the
		// destination; any other navigation drops the selection.
		if (iActionCommand != FILE_ACTION_COPY && iActionCommand != FILE_ACTION_MOVE && iActionCommand != FILE_ACTION_DIR_MOVE) {
			ClearSelection(false);
		}
		
		ClearList();
		// Null keeps the sNewPath already set by an earlier step.
		if (_sPath != null) sNewPath = _sPath;

		Log.e(" \nFileList", "LoadPath: sNewPath=" + sNewPath);
		AsyncLoadData2(null, false);
	}
	
	private void ToggleSelection(int _iIndex)
	{
		// Selection works with no command pending or during the transfer that fits this side:
		// upload for local lists, download for host lists. Other commands block it.
		if (iActionCommand == FILE_ACTION_NONE || (bLocal ? iActionCommand == FILE_ACTION_UPLOAD : iActionCommand == FILE_ACTION_DOWNLOAD)) {
    		try {
    			MTFileEntry entry = (MTFileEntry)aList.get(_iIndex);
    			// Directories, and rows that already have a transfer attached, cannot be selected.
    			if (entry != null && !entry.IsDirectory() && entry.mt_FileTransfer == null) {
    				entry.bSelected = entry.bSelected ? false : true;
    				boolean b = false;
    				// The command follows the selection: any selected row keeps the transfer
    				// command and the toolbar, and no selected rows clear both.
    				if (!entry.bSelected) {
    					for (int i = 0; i < aList.size(); i++) {
    						entry = (MTFileEntry)aList.get(i);
    						if (entry != null && entry.bSelected) {
    							b = true;
    							break;
    						}
    					}
    				} else {
    					b =  true;
    				}
    				if (b) {
    					iActionCommand = bLocal ? FILE_ACTION_UPLOAD : FILE_ACTION_DOWNLOAD;
    				} else {
    					ClearAction();
    				}
    				ToggleToolbar(b);
    			}
    		} catch (IndexOutOfBoundsException _e) {
    			_e.printStackTrace();
    		}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void ToggleToolbar(boolean _bShow)
	{
		int i = _bShow ? View.VISIBLE : View.GONE;
		// Layout changes only when visibility changes, but the list is refreshed on every call so
		// selection highlights update.
		if (i != flayToolbar.getVisibility()) {
			int h;
			if (_bShow) {
				// 105 equals the 60-high title bar plus TOOLBAR_HEIGHT (45).
				h = main.SELF.iContentHeight - 105;
				flayToolbar.setVisibility(View.VISIBLE);

				i = 0;
				int j = View.INVISIBLE;
				switch (iActionCommand) {
				case FILE_ACTION_COPY:
					// Toolbar/Paste button
					i = R.string._Paste;
					break;
					
				case FILE_ACTION_DOWNLOAD:
				case FILE_ACTION_UPLOAD:
					// Toolbar/Upload or Download button
					i = iActionCommand == FILE_ACTION_DOWNLOAD ? R.string._Download : R.string._Upload;
					j = View.VISIBLE;
					break;
					
				case FILE_ACTION_MOVE:
				case FILE_ACTION_DIR_MOVE:
					// Toolbar/Move button
					i = R.string._Move;
					break;
				}
				// Commands without a toolbar label leave the previous text in place.
				if (i > 0) {
					txtvAction.setText(i);
				}
				// Select-all appears only for uploads and downloads.
				imgvSelectAll.setVisibility(j);
			} else {
				h = ViewGroup.LayoutParams.MATCH_PARENT;
				flayToolbar.setVisibility(View.GONE);
			}
			lstvList.SetHeight(h);
		}
		lstvList.Refresh(false);
	}
}
