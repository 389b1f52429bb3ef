package com.zendanor.app.utils.webSocket;

/**
 * Holds one Listener and forwards message text to it, and with no listener set the messages are
 * dropped.
 */
public class Operater {
    private Listener mListener;

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    public void onMessage(String text){
        if(mListener != null){
            mListener.update(text);
        }
    }
}
