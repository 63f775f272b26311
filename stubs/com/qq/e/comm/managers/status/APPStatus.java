// Stand-in for the GDT ad network SDK's app status.
package com.qq.e.comm.managers.status;

public class APPStatus {
}
