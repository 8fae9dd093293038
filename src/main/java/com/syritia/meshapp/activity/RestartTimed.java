/*
 * Lets the user view and change a scheduled restart: an hour and minute, the weekdays it repeats
 * on, and an on/off switch. On creation the time wheels default to a moment just ahead of now, and
 * the current settings are requested through MeshManager; the reply arrives on mHandler and fills
 * the day flags, wheels and switch, and is kept in timeRestartInfo as the baseline. Weekday taps
 * and the every-day switch change seven boolean flags that setDayText redraws. Save turns the
 * flags into repeat_Day, skips the request if nothing differs from the baseline, and otherwise
 * sends the new settings; a status 200 reply closes the screen.
 */
package com.syritia.meshapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.syritia.meshapp.R;
import com.syritia.meshapp.common.AnimationController;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.common.Logger;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.TimeRestartResponse;
import com.syritia.meshapp.mesh.MeshManager;
import com.syritia.meshapp.wheelviews.NumericWheelAdapter;
import com.syritia.meshapp.wheelviews.WheelView;

import java.util.Calendar;

public class RestartTimed extends AppCompatActivity {

	private Loading mLoading;
	private Button saveBtn;
	private TextView title;
	private MeshManager mMeshManager;
	private ImageButton returnBtn;
	private WheelView HTimeView;
    private WheelView MTimeView;
    private RelativeLayout timeSelector;
    private TextView restartTimeTxt;
    private AnimationController aController;
    /**
     * Last settings received from the device, used only as the baseline for the "nothing changed"
     * check on save; it stays null until a successful reply arrives, or until save creates an
     * empty one.
     */
    private TimeRestartResponse timeRestartInfo;
    /**
     * Hour and minute being edited, as strings; setTime, refreshTimeRestartInfo and the picker's
     * save action write it, and the save button sends it.
     */
    private TimeRestartResponse timeRestartNewInfo;
    private TextView saveTxt;
  	private TextView cancelTxt;
  	private Switch timeRestartSwitch;
  	private Switch everyDaySwitch;
  	
  	private TextView mMonday;
	private TextView mTuesday;
	private TextView mWednesDay;
	private TextView mThursday;
	private TextView mFriday;
	private TextView mSaturday;
	private TextView mSunday;
	
	private ImageView mMondayImg;
	private ImageView mTuesdayImg;
	private ImageView mWednesDayImg;
	private ImageView mThursdayImg;
	private ImageView mFridayImg;
	private ImageView mSaturdayImg;
	private ImageView mSundayImg;
	
	/**
	 * These seven flags are the only record of the selected weekdays; setRepeatDay and setDayText
	 * read them, and the day clicks, the every-day switch and refreshTimeRestartInfo write them.
	 */
	private boolean mMondayCheck;
	private boolean mTuesdayCheck;
	private boolean mWednesDayCheck;
	private boolean mThursdayCheck;
	private boolean mFridayCheck;
	private boolean mSaturdayCheck;
	private boolean mSundayCheck;
	
	/**
	 * "-1" stands for no day; the value only matches the flags right after setRepeatDay has run.
	 */
	private String repeat_Day = "-1";//选中的星期，用逗号分隔
	
	// Handles the restart timer responses
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	
            switch (msg.what) {
       
            // Sends result code 3 with isFinish set to true back to the starting activity, then
            // closes this one through DataCache.
            case 1000: 
            	
            	Intent intent = new Intent();
            	intent.putExtra("isFinish", true);
            	setResult(3, intent);

            	DataCache.getInstance().finishActivity(RestartTimed.this);
                break;
                
            case 314:
            	handleGetTimeRestartResponse(msg);
            	break;
                
            case 312:
            	handleSetTimeRestartResponse(msg);
            	break;
            	
            default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
	
	
	@Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.restart_timed);
		
		DataCache.getInstance().addActivity(this);
		
