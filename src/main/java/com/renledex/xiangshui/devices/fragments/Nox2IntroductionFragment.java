/*
 * Shows one page of a device usage guide. newInstance packs a page index and a device type into
 * the fragment arguments, and onCreate reads them back. For device types 24 and 29, onCreate then
 * builds parallel tables of images and tip texts; type 29 also gets a table of titles.
 * onCreateView inflates the layout, and initView shows the table entries at that index. Only the
 * Bluetooth image changes with the language, chosen by LanguageUtil.isChiness.
 */
package com.renledex.xiangshui.devices.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.MyAnimation;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.List;

public class Nox2IntroductionFragment extends BaseFragment {
	/**
	 * Argument keys shared by newInstance and onCreate; renaming one side leaves index and
	 * deviceType at their default of 0.
	 */
	public static final String ARGUMENT = "argument";
	public static final String DEVICETYPE = "deviceType";
	private ImageView mIv;
	private TextView mTv;
	private TextView mTvTitile;
	private ImageView ivReplay;
	private RelativeLayout rlContainer;
	// 图片ID
	private int[] mImageIds;
	private int[] mTvTitleIds;
	// 文字描述ID
	private String[] mTvTipsIds;
	/**
	 * Page position, used directly as an index into mImageIds, mTvTipsIds and mTvTitleIds, so it
	 * must be smaller than their lengths.
	 */
	private int index;
	MyAnimation animation;
	private List<int[]> sabPics;
	private List<int[]> sawPics;
	private short deviceType;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (null != bundle) {
			index = bundle.getInt(ARGUMENT);
			deviceType = bundle.getShort(DEVICETYPE);
		}

		if (deviceType == 24) {
			// The template gets the device's Bluetooth name through String.format, and the result
			// becomes the fourth tip.
			String temp = getResources().getString(R.string.sa_guide_detaila1);
			String tempTips = String.format(temp, getString(R.string.ble_name));

			if (LanguageUtil.isChiness()) {
				mImageIds = new int[] { R.drawable.sa1001_4_pic_course_zhongxinjian, R.drawable.sa1001_4_pic_course_qingchu, R.drawable.sa1001_4_pic_course_color,
						R.drawable.sa1001_4_pic_course_bluetooth, R.drawable.aroma_sa1001_2_pat5, R.drawable.aroma_sa1001_2_pat6, R.drawable.aroma_sa1001_2_pat7, R.drawable.aroma_sa1001_2_pat8 };
			} else {
				mImageIds = new int[] { R.drawable.sa1001_4_pic_course_zhongxinjian, R.drawable.sa1001_4_pic_course_qingchu, R.drawable.sa1001_4_pic_course_color,
						R.drawable.sa1001_4_pic_course_bluetooth_en, R.drawable.aroma_sa1001_2_pat5, R.drawable.aroma_sa1001_2_pat6, R.drawable.aroma_sa1001_2_pat7,
						R.drawable.aroma_sa1001_2_pat8 };
			}

			mTvTipsIds = new String[] { getString(R.string.sa_guide_detaila), getString(R.string.sa_guide_detaila3), getString(R.string.sa_guide_detaila4), tempTips};
		}
		else if (deviceType == 29) {
			String temp = getResources().getString(R.string.sa_guide_detaila1);
			String tempTips = String.format(temp, getString(R.string.ble_music_name_ew201b));
			// Type 29 fills two templates: one with the music Bluetooth name for the pairing page,
			// one with the device name for the factory-reset page.
			String temp2 = getResources().getString(R.string.restore_factory_set_operation);
			String tempTips2 = String.format(temp2, getString(R.string.device_name_wakeup));
			if (LanguageUtil.isChiness()) {

				mImageIds = new int[] { R.drawable.ew201b_pic_course_kaiguandeng, R.drawable.ew201b_pic_course_color, R.drawable.ew201b_pic_course_alarm,
						R.drawable.ew201b_pic_course_time, R.drawable.ew201b_pic_course_bluetooth_cn, R.drawable.ew201b_pic_course_factory };
			} else {
				mImageIds = new int[] { R.drawable.ew201b_pic_course_kaiguandeng, R.drawable.ew201b_pic_course_color, R.drawable.ew201b_pic_course_alarm,
						R.drawable.ew201b_pic_course_time, R.drawable.ew201b_pic_course_bluetooth_en, R.drawable.ew201b_pic_course_factory };
			}

			// Type 29 keeps all three tables at six entries in the same order, so index 5 gives
			// the factory-reset image, the restore_factory_set title and tempTips2.
			mTvTitleIds = new int[] { R.string.wakeup_use_guide_1, R.string.wakeup_use_guide_2, R.string.wakeup_use_guide_3, R.string.wakeup_use_guide_4,
					R.string.wakeup_use_guide_5, R.string.restore_factory_set };

			mTvTipsIds = new String[] { getString(R.string.sa_guide_detaila3), getString(R.string.wakeup_use_guide_2_detail), getString(R.string.wakeup_use_guide_3_detail),
					getString(R.string.wakeup_use_guide_4_detail), tempTips, tempTips2 };

		}

	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the fragment manager attaches the returned
		// view to the container itself.
		View view = inflater.inflate(R.layout.view_nox2_introduction, null);
		initView(view);
		return view;

	}

	private void initView(View view) {
		mIv = (ImageView) view.findViewById(R.id.iv_pic);
		mTv = (TextView) view.findViewById(R.id.tv_tips);
		mTvTitile = (TextView) view.findViewById(R.id.tv_title);
		ivReplay = (ImageView) view.findViewById(R.id.iv_replay);
		rlContainer = (RelativeLayout) view.findViewById(R.id.rl_black_container);
		// MeasureIv gets the same drawable id that is set on the image view just below.
		SleepUtil.MeasureIv(mActivity, mIv, mImageIds[index]);
		mIv.setImageResource(mImageIds[index]);
		mTv.setText(mTvTipsIds[index]);
		// Lets long tips scroll inside the TextView instead of being cut off.
		mTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// no extra setup on the first page for these device types
		if (index == 0) {
			if (deviceType == 23) {
			}
			else if (deviceType == 24) {
			}
		}
		// Only type 29 fills mTvTitleIds, so every other type hides the title and never reads that
		// table.
		if (deviceType == 29) {
			mTvTitile.setVisibility(View.VISIBLE);
			mTvTitile.setText(getString(mTvTitleIds[index]));
		}
		else {
			mTvTitile.setVisibility(View.GONE);
		}
	}

	/**
	 * The page index and device type go through arguments, so onCreate can read them again when
	 * the fragment is recreated.
	 */
	public static Nox2IntroductionFragment newInstance(int index, short deviceType) {
		Bundle bundle = new Bundle();
		bundle.putInt(ARGUMENT, index);
		bundle.putShort(DEVICETYPE, deviceType);
		Nox2IntroductionFragment contentFragment = new Nox2IntroductionFragment();
		contentFragment.setArguments(bundle);
		return contentFragment;
	}

	/**
	 * Stops the animation only if one has been assigned; with none, the call does nothing.
	 */
	public void setReset() {
		if (animation != null) {
			animation.setSopt();
		}
	}

	public void setStart() {
		// no animation is started for these device types
		if (deviceType == 23) {
		}
		else if (deviceType == 24) {
		}
	}

}
