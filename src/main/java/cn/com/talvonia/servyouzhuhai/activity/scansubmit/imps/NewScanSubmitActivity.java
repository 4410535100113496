/*
 * Shows the photos picked for upload in a grid and hands every user action to the presenter
 * created from this activity. The add-photo cell opens a picture-source popup whose camera and
 * gallery buttons come back to onClick. onClick starts the camera or the gallery with the
 * presenter's request codes, and onActivityResult passes each result to the presenter. The
 * presenter then calls back into iShowGridView, iShowProgress, iErrorPrompt, showFailureDialog or
 * iSwitchToFronPage. onCreate builds the title before parserExtra, so the screen is ready before
 * the presenter reacts to the intent extras.
 */
package cn.com.talvonia.servyouzhuhai.activity.scansubmit.imps;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import cn.com.talvonia.servyouzhuhai.activity.scansubmit.adapter.PhotoSubmitAdapter;
import cn.com.talvonia.servyouzhuhai.activity.scansubmit.bean.PhotoBean;
import cn.com.talvonia.servyouzhuhai.activity.scansubmit.define.ICtrlScanSubmit;
import cn.com.talvonia.servyouzhuhai.activity.scansubmit.define.IViewScanSubmit;
import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect;
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType;
import cn.com.talvonia.servyouzhuhai.comon.view.LoadingWindow;
import cn.com.talvonia.servyouzhuhai.comon.view.TalvoniaAlertDialog;
import cn.com.talvonia.servyouzhuhai.comon.view.TakePictureWindow;

import com.app.baseframework.base.BaseApplication;
import com.app.baseframework.base.plugin.ActivityFinder;
import com.app.baseframework.base.plugin.ViewFinder;
import com.app.baseframework.util.FileUtil;
import com.app.baseframework.view.toast.ToastTools;
import com.example.servyouappzhuhai.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.List;

/**
 * 功能：扫描图片提交界面
 */
@ActivityFinder(R.layout.activity_scansubmit)
@NBSInstrumented
public class NewScanSubmitActivity extends TaxBaseActivity implements IViewScanSubmit {

    public NBSTraceUnit _nbs_trace;

    /**
     * Created on the first non-null list given to iShowGridView; after that, new lists only reset
     * its data, so the click listeners are attached once.
     */
    private PhotoSubmitAdapter mAdapter = null;

    @ViewFinder(R.id.upload_nine_gridView)
    private GridView upload_nine_gridView;

    /**
     * Shown only while the grid list has more than one entry; see the end of iShowGridView.
     */
    @ViewFinder(R.id.tv_scansubmit_warning)
    private View tv_scansubmit_warning;

