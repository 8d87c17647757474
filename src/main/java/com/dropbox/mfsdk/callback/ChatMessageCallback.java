/*
 * An abstract LoginCallback fixed to String data; subclasses implement onSuccess(String).
 */
package com.dropbox.mfsdk.callback;

public abstract class ChatMessageCallback extends LoginCallback<String> {
}
