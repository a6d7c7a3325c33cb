/*
 * Holds one feed post as public fields, all set at once by the single constructor in the order the
 * fields are declared. Because the class is Serializable, writing a post also writes its
 * feedComment, so that object must be serializable too or the write fails.
 */
package com.seltarel.im.controllers.whatsapp;

import java.io.Serializable;

/** A post of the feed; created_at is the server's UTC time, or millis for an own post still to upload. */
public class FeedObject implements Serializable {
    public String text1, text2, media, created_at, uname, upic, uphone, _id, uid;
    public FeedCommentObject feedComment;
    /**
     * Both counts are kept as strings, so any arithmetic on them needs a parse first.
     */
    public String reaction_count, comment_count;
    public int size;
    public String media_type;
    public int status;

    /**
     * Every argument is stored as given, with no checks, so a null argument leaves a null field.
     */
    public FeedObject(String text1, String text2, String media, String created_at, String uname, String upic, String uphone, String _id,
                      String uid, FeedCommentObject feedComment, String reaction_count, String comment_count, int size, String media_type, int status) {
        this.text1 = text1;
        this.text2 = text2;
        this.media = media;
        this.created_at = created_at;
        this.uname = uname;
        this.upic = upic;
        this.uphone = uphone;
        this._id = _id;
        this.uid = uid;
        this.feedComment = feedComment;
        this.reaction_count = reaction_count;
        this.comment_count = comment_count;
        this.size = size;
        this.media_type = media_type;
        this.status = status;
    }
}
