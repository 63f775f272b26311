package com.ixtavio.cmn.an.crypt;

/**
 * Hidden name segments; their values are not in the project, so they stay empty.
 */
public final class Crypt {
    public static final String deviceKeyword = "";
    public static final String NAME_SEGMENT = "";
    public static final String PROP_KEY_PART = "";
    public static final String BRAND = "";
    public static final String primaryPackageSegment = "";
    public static final String secondaryPackageSegment = "";
    public static final String tertiaryPackageSegment = "";

    private Crypt() {
    }
}
