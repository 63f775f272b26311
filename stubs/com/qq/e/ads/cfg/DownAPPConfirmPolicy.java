// Stand-in for the GDT ad network SDK's download-confirm policy.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default, NOConfirm
}
