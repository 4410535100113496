/*
 * Shows a dialog at 80% of the screen width, in the dialog_notification style, with a positive and
 * a negative button; each button calls its optional callback and then dismisses. Chained setters
 * register the callbacks and can turn off cancelling by back key or outside touch. The callbacks
 * are read at click time, so they may be set before or after show().
 */
package cn.com.talvonia.servyouzhuhai.comon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.example.servyouappzhuhai.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class NotificationDialog extends Dialog {

	private OnNotificationDialogClick onNotificationDialogClick;
	private OnNotificationDialogCancelClick onNotificationDialogCancelClick;
	private View btn_dialog_positive;
	private View btn_dialog_negtive;
	

	public NotificationDialog(Context context) {
		super(context, R.style.dialog_notification);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pop_notification);
		initView();
	}
	
	private void initView(){
		Display display = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = (int) (display.getWidth() * 0.8); // 设置dialog宽度为屏幕的0.8
		getWindow().setAttributes(params);
		
		// Both views must exist in dialog_pop_notification, because listeners are attached to them
		// with no null check.
		btn_dialog_positive = findViewById(R.id.btn_dialog_positive);
		btn_dialog_negtive = findViewById(R.id.btn_dialog_negtive);
		
		btn_dialog_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if(onNotificationDialogClick != null) {
					// The callback runs before dismiss, so it can still use the dialog while it is
					// showing.
					onNotificationDialogClick.onClickPositive();
				}
				dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
		btn_dialog_negtive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if(onNotificationDialogCancelClick != null) {
					onNotificationDialogCancelClick.onClickNegtive();
				}
				dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}
	
	
	/**
	 * Disables only outside touches; the back key still cancels unless setNoCancelable is also
	 * called.
	 */
	public NotificationDialog setNoCanceledOnTouchOutside(){
		this.setCanceledOnTouchOutside(false);
		return this;
	}
	
	public NotificationDialog setNoCancelable(){
		// A cancel by back key or outside touch calls neither callback, because only the two
		// buttons invoke them.
		this.setCancelable(false);
		return this;
	}
	
	public NotificationDialog setOnNotificationDialogClick(OnNotificationDialogClick onNotificationDialogClick){
		this.onNotificationDialogClick = onNotificationDialogClick;
		return this;
	}
	
	public NotificationDialog setOnNotificationDialogCancelClick(OnNotificationDialogCancelClick onNotificationDialogCancelClick){
		this.onNotificationDialogCancelClick = onNotificationDialogCancelClick;
		return this;
	}


	public interface OnNotificationDialogClick{
		void onClickPositive();
	}
	
	public interface OnNotificationDialogCancelClick{
		void onClickNegtive();
	}

}
