/*
 * Names message kinds as string constants. Each Alt field holds the same string as its
 * counterpart, so comparing against either matches the same messages.
 */
package app.boot;

public class MessageTypes {
    public static String msgReceive = "MSG_RECEIVE";
    public static String msgReceiveAlt = "MSG_RECEIVE";
    public static String msgHandle = "MSG_HANDLE";
    public static String msgPull = "MSG_PULL";
    public static String msgSend = "MSG_SEND";
    public static String msgSendAlt = "MSG_SEND";
    public static String msgLogUpload = "MSG_LOG_UPLOAD";
    public static String msgLogUploadAlt = "MSG_LOG_UPLOAD";
}
