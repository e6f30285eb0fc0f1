/*
 * Mutable holder for one chat line: the sender account, the text, whether the local user sent it,
 * and a background value.
 */
package com.lanbera.anveshijain.rtm.model;

public class MessageBean {

    /**
     * Not set by the constructor, so it stays 0 until setBackground is called.
     */
    public int background;
    public String account;
    public String message;
    /**
     * True for messages the local user sent; MessageListBean sets it false for messages read back
     * from ChatManager.
     */
    public boolean beSelf;

    public MessageBean(String account, String message, boolean beSelf) {
        this.account = account;
        this.message = message;
        this.beSelf = beSelf;
    }

    public String getAccount() {
        return account;
    }

    public int getBackground() {
        return background;
    }

    public String getMessage() {
        return message;
    }

    public boolean isBeSelf() {
        return beSelf;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setBeSelf(boolean beSelf) {
        this.beSelf = beSelf;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
