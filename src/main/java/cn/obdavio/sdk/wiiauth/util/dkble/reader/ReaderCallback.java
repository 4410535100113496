package cn.obdavio.sdk.wiiauth.util.dkble.reader;

/**
 * What the card reader tells: link up/down and the card found (type 2 = resident ID card).
 */
public class ReaderCallback {
    public void onConnectionChanged(boolean connected) {
    }

    public void onDisconnected(boolean existing) {
    }

    public void onCardType(boolean success, int cardType, byte[] cryptoUid, byte[] uid) {
    }
}
