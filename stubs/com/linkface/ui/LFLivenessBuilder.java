// Stand-in for the LinkFace liveness SDK, which no registry here serves: only the members that the app calls.
// The stand-in's camera takes no settings: each setter only hands the builder back.
package com.linkface.ui;

import android.app.Activity;

import com.linkface.ui.enums.LFLivenessComplexity;
import com.linkface.ui.enums.LFLivenessMotion;
import com.linkface.ui.enums.LFLivenessOutputType;
import com.linkface.ui.enums.VideoType;

import java.util.ArrayList;

public class LFLivenessBuilder {

    public LFLivenessBuilder(Activity activity) {
    }

    public LFLivenessBuilder setToken(String token) {
        return this;
    }

    public LFLivenessBuilder setMotionList(ArrayList<LFLivenessMotion> motions) {
        return this;
    }

    public LFLivenessBuilder setComplexity(LFLivenessComplexity complexity) {
        return this;
    }

    public LFLivenessBuilder setOutputType(LFLivenessOutputType outputType) {
        return this;
    }

    public LFLivenessBuilder setVerifyTokenUrl(String verifyTokenUrl) {
        return this;
    }

    public LFLivenessBuilder setVideoType(VideoType videoType) {
        return this;
    }

    public LFLivenessBuilder setOpenSound(boolean openSound) {
        return this;
    }

    public LFLivenessBuilder setDetectViewProgressColor(String progressColor) {
        return this;
    }

    public LFLivenessBuilder setDebug(boolean debug) {
        return this;
    }
}
