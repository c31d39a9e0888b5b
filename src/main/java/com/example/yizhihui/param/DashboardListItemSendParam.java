/*
 * Parameter object for sending a comment or reply: a BaseParameter subclass that names the
 * DashboardListItemSend API, with four string fields that stay null until their setters run.
 */
package com.example.yizhihui.param;

import com.example.yizhihui.httpUtils.BaseParameter;

/**
 * 发表评论/回复的参数封装
 */
public class DashboardListItemSendParam extends BaseParameter {

    //帖子id
    private String id;
    //评论内容
    private String commentInfo;
    //回复的一级评论id
    private String parentId;
    //被回复的用户id
    private String replyUserId;

    /**
     * Every instance returns the same name, whether it carries a top-level comment or a reply with
     * parentId and replyUserId set.
     */
    @Override
    public String getApiName() {
        return "DashboardListItemSend";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(String commentInfo) {
        this.commentInfo = commentInfo;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }
}
