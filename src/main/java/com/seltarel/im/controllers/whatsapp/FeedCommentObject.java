/*
 * Carries one comment's fields as the strings the server's JSON gives; being Serializable, it
 * travels inside a FeedObject through intent extras.
 */
package com.seltarel.im.controllers.whatsapp;

import java.io.Serializable;

/** A post's last comment. */
public class FeedCommentObject implements Serializable {
    /**
     * Every field is a String, ids included, so owner checks against these fields compare text.
     */
    public String comment, post_id, pid, created_at, uname, upic, uphone, id, uid;

    public FeedCommentObject(String comment, String post_id, String pid, String created_at, String uname, String upic, String uphone,
                             String id, String uid) {
        this.comment = comment;
        this.post_id = post_id;
        this.pid = pid;
        this.created_at = created_at;
        this.uname = uname;
        this.upic = upic;
        this.uphone = uphone;
        this.id = id;
        this.uid = uid;
    }
}
