/*
 * Shows one tutorial image picked by a page index and the device orientation. newInstance stores
 * the index in the fragment arguments, but it writes the orientation into a static field that
 * every instance shares, so the last call decides the orientation for all pages. onCreateView
 * inflates the layout, and onStart then reads the index and sets the matching image as the view's
 * background.
 */
package gnb.english.app.smart.util;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import gnb.english.app.smart.R;

public class TutorialFragment extends Fragment {

	final String TAG = "TutorialFragment";

	/**
	 * Read in setTutorialImage. A value that is neither landscape nor portrait keeps the four-slot
	 * array of zeros, and setBackgroundResource(0) then clears the background.
	 */
	public static int currentOrientation;
	
	View									mRootView;
	ImageView								ImgTutorial;
	
	private int tutorialIndex = 0;
	/**
	 * Both tables are indexed by tutorialIndex, so the index must stay in 0..3. The last slot in
	 * each orientation is a translucent image.
	 */
	private int[] drawableId_landscope = { R.drawable.img_tutorial_dl, R.drawable.img_tutorial_tu, R.drawable.img_tutorial_rp, R.drawable.translucent };
	private int[] drawableId_portrait = { R.drawable.img_tutorial_dl_portrait, R.drawable.img_tutorial_tu_portrait, R.drawable.img_tutorial_rp_portrait, R.drawable.translucent  };

	/**
	 * Create a new instance of TutorialFragment, initialized to show the tutorial page at
	 * 'index' for the given orientation.
	 */
	public static TutorialFragment newInstance(int index, int orientation) {
		TutorialFragment f = new TutorialFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		currentOrientation = orientation;

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
		
		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		if (getArguments() == null) {
			tutorialIndex = 0;
		} else {
			// The key must match the "index" key that newInstance writes.
			tutorialIndex = getArguments().getInt("index");
		}
		
		initResources();
	}

	private void initResources() {
		
		ImgTutorial = (ImageView) mRootView.findViewById(R.id.img_tutorial);
		
		setTutorialImage();
	}
	
	
	private void setTutorialImage() {
		int[] dId = new int[4];
		
		if ( currentOrientation == Configuration.ORIENTATION_LANDSCAPE ) {
			dId = drawableId_landscope;
		} else if ( currentOrientation == Configuration.ORIENTATION_PORTRAIT ) {
			dId = drawableId_portrait;
		}
		
		// Example: index 2 in portrait picks img_tutorial_rp_portrait. Index 4 throws
		// ArrayIndexOutOfBoundsException.
		ImgTutorial.setBackgroundResource(dId[tutorialIndex]);
	}
	
	
}
