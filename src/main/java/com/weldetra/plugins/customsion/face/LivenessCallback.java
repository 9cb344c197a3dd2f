/*
 * Receives the result of a liveness check, reporting either success or failure.
 */
package com.weldetra.plugins.customsion.face;

import com.linkface.sdk.detect.LivenessResult;

public interface LivenessCallback {
	void onSuccess(LivenessResult result);
	void onFailure(LivenessResult result);
}
