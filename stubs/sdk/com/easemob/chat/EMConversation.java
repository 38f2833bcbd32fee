// Stand-in for the chat SDK's conversation: the type only, no server.
package com.easemob.chat;

public class EMConversation {
}
