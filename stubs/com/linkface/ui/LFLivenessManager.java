// Stand-in for the LinkFace liveness SDK, which no registry here serves: only the members that the app calls.
// It stands for the camera: the frame is read from the image file that the system property
// linkface.frame names; with no such file the face counts as lost (1008).
package com.linkface.ui;

import android.os.Handler;
import android.os.Looper;

import com.linkface.sdk.bean.LivenessFrame;
import com.linkface.sdk.detect.LivenessResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class LFLivenessManager {
    public static final String FRAME_PROPERTY = "linkface.frame";
    private static final LFLivenessManager instance = new LFLivenessManager();

    public static LFLivenessManager getInstance() {
        return instance;
    }

    public void startDetect(LFLivenessBuilder builder, LFLivenessListener listener) {
        LivenessResult result = new LivenessResult();
        String frame = System.getProperty(FRAME_PROPERTY);
        try {
            if (frame == null || !new File(frame).isFile()) {
                throw new IOException("no frame file");
            }
            result.getFrameArrayList().add(new LivenessFrame(Files.readAllBytes(new File(frame).toPath())));
            result.setErrorCode(1000);
        } catch (IOException e) {
            result.setErrorCode(1008);
            result.setErrorMsg("face lost");
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onDetectFinish(result));
    }
}
