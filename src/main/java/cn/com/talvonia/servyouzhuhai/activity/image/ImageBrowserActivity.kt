/*
 * Shows one image named by the "imageUrl" extra and offers actions on it after a long press.
 * onCreate sets the title, then initView asks FileCacheManager for a local path and loads the file
 * into iv_image when the listener answers. imagePath is the state shared by all steps: until the
 * callback fills it, the long press does nothing and the QR and save branches in onClick skip
 * their work. A long press creates one TakeImageWindow on first use and shows it. onClick either
 * dismisses it, decodes a QR code from the file with ZXing and hands the text to
 * ScanResultManager, or copies the file into the directory FileSaveUtil.getPath gives for
 * DIRECTORY_PICTURES.
 */
package cn.com.talvonia.servyouzhuhai.activity.image

import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView

import cn.com.talvonia.servyouzhuhai.comon.base.TaxBaseActivity
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleDirect
import cn.com.talvonia.servyouzhuhai.comon.base.title.TitleType
import cn.com.talvonia.servyouzhuhai.comon.manager.FileCacheManager
import cn.com.talvonia.servyouzhuhai.comon.manager.filecache.define.IFileCachePathListener
import cn.com.talvonia.servyouzhuhai.comon.scanmanager.ScanResultManager
import cn.com.talvonia.servyouzhuhai.comon.tools.FileSaveUtil
import cn.com.talvonia.servyouzhuhai.comon.view.TakeImageWindow

import com.app.baseframework.base.plugin.ActivityFinder
import com.app.baseframework.manager.ImageCacheManager
import com.app.baseframework.util.BitmapUtil
import com.app.baseframework.util.FileUtil
import com.app.baseframework.util.StringUtil
import com.example.servyouappzhuhai.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.DecodeHintType
import com.google.zxing.FormatException
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

import java.io.File
import java.util.Hashtable

@NBSInstrumented
@ActivityFinder(R.layout.activity_image_browser)
class ImageBrowserActivity : TaxBaseActivity() {

    /**
     * Empty until getFilePath delivers a path, and every user of it checks StringUtil.isNotEmpty
     * first.
     */
    var imagePath: String = ""

    /**
     * Built on the first long press that has a path, then reused for all later ones.
     */
    var takeImageWindow: TakeImageWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initTitle()

        initView()
    }

    private fun initTitle() {
        onShowCenterTitle(R.string.title_image_browser)
        onShowTitleButton(cn.com.talvonia.dynamiclayout.R.drawable.ic_bar_return, TitleDirect.LEFT, TitleType.IMG, "MENU_CLOSE")

    }

    private fun initView() {
        var bundle: Bundle? = intent.extras

        // A missing bundle or extra becomes the empty string, which is still passed to the cache
        // lookup.
        var imageUrl = bundle?.getString("imageUrl") ?: ""

        // Turned off only inside getFilePath, so the indicator stays up for as long as the lookup
        // has not answered.
        iShowLoading(true)

        FileCacheManager.getInstance().getFilePath(imageUrl,false, FileSaveUtil.getPath(this,Environment.DIRECTORY_PICTURES),"",object : IFileCachePathListener {
            override fun getFilePath(filePath: String) {
                iShowLoading(false)

                imagePath = filePath

                ImageCacheManager.getInstance().loadImageUrl(findViewById<View>(R.id.iv_image) as ImageView, imagePath, 0)
            }
        })
        // Returning true consumes the long press, so Android does not also deliver a click for it.
        findViewById<ImageView>(R.id.iv_image).setOnLongClickListener { v ->
            if (StringUtil.isNotEmpty(imagePath)) {
                if (takeImageWindow == null) {
                    takeImageWindow = TakeImageWindow(this, this)
                }
                takeImageWindow?.onShow()
            }
            true
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_cancel -> {
                takeImageWindow?.dismiss()
            }
            R.id.btn_parser_qr_code -> {
                takeImageWindow?.dismiss()
                // Stays false on an empty path, a null bitmap or any of the three caught ZXing
                // exceptions, and each of those ends in the dialog below.
                var isSuccess = false
                if (StringUtil.isNotEmpty(imagePath)) {
                    var bitmap = BitmapUtil.getBitmap(this, imagePath)
                    if (bitmap != null) {
                        try {
                            var hashtable = Hashtable<DecodeHintType, String?>()
                            hashtable[DecodeHintType.CHARACTER_SET] = "UTF8"

                            // One ARGB int per pixel, row by row with a stride equal to the width,
                            // so a 200x100 bitmap gives 20000 entries, the layout
                            // RGBLuminanceSource reads.
                            var pixels = IntArray(bitmap.width * bitmap.height)
                            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

                            var rGBLuminanceSource = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)

                            // HybridBinarizer turns the luminance values into the black-and-white
                            // matrix that QRCodeReader scans, and the hint table asks for the text
                            // to be read as UTF8.
                            var binaryBitmap = BinaryBitmap(HybridBinarizer(rGBLuminanceSource))

                            var reader = QRCodeReader()
                            // Signals a missing or damaged code by throwing rather than returning
                            // null, and those are the exceptions caught below.
                            var result = reader.decode(binaryBitmap, hashtable)

                            ScanResultManager.getInstance().checkContent(this, result.text)

                            isSuccess = true

                        } catch (e: NotFoundException) {
                            e.printStackTrace()
                        } catch (e: ChecksumException) {
                            e.printStackTrace()
                        } catch (e: FormatException) {
                            e.printStackTrace()
                        }
                        // Reached after success or after any of the three caught exceptions, and
                        // every press loads a fresh bitmap through BitmapUtil.
                        bitmap.recycle()
                    }
                }
                if (!isSuccess) {
                    iShowDialog("未识别到二维码")
                }
            }
            R.id.btn_save_image -> {
                if (StringUtil.isNotEmpty(imagePath)) {
                    // Keeps the source file name, so a cached file a.jpg is copied to the pictures
                    // directory as a.jpg.
                    var filePath = FileSaveUtil.getPath(this, Environment.DIRECTORY_PICTURES) + File.separator + FileUtil.getFileName(imagePath)
                    FileUtil.copyFile(imagePath, filePath)
                    iShowToast("文件保存路径为" + filePath)
                }
                // Dismissed even when imagePath is empty and nothing was copied.
                takeImageWindow?.dismiss()
            }
        }
    }
}
