package com.ixtavio.mobad.model.data;

import com.ixtavio.mobad.biz.proto.ActivatingInfo;
import com.ixtavio.mobad.biz.proto.SignerInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How an installed app is activated: its package, the lowest version and the signatures it must
 * have, and the intent action.
 */
public final class ActivatingData implements Serializable {

    public final String action;
    public final int minVersionCode;
    public final String pkgName;
    public final List<ApkSignerData> signers = new ArrayList<>();

    ActivatingData(ActivatingInfo info) {
        this.action = info.action;
        this.minVersionCode = info.minVersionCode;
        this.pkgName = info.pkgName;
        for (SignerInfo signer : info.signers) {
            signers.add(new ApkSignerData(signer));
        }
    }
}
