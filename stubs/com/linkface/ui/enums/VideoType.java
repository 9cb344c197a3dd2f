// Stand-in for the LinkFace liveness SDK, which no registry here serves: only the members that the app calls.
package com.linkface.ui.enums;

public enum VideoType {
    LOW
}
