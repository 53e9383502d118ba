package com.example.langpeiteacher.protocol;

import java.io.Serializable;

/**
 * A cached system, school or class push, kept in ACache under i+key+hxId. createTime is epoch
 * seconds as text. hasRed is true once the push has been read.
 */
public class PUSH_INFO implements Serializable {
    public String createTime, content;
    private boolean hasRed;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean getHasRed() {
        return hasRed;
    }

    public void setHasRed(boolean hasRed) {
        this.hasRed = hasRed;
    }
}
