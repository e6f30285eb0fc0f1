/*
 * Groups the chat lines exchanged with one other account, either built from the RTM messages
 * ChatManager returns for that account or wrapped around a list the caller supplies.
 */
package com.lanbera.anveshijain.rtm.model;

import com.lanbera.anveshijain.rtm.ChatManager;

import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageListBean {

    public String accountOther;
    public List<MessageBean> messageBeanList;

    public MessageListBean(String account, ChatManager chatManager){
        this.accountOther = account;
        this.messageBeanList = new ArrayList<>();
        // Each RtmMessage becomes a MessageBean with its text and beSelf false, in list order; an
        // empty result leaves the list empty.
        List<RtmMessage> messageList = chatManager.getAllOfflineMessages(account);
        for (RtmMessage message : messageList){
            MessageBean messageBean = new MessageBean(account, message.getText(), false);
            messageBeanList.add(messageBean);
        }
    }

    public MessageListBean(String accountOther, List<MessageBean> messageBeanList) {
        this.accountOther = accountOther;
        // Stores the caller's list itself, so later changes made by either side are shared.
        this.messageBeanList = messageBeanList;
    }

    public String getAccountOther() {
        return accountOther;
    }

    public List<MessageBean> getMessageBeanList() {
        return messageBeanList;
    }

    public void setAccountOther(String accountOther) {
        this.accountOther = accountOther;
    }

    public void setMessageBeanList(List<MessageBean> messageBeanList) {
        this.messageBeanList = messageBeanList;
    }
}
