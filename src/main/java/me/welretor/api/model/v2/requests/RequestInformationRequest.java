package me.welretor.api.model.v2.requests;

/**
 * Body of an exhibitor "request information" call.
 */
public class RequestInformationRequest {

    /**
     * The text sent with the request; nothing here requires it or limits its length.
     */
    private String notes;

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }
}
