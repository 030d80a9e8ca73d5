/*
 * Pairs an ABHA's session tokens with its profile in one Serializable object. Both parts are
 * Serializable too, which Java serialization of the whole requires.
 */
package com.zalvitia.hp.origami.activities.abha.modal;

import java.io.Serializable;

/** An ABHA with its tokens and profile, as created or verified. */
public class CreateAbhaResponse implements Serializable {
    private CreateAbhaTokens createAbhaTokens;
    private ABHAProfile abhaProfile;

    public CreateAbhaTokens getCreateAbhaTokens() { return createAbhaTokens; }
    public void setCreateAbhaTokens(CreateAbhaTokens createAbhaTokens) { this.createAbhaTokens = createAbhaTokens; }
    public ABHAProfile getAbhaProfile() { return abhaProfile; }
    public void setAbhaProfile(ABHAProfile abhaProfile) { this.abhaProfile = abhaProfile; }
}
