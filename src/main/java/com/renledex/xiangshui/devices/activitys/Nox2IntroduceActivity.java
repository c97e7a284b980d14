/*
 * Shows a swipeable tutorial for a device, one fragment per page, with a row of dots and a dot
 * that slides as the pager moves. initData reads the entry mode and device type from the launching
 * Intent and fills the image ids and fragment list, which init then uses for the dots and the
 * ViewPager adapter. GuidePageListener moves the dot on scroll, resets every unselected fragment
 * and starts the selected one. In the bind flow it also closes the activity once the last page is
 * scrolled again, while the back key and both title controls simply finish.
 */
package com.renledex.xiangshui.devices.activitys;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renledex.xiangshui.CommonHeadView;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devices.fragments.Nox2IntroductionFragment;

import java.util.ArrayList;
import java.util.List;

public class Nox2IntroduceActivity extends BaseActivity {

	/**
	 * 进入方式的 Intent 键
	 */
	public static final String EXTRA_FROM = "from";
	/**
	 * 从绑定流程进入
	 */
	public static final int EXTRA_FROM_BIND = 0;
	/**
	 * 从详情页进入
	 */
	public static final int EXTRA_FROM_DETAIL = 1;
	
	private ViewPager vpGuide;
	private View viewBluePoint;
	private LinearLayout llPointGroup;
	private Button btnStart;
	private ArrayList<ImageView> mImageViewList;
	/**
	 * Empty until initData picks a type; its length sets the dot count and matches mList's size
	 * for both handled types (4 and 6).
	 */
	private int mImageIds[] = {};
	/**
	 * Pixel distance between the left edges of two neighbouring dots, measured after layout; it
	 * stays 0 until then, so the sliding dot does not move.
	 */
	private int mPointWidth;
	private List<Nox2IntroductionFragment> mList = new ArrayList<>();
	/**
	 * Entry mode from the Intent; -1 only until initData replaces it.
	 */
	private int JUMP_IN_WAY = -1;
	/**
	 * Counts scroll callbacks that report the last page in the bind flow; reaching 2 closes the
	 * activity.
	 */
	private int coutn=0;
	private short deviceType;
	
	/**
	 * 初始化页面
	 */
	@Override
	public void init(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_introduce);
		
		// 初始化数据
		initData();
		// initData has already run, which initViews and the adapter need because both read
		// mImageIds and mList.
		vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
		viewBluePoint = findViewById(R.id.view_blue_point);
		btnStart = (Button) findViewById(R.id.btn_start);
		btnStart.setVisibility(View.GONE);
		CommonHeadView commonHeadView = (CommonHeadView) findViewById(R.id.common_header);
		commonHeadView.setRightIconVisiable(false);
		commonHeadView.setLeftListener(new CommonHeadView.onClickLeftListener() {
			@Override
			public void onLeftClick(View v) {
				Nox2IntroduceActivity.this.finish();
			}
		});
		findViewById(R.id.iv_bind_back).setOnClickListener(this);
		findViewById(R.id.tv_left_title).setOnClickListener(this);
		// The bind flow shows the text title and other entries show the back icon; clicks on
		// either go to onClick.
		LeftTitleShow(JUMP_IN_WAY);

