// Stand-in for the LinkFace liveness SDK, which no registry here serves: only the members that the app calls.
package com.linkface.ui;

import com.linkface.sdk.detect.LivenessResult;

public interface LFLivenessListener {
    void onDetectFinish(LivenessResult livenessResult);
}
