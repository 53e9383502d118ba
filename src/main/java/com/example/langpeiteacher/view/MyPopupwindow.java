/*
 * Builds a bottom-anchored popup menu from an inflated layout and toggles it with the menu key.
 * The class extends PopupWindow, but everything is shown in a separate inner PopupWindow, popw,
 * created in the constructor. popShow and onKeyDown show popw, and a key listener on popw's
 * content dismisses it when the menu key is pressed inside it. onKeyDown has to be called by the
 * host with its own key events, and any other key is passed back to the context.
 */
package com.example.langpeiteacher.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.langpeiteacher.R;

public class MyPopupwindow extends PopupWindow implements android.view.View.OnClickListener{
	
	private View v;
	/**
	 * The window that is actually displayed. The outer PopupWindow instance only carries the
	 * methods.
	 */
	private PopupWindow popw;
	private Context context;

	public MyPopupwindow(Context context){
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		v = inflater.inflate(R.layout.popuwindow_layout, null, true);
		// Full width, height wrapped to content, and focusable, so the popup's content can receive
		// key events such as the menu key.
		popw = new PopupWindow(v, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);  
        //菜单外触摸消失  
        popw.setTouchable(true);  
        popw.setOutsideTouchable(true); 
        // A non-null background is what lets touches outside the popup dismiss it when outside
        // touches are enabled.
        popw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
        //获得焦点，popwindow内部其他元素才可获得焦点，比如button
        popw.getContentView().setFocusableInTouchMode(true);
        popw.getContentView().setFocusable(true);  
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
		popw.getContentView().setOnKeyListener(new View.OnKeyListener() {          
        	@Override  
            public boolean onKey(View v, int keyCode, KeyEvent event) {  
                boolean handled = false;  
            	// Acts only on the first ACTION_DOWN of the menu key, so holding the key or
            	// releasing it does not act a second time.
            	if (keyCode==KeyEvent.KEYCODE_MENU   //菜单  
                        && event.getRepeatCount()==0  
                        && event.getAction() == KeyEvent.ACTION_DOWN) {  
                    if (popw!= null  
                            && popw.isShowing()) {  
                        // 隐藏窗口  
                    	popw.dismiss();  
                    }  
                    // The key counts as handled even when the popup is already hidden.
                    handled= true;  
                }  
                return handled;  
            }
        });  
	}

    /**
     * This is an ordinary public method, not a PopupWindow callback, so the host activity must
     * forward its key events here. A menu press opens the popup when it is hidden.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean handled = false;  
        //判断是否按下菜单
        if (keyCode==KeyEvent.KEYCODE_MENU
                && event.getRepeatCount()==0) {
            // 显示窗口  
            if (popw!= null  
                    && !popw.isShowing()) {  
                popw.showAtLocation(v,   
                        Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置 
            }  
            handled= true;  
        } else {  
            // Any other key goes back to the context. The context must implement
            // KeyEvent.Callback, as an Activity does, or this cast throws ClassCastException.
            handled= ((KeyEvent.Callback) context).onKeyDown(keyCode, event);  
        }  
        return handled;  
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		
		}
	}
	/**
	 * Shows a short toast through the constructor's context and then closes popw.
	 */
	public void myToast(){
		Toast.makeText(context, "您点击了", Toast.LENGTH_SHORT).show();
		popw.dismiss();
	}
	public void popShow(){
		// v is popw's own content view, and it is passed here as the parent that anchors the popup
		// to the bottom centre.
		popw.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
