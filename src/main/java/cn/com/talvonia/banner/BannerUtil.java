/*
 * Shows a banner carousel for a given type inside a caller's container. Any list already fetched
 * for that type is shown at once. A background thread then POSTs the type to bannerUrl and, back
 * on the main thread, caches and shows the fresh list. init must run first, since with no URL only
 * the cached list appears. Each show rebuilds a ViewPager with one TextView page per entry; it
 * flips pages on a timer only while attached to a window and only when there are at least two
 * entries.
 */
package cn.com.talvonia.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轮播图：按类型向服务端取轮播列表（POST bannerUrl，{"type":...}），显示为自动翻页的 ViewPager。
 * 应答：{"bannerList":[{"title","bgColor"}]}。上次取得的列表先显示，取到新列表后替换。
 */
public class BannerUtil {
    /**
     * Delay in milliseconds between automatic page flips, and also before the first flip after the
     * pager attaches.
     */
    private static final long AUTO_SCROLL_MILLIS = 4000;
    private static String bannerUrl;
    /**
     * Last fetched list per banner type, written only from the main-thread callback in
     * setBannerView, so a later call for the same type can show it before its own request returns.
     */
    private static final Map<String, List<BannerBean>> cache = new HashMap<>();
    /**
     * Carries fetch results back to the main thread, where the views are touched.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One banner page as Gson fills it from the reply: the page text and a colour string later
     * given to Color.parseColor.
     */
    public static class BannerBean {
        String title;
        String bgColor;
    }

    /**
     * Gson target for the whole reply; only bannerList is read from it.
     */
    private static class BannerListBean {
        List<BannerBean> bannerList;
    }

    /**
     * 轮播列表的服务地址，由应用启动时设置。
     */
    public static void init(String url) {
        bannerUrl = url;
    }

    public static void setBannerView(final Activity activity, final String type, final ViewGroup container) {
        if (activity == null || container == null) {
            return;
        }
        List<BannerBean> cached = cache.get(type);
        if (cached != null) {
            showBanner(activity, container, cached);
        }
        // Without init there is nothing to fetch, so only a cached list, if any, is shown.
        if (bannerUrl == null) {
            return;
        }
        // Network I/O must stay off the main thread; every call starts its own thread, and
        // whichever request posts last decides what is cached and shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<BannerBean> list = requestBannerList(type);
                // Any failure yields null, which leaves both the cache and the banner already on
                // screen untouched.
                if (list == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cache.put(type, list);
                        // The activity may have finished while the request ran; the list is still
                        // cached for the next call with this type.
                        if (!activity.isFinishing()) {
                            showBanner(activity, container, list);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the parsed list, or null on a non-200 status, an empty or unparsable body, a missing
     * bannerList or any exception; the connection is disconnected in every case.
     */
    private static List<BannerBean> requestBannerList(String type) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(bannerUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // The body is the JSON object {"type": type}, sent as UTF-8.
            JsonObject body = new JsonObject();
            body.addProperty("type", type);
            OutputStream os = connection.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            // Only 200 counts as success; the body of any other status is never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads the whole body into memory in 4096-byte chunks before decoding it as UTF-8 for
            // Gson.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            BannerListBean bean = new Gson().fromJson(out.toString("UTF-8"), BannerListBean.class);
            return bean == null || bean.bannerList == null ? null : bean.bannerList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Replaces whatever the container holds with a new full-size ViewPager and a new adapter over
     * the given list, so calling it again is how the banner is refreshed.
     */
    private static void showBanner(Activity activity, ViewGroup container, final List<BannerBean> list) {
        container.removeAllViews();
        final ViewPager viewPager = new ViewPager(activity);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup pager, int position) {
                BannerBean bean = list.get(position);
                TextView page = new TextView(pager.getContext());
                page.setText(bean.title);
                page.setTextColor(Color.WHITE);
                page.setTextSize(20);
                page.setGravity(Gravity.CENTER);
                try {
                    // A null, malformed or unknown colour string makes parseColor throw, so the
                    // page falls back to a fixed colour instead.
                    page.setBackgroundColor(Color.parseColor(bean.bgColor));
                } catch (RuntimeException e) {
                    page.setBackgroundColor(Color.parseColor("#FF2D6FD6"));
                }
                pager.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return page;
            }

            @Override
            public void destroyItem(ViewGroup pager, int position, Object object) {
                pager.removeView((View) object);
            }
        });
        container.addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A single page or an empty list never auto-scrolls.
        if (list.size() > 1) {
            final Runnable autoScroll = new Runnable() {
                @Override
                public void run() {
                    // Wraps to the first page after the last: with 3 pages, position 2 goes to (2
                    // + 1) % 3 = 0, and the runnable then reschedules itself.
                    viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % list.size(), true);
                    viewPager.postDelayed(this, AUTO_SCROLL_MILLIS);
                }
            };
            // The timer follows window attachment: it starts when the pager is shown, and its
            // pending callback is removed on detach, for example when a later showBanner clears
            // the container.
            viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.postDelayed(autoScroll, AUTO_SCROLL_MILLIS);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeCallbacks(autoScroll);
                }
            });
        }
    }
}
