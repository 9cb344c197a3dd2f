/*
 * Runs a face liveness check and reports the outcome to a LivenessCallback. requestToken fetches a
 * token over HTTP on a worker thread, stores it in token, then posts to a handler whose
 * handleMessage calls startLiveness. startLiveness checks permissions, shows the loading dialog,
 * builds the detection request from token and motions, and hands it to LFLivenessManager. Its
 * listener hides the dialog and maps each result code either to the callback or to a retry dialog
 * that can call startLiveness again with the same token. activity and livenessCallback must be set
 * through the three-argument constructor before either entry point runs.
 */
package com.weldetra.plugins.customsion.face;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.linkface.sdk.detect.LivenessResult;
import com.linkface.ui.LFLivenessBuilder;
import com.linkface.ui.LFLivenessListener;
import com.linkface.ui.LFLivenessManager;
import com.linkface.ui.dialog.LinkfaceDetectFailDialog;
import com.linkface.ui.enums.LFLivenessComplexity;
import com.linkface.ui.enums.LFLivenessMotion;
import com.linkface.ui.enums.LFLivenessOutputType;
import com.linkface.ui.enums.VideoType;
import com.weldetra.plugins.customsion.CommonConstants;
import com.weldetra.plugins.customsion.R;
import com.weldetra.plugins.customsion.mvc.Response;
import com.weldetra.plugins.customsion.util.JsonUtil;
import com.weldetra.plugins.customsion.util.ThreadUtils;
import com.weldetra.plugins.customsion.util.http.HttpRequestUtil;

import java.io.IOException;
import java.util.ArrayList;

public class FaceUtil{

    // linkface liveness detect
    private LinkfaceDetectFailDialog mDetectFailDialog;
    /**
     * Used for permission checks, resources and both dialogs, so it must stay alive for the whole
     * check.
     */
    Activity activity;
    /**
     * Created on the first loadHandler message and reused for every later show and hide.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Written on the worker thread in requestToken and read by startLiveness, including retries
     * from the fail dialog.
     */
    private String token;

    /**
     * Passed unchanged to setMotionList on each start.
     */
    ArrayList<LFLivenessMotion> motions;
    /**
     * Receives every outcome: token failure, missing permission, detection result and a cancelled
     * retry dialog.
     */
    LivenessCallback livenessCallback;
    /**
     * Posts to the main looper, so it can be called from the token worker thread.
     */
    private void showToast(final String msg){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Leaves activity, motions and livenessCallback null, and startLiveness and requestToken use
     * them without checks.
     */
    public FaceUtil(){

    }

    public FaceUtil(ArrayList<LFLivenessMotion> motions, Activity activity, LivenessCallback livenessCallback) {
        this.motions = motions;
        this.activity = activity;
        this.livenessCallback = livenessCallback;
    }

    public void setMotions(ArrayList<LFLivenessMotion> motions) {
        this.motions = motions;
    }

    /**
     * The Handler takes no looper argument, so it binds to the calling thread's looper.
     * requestToken must be called on a thread with a Looper, and startLiveness then runs on that
     * thread.
     */
    public void requestToken(String type){
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // jump face page
                startLiveness();
            }
        };
        ThreadUtils.exec(new Runnable() {
            @Override
            public void run() {
                String tokenUrl = CommonConstants.Ums_Face_Token_Url;
                try {
                    // The type argument becomes the type query parameter on the token URL.
                    String json = HttpRequestUtil.get(tokenUrl + "?type=" + type);
                    Response response = JsonUtil.getJackson().readValue(json, Response.class);
                    // On success, data is cast to String and kept as the token for this and any
                    // retried start.
                    if (response.getSuccess()) {
                        // request success get token
                        token = (String) response.getData();
                        Message message = new Message();
                        // handleMessage never reads obj, and startLiveness takes the token from
                        // the field instead.
                        message.obj = token;
                        handler.sendMessage(message); //将要发送的消息添加到消息队列中
                    }else {
                        // request fail
                        LivenessResult result = new LivenessResult();
                        result.setErrorMsg(response.getMessage());
                        livenessCallback.onFailure(result);
                        showToast(response.getMessage());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException from the request or the JSON read ends here, with a toast
                    // followed by onFailure.
                    showToast("请检查网络！");
                    // request fail
                    LivenessResult result = new LivenessResult();
                    result.setErrorMsg("请检查网络!");
                    livenessCallback.onFailure(result);
                }
            }
        });
    }

