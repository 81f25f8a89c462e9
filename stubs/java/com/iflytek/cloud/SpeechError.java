/** Stand-in for the iFlytek MSC SpeechError (not served): an engine error and its description. */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(String description) {
        super(description);
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
