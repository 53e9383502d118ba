/*
 * Shows a dialog that holds a single web-loaded image. The constructor inflates the layout,
 * onCreate installs it and looks up the image view, and setImage passes a URL to that view.
 * Because the view is bound in onCreate, setImage works only after the dialog has been shown.
 */
package com.example.langpeiteacher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.ZalteZa.view.WebImageView;
import com.example.langpeiteacher.R;

public class QrCodeDialog extends Dialog{
	private Context context;
	
	
	
	private View dialogView;
	public WebImageView qrcode_image;
	
	public QrCodeDialog(Context context) {
		super(context, R.style.customer_dialog);
		this.context = context;
		Rect rectgle = new Rect();
		Window win = getWindow();
		// The visible frame is read here, but the width below does not depend on it. Both minimums
		// are set to the WRAP_CONTENT constant.
		win.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		dialogView = LayoutInflater.from(context).inflate(R.layout.qrcode_dialog, null);
		dialogView.setMinimumWidth(LayoutParams.WRAP_CONTENT);
		dialogView.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(dialogView);
		init();
		OnClickListener();
	}
	private void init(){
		qrcode_image = (WebImageView)findViewById(R.id.qrcode_image);
	}
	/**
	 * Nothing is registered here, so the dialog closes only by cancelling or by tapping outside
	 * it.
	 */
	private void OnClickListener(){
	};
	
	public void setImage(String pic){
		// Hands the constructor's context and the URL to WebImageView, which does the loading.
		// qrcode_image is null before onCreate.
		qrcode_image.setImageWithURL(context, pic);
	}
}
