// Small working replacement for stfalcon ChatKit's IMessage (not served here): what the message
// list reads from each message.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
