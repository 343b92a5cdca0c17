/*
 * Shares content to social platforms through the Umeng share SDK, or copies it to the clipboard.
 * share maps a platform string to an index and then to a per-platform handler, and every handler
 * except the clipboard one calls showShareAction with its SHARE_MEDIA value. showShareAction picks
 * the payload in a fixed order: a preset bitmap first, then a WeChat mini-program, then a plain
 * image, and otherwise a web link. The singleton keeps the activity, the pending bitmap and the
 * latest ShareAction. share sets the activity, which must happen before showShareAction or copy
 * runs.
 */
package com.hb.kaiyue.helper;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.hb.kaiyue.R;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class ShareHelper {

    /**
     * Set on each share call and read by showShareAction and copy; calling the on*Click methods
     * directly before any share call leaves it null.
     */
    protected Activity activity;

    private String webCallback;

    private static final ShareHelper instance = new ShareHelper();

    /**
     * Each handler stores the action that showShareAction returns; showShareAction calls
     * releaseRes before it returns, so the previous action's callback is cleared and this field
     * then holds the newest one.
     */
    protected ShareAction mShareAction;//友盟分享action

    /**
     * Return a singleton.
     */
    public static ShareHelper getInstance() {
        return instance;
    }


    private ShareHelper() {
    }


    public void share(Activity activity, String platform, String shareType, String page, String title, String content, String imageurl, String minAppId, String minPath, Integer minType) {
        this.activity = activity;

        // An unknown platform keeps -1, which no case below matches, so nothing is shared; a null
        // platform throws NullPointerException from the string switch.
        int selected_item = -1;

        switch (platform) {
            case "wechat":
                selected_item = 0;
                break;
            case "wechat_timeline":
                selected_item = 1;
                break;
            case "qq":
                selected_item = 2;
                break;
            case "sina":
                selected_item = 4;
                break;
            case "qq_qzone":
                selected_item = 3;
                break;
            case "url":
                selected_item = 5;
                break;

            default:
                break;
        }
        switch (selected_item) {
            case 0:
                // Only the WeChat session path forwards the mini-program fields; the other
                // handlers pass nulls, and the mini-program branch also requires
                // SHARE_MEDIA.WEIXIN.
                onWechatClick(shareType, page,  title,  content,  imageurl,  minAppId,  minPath,minType);
                break;
            case 1:
                onCircleClick(shareType, page,  title,  content,  imageurl);
                break;
            case 2:
                onQQClick(shareType, page,  title,  content,  imageurl);
                break;
            case 3:
                onQzoneClick(shareType, page,  title,  content,  imageurl);
                break;
            case 4:
                onWeiboClick(shareType, page,  title,  content,  imageurl);
                break;
            case 5:
                onUrlClick(shareType, page,  title,  content,  imageurl);
                break;
        }
    }


    public void onCircleClick(String shareType, String page, String title, String content, String imageurl) {
        mShareAction = showShareAction(SHARE_MEDIA.WEIXIN_CIRCLE, shareType,page,title,content,imageurl,null,null,null);
    }

    public void onWechatClick(String shareType, String page, String title, String content, String imageurl, String minAppId, String minPath, Integer minType) {
        mShareAction = showShareAction(SHARE_MEDIA.WEIXIN, shareType,page,title,content,imageurl,minAppId,minPath,minType);
    }

    public void onQQClick(String shareType, String page, String title, String content, String imageurl) {
        mShareAction = showShareAction(SHARE_MEDIA.QQ, shareType,page,title,content,imageurl,null,null,null);
    }

    public void onWeiboClick(String shareType, String page, String title, String content, String imageurl) {
        mShareAction = showShareAction(SHARE_MEDIA.SINA, shareType,page,title,content,imageurl,null,null,null);

    }

    public void onQzoneClick(String shareType, String page, String title, String content, String imageurl) {
       mShareAction = showShareAction(SHARE_MEDIA.QZONE, shareType,page,title,content,imageurl,null,null,null);
    }

    public void onSavePicClick() {
    }

    public void onUrlClick(String shareType, String page, String title, String content, String imageurl) {
        // Content and page are joined with no separator, for example content "abc" and page "p/1"
        // give "abcp/1"; a null content becomes the text "null" by string concatenation.
        copy(content + page);

        releaseRes();
    }

    public void onCancelClick() {
        releaseRes();
    }

    /**
     * When set, this bitmap overrides every other payload in showShareAction, and nothing here
     * clears it, so it stays in effect for later shares until setBitmap(null).
     */
    protected Bitmap bt;

    public Bitmap getBitmap() {
        return bt;
    }

    public void setBitmap(Bitmap bt) {
        this.bt = bt;
    }


    protected ShareAction showShareAction(SHARE_MEDIA media, String shareType, String page, String title, String content, String imageurl, String minAppId, String minPath, Integer minType) {

        ShareAction action;
        // For the bitmap case shareType and the URL arguments are ignored; only Weibo gets the
        // "凯阅:" text prefix.
        if(this.bt!=null){
            if (SHARE_MEDIA.SINA == media) {
                action = new ShareAction(activity).setPlatform(media)
                        .setCallback(listener).withText("凯阅:");
            } else {
                action = new ShareAction(activity).setPlatform(media).setCallback(listener);
            }

            action.withMedia(new UMImage(activity, this.bt));

            action.share();
            releaseRes();
            return action;
        }

        // If no bitmap is set, shareType is dereferenced here or in the next condition, so it must
        // not be null.
        if (SHARE_MEDIA.WEIXIN == media && shareType.equals("wechat_mini") && minAppId != null) {
            // 分享微信小程序
            UMMin umMin = new UMMin("pages/index/index");

            if (imageurl != null && !imageurl.isEmpty()) {
                UMImage image = new UMImage(activity, imageurl);
                umMin.setThumb(image);
            }else{
                UMImage image = new UMImage(activity, R.mipmap.ic_launcher);
                umMin.setThumb(image);
            }
            if (title != null && !title.isEmpty()) {
                umMin.setTitle(title);
            } else {
                // An empty or null title is replaced by a single space rather than left unset.
                umMin.setTitle(" ");
            }
            if (content != null && !content.isEmpty()) {
                umMin.setDescription(content);
            }
            if (minPath != null) {
                umMin.setPath(minPath);
            }
            // minAppId is passed as the mini-program user name; a null minAppId skips this branch
            // entirely and falls through to the image or web cases.
            umMin.setUserName(minAppId);
            // minType 1 calls Config.setMiniTest, 2 calls Config.setMiniPreView, and null or any
            // other value calls neither.
            if(minType!=null &&1==minType) {
                Config.setMiniTest();
            }else if(minType!=null &&2==minType) {
                Config.setMiniPreView();
            }

            action = new ShareAction(activity).setPlatform(media)
                    .setCallback(listener);

            action.withMedia(umMin);
            action.share();
            releaseRes();
            return action;
        }

        else if(shareType.equals("img") && !TextUtils.isEmpty(imageurl)){

            action = new ShareAction(activity).setPlatform(media)
                    .setCallback(listener).withText("凯阅:");

            // Any string not starting with "http" is treated as a local file path; "https" URLs
            // also pass this prefix test.
            if(!imageurl.startsWith("http")){
                File file = new File(imageurl);
                action.withMedia(new UMImage(activity, file));
            }else{
                action.withMedia(new UMImage(activity, imageurl));
            }

            action.share();
            releaseRes();

            return action;

        }else {
            // An empty content falls back to the page URL, and that value is used both as the
            // share text and as the web card description.
            if (TextUtils.isEmpty(content))
                content = page;
            action = new ShareAction(activity).setPlatform(media)
                    .setCallback(listener).withText(content);

            UMWeb web = new UMWeb(page);
            web.setTitle(title);//标题
            web.setDescription(content);
            if (!TextUtils.isEmpty(imageurl)) {
                // Both a standalone image and the web card are attached; when imageurl is empty
                // the launcher icon is used for both.
                action.withMedia(new UMImage(activity, imageurl));
                web.setThumb(new UMImage(activity, imageurl));  //缩略图
            }
            else {
                action.withMedia(new UMImage(activity, R.mipmap.ic_launcher));
                web.setThumb(new UMImage(activity, R.mipmap.ic_launcher));
            }
            action.withMedia(web);
            action.share();

            releaseRes();

            return action;

        }

    }


    /**
     * Shown callbacks return early when webCallback is empty and take no further action.
     */
    private UMShareListener listener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }


        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (TextUtils.isEmpty(webCallback))
                return;
        }

        @Override
        public void onError(SHARE_MEDIA platform, final Throwable t) {
            if (TextUtils.isEmpty(webCallback))
                return;

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (TextUtils.isEmpty(webCallback))
                return;

        }
    };

    /**
     * Detaches the listener from the stored action and drops the reference; it is a no-op when
     * nothing is stored.
     */
    private void releaseRes() {
        if (mShareAction != null) {
            mShareAction.setCallback(null);
            mShareAction = null;
        }

    }

    protected void copy(String paramText) {
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // trim removes leading and trailing whitespace from the joined text before it reaches the
        // clipboard.
        clip.setText(paramText.trim());
    }

    public void setListener(UMShareListener listener)
    {
        // setCallback copies the current reference when an action is built, so a new listener
        // applies only to shares started after this call.
        this.listener = listener;
    }


}
