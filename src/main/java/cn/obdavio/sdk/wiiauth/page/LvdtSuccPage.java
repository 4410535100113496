/*
 * Shows the face captured by liveness in the avatar view, which initViews looks up, so initViews
 * must run before setAvatar.
 */
package cn.obdavio.sdk.wiiauth.page;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.obdavio.sdk.wiiauth.R;
import cn.obdavio.sdk.wiiauth.base.BasePage;

/**
 * Liveness passed: shows the captured face while the result is checked.
 */
public class LvdtSuccPage extends BasePage {
    private ImageView avatarView;

    public LvdtSuccPage(Context context) {
        super(context);
    }

    @Override
    public int getInflateView() {
        return R.layout.wa_page_lvdt_succ;
    }

    @Override
    public void initViews() {
        super.initViews();
        avatarView = findViewById(R.id.iv_avatar);
    }

    public void setAvatar(byte[] image) {
        // A null array leaves the current image. Bytes that cannot be decoded give a null bitmap,
        // which clears the view.
        if (image != null) avatarView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
    }
}
