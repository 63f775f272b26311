package com.ixtavio.mobad.model.data;

import com.ixtavio.mobad.biz.proto.SignerInfo;

import java.io.Serializable;

/**
 * One signer an installed app must have, as three digests.
 */
public final class ApkSignerData implements Serializable {

    public final String primaryHash;
    public final String secondaryHash;
    public final String tertiaryHash;

    ApkSignerData(SignerInfo signer) {
        this.primaryHash = signer.primaryHash;
        this.secondaryHash = signer.secondaryHash;
        this.tertiaryHash = signer.tertiaryHash;
    }
}
