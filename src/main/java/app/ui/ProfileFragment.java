/*
 * Runs the settings screen: initView shows the stored user's avatar and name and the image cache
 * size, and routes six clickable rows to onClick. Clearing the cache runs on a worker thread that
 * posts start and complete messages to messageHandler, which shows and hides progress and
 * refreshes the size text. The version row sends an UpgradeRequest, and its success is passed to
 * UpgradeHelper together with the same handler.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.MyApplication;
import app.net.protocol.Request;
import app.util.FileUtil;
import app.util.ProgressHelper;

import com.selnovia.common.model.UserInfo;
import com.selnovia.common.utils.RoundedCornersTransformation;
import com.selnovia.common.utils.UpgradeHelper;
import com.selnovia.teacher.R;
import com.selnovia.teacher.ui.i.ChangePassword;
import com.selnovia.wxhks.request.UpgradeRequest;
import com.selnovia.wxhks.ui.i.AboutActivity;

import image.loader.core.ImageLoader;
import image.loader.core.ImageRequest;

import java.io.File;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    private UserInfo userInfo;


    @Override
    public int getLayoutId() {
        return R.layout.setting_main;
    }

    public UpgradeHelper upgradeHelper;

    @Override
    public void  initView(Bundle savedInstanceState) {
        // The stored UserInfo is looked up by its class name and may be null.
        userInfo=(UserInfo) MyApplication.getInstance().loadData(UserInfo.class.getName());

        getView().findViewById(R.id.check_box).setOnClickListener(this);
        getView().findViewById(R.id.layout_clear_cache).setOnClickListener(this);
        getView().findViewById(R.id.layout_advice).setOnClickListener(this);
        getView().findViewById(R.id.layout_version).setOnClickListener(this);
        getView().findViewById(R.id.layout_about).setOnClickListener(this);
        getView().findViewById(R.id.layout_logout).setOnClickListener(this);

        upgradeHelper=new UpgradeHelper();

        File cacheFile=new File(FileUtil.imageCacheDir);

        // A missing cache directory is shown as "0M" rather than measured.
        if(cacheFile.exists()){
            ((TextView)getView().findViewById(R.id.title_view)).setText(FileUtil.FileSizeUtil.getFormattedSize(FileUtil.imageCacheDir));
        }else{
            ((TextView)getView().findViewById(R.id.title_view)).setText("0M");
        }


        // Without a stored user, the avatar and the name text are left unset.
        if(userInfo==null) return;

        ImageRequest request= ImageLoader.with(getActivity()).load(userInfo.getImage());
        request.placeholder(R.mipmap.user_portrait_default);
        // Rounds the avatar corners with radius 5 and shows the default portrait until the image
        // loads.
        request.transform(new RoundedCornersTransformation(getActivity(),5));

        request.into((ImageView) getView().findViewById(R.id.image_view));


        ((TextView)getView().findViewById(R.id.status_view)).setText(userInfo.getName()+"\n"+userInfo.getAccount());



    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.check_box:
                startActivity(new Intent(getActivity(), ChangePassword.class));
                break;
            case R.id.layout_clear_cache:
                // Deleting files runs off the calling thread; the start and complete messages go
                // through messageHandler, so the progress dialog and size text are updated on that
                // handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Looper.prepare();
                        messageHandler.sendEmptyMessage(CLEAR_CACHE_START);

                        FileUtil.resetCacheDirs();

                        messageHandler.sendEmptyMessage(CLEAR_CACHE_COMPLETE);
                    }
                }).start();
                break;
            case R.id.layout_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.layout_version:
                sendRequest(new UpgradeRequest(), null, 0);
                break;
            case R.id.layout_advice:
                break;
            case R.id.layout_logout:
                MyApplication.getInstance().onSessionExpired();
                break;
        }
    }


    /**
     * Created as a field when the fragment is constructed, so it binds to the Looper of the thread
     * that built the fragment, and messages from the cache worker are handled there. Returning
     * false lets Handler fall through to its own handleMessage.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what){

                case CLEAR_CACHE_START:

                    ProgressHelper.getInstance().showIfNeeded(getActivity(),true);

                    break;
                case CLEAR_CACHE_COMPLETE:

                    // Hides progress, then measures the cache again so the text shows the size
                    // after resetCacheDirs.
                    ProgressHelper.getInstance().dismiss();

                    ((TextView)getView().findViewById(R.id.title_view)).setText(FileUtil.FileSizeUtil.getFormattedSize(FileUtil.imageCacheDir));

                    break;
                case UPGRADE_FAILED:

                    showToast(R.string.request_failed);

                    break;


            }


            return false;
        }
    });

    /**
     * These stay final with constant initializers so they count as constant expressions and can
     * serve as case labels in the handler.
     */
    final int CLEAR_CACHE_START=0x2e5;

    final int CLEAR_CACHE_COMPLETE=0xa9;

    final int UPGRADE_FAILED=-1;


    @Override
    public void onSuccess(Request protocol) {
        super.onSuccess(protocol);

        if(protocol instanceof UpgradeRequest){

            // Passes the same messageHandler to UpgradeHelper; the handler's UPGRADE_FAILED case
            // shows a request-failed toast.
            upgradeHelper.handleResponse((UpgradeRequest) protocol, getActivity(), true, messageHandler);
        }
    }

}