		title = (TextView) findViewById(R.id.title);  
		title.setText(R.string.mesh_restart_timer);
		
		// Must exist before setTime runs below, because setTime stores the default hour and minute
		// in it.
		timeRestartNewInfo = new TimeRestartResponse();
		
		mMeshManager = new MeshManager();
        mLoading = new Loading(RestartTimed.this, R.id.loading);
		
        timeRestartSwitch = (Switch) findViewById(R.id.time_restart_switch);
		
		saveBtn = (Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// "1" or "0", the same form refreshTimeRestartInfo checks for when it reads the
				// enable flag.
				String En_Restart;
				if(timeRestartSwitch.isChecked())
				{
					En_Restart = "1";
				}
				else
				{
					En_Restart = "0";
				}
				
				// Rebuilds repeat_Day from the flags so the comparison and the request both use
				// the current selection.
				setRepeatDay(); //设置重复的天
				
				// With no settings loaded yet, an empty baseline keeps the comparison below from
				// dereferencing a null field.
				if(timeRestartInfo == null)
				{
					timeRestartInfo = new TimeRestartResponse();
				}
				
				// All four values must match the baseline for the save to be skipped with a hint;
				// a change in any one of them lets the request go out.
				if(En_Restart.equals(timeRestartInfo.getEnable_restart()) && repeat_Day.equals(timeRestartInfo.getRepeat_day()) 
						&& timeRestartNewInfo.getStart_h().equals(timeRestartInfo.getStart_h()) && timeRestartNewInfo.getStart_m().equals(timeRestartInfo.getStart_m()))
				{
					Toast.makeText(RestartTimed.this, R.string.set_msg_repeat_tips, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// At least one weekday must be selected; "-1" means none, and then only a hint is
				// shown.
				if(!repeat_Day.equals("-1"))
				{
					
					// setRestartTime reports whether the request was sent; the spinner stays up
					// until handleSetTimeRestartResponse ends it, and if sending failed a network
					// error is shown instead.
					if(mMeshManager.setRestartTime(mHandler, timeRestartNewInfo.getStart_h(), timeRestartNewInfo.getStart_m(), repeat_Day, En_Restart))
			    	{
			    		mLoading.start(R.string.loading_txt_save);
			    	} else {
			    		Constants.showNetWorkError(RestartTimed.this);
			    	}
				} else {
					Toast.makeText(RestartTimed.this, R.string.select_repeat_day_tips, Toast.LENGTH_SHORT).show();
				}
					
				
				
			}
			
		});
		
		returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				DataCache.getInstance().finishActivity(RestartTimed.this);				
			}
			
		});
		
		aController = new AnimationController(this);
		restartTimeTxt = (TextView) findViewById(R.id.restartTimeTxt);
		// Each view gets its own onclickImpl instance, which dispatches on the clicked view's id.
		restartTimeTxt.setOnClickListener(new onclickImpl());
	
		timeSelector = (RelativeLayout) findViewById(R.id.time_selector);
		timeSelector.setOnClickListener(new onclickImpl());
		
		cancelTxt = (TextView) findViewById(R.id.cancel);
	  	saveTxt = (TextView) findViewById(R.id.save);
	  	cancelTxt.setOnClickListener(new onclickImpl());
	  	saveTxt.setOnClickListener(new onclickImpl());
		
	  	everyDaySwitch = (Switch) findViewById(R.id.every_day_switch);
	  	everyDaySwitch.setOnCheckedChangeListener(new onCheckChangeImpl());
	  	
	  	mMonday = (TextView) findViewById(R.id.monday);
		mTuesday = (TextView) findViewById(R.id.tuesday);
		mWednesDay = (TextView) findViewById(R.id.wednesday);
		mThursday = (TextView) findViewById(R.id.thursday);
		mFriday = (TextView) findViewById(R.id.friday);
		mSaturday = (TextView) findViewById(R.id.saturday);
		mSunday = (TextView) findViewById(R.id.sunday);

		mMondayImg = (ImageView) findViewById(R.id.monday_img);
		mTuesdayImg = (ImageView) findViewById(R.id.tuesday_img);
		mWednesDayImg = (ImageView) findViewById(R.id.wednesday_img);
		mThursdayImg = (ImageView) findViewById(R.id.thursday_img);
		mFridayImg = (ImageView) findViewById(R.id.friday_img);
		mSaturdayImg = (ImageView) findViewById(R.id.saturday_img);
		mSundayImg = (ImageView) findViewById(R.id.sunday_img);

		
		mMonday.setOnClickListener(new onDayClick());
		mTuesday.setOnClickListener(new onDayClick());
		mWednesDay.setOnClickListener(new onDayClick());
		mThursday.setOnClickListener(new onDayClick());
		mFriday.setOnClickListener(new onDayClick());
		mSaturday.setOnClickListener(new onDayClick());
		mSunday.setOnClickListener(new onDayClick());
		
		// Must come after restartTimeTxt is looked up, because setTime writes the default time
		// into it.
		setTime();
		
		// The spinner is shown only if the request actually started; the reply comes back on
		// mHandler as message 314.
		if(mMeshManager.getRestartTimeInfo(mHandler))
		{
			mLoading.start(R.string.loading);
		}
	}
	
	/**
	 * Joins the checked days with commas in the order Sunday 0 to Saturday 6, whatever order they
	 * were tapped in; for example, Sunday, Wednesday and Friday give "0,3,5", and no day leaves
	 * "-1". Each branch tests for "-1" to decide between starting the list and appending to it.
	 */
	public void setRepeatDay()
	{
		repeat_Day = "-1";
		if(mSundayCheck)
		{
			repeat_Day = "0";
		}
		
		if(mMondayCheck)
		{			
			if(repeat_Day.equals("-1"))
			{
				repeat_Day = "1";
			}
			else
			{
				repeat_Day += ",1";
			}
		}
		
		if(mTuesdayCheck)
		{
			if(repeat_Day.equals("-1"))
			{
				repeat_Day = "2";
			}
			else
			{
				repeat_Day = repeat_Day + "," + "2";
			}
		}
		
		if(mWednesDayCheck)
		{
			if(repeat_Day.equals("-1"))
			{
				repeat_Day = "3";
			}
			else
			{
				repeat_Day = repeat_Day + "," + "3";
			}
		}
		
		if(mThursdayCheck)
		{
			if(repeat_Day.equals("-1"))
			{
				repeat_Day = "4";
			}
			else
			{
				repeat_Day = repeat_Day + "," + "4";
			}
		}
		
		if(mFridayCheck)
		{
			if(repeat_Day.equals("-1"))
			{
				repeat_Day = "5";
			}
			else
			{
				repeat_Day = repeat_Day + "," + "5";
			}
		}
		
		if(mSaturdayCheck)
		{
			if(repeat_Day.equals("-1"))
			{
				repeat_Day = "6";
			}
			else
			{
				repeat_Day = repeat_Day + "," + "6";
			}
		}
		Logger.log_info("repeat_Day:" + repeat_Day);
	}
	
	
	/**
	 * Draws each day as selected (circle image and highlight color) or plain (no image, white
	 * text), then sets the every-day switch on only when all seven flags are true.
	 */
	public void setDayText()
	{
		if(mMondayCheck)
		{
			mMondayImg.setImageResource(R.drawable.blue_circle);
			mMonday.setTextColor(getResources().getColor(R.color.sky_green_color));
		}
		else
		{
			mMondayImg.setImageResource(0);
			mMonday.setTextColor(getResources().getColor(R.color.colorWhite));
		}
		
		if(mTuesdayCheck)
		{
			mTuesdayImg.setImageResource(R.drawable.blue_circle);
			mTuesday.setTextColor(getResources().getColor(R.color.sky_green_color));
		}
		else
		{
			mTuesdayImg.setImageResource(0);
			mTuesday.setTextColor(getResources().getColor(R.color.colorWhite));
		}
		
		if(mWednesDayCheck)
		{
			mWednesDayImg.setImageResource(R.drawable.blue_circle);
			mWednesDay.setTextColor(getResources().getColor(R.color.sky_green_color));
		}
		else
		{
			mWednesDayImg.setImageResource(0);
			mWednesDay.setTextColor(getResources().getColor(R.color.colorWhite));
		}
		
		if(mThursdayCheck)
		{
			mThursdayImg.setImageResource(R.drawable.blue_circle);
			mThursday.setTextColor(getResources().getColor(R.color.sky_green_color));
		}
		else
		{
			mThursdayImg.setImageResource(0);
			mThursday.setTextColor(getResources().getColor(R.color.colorWhite));
		}
		
		if(mFridayCheck)
		{
			mFridayImg.setImageResource(R.drawable.blue_circle);
			mFriday.setTextColor(getResources().getColor(R.color.sky_green_color));
		}
		else
		{
			mFridayImg.setImageResource(0);
			mFriday.setTextColor(getResources().getColor(R.color.colorWhite));
		}
		
		if(mSaturdayCheck)
		{
			mSaturdayImg.setImageResource(R.drawable.blue_circle);
			mSaturday.setTextColor(getResources().getColor(R.color.sky_green_color));
		}
		else
		{
			mSaturdayImg.setImageResource(0);
			mSaturday.setTextColor(getResources().getColor(R.color.colorWhite));
		}
		
		if(mSundayCheck)
		{
			mSundayImg.setImageResource(R.drawable.blue_circle);
			mSunday.setTextColor(getResources().getColor(R.color.sky_green_color));
		}
		else
		{
			mSundayImg.setImageResource(0);
			mSunday.setTextColor(getResources().getColor(R.color.colorWhite));
		}
		
		// The listener is removed while the switch is set from code; otherwise onCheckChangeImpl
		// would fire and overwrite all seven flags, so deselecting one day would clear every day.
		everyDaySwitch.setOnCheckedChangeListener(null);
		if(mMondayCheck && mTuesdayCheck && mWednesDayCheck && mThursdayCheck && mFridayCheck && mSaturdayCheck && mSundayCheck)
		{
			everyDaySwitch.setChecked(true);
			
		}
		else
		{
			everyDaySwitch.setChecked(false);
		}
		
		everyDaySwitch.setOnCheckedChangeListener(new onCheckChangeImpl());
		
	}
	
	
	//初始化时间
	  public void setTime(){

		// Proposes a time two minutes from now. For example, 14:30 gives 14:32 and 14:57 gives
		// 14:59, while minutes 58 and 59 jump to the next full hour, with 23:58 wrapping to 0:00.
		Calendar calendar = Calendar.getInstance();
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		
		if(m > 57)
		{
			h += 1;
			if(h == 24)
			{
				h = 0;
			}
			m = 0;
		}
		else
		{
			m += 2;
		}
		
	    HTimeView =  (WheelView)findViewById(R.id.hour_select);
	    HTimeView.setAdapter(new NumericWheelAdapter(0, 23, "00"));
	    HTimeView.setCyclic(true);
	    HTimeView.setCurrentItem(h);
	    // Stored as a plain decimal string, for example "9".
	    timeRestartNewInfo.setStart_h(h + "");

	    MTimeView =  (WheelView)findViewById(R.id.minute_select);
	    MTimeView.setAdapter(new NumericWheelAdapter(0, 59, "00"));
	    MTimeView.setCyclic(true);
	    MTimeView.setCurrentItem(m);
	    timeRestartNewInfo.setStart_m(m + "");

	    // The label is built from the wheels' display strings, not from the integers above.
	    restartTimeTxt.setText(HTimeView.getStringCurrentItem() + ":" + MTimeView.getStringCurrentItem());
	  }

	/**
	 * The spinner is ended first in every case. A null msg.obj is treated as a network failure;
	 * status 200 shows a success toast and closes the screen, and any other status shows the
	 * reply's error code.
	 */
	private void handleSetTimeRestartResponse(Message msg) {
		
		mLoading.end();
		
		if(msg.obj == null){
    		Constants.showNetWorkError(this);
    		return;
    	}
		
		NoBodyResponse response = (NoBodyResponse) msg.obj;
		
		if(response.getStatusCode() == 200){
            Toast.makeText(this, R.string.loading_txt_set_success, Toast.LENGTH_SHORT).show();
            DataCache.getInstance().finishActivity(RestartTimed.this);
        }else{
        	Constants.showErrowCode(this, response.getError_code());
        }
        
	}


	/**
	 * Follows the same pattern as the set reply: end the spinner, report a network error on a null
	 * object, apply the settings on status 200, and otherwise show the error code.
	 */
	private void handleGetTimeRestartResponse(Message msg) {
		
		mLoading.end();
		
		if(msg.obj == null){
    		Constants.showNetWorkError(this);
    		return;
    	}
		
		TimeRestartResponse response = (TimeRestartResponse) msg.obj;
		
		if(response.getStatusCode() == 200){
            refreshTimeRestartInfo(response);
        }else{
        	Constants.showErrowCode(this, response.getError_code());
        }
		
	}


	/**
	 * Keeps the reply as the baseline and sets the flag for each listed day, so "0,3,5" checks
	 * Sunday, Wednesday and Friday. Unknown entries are ignored, and flags are only set here,
	 * never cleared. The hour and minute are applied only when repeat_day is non-null, and they
	 * must be decimal strings or Integer.valueOf throws.
	 */
	private void refreshTimeRestartInfo(TimeRestartResponse response) {
		
		timeRestartInfo = response;
		
		if(response.getRepeat_day() != null)
		{
			String[] itmes = response.getRepeat_day().split(",");
			if(itmes.length > 0)
			{	
				for(int i = 0; i < itmes.length; i ++)
				{
					if(itmes[i].equals("0"))
					{
						mSundayCheck = true;
					}
					else if(itmes[i].equals("1"))
					{
						mMondayCheck = true;
					}
					else if(itmes[i].equals("2"))
					{
						mTuesdayCheck = true;
					}
					else if(itmes[i].equals("3"))
					{
						mWednesDayCheck = true;
					}
					else if(itmes[i].equals("4"))
					{
						mThursdayCheck = true;
					}
					else if(itmes[i].equals("5"))
					{
						mFridayCheck = true;
					}
					else if(itmes[i].equals("6"))
					{
						mSaturdayCheck = true;
					}
				}
			}
			
			setDayText();
			
			// Brings repeat_Day in line with the loaded flags, so a save with no edits matches the
			// baseline.
			setRepeatDay();
			
			
			HTimeView.setCurrentItem(Integer.valueOf(response.getStart_h()).intValue());
			MTimeView.setCurrentItem(Integer.valueOf(response.getStart_m()).intValue());
			restartTimeTxt.setText(HTimeView.getStringCurrentItem() + ":" + MTimeView.getStringCurrentItem());
			timeRestartNewInfo.setStart_h(response.getStart_h());
			timeRestartNewInfo.setStart_m(response.getStart_m());
		}
		
		
		// Only the exact string "1" turns the switch on; calling equals on the literal also
		// tolerates a null value.
		if("1".equals(response.getEnable_restart())){
			timeRestartSwitch.setChecked(true);
        }
        else {
        	timeRestartSwitch.setChecked(false);
        }
		
		
	}
	
    /**
     * Clears any running animation before starting the slide-up, so an earlier close animation
     * cannot interfere with it.
     */
    public void openUpLayout(){
    	timeSelector.clearAnimation();
    	aController.setPush_up_in();
    	timeSelector.startAnimation(aController.getPush_up_in());
    	timeSelector.setVisibility(View.VISIBLE);
    }
    
    public void closeDownLayout(){
    	timeSelector.clearAnimation();
    	aController.setPush_down_out();
    	timeSelector.startAnimation(aController.getPush_down_out());
    	// The panel is set to GONE right after the slide-down animation is started.
    	timeSelector.setVisibility(View.GONE);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // While the spinner is showing, Back only dismisses it and returns without finishing
            // the activity or calling super.
            if (mLoading.isShow()) {
                mLoading.end();
                return false;
            }
            DataCache.getInstance().finishActivity(RestartTimed.this);
            break;
           
        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        mHandler = null;
        
        setContentView(R.layout.view_null);
        System.gc();
        
        super.onDestroy();
    }
    
  //单击事件处理
    private class onclickImpl implements View.OnClickListener{
      public void onClick(View view) {
    	  switch (view.getId()) {
      	  // Resets the wheels to the last committed time before opening, so wheel moves from a
      	  // cancelled session are not shown again.
      	  case R.id.restartTimeTxt: //选择时分时，打开时间选择器
      		HTimeView.setCurrentItem(Integer.valueOf(timeRestartNewInfo.getStart_h()).intValue());
      		MTimeView.setCurrentItem(Integer.valueOf(timeRestartNewInfo.getStart_m()).intValue());
      		openUpLayout();
              break;

      	  // Tapping the panel's background closes it the same way cancel does, leaving the
      	  // committed time unchanged.
      	  case R.id.time_selector:
      		  closeDownLayout();
              break;
      	  case R.id.cancel: 
      		  closeDownLayout();
      		  break;
      	  case R.id.save: 
      		  // Commits the wheels' current values to the label and to timeRestartNewInfo; nothing
      		  // reaches the device until the save button is pressed.
      		  restartTimeTxt.setText(HTimeView.getStringCurrentItem() + ":" + MTimeView.getStringCurrentItem());
      		  timeRestartNewInfo.setStart_h(HTimeView.getStringCurrentItem());
      		  timeRestartNewInfo.setStart_m(MTimeView.getStringCurrentItem());
      		  closeDownLayout();
      		  break;
          default:
              break;
      	    }
      }
    }

    private class onCheckChangeImpl implements CompoundButton.OnCheckedChangeListener{
		/**
		 * Turning the switch on or off sets all seven flags to match, then redraws the days.
		 */
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.every_day_switch:
				mMondayCheck = isChecked;
	    		mTuesdayCheck = isChecked;
	    		mWednesDayCheck = isChecked;
	    		mThursdayCheck = isChecked;
	    		mFridayCheck = isChecked;
	    		mSaturdayCheck = isChecked;
	    		mSundayCheck = isChecked;
				setDayText();
				break;				
			default:
				break;
			}
		}
    }
    
    /**
     * Toggles the one flag that matches the tapped view's id; setDayText then redraws the days and
     * may flip the every-day switch without triggering its listener.
     */
    private class onDayClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.monday:				
				mMondayCheck = !mMondayCheck;
				break;
			case R.id.tuesday:		
				mTuesdayCheck = !mTuesdayCheck;
				break;
			case R.id.wednesday:				
				mWednesDayCheck = !mWednesDayCheck;
				break;
			case R.id.thursday:		
				mThursdayCheck = !mThursdayCheck;
				break;
			case R.id.friday:			
				mFridayCheck = !mFridayCheck;
				break;
			case R.id.saturday:		
				mSaturdayCheck = !mSaturdayCheck;
				break;
			case R.id.sunday:		
				mSundayCheck = !mSundayCheck;
				break;
			}
			setDayText();
		}
	}	
}
