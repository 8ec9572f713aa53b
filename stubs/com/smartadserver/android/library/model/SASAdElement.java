// Stand-in for Smart AdServer's com.smartadserver.android.library.model.SASAdElement (ads are not rebuilt): a
// delivered ad. The stand-in never delivers one.
package com.smartadserver.android.library.model;

public class SASAdElement {

    private SASAdElement() {
    }
}
