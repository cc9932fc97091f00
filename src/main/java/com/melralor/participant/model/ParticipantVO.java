/*
 * Holds one participant as a serializable bean, so it can travel inside Bundles and the launch
 * content maps of the message screens. The messaging code reads id and name, set from a
 * conversation row or a list entry, and the send path turns rosterData into a JSON object. Most
 * other fields are strings taken as given, such as images, last seen and delta seconds; checked is
 * a plain selection flag.
 */
package com.melralor.participant.model;

import java.io.Serializable;

/**
 * One participant of a course list (participant list mashup). Travels in Bundles and ParticipantModel.
 */
public class ParticipantVO implements Serializable {

    /**
     * A fixed serialVersionUID keeps participants written into a Bundle readable back as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = -2387149005467719316L;

    private String id;
    private String name;
    private String username;
    private String email;
    private String fullImage;
    private String iconImage;
    private String lastSeen;
    private String profileName;
    /**
     * Kept as text as received; nothing here converts it to a number.
     */
    private String deltaSeconds;
    /**
     * MessageConversationFragment hands this string to JsonParser.createJSONObject when sending,
     * so it is expected to hold JSON object text.
     */
    private String rosterData;
    private String statusIcon;
    /**
     * Starts false until set.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullImage() {
        return fullImage;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setDeltaSeconds(String deltaSeconds) {
        this.deltaSeconds = deltaSeconds;
    }

    public String getRosterData() {
        return rosterData;
    }

    public void setRosterData(String rosterData) {
        this.rosterData = rosterData;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
