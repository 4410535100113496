/*
 * Shows a dialog at 80% of the screen width with a text set through setContent and two buttons:
 * the positive button only dismisses, while the date-validity button first calls the registered
 * OnDateValidityClickListener and then dismisses. The setters return the dialog so calls can be
 * chained before show(), and the text is copied into the view only once, in onCreate.
 */
package cn.com.talvonia.servyouzhuhai.comon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.servyouappzhuhai.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 证件过期提示
 *
 */
public class CertificationedDialog extends Dialog {

	private OnDateValidityClickListener onDateValidityClickListener;
	
	private TextView tv_dialog_content;
	/**
	 * Starts empty, so the TextView shows blank text when setContent is never called; because
	 * initData reads it only in onCreate, calling setContent after the dialog has been created
	 * does not change the shown text.
	 */
	private String mContent = "";
	
	public CertificationedDialog(Context context) {
		super(context, R.style.dialog_basicstyle);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pop_certifcationed);
		initView();
		initData();
	}
	
	private void initView(){
		Display display = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// For a display 1080 pixels wide this gives 864; the cast drops any fraction.
		params.width = (int) (display.getWidth() * 0.8); // 设置dialog宽度为屏幕的0.8
		getWindow().setAttributes(params);
		
		tv_dialog_content = findViewById(R.id.tv_dialog_content);
	}
	
	private void initData(){
		tv_dialog_content.setText(this.mContent);
		findViewById(R.id.btn_dialog_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		findViewById(R.id.btn_dialog_date_validity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The listener is optional; with none set the button still dismisses the dialog.
				if(onDateValidityClickListener != null){
					onDateValidityClickListener.onOnDateValidity();
				}
				dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}
	
	
	public CertificationedDialog setContent(String content){
		this.mContent = content;
		return this;
	}
	
	public CertificationedDialog setOnDateValidityClickListener(OnDateValidityClickListener onDateValidityClickListener){
		this.onDateValidityClickListener = onDateValidityClickListener;
		return this;
	}
	
	
	public interface OnDateValidityClickListener{
		void onOnDateValidity();
	}

}
