/*
 * Serves a fixed list of prebuilt views to a ViewPager, adding each page to the container when
 * requested and removing it when destroyed, with the view itself used as the page key.
 */
package com.syritia.meshapp.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * viewpage页面适配adapter
 *
 */
public class ViewPageAdapter  extends PagerAdapter {
	//界面列表  
    private List<View> Views;  
    public ViewPageAdapter (List<View> Views){  
    this.Views = Views;  
        }  
    //获取要滑动的控件的数量  
    @Override  
    public int getCount() {  
    return Views.size();  
        }  
    //销毁position位置的界面      
    @Override  
    public void destroyItem(ViewGroup container, int position, Object object) {   
        container.removeView(Views.get(position));  
         }  
    //初始化position位置的界面 
    @Override  
    public Object instantiateItem(ViewGroup container, int position) {   
         container.addView(Views.get(position));   
         return Views.get(position);  
        }  
    //判断是否由对象生成界面
    @Override  
    public boolean isViewFromObject(View view, Object object) {   
        // Because instantiateItem returns the view itself, an identity comparison matches each
        // page to its view.
        return view==object;  
     }  
  
 }
