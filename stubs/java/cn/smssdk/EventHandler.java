// Stand-in for the SMSSDK verification-code SDK's cn.smssdk.EventHandler (not served by any registry).
// Handlers registered with SMSSDK.registerEventHandler receive each result through afterEvent.
package cn.smssdk;

public class EventHandler {

    /**
     * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   on success the request's country and phone (a Map); on error a Throwable
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
