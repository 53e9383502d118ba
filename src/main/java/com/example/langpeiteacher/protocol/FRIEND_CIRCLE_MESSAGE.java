package com.example.langpeiteacher.protocol;

import java.io.Serializable;

/**
 * A cached friend-circle notice: someone commented on or mentioned one of my posts. Kept in ACache
 * under i+"msg"+hxId. about holds the post's first picture URL, or its text when it has none.
 * createTime is in seconds. hasRed is true once the notice has been read.
 */
public class FRIEND_CIRCLE_MESSAGE implements Serializable {
    public String pic, nickName, content, about;
    public long createTime;
    private boolean hasRed;

    public boolean getHasRed() {
        return hasRed;
    }

    public void setHasRed(boolean hasRed) {
        this.hasRed = hasRed;
    }
}