		// For a type without guide images (such as 3) no dots are built and the moving dot is hidden.
		if (mImageIds.length > 0) {
			initViews();
		} else {
			viewBluePoint.setVisibility(View.GONE);
		}
		// Pages come from the fragment list, so any type other than 24 or 29 gets an empty pager.
		vpGuide.setAdapter(new ViewPagerAdapter(getFragmentManager()));
		// 给ViewPager设置滑动监听器
		vpGuide.setOnPageChangeListener(new GuidePageListener());
	}
	
	/**
	 * 标题左侧图标显示ＵＩ
	 */
	private void LeftTitleShow(int fromTag) {
		if (fromTag == EXTRA_FROM_BIND) {
			findViewById(R.id.iv_bind_back).setVisibility(View.GONE);
			findViewById(R.id.tv_left_title).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_bind_back).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_left_title).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		// A missing extra counts as the bind flow, and a missing type defaults to 2, which matches
		// neither branch below.
		JUMP_IN_WAY = intent.getIntExtra(EXTRA_FROM, EXTRA_FROM_BIND);
		deviceType = intent.getShortExtra("deviceType",(short) 2);
		if(deviceType == 24){
			// 图片资源id数组
			mImageIds = new int[] { R.drawable.device_pic_nox2_usetutorial_page1,
					R.drawable.device_pic_nox2_usetutorial_page1, R.drawable.device_pic_nox2_usetutorial_page2,
					R.drawable.device_pic_nox2_usetutorial_page3};
			mList.add(Nox2IntroductionFragment.newInstance(0,deviceType));
			mList.add(Nox2IntroductionFragment.newInstance(1,deviceType));
			mList.add(Nox2IntroductionFragment.newInstance(2,deviceType));
			mList.add(Nox2IntroductionFragment.newInstance(3,deviceType));
		}else if(deviceType == 29){
			// 图片资源id数组
			mImageIds = new int[] { R.drawable.device_pic_nox2_usetutorial_page1,
					R.drawable.device_pic_nox2_usetutorial_page1, R.drawable.device_pic_nox2_usetutorial_page2,
					R.drawable.device_pic_nox2_usetutorial_page3,R.drawable.device_pic_nox2_usetutorial_page3,R.drawable.device_pic_nox2_usetutorial_page3};
			mList.add(Nox2IntroductionFragment.newInstance(0,deviceType));
			mList.add(Nox2IntroductionFragment.newInstance(1,deviceType));
			mList.add(Nox2IntroductionFragment.newInstance(2,deviceType));
			mList.add(Nox2IntroductionFragment.newInstance(3,deviceType));
			mList.add(Nox2IntroductionFragment.newInstance(4,deviceType));
			mList.add(Nox2IntroductionFragment.newInstance(5,deviceType));
		}

	}

	/**
	 * 初始化View对象
	 */
	private void initViews() {
		mImageViewList = new ArrayList<ImageView>();

		// 初始化引导页的页面
		for (int i = 0; i < mImageIds.length; i++) {
			ImageView view = new ImageView(this);
			view.setBackgroundResource(mImageIds[i]);// 通过设置背景,可以让宽高填充整个屏幕
			mImageViewList.add(view);
		}

		// Dots are 5 dp square: at density 2 that is 10 px, and with the 30 px left margin below
		// their left edges sit 40 px apart, the value mPointWidth later measures.
		float density = getResources().getDisplayMetrics().density;
		// 添加引导页的小圆点
		for (int i = 0; i < mImageIds.length; i++) {
			View point = new View(this);
			point.setBackgroundResource(R.drawable.discovery_icon_page_nochoice);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (5*density), (int) (5*density));

			if (i > 0) {
				params.leftMargin = 30;// 设置圆点间隔
			}

			point.setLayoutParams(params);// 设置圆点大小

			llPointGroup.setGravity(Gravity.CENTER_VERTICAL);
			llPointGroup.addView(point);// 向LinearLayout中添加圆点
		}

		llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// Child positions are known only after layout; the listener removes itself so
					// the measurement runs once, and getChildAt(1) needs at least two dots.
					public void onGlobalLayout() {
						// 当layout执行结束后回调此方法

						// 移除监听器
						llPointGroup.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						// 获取两个圆点之间的距离
						mPointWidth = llPointGroup.getChildAt(1).getLeft()
								- llPointGroup.getChildAt(0).getLeft();
					}
				});

	}
	
	/**
	 * 按键监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_bind_back:
		case R.id.tv_left_title:
			// Either entry mode closes the activity.
			if (JUMP_IN_WAY == EXTRA_FROM_DETAIL) {
				finish();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (JUMP_IN_WAY == EXTRA_FROM_BIND) {
			}
			// Back closes the activity in every entry mode; returning false reports the key as not
			// consumed.
			finish();
		}
		return false;
	}
	
	
	/**
	 * 设置数据适配器
	 */
	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;// 判断instantiateItem(ViewGroup, int)返回的对象是否就是该页面视图
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView instance is added and returned, so isViewFromObject can compare
			// by identity.
			container.addView(mImageViewList.get(position));
			return mImageViewList.get(position);// 这里返回什么，就会作为destroyItem的参数
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 页面监听器, 当页面滑动后, 会回调此方法.
	 */
	class GuidePageListener implements OnPageChangeListener {

		// 当页面滑动后的回调
		// position: 当前页面位置
		// positionOffset: 页面偏移百分比
		// positionOffsetPixels: 页面偏移量值
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			// 左边增量
			int leftMargin = (int) (mPointWidth * positionOffset) + mPointWidth
					* position;

			// 不断改变圆点布局参数
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewBluePoint
					.getLayoutParams();
			// The margin is a full step per page passed plus the fraction of the current step:
			// with mPointWidth 40, position 1 and offset 0.5 it is 40 + 20 = 60 px.
			params.leftMargin = leftMargin; // 当前圆点距离左边的值

			viewBluePoint.setLayoutParams(params);

			// onPageScrolled fires repeatedly while the pager moves; in the bind flow the second
			// call that reports the last page finishes the activity, and any other page resets the
			// count.
			if (JUMP_IN_WAY == EXTRA_FROM_BIND) {
				if(position == mImageIds.length-1){
					coutn++;
					if(coutn==2){
						finish();
					}
				} else {
					coutn = 0;
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Resets every fragment except the selected one, then starts the selected one;
			// position indexes mList directly because the adapter serves that same list.
			for (int i = 0; i < mList.size(); i++) {
				if (position == i) {
					continue;
				} else {
					Nox2IntroductionFragment nox=mList.get(i);
					nox.setReset();
				}

			}
			Nox2IntroductionFragment nox2=mList.get(position);
			nox2.setStart();

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in initData instead of creating new ones per position.
			return mList.get(position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}
	}
}
