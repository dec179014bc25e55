/*
 * Holds the id, name, type and avatar URL of a pickable chat target and identifies it by targetId
 * alone. Whole instances cross Parcels through Java serialization.
 */
package com.neusoft.snap.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/** Base of the items picked in the member/group selection screens; parcels itself as a Serializable. */
public class SelectBaseVO implements Parcelable, Serializable {
    private String targetId;
    private String targetName;
    private String targetType;
    private String avatarUrl;

    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public String getTargetName() { return targetName; }
    public void setTargetName(String targetName) { this.targetName = targetName; }
    public String getTargetType() { return targetType; }
    public void setTargetType(String targetType) { this.targetType = targetType; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }

    @Override
    public boolean equals(Object o) {
        // Calls getTargetId, so subclass overrides decide identity. It requires the exact same
        // runtime class, so a TalkGroupVO never equals a plain SelectBaseVO with the same id. An
        // instance with a null id equals only itself.
        return o == this || o != null && o.getClass() == getClass() && getTargetId() != null
                && TextUtils.equals(getTargetId(), ((SelectBaseVO) o).getTargetId());
    }

    @Override
    public int hashCode() {
        // Returning 0 for a null id keeps hashCode usable; null-id items share a bucket but stay
        // unequal.
        return getTargetId() == null ? 0 : getTargetId().hashCode();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeSerializable(this); }

    public static final Creator<SelectBaseVO> CREATOR = new Creator<SelectBaseVO>() {
        @Override
        public SelectBaseVO createFromParcel(Parcel in) { return (SelectBaseVO) in.readSerializable(); }

        @Override
        public SelectBaseVO[] newArray(int size) { return new SelectBaseVO[size]; }
    };
}
