/*
 * Builds one page of an app detail pager: a page showing one preview image, or a final page with
 * feature image, description and a native ad slot. Positions count from 1, so with three previews
 * positions 1 to 3 show previews and position 4 shows the info page.
 */
package com.midenix.theme;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import ru.jalnera.windows8theme.lite.R;

public class InfoFragment extends Fragment {

	private int mPosition;
	private Drawable mFeature;
	private String mDescription;
	private ArrayList<Drawable> mPreviews;

	private ImageView mAdView;
	private TextView mAdTitle;

	/**
	 * Keeps the given references for use later in onCreateView.
	 */
	public InfoFragment(int position, Drawable feature, String description,
			ArrayList<Drawable> previews) {
		this.mPosition = position;
		this.mFeature = feature;
		this.mDescription = description;
		this.mPreviews = previews;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// Only the page one past the last preview shows the info layout; any other position shows
		// mPreviews at index position - 1.
		if (mPosition == mPreviews.size() + 1) {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.app_detail_info, null);
			//设置feature图片
			if (mFeature != null) {
				ImageView featureImg = (ImageView) view.findViewById(R.id.app_feature);
				featureImg.setImageDrawable(mFeature);
				featureImg.setVisibility(View.VISIBLE);
			}
			// Kept so that setAdView can fill in the ad later; they stay null on preview pages.
			mAdView = (ImageView) view.findViewById(R.id.native_ad_image);
			mAdTitle = (TextView) view.findViewById(R.id.native_ad_title);
			//设置文字介绍
			if (mDescription != null) {
				TextView info = (TextView) view.findViewById(R.id.app_info);
				info.setText(mDescription);
				info.setVisibility(View.VISIBLE);
			}
		} else {
			LinearLayout layoutView = new LinearLayout(getActivity());
			view = layoutView;
			// Fills the parent so that the centered preview sits in the middle of the page.
			layoutView.setLayoutParams(new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageDrawable(mPreviews.get(mPosition - 1));
			imageView.setPadding(20, 20, 20, 20);
			layoutView.setGravity(Gravity.CENTER);
			layoutView.addView(imageView);
		}
		return view;
	}

	/**
	 * Does nothing unless this fragment's info page has already been created, since the ad views
	 * are set only there; when they exist it enables them, fills in the image and text, and logs
	 * an analytics event.
	 */
	public void setAdView(Bitmap bitmap, String text) {
		if (mAdView != null && mAdTitle != null) {
			mAdView.setEnabled(true);
			mAdTitle.setEnabled(true);

			mAdView.setImageBitmap(bitmap);
			mAdTitle.setText(text);

			MobclickAgent.onEvent(getActivity(), "setup_native_view");
		}
	}

}
