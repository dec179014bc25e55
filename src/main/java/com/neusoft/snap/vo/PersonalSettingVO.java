/*
 * Holds four on/off message preferences as a Serializable bean with plain getters and setters.
 * Every flag starts true, so a fresh instance reports every option enabled until a setter or
 * deserialized data says otherwise.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class PersonalSettingVO implements Serializable {
    /**
     * Defaults of true mean an instance built without stored data looks the same as one where the
     * user switched everything on.
     */
    private boolean acceptNewMsgNotification = true;
    private boolean acceptNewMsgSound = true;
    private boolean acceptNewMsgVibrate = true;
    private boolean modeVoicePlaySpaker = true;

    public boolean isAcceptNewMsgNotification() { return acceptNewMsgNotification; }
    public void setAcceptNewMsgNotification(boolean acceptNewMsgNotification) { this.acceptNewMsgNotification = acceptNewMsgNotification; }
    public boolean isAcceptNewMsgSound() { return acceptNewMsgSound; }
    public void setAcceptNewMsgSound(boolean acceptNewMsgSound) { this.acceptNewMsgSound = acceptNewMsgSound; }
    public boolean isAcceptNewMsgVibrate() { return acceptNewMsgVibrate; }
    public void setAcceptNewMsgVibrate(boolean acceptNewMsgVibrate) { this.acceptNewMsgVibrate = acceptNewMsgVibrate; }
    public boolean isModeVoicePlaySpaker() { return modeVoicePlaySpaker; }
    public void setModeVoicePlaySpaker(boolean modeVoicePlaySpaker) { this.modeVoicePlaySpaker = modeVoicePlaySpaker; }
}