    /**
     * On API 23+, returns false without starting when storage or camera permission is missing, and
     * reports that through onFailure. The grant result reaches the activity with request code 3,
     * and nothing here retries.
     */
    public boolean startLiveness() {
        // 判断相机和存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean writeGranted = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED;
            boolean cameraGranted = activity.checkSelfPermission(Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED;
            if (!writeGranted || !cameraGranted) {
                activity.requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 3);
                showToast("请打开APP相机和存储权限！");
                LivenessResult result = new LivenessResult();
                result.setErrorMsg("请打开APP相机和存储权限！");
                livenessCallback.onFailure(result);
                return false;
            }
        }
        // 显示加载中动画
        showLoading(activity);
        // 1、检测难度
        LFLivenessComplexity complexity = LFLivenessComplexity.HARD;
        // 2、活体检测选择图片类型
        LFLivenessOutputType type = LFLivenessOutputType.MULTI_IMAGE;
        // 3、Builder
        LFLivenessBuilder builder = new LFLivenessBuilder(activity)
                .setToken(token)
                .setMotionList(motions)
                .setComplexity(complexity)
                .setOutputType(type)
                .setVerifyTokenUrl(CommonConstants.Face_VerifyToken_Url)
                .setVideoType(VideoType.LOW)
                .setOpenSound(true)
                .setDetectViewProgressColor("#FF8030")
                .setDebug(true);
        // 4、活体检测结果监听
        LFLivenessListener detectListener = new LFLivenessListener() {
            @Override
            public void onDetectFinish(final LivenessResult livenessResult) {
               // Hiding comes before the null check, so the loading dialog closes even when the
               // result is null.
               hideLoading();
                // A null result returns without calling the callback, so the caller gets no
                // outcome for it.
                if (livenessResult == null) return;
                // 1000, 1001 and any other code reach the callback. 1006 to 1009 show a retry
                // dialog, whose cancel reports the failure.
                switch (livenessResult.getErrorCode()) {
                    case 1000:
                        // 检测成功
                        livenessCallback.onSuccess(livenessResult);
                        break;
                    case 1001:
                        livenessCallback.onFailure(livenessResult);
                        break;
                    case 1006:
                        // 1006 shows only the interrupt title, with null content.
                        showFailDialog(activity,
                                getStringById(activity,R.string.dialog_title_detect_interrupt),
                                null);
                        break;
                    case 1007:
                        showFailDialog(activity,
                                getStringById(activity,R.string.dialog_title_detect_interrupt),
                                getStringById(activity,R.string.dialog_detect_muli_face_tip));
                        break;
                    case 1008:
                        showFailDialog(activity,
                                getStringById(activity,R.string.dialog_title_detect_interrupt),
                                getStringById(activity,R.string.dialog_detect_face_lose_tip));
                        break;
                    case 1009:
                        showFailDialog(activity,
                                getStringById(activity,R.string.dialog_title_detect_timeout),
                                getStringById(activity,R.string.dialog_light_enough));
                        break;
                    default:
                        livenessCallback.onFailure(livenessResult);
                        break;
                }
            }
        };
        // 5、开始检测
        LFLivenessManager.getInstance().startDetect(builder, detectListener);
        // True means only that detection was handed to the manager. The result arrives later in
        // onDetectFinish.
        return true;
    }

    /**
     * 显示加载中对话框
     *
     * @param context
     */
    private void showLoading(Context context) {
        // Sends the flag to loadHandler, on the main looper.
        Message message = new Message();
        // The flag is autoboxed to Boolean, and loadHandler casts it back.
        message.obj = true;
        loadHandler.sendMessage(message);
    }

    /**
     * 隐藏加载中对话框
     */
    private void hideLoading() {
        Message message = new Message();
        message.obj = false;
        loadHandler.sendMessage(message);
    }

    /**
     * Shows or hides the loading dialog on the main thread, where dialogs belong.
     */
    Handler loadHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message must carry a Boolean, since it is unboxed on the next lines, and
            // showLoading and hideLoading are the only senders.
            Boolean isShow = (Boolean) msg.obj;
            // loadHandler is a field initializer, so it exists before the constructor body, but
            // the dialog is built from activity only when the first message arrives.
            if (mLoadingDialog == null) mLoadingDialog = new LoadingDialog(activity);
            if (isShow) mLoadingDialog.show(); else mLoadingDialog.dismiss();
        }
    };

    /**
     * 显示失败对话框
     *
     * @param activity
     * @param title
     * @param content
     */
    private void showFailDialog(final Activity activity,
                                final String title,
                                final String content) {
        // new Handler() binds to the looper of the thread calling showFailDialog, and the 300 ms
        // delay pushes the dialog past the detection screen closing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips showing a second dialog, and skips a finishing activity.
                if (dialogShowing(activity)) {
                    return;
                }

                mDetectFailDialog = new LinkfaceDetectFailDialog(activity)
                        .builder()
                        .setNegativeButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mDetectFailDialog.dismiss();
                                LivenessResult result = new LivenessResult();
                                // The dialog title becomes the error message given to onFailure.
                                result.setErrorMsg(title);
                                livenessCallback.onFailure(result);
                            }
                        })
                        .setPositiveButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retrying reruns the permission check and starts detection again
                                // with the stored token and motions.
                                mDetectFailDialog.dismiss();
                                // 重新检测
                                startLiveness();
                            }
                        });
                mDetectFailDialog.setContent(content);
                mDetectFailDialog.setTitle(title);
                mDetectFailDialog.show();
            }
        }, 300);
    }

    /**
     * 判断活体检测失败窗口是否已经打开
     *
     * @param activity
     * @return
     */
    private boolean dialogShowing(Activity activity) {
        // True covers both reasons not to show: a fail dialog already visible, or the activity
        // finishing.
        if (null != mDetectFailDialog && mDetectFailDialog.isShowing()) {
            return true;
        }
        if (activity.isFinishing()) {
            return true;
        }
        return false;
    }

    private String getStringById(Activity activity,int resId) {
        // Resolves the string from the activity's resources at call time.
        return activity.getResources().getString(resId);
    }
}
