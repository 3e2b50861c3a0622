/*
 * Full-screen dialog that pages through a product's images in a ProductImageSlider, starting at a
 * chosen position. showDialog packs the list and position into the arguments. onCreateView styles
 * the window, readArguments unpacks them, and setupViews builds the slider and slides the square
 * image area to the vertical center. The cross button and the back key animate the area back up
 * and then dismiss. An options menu saves the current image or sends it through chat, and the
 * slider's selection callback keeps that current image up to date.
 */
package com.lantazo.ringMarketPlace.productDetail.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.fragment.app.DialogFragment;

import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import app.friends.UserHelper;
import app.chat.ChatUtils;

import java.util.ArrayList;

public class ProductImageDialog extends DialogFragment implements View.OnClickListener {
	
	private FrameLayout imageHolder;
	private ArrayList<ImageDto> imageList;
	private ImageDto currentImage;
	private int selectedPosition;
	/**
	 * Argument key for the starting position; the image list is stored under the class name.
	 */
	private static String selectPosKey = "selectPos";


	/**
	 * Consuming the back key replaces the default dismissal, so the dialog closes through the
	 * animated path.
	 */
	private void setupBackKeyListener() {
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
								 KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					dismissWithAnimation();
					return true;
				} else
					return false;
			}
		});
	}

	/**
	 * The 400 ms delay lets the slide back to translation 0 play before the dialog is removed.
	 */
	private void dismissWithAnimation() {
		animateTranslationY(imageHolder, 0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 400);

	}

	/**
	 * Without arguments the list stays null and no image is current.
	 */
	private void readArguments() {
		if (getArguments() != null) {
			imageList = (ArrayList<ImageDto>) getArguments().getSerializable(ProductImageDialog.class.getName());
			selectedPosition = getArguments().getInt(selectPosKey);
			// selectedPosition must be a valid index into imageList. currentImage starts here and
			// then follows the slider's page (setupViews), so the menu acts on the image shown.
			currentImage = imageList.get(selectedPosition);
		}
	}

	/**
	 * Stretches the window to full screen each time the dialog starts, so the black background
	 * covers the whole display.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		}
	}

	/**
	 * Sizes the image area, builds a non-clickable slider at the saved position, then animates the
	 * area down into place.
	 */
	private void setupViews(View v) {
		imageHolder = v.findViewById(R.id.imageListHolder);
		((ImageView) v.findViewById(R.id.cross_dialog)).setOnClickListener(this);
		((ImageView) v.findViewById(R.id.img_menu)).setOnClickListener(this);

		Point screenSize = AppUtils.getAppUsableScreenSize(getActivity());
		int screenWidth = screenSize.x;
		int screenHeight = screenSize.y;
		ViewGroup.LayoutParams layoutParams = imageHolder.getLayoutParams();
		// The area becomes a square as wide as the screen.
		imageHolder.getLayoutParams().height = screenWidth;
		layoutParams.width = screenWidth;
		ProductImageSlider slider = new ProductImageSlider((AppCompatActivity) getActivity(), imageHolder);
		slider.shouldImageClickable(false);
		slider.itemSelectedAt(selectedPosition);
		slider.setImageSelectListener(new ProductImageSlider.OnImageSelectListener() {
			@Override
			public void onSelectedImage(ImageDto dto, int position) {
				currentImage = dto;
			}
		});
		if (imageList != null) {

			slider.addData(imageList);
		}
		// Example: on a 1080x1920 screen this is 960 - 540 = 420, which centers the 1080-pixel
		// square vertically.
		float translationY = (screenHeight / 2) - (screenWidth / 2);
		animateTranslationY(imageHolder, translationY);
		setupBackKeyListener();
	}
	
	/**
	 * MenuBuilder and MenuPopupHelper are restricted AppCompat classes, so their lint warning is
	 * suppressed.
	 */
	@SuppressLint("RestrictedApi")
	private void showImageMenu(View view) {

		MenuBuilder menuBuilder =new MenuBuilder(getActivity());
		MenuInflater inflater = new MenuInflater(getActivity());
		inflater.inflate(R.menu.product_img_menu, menuBuilder);
		MenuPopupHelper optionsMenu = new MenuPopupHelper(getActivity(), menuBuilder, view);
		menuBuilder.setCallback(new MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
				switch (item.getItemId()) {
					case R.id.img_save:
						// Both actions use currentImage, the image the slider last reported as
						// selected.
						FeedActions.saveImageInGallaryFromUrl("",getActivity(), currentImage.getImageUrl(), currentImage.getImageThumbUrl());
						break;

					case R.id.send_via:
						ChatUtils.startFriendOrGroupInformationPickerForImage(getActivity(), currentImage, UserHelper.getInstance(App.getContext()).getUserTableId());
						break;

					default:
						break;
				}
				// Every item counts as handled.
				return true;
			}

			@Override
			public void onMenuModeChange(MenuBuilder menu) {

			}
		});
		optionsMenu.show();
	}

	private void animateTranslationY(View target, float translation) {
		target.animate().translationY(translation);
	}


	/**
	 * Returns a configured dialog without showing it; the caller must show it with a
	 * FragmentManager.
	 */
	public static DialogFragment showDialog(ArrayList<ImageDto> imgList , int selectedPos) {
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(ProductImageDialog.class.getName(), imgList);
		bundle.putInt(selectPosKey,selectedPos);

		ProductImageDialog dialog = new ProductImageDialog();
		dialog.setArguments(bundle);
		return dialog;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cross_dialog:
				dismissWithAnimation();
				break;

			case R.id.img_menu:
				showImageMenu(view);
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.product_details_img_list_full, container, false);

		// requestFeature must run before the dialog's content is set, which DialogFragment does
		// only after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		getDialog().getWindow().setGravity(Gravity.CENTER);
		readArguments();
		setupViews(v);
		return v;
	}
}
