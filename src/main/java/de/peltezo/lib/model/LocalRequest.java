/*
 * Holds one locally stored request: its kind, a JSON payload string, an event time and a sample
 * id. create turns a participation event into a MEASUREPOINT request whose payload carries a
 * numeric event type and the event's identifiers.
 */
package de.peltezo.lib.model;

import de.peltezo.lib.util.DebugLog;

import org.json.JSONObject;

public class LocalRequest {

    private long sampleId;
    private RequestKind kind;
    /**
     * Starts as an empty string, so create never leaves the payload null, even when building it
     * fails.
     */
    private String payload = "";
    private long eventTime;

    public static LocalRequest create(ParticipationEvent participationEvent) {
        final LocalRequest localRequest = new LocalRequest();
        localRequest.setKind(RequestKind.MEASUREPOINT);


        JSONObject evtJsonPayload = new JSONObject();

        // SHOW maps to 1, DOES_NOT_PARTICIPATE to 2 and PARTICIPATE to 3; any other type stays 0.
        int type = 0;
        switch (participationEvent.getType()) {
            case SHOW:
                type = 1;
                break;
            case DOES_NOT_PARTICIPATE:
                type = 2;
                break;
            case PARTICIPATE:
                type = 3;
                break;
        }

        // If any put fails, the error is logged and the request keeps an empty payload and event
        // time 0; the sample id is never set here.
        try {
            evtJsonPayload.put("measureEventType", type);
            evtJsonPayload.put("sampleIdentifier", participationEvent.getSampleId());
            evtJsonPayload.put("appIdentifier", participationEvent.getAppId());
            evtJsonPayload.put("surveyInvitationId", participationEvent.getSurveyInvitationId());

            localRequest.setEventTime(participationEvent.getEventTime());
            localRequest.setPayload(evtJsonPayload.toString());
        } catch (Exception e) {
            DebugLog.logError("LOCALREQUEST ERROR", e.getMessage());
        }

        return localRequest;
    }

    public long getSampleId() {
        return sampleId;
    }

    public void setSampleId(long sampleId) {
        this.sampleId = sampleId;
    }

    public RequestKind getKind() {
        return kind;
    }

    public void setKind(RequestKind kind) {
        this.kind = kind;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public enum RequestKind {
        MEASUREPOINT, OPTOUT, OPTIN
    }
}
