/*
 * Drives a loading overlay that already exists in a layout. It finds a ViewGroup by id and shows,
 * hides and updates that group's text, spinner image and done image. The start methods show the
 * rotating spinner. The startSet methods show the done image and post SET_SECCESS_TOAST, which
 * hides the overlay two seconds later through mHandler. Each start method first removes that
 * pending message, so an earlier timer cannot hide a newer load. Visibility is read from the
 * wrapped group, not from this View.
 */
package com.syritia.meshapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.AnimationController;

@SuppressLint("HandlerLeak")
public class Loading extends View {
	/**
	 * Set only by the Activity constructor; the ViewGroup constructor sets context instead, so
	 * each instance has one of the two.
	 */
	Activity activity;
	ViewGroup view;
	TextView loadTxt;
	ImageView loadImg, loadOkImg;
	AnimationController aController;
	Context context;
	static final int SET_SECCESS_TOAST = 11;
	public static final int LOADING_RETURN_MSG = 5000;
	public static final int LOADING_RETURN_TIME = 1000;


	/**
	 * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * creates the Loading, and that thread must have one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SET_SECCESS_TOAST:
					endSet();
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Private, so callers must use one of the two constructors that find the overlay.
	 */
	private Loading(Context context) {
		super(context);
	}

	public Loading(Activity activity, int id) {
		this(activity);
		this.activity = activity;
		// The id must name a ViewGroup that holds loadtxt, loading_img and loading_ok_img.
		view = (ViewGroup) this.activity.findViewById(id);
		loadTxt = (TextView) view.findViewById(R.id.loadtxt);
		loadImg = (ImageView) view.findViewById(R.id.loading_img);
		loadOkImg = (ImageView) view.findViewById(R.id.loading_ok_img);
		aController = new AnimationController(this.activity);
		aController.setRefresh_rotate();
	}

	public Loading(ViewGroup viewGroup, int id) {
		this(viewGroup.getContext());
		context = viewGroup.getContext();
		view = (ViewGroup) viewGroup.findViewById(id);
		loadTxt = (TextView) view.findViewById(R.id.loadtxt);
		loadImg = (ImageView) view.findViewById(R.id.loading_img);
		loadOkImg = (ImageView) view.findViewById(R.id.loading_ok_img);
		aController = new AnimationController(context);
		aController.setRefresh_rotate();
	}

	@Override
	@ViewDebug.ExportedProperty(mapping = {
			@ViewDebug.IntToString(from = VISIBLE, to = "VISIBLE"),
			@ViewDebug.IntToString(from = INVISIBLE, to = "INVISIBLE"),
			@ViewDebug.IntToString(from = GONE, to = "GONE")})
	public int getVisibility() {
		// Overridden so that isShow and callers see the overlay's visibility rather than this
		// View's own.
		return view.getVisibility();
	}

	public boolean isShow() {
		return getVisibility() == VISIBLE;
	}

	public void start() {
		mHandler.removeMessages(SET_SECCESS_TOAST);
		loadOkImg.setVisibility(View.GONE);
		loadImg.setVisibility(View.VISIBLE);
		loadImg.startAnimation(aController.getRefresh_rotate());
		view.setVisibility(View.VISIBLE);

	}

	/**
	 * Unlike start(), this hides the text; start() leaves the text's visibility as it is, so after
	 * this call only the variants that take a text show it again.
	 */
	public void onlyStart() {
		mHandler.removeMessages(SET_SECCESS_TOAST);
		loadTxt.setVisibility(View.GONE);
		loadOkImg.setVisibility(View.GONE);
		loadImg.setVisibility(View.VISIBLE);
		loadImg.startAnimation(aController.getRefresh_rotate());
		view.setVisibility(View.VISIBLE);

	}

	public void start(int txt) {
		mHandler.removeMessages(SET_SECCESS_TOAST);
		loadTxt.setText(txt);
		loadTxt.setVisibility(View.VISIBLE);
		loadOkImg.setVisibility(View.GONE);
		loadImg.setVisibility(View.VISIBLE);
		loadImg.startAnimation(aController
				.getRefresh_rotate());
		view.setVisibility(View.VISIBLE);

	}

	public void start(String txt) {
		mHandler.removeMessages(SET_SECCESS_TOAST);
		loadTxt.setText(txt);
		loadTxt.setVisibility(View.VISIBLE);
		loadOkImg.setVisibility(View.GONE);
		loadImg.setVisibility(View.VISIBLE);
		loadImg.startAnimation(aController
				.getRefresh_rotate());
		view.setVisibility(View.VISIBLE);

	}

	public void startSetDefault() {
		loadTxt.setText(R.string.loading_txt_set_success);
		loadTxt.setVisibility(View.VISIBLE);
		loadImg.setVisibility(View.GONE);
		// Earlier hide messages are not removed, so two startSet calls within two seconds both
		// hide, the first at its own time.
		mHandler.sendEmptyMessageDelayed(SET_SECCESS_TOAST, 2000);
		loadOkImg.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	public void startSet(String str) {
		loadTxt.setText(str);
		loadTxt.setVisibility(View.VISIBLE);
		loadImg.setVisibility(View.GONE);
		mHandler.sendEmptyMessageDelayed(SET_SECCESS_TOAST, 2000);
		loadOkImg.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the done state without posting a hide, so it stays until end or endSet is called.
	 */
	public void setSuccess(String str) {
		loadTxt.setText(str);
		loadTxt.setVisibility(View.VISIBLE);
		loadImg.setVisibility(View.GONE);
		loadOkImg.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	public void setSuccess(int res) {
		loadTxt.setText(res);
		loadTxt.setVisibility(View.VISIBLE);
		loadImg.setVisibility(View.GONE);
		loadOkImg.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	public void startSet(int txt) {
		loadTxt.setText(txt);
		loadTxt.setVisibility(View.VISIBLE);
		loadImg.setVisibility(View.GONE);
		mHandler.sendEmptyMessageDelayed(SET_SECCESS_TOAST, 2000);
		loadOkImg.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops the spinner's animation and then hides the overlay; endSet, which the delayed message
	 * calls, only hides.
	 */
	public void end() {
		loadImg.clearAnimation();
		view.setVisibility(GONE);
	}

	public void endSet() {
		view.setVisibility(View.GONE);
	}

	public void hide_background() {
		view.setBackgroundResource(R.mipmap.empty);
	}

	/**
	 * Changes only the text, not its visibility or the overlay's.
	 */
	public void setLoadTxt(int txt) {
		loadTxt.setText(txt);

	}

	public String getLoadTxt() {
		return loadTxt.getText().toString();
	}

}
