package net.lanranor.contentmanager;

import net.lanranor.model.Lead;

/** Reads what the lead scanner saw: a vCard, or a bare credential id. */
public class LeadManager {
    /**
     * Both vCard text and a bare id go through vCardToLead.
     */
    public static Lead parseScannedCredential(String scannedText) {
        return Lead.vCardToLead(scannedText);
    }
}
