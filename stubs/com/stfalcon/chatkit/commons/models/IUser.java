// Small working replacement for stfalcon ChatKit's IUser (not served here): a message's author.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
