package com.example.langpeiteacher.protocol;

import java.io.Serializable;

/**
 * A cached friend-circle notice: someone commented on or mentioned one of my posts. Kept in ACache
 * under i+"msg"+hxId. hasRed is true once the notice has been read.
 */
public class FRIEND_CIRCLE_MESSAGE implements Serializable {
    private boolean hasRed;

    public boolean getHasRed() {
        return hasRed;
    }
}