    /**
     * Built on the first tap of the add-photo cell and reused after that. The camera and gallery
     * branches of onClick dismiss it once their intent is started or has failed.
     */
    private TakePictureWindow mTaskPicWindow = null;
    /**
     * Built by the first iShowProgress call, whether that call shows it or hides it.
     */
    private LoadingWindow mProgressDialog = null;
    /** Presenter */
    private ICtrlScanSubmit mPresent = new CtrlScanSubmitImps(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after parserExtra, so the traced span
        // covers the whole creation, presenter setup included.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        initView();
        mPresent.parserExtra(getIntent());
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * 初始化View
     */
    private void initView() {
        onShowCenterTitle(R.string.title_scan_upload);
        // Each tag string is what onMenuClick later receives; only "submit" is handled here, and
        // every tag also goes to super first.
        onShowTitleButton(R.drawable.ic_close, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE");
        onShowTitleButton(R.string.submit, TitleDirect.RIGHT, TitleType.TEXT, "submit");
    }

    @Override
    public void onMenuClick(String tag) {
        super.onMenuClick(tag);
        if (tag.equals("submit")) {
            // The title menu tag and the right title view both lead to the same presenter submit
            // call.
            mPresent.sumbitPhotos();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title_right://上传
                mPresent.sumbitPhotos();
                break;

            case R.id.iv_back:
                // The back id only closes the picture popup when it is open; any other handling is
                // left to super.onClick above.
                if (mTaskPicWindow.isShowing()) {
                    mTaskPicWindow.dismiss();
                }
                break;
            case R.id.btn_take_photo:
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The presenter supplies the target path. With EXTRA_OUTPUT set, the camera
                    // app writes the full image to that file instead of returning a thumbnail in
                    // the result data.
                    File file = FileUtil.getFile(mPresent.createUidPath());
                    // These extras are hints that camera apps are free to ignore.
                    intent.putExtra("autofocus", true);
                    intent.putExtra("showActionIcons", false);
                    intent.putExtra("orientation", 0);
                    //适配安卓N拍照问题
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(BaseApplication.app, BaseApplication.app.getPackageName() + ".fileProvider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加临时权限
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    } else {
                        // Before N, a plain file Uri can be handed to the camera app.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    }
                    // The camera and the gallery use the presenter's request codes, since
                    // onActivityResult hands both results to the presenter unchanged.
                    startActivityForResult(intent, CtrlScanSubmitImps.REQUEST_CAMERA);
                } catch (Exception e) {
                    // Any exception thrown while preparing or starting the capture ends here with
                    // a toast. The popup below is still dismissed in both cases.
                    ToastTools.showToast("图片寻找失败");
                }
                mTaskPicWindow.dismiss();
                break;
            case R.id.btn_choose_photo:
                // ACTION_PICK over external images returns the chosen image's content Uri in the
                // result data, tagged with REQUEST_ALBUM.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, CtrlScanSubmitImps.REQUEST_ALBUM);
                mTaskPicWindow.dismiss();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void iShowGridView(List<PhotoBean> list) {
        // A null list leaves the grid and the warning exactly as they were.
        if (list == null) {
            return;
        }
        if (mAdapter == null) {
            mAdapter = new PhotoSubmitAdapter(NewScanSubmitActivity.this, list, R.layout.item_submit_grid);
            // Tapping the add-photo cell shows the popup whose buttons are handled in onClick.
            mAdapter.onSetSumbitPhotoClickListener(new PhotoSubmitAdapter.ISumbitPhotoClickListener() {
                @Override
                public void onSubmitPhotoClick() {
                    if (mTaskPicWindow == null) {
                        mTaskPicWindow = new TakePictureWindow(NewScanSubmitActivity.this, NewScanSubmitActivity.this);
                    }
                    mTaskPicWindow.onShow();
                }
            });
            mAdapter.onSetSumbitPhotoLongClickListener(new PhotoSubmitAdapter.ISumbitPhotoLongClickListener() {
                @Override
                public void onSubmitPhotoLongClick(final PhotoBean bean) {
                    // A long press asks for confirmation first; the photo is deleted only when the
                    // positive button is pressed, and the presenter handles the removal.
                    new TalvoniaAlertDialog(NewScanSubmitActivity.this, TalvoniaAlertDialog.TYPE_TWO_BUTTONS)
                            .setContent("是否删除图片?")
                            .setOnTalvoniaDialogClickListener(new TalvoniaAlertDialog.OnTalvoniaDialogClick() {
                                @Override
                                public void onClickPositive() {
                                    mPresent.deletePhoto(bean);
                                }
                            }).show();
                }
            });
            upload_nine_gridView.setAdapter(mAdapter);
        } else {
            mAdapter.onResetData(list);
        }
        // For example, 2 photos show the warning, while 0 or 1 hide it; INVISIBLE keeps the view's
        // space in the layout.
        if (list.size() > 1) {
            tv_scansubmit_warning.setVisibility(View.VISIBLE);
        } else {
            tv_scansubmit_warning.setVisibility(View.INVISIBLE);
        }
    }






    ////////////////////////////////////////////////////////////////////////////////
    // TakePicture                                                                //
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including a cancelled one, goes to the presenter unfiltered; super is not
        // called.
        mPresent.iActivityResult(requestCode,resultCode,data);
    }


    @Override
    public void iShowProgress(boolean isShow) {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingWindow(this);
        }
        if (isShow) {
            mProgressDialog.onShow();
        } else {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void iErrorPrompt(Object prompt) {
        if (prompt == null) return;
        // An Integer is shown as a string resource id and a String as text; any other type shows
        // nothing.
        if (prompt instanceof Integer) {
            ToastTools.showToast(((Integer) prompt).intValue());
        } else if (prompt instanceof String) {
            ToastTools.showToast((String) prompt);
        }
    }

    @Override
    public void iSwitchToFronPage() {
        // The presenter calls this to close the screen and return to the previous page.
        finish();
    }

    @Override
    public void showFailureDialog(String failureMsg) {
        // Skipped while the activity is finishing, so no dialog is attached to a window that is
        // going away.
        if (!isFinishing()) {
            new TalvoniaAlertDialog(this, TalvoniaAlertDialog.TYPE_ERROR)
                    .setContent(failureMsg)
                    .show();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the lifecycle overrides below only wrap the super calls with tracing hooks.
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
