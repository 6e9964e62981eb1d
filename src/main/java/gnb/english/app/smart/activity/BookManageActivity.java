/*
 * Lets the user pick downloaded book folders and delete them from storage. On creation it scans
 * the content directory and keeps each subfolder whose name passes checkFile and whose own XML
 * file yields a title. It splits those into two sections, each headed by a header row: books whose
 * title is in the shared book info list, and all others. The list adapter records checked rows in
 * mIndexArray and mCheckedArray, which deleteContent reads. A worker thread deletes while a
 * main-thread Handler polls its progress text every 100 ms; the activity then finishes and starts
 * a new copy of itself, so the list is rebuilt from disk.
 */
package gnb.english.app.smart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.CustomAnimationListener;
import gnb.english.app.smart.util.DebugCheck;
import gnb.english.app.smart.util.DoubleClickBarrier;
import gnb.english.app.smart.util.ManagerActivity;
import gnb.english.app.smart.util.SDCard;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class BookManageActivity extends Activity implements View.OnClickListener{

	TextView BtnDelete,TxvTitle,TxvLoading;
	ImageView ImgProgress;
	RelativeLayout LayoutLoading,LayoutNotice;
	LinearLayout LayoutSeekbar;

	/**
	 * mBookArray and mFileArray are parallel, so one index gives a row's title and its folder.
	 * Header rows sit at occupiedPart and unoccupiedPart, with a title only and a null file. The
	 * temp lists hold every valid folder before it is sorted into sections.
	 */
	ArrayList<String> mBookArray, bookTempArray;
	ArrayList<File> mFileArray, fileTempArray;
	/**
	 * Positions of checked rows in the order they were checked; deleteContent deletes in this
	 * order.
	 */
	ArrayList<Integer> mIndexArray;
	
	ListViewAdapter LvAdapter;
	ListView LvBookList;

	/**
	 * Indexed by list position; each slot holds the checkbox of the most recently built view for
	 * that row, so the title click handler toggles the visible one.
	 */
	CheckBox[] CBBook;

	Animation AnimProgress;
	Handler deleteHandler;
	Thread deleteThread;

	/**
	 * Progress text written by the deleting thread and copied to TxvLoading by the main-thread
	 * poller.
	 */
	String deleteStatus = "컨텐츠를 삭제 합니다.";

	/**
	 * Counts of books placed in each section; both zero means the notice is shown instead of the
	 * list.
	 */
	int occupiedFileCount = 0;
	int unoccupiedFileCount = 0;
	/**
	 * List positions of the two header rows.
	 */
	int occupiedPart = 0;
	int unoccupiedPart = 0;

	boolean [] mCheckedArray = null;
	boolean isFinish = false;
	/**
	 * Set by the directory filter in getFileList; once true it stays true.
	 */
	boolean fileExist = false;
	boolean isDeleting = false;
	
	private final static String TAG = "BookManageActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ManagerActivity.getInstance().addActivity(this);

		setContentView(R.layout.activity_book_manage);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initResources();
		// getFileList must run before initListView, which picks list or notice from the counts it
		// fills in.
		getFileList();
		initListView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ManagerActivity.getInstance().removeActivity(this);
	}
	@Override
	protected void onResume() {
		FirebaseCrash.log(TAG);
		new DebugCheck().debug(this);
		overridePendingTransition(0, 0);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Clicks on the loading overlay also arrive here but match no branch; the listener just
		// makes the overlay consume touches, so the list below can't be used during deletion.
		if(v.getId() == BtnDelete.getId()){
			if(mIndexArray.size() > 0){
				// The button is not re-enabled here because the activity is replaced when deletion
				// ends.
				DoubleClickBarrier.setClickableView(BtnDelete, false);
				deleteContent();
			}else{
				Toast.makeText(BookManageActivity.this, "선택 된 교재가 없습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onBackPressed() {
		if(isDeleting){
			return;
		}else{
			super.onBackPressed();
		}
	}

	private void initListView(){
		LvBookList = (ListView) findViewById(R.id.lv_booklist);

		// Both counts are zero for an empty directory, for no folder passing checkFile, and for no
		// readable XML titles.
		if(occupiedFileCount != 0 || unoccupiedFileCount != 0){
			LvAdapter = new ListViewAdapter(BookManageActivity.this);
			LvBookList.setAdapter(LvAdapter);
			LvBookList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}else{
			LvBookList.setVisibility(View.GONE);
			BtnDelete.setVisibility(View.GONE);
			LayoutNotice.setVisibility(View.VISIBLE);
		}
	}

	private void initResources(){
		LayoutLoading = (RelativeLayout) findViewById(R.id.layout_delete_progress);
		LayoutLoading.setOnClickListener(this);
		LayoutNotice = (RelativeLayout) findViewById(R.id.layout_notice);
		TxvTitle = (TextView) findViewById(R.id.txv_booktitle);
		TxvLoading = (TextView) findViewById(R.id.txv_loading);
		ImgProgress = (ImageView) findViewById(R.id.img_progress);
		BtnDelete = (TextView) findViewById(R.id.btn_delete);
		BtnDelete.setOnClickListener(this);

		mBookArray = null;
		mFileArray = null;
		mIndexArray = null;

		mBookArray = new ArrayList<String>();
		mFileArray = new ArrayList<File>();
		mIndexArray = new ArrayList<Integer>();
	}

	private void initAnimation(){
		LayoutLoading.setVisibility(View.VISIBLE);
		AnimProgress = AnimationUtils.loadAnimation(this, R.anim.progress_rotate_anim);
		startAnimation();
	}

	/**
	 * Re-arms itself from onAnimationEnd, so the spinner loops until stopAnimation cancels it.
	 */
	private void startAnimation()
	{
		ImgProgress.startAnimation(AnimProgress);
		//애니메이션 리스너 (애니메이션 시작, 종료, 반복시 사용된다.)
		AnimProgress.setAnimationListener(new CustomAnimationListener()
		{
			//애니메이션 종료시 다시 시작
			@Override
			public void onAnimationEnd(Animation animation)
			{
				startAnimation();
			}
		});
	}

	private void stopAnimation(){
		AnimProgress.cancel();
		LayoutLoading.setVisibility(View.GONE);	
		// Resets the text so the next deletion starts from the initial message.
		deleteStatus = "컨텐츠를 삭제 합니다.";
	}

	/**
	 * Accepts only a directory whose name has no dot, is exactly six characters long and starts
	 * with a capital A to Z. The first test works because getExtension returns the whole name when
	 * there is no dot. Q12345 passes; AB.CDE fails the dot test and q12345 fails the capital test.
	 */
	private boolean checkFile(File file){
		boolean result = false;
		if(file.isDirectory()) {
			String extension = getExtension(file);
			Log.i(TAG, "CM-IS DIRECTORY : "+file.getName());
			Log.i(TAG, "CM-EXTENSION : "+extension);
			Log.i(TAG, "CM-LENGTH : "+file.getName().length());
			Log.i(TAG, "CM-IS UPPER : "+isUpper(file.getName().substring(0, 1)));
			if( (extension.equals(file.getName())) && 
				(file.getName().length() == 6) && 
				(isUpper(file.getName().substring(0, 1)))){
				Log.i(TAG, "GOOD");
				result = true;
			}
		}
		return result;
	}

	/**
	 * lastIndexOf gives -1 when there is no dot, so the start becomes 0 and the whole name is
	 * returned.
	 */
	private String getExtension(File f){
		return f.getName().substring(f.getName().lastIndexOf(".")+1, f.getName().length());
	}

	private boolean isUpper(String target){
		boolean result = false;
		result = target.matches("^[A-Z]*$");
		return result;
	}


	private void getFileList()
	{
		File dir = new File(GnBInfo.getInstance().dirPath);
		// The filter returns the shared flag rather than testing each entry alone. Entries listed
		// before the first directory are dropped and every later one is kept, files included, for
		// checkFile to screen.
		File[] dirFiles = dir.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept (File parent, String name) {
				File file = new File(parent+"/"+name);
				Log.d(TAG, "DIR : "+parent+"/"+name);
				if(file.isDirectory()){
					fileExist = true;			
				}
				return fileExist;
			}
		});

		bookTempArray = new ArrayList<String>();
		fileTempArray = new ArrayList<File>();

		Log.d(TAG, "FILE EXIST : "+fileExist);

		// listFiles gives null when listing fails, but then the filter never ran and fileExist is
		// still false, so dirFiles is not read.
		if(fileExist){
			for(int i=0; i<dirFiles.length; i++) {
				if(checkFile(dirFiles[i])){
					String title = getXML(dirFiles[i].getName());
					Log.d(TAG, "temp - ["+title+"]("+dirFiles[i].getName()+")");
					// A null title means the XML could not be read or parsed, so the folder is
					// left out.
					if(title != null){
						fileTempArray.add(dirFiles[i]);
						bookTempArray.add(title);
					}
				}
			}

			divisionBookList();

			// Sized to include the header rows so list positions index them directly; they stay
			// null only when the list is hidden.
			mCheckedArray = new boolean[mBookArray.size()];
			Arrays.fill(mCheckedArray, false);

			CBBook = new CheckBox[mBookArray.size()];
		}
	}

	/**
	 * Reads the folder's own XML file, e.g. dirPath + Q12345/Q12345.xml, and returns the root
	 * element's name attribute as the title. Any I/O failure, a missing file included, also
	 * deletes the whole folder; other failures return null and keep it.
	 */
	private String getXML(String dir){
		String title = null;
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try{
			builder = factory.newDocumentBuilder();
			String path = GnBInfo.getInstance().dirPath + dir + "/" + dir +".xml";
			File file = new File(path);
			FileInputStream fileIn = null;
			fileIn = new FileInputStream(file);
			BufferedInputStream buffer = new BufferedInputStream(fileIn);
			try{
				// The stream is closed even when parsing throws.
				doc = builder.parse(buffer);
			}finally{
				buffer.close();
			}
			Element element = doc.getDocumentElement();
			title = element.getAttribute("name");
			Log.d(TAG,"BOOK PATH " + GnBInfo.getInstance().dirPath + dir + "/" + dir +".xml");
			Log.d(TAG,"BOOK TITLE " + title);
		}catch(UnsupportedEncodingException e){		
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
			SDCard.getInstance().removeContent(GnBInfo.getInstance().dirPath+dir);
		}catch(ParserConfigurationException e){
			e.printStackTrace();
		}catch(SAXException e){
			e.printStackTrace();
		}
		return title; 
	}

	private void divisionBookList(){
		setOccupiedBook();
		setUnOccupiedBook();
		for(int i=0; i<mBookArray.size(); i++){
			Log.d(TAG, "["+i+"]"+mBookArray.get(i));
		}
	}

	/**
	 * Adds the first header at index 0, then each scanned title equal to a title in the shared
	 * info list, once per matching entry. Scanned A, B, C with B in the info list give [header, B]
	 * and an occupied count of 1.
	 */
	private void setOccupiedBook(){
		occupiedPart = 0;
		mBookArray.add("사용 중인 교재");
		mFileArray.add(null);
		for(int i=0; i<bookTempArray.size(); i++){
			for(int j=0; j<GnBInfo.getInstance().bookInfoArray.size(); j++){
				if(bookTempArray.get(i).equals(GnBInfo.getInstance().bookInfoArray.get(j).getBookTitle())){
					mBookArray.add(bookTempArray.get(i));
					mFileArray.add(fileTempArray.get(i));
					occupiedFileCount++;
				}
			}
		}
	}

	/**
	 * Continuing the example, the second header lands at index 2, then A and C follow: [header, B,
	 * header, A, C]. The contains check skips titles already placed, so folders sharing a title
	 * show once.
	 */
	private void setUnOccupiedBook(){
		unoccupiedPart = mBookArray.size();
		mBookArray.add("내 기기에 저장 된 교재");
		mFileArray.add(null);
		for(int i=0; i<bookTempArray.size(); i++){
			if(!mBookArray.contains(bookTempArray.get(i))){
				mBookArray.add(bookTempArray.get(i));
				mFileArray.add(fileTempArray.get(i));
				unoccupiedFileCount++;
			}
		}
	}

	private class ListViewAdapter extends BaseAdapter {

		private Context mContext;

		public ListViewAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mBookArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mBookArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View v;
			// convertView is not reused; each call inflates a fresh row, so a recycled view never
			// has the wrong row type.
			ViewHolder holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if(position == occupiedPart || position == unoccupiedPart) {
				v = inflater.inflate(R.layout.item_manage_book_part, null);

				holder.LayoutPartTitle = (LinearLayout) v.findViewById(R.id.layout_part);
			}else {
				v = inflater.inflate(R.layout.item_manage_book_list, null);

				holder.TxvBookTitle = (TextView) v.findViewById(R.id.txv_book_title);

				CBBook[position] = (CheckBox) v.findViewById(R.id.cb_book);
			}
			holder.marginTop = (RelativeLayout) v.findViewById(R.id.margin_top);
			holder.marginBottom = (RelativeLayout) v.findViewById(R.id.margin_bottom);

			v.setTag(holder);

			if(position == 0){
				holder.marginTop.setVisibility(View.VISIBLE);
			}else{
				holder.marginTop.setVisibility(View.GONE);
			}
			if(position == getCount()-1){
				holder.marginBottom.setVisibility(View.VISIBLE);
			}else{
				holder.marginBottom.setVisibility(View.GONE);
			}

			if(position == occupiedPart || position == unoccupiedPart){
				// Header rows keep only their margins; the section title layout is hidden.
				holder.LayoutPartTitle.setVisibility(View.GONE);
			}else{
				holder.TxvBookTitle.setText(mBookArray.get(position));
				holder.TxvBookTitle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Toggling through setChecked fires the checked-change listener below, so
						// selection state is updated in one place.
						if(CBBook[position].isChecked()){ 
							CBBook[position].setChecked(false);
						}else{
							CBBook[position].setChecked(true);
						}			
					}
				});
				// The saved state is restored before the listener is attached, so restoring it does
				// not run the listener and add the position again.
				CBBook[position].setChecked(mCheckedArray[position]);
				CBBook[position].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							mIndexArray.add(position);
							mCheckedArray[position] = true;
							Log.d(TAG, "CHECK : "+mFileArray.get(position).getName());
						}else{
							mCheckedArray[position] = false;
							// Removes every copy of the position, stepping i back after each
							// removal so the shifted next entry is not skipped.
							for(int i=0; i<mIndexArray.size(); i++){
								if(mIndexArray.get(i) == position){
									mIndexArray.remove(i);
									i--;
								}
							}
							Log.d(TAG, "UNCHECK : "+mFileArray.get(position).getName());
						}
					}
				});
			}
			return v;
		}
	}
	private class ViewHolder {
		public TextView TxvBookTitle;
		public RelativeLayout marginTop;
		public RelativeLayout marginBottom;
		public LinearLayout LayoutPartTitle;
	}
	/**
	 * A main-thread Runnable copies deleteStatus to the screen every 100 ms until isFinish is set.
	 * A worker thread removes each checked folder in check order, then sets isFinish. Its two 500
	 * ms pauses keep each status message on screen, so each folder takes about a second.
	 */
	private void deleteContent(){
		isDeleting = true;
		isFinish = false;
		initAnimation();
		TxvLoading.setText(deleteStatus);
		final Runnable finishCheck = new Runnable(){

			@Override
			public void run() {
				if(isFinish){
					try {
						// The worker has already set isFinish, so join waits only for its last
						// statements.
						deleteThread.interrupt();
						deleteThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					deleteStatus = "삭제가 완료 되었습니다.";
					TxvLoading.setText(deleteStatus);
					stopAnimation();

					// Restarting this activity rescans storage, so removed books disappear and the
					// selection is reset.
					BookManageActivity.this.finish();
					startActivity(new Intent(getApplicationContext(), BookManageActivity.class));

					deleteHandler.removeMessages(0);
					deleteHandler = null;
					deleteThread = null;
				}else{
					deleteHandler.postDelayed(this, 100);
					TxvLoading.setText(deleteStatus);
				}
			}
		};
		deleteHandler = new Handler();
		deleteHandler.post(finishCheck);

		final Runnable deleteTask = new Runnable(){

			@Override
			public void run() {
				for(int i=0; i<mIndexArray.size(); i++){
					deleteStatus = mBookArray.get(mIndexArray.get(i)) +"을(를) 삭제중입니다.";
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.d(TAG, "PATH : "+GnBInfo.getInstance().dirPath+mFileArray.get(mIndexArray.get(i)).getName());
					SDCard.getInstance().removeContent(GnBInfo.getInstance().dirPath+mFileArray.get(mIndexArray.get(i)).getName());
					deleteStatus = mBookArray.get(mIndexArray.get(i)) +"을(를) 삭제했습니다.";
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				isFinish = true;
				// The empty message carries no work; the poller notices isFinish on its next tick.
				deleteHandler.sendEmptyMessage(0);
			}
			
		};
		deleteThread = new Thread(deleteTask);
		deleteThread.start();
	}
}
