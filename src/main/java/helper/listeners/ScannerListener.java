/*
 * Callback contract: implementers receive a data string and an int byteSend.
 */
package helper.listeners;

public interface ScannerListener {
    void onDataReceive(String dataString, int byteSend);
}
